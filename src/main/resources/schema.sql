-- tables that the module's raw SQL names (only the columns it uses)
create table t_am_dormantset (ftradecount int, fdatarange varchar(100));
create table t_am_bankfunclist (fid bigint primary key, faccountbankid bigint, fbankfunction varchar(50), fpredictopendate timestamp);
create table t_ifm_strategysetting (fid bigint primary key, fnumber varchar(100), fname varchar(200), fstatus varchar(10),
  fcreatorid bigint, fmodifierid bigint, fenable varchar(10), fcreatetime timestamp, fmodifytime timestamp, fmasterid bigint,
  fdisablerid bigint, fenablerid bigint, fenabledate timestamp, fdisabledate timestamp, fbizbillid varchar(100),
  fcheckfieldname varchar(200), fcheckfieldval varchar(200), fcheckop varchar(500), finneracctpropval varchar(200),
  finneracctpropname varchar(200), fcheckopname varchar(500));
create table t_am_inacctstrasetting (fid bigint primary key, fnumber varchar(100), fname varchar(200), fstatus varchar(10),
  fcreatorid bigint, fmodifierid bigint, fenable varchar(10), fcreatetime timestamp, fmodifytime timestamp, fmasterid bigint,
  fdisablerid bigint, fenablerid bigint, fenabledate timestamp, fdisabledate timestamp, fbizbillid varchar(100),
  fcheckfieldname varchar(200), fcheckfieldval varchar(200), fcheckop varchar(500), finneracctpropval varchar(200),
  finneracctpropname varchar(200), fcheckopname varchar(500));
create table t_am_strategy (fid bigint primary key, fisinnerstrategy varchar(1), fissubmit varchar(1), fispay varchar(1),
  fispaylimit varchar(1), fisballimit varchar(1), fisoverstrgy varchar(1), fislimitstrgy varchar(1));
create table t_am_strategy_e (fid bigint, fentryid bigint, fseq int, fbillstrategyid bigint, fcheckopname varchar(500), fcheckopprop varchar(500));
create table t_am_strategy_limitentry (fid bigint, fentryid bigint, fseq int, fbillstrategyid bigint, fcheckopname varchar(500), fcheckopprop varchar(500));
create table t_am_strategy_keepentry (fid bigint, fentryid bigint, fseq int, fbillstrategyid bigint, fcheckopname varchar(500), fcheckopprop varchar(500));
insert into t_am_dormantset (ftradecount, fdatarange) values (0, '');
