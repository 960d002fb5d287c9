/*
 * Base for bank-account request builders. It holds a data source and builds the shared header:
 * client name, version, a Base64 code from the tenant and account ids, request time, account
 * number and currency. Subclasses add business fields and the body.
 */
package kd.tmc.am.business.ebservice.request.builder;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.tmc.am.business.ebservice.request.datasource.IBankAcctRequestDataSource;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.service.ebservice.request.IEBRequestBuilder;
import kd.tmc.fbp.webapi.ebentity.EBHeader;

public abstract class AbstractBankAcctRequestBuilder implements IEBRequestBuilder {

    private IBankAcctRequestDataSource dataSource;


    /**
     * This constructor leaves the data source null, so buildHeader must not be called on an
     * instance made this way.
     */
    public AbstractBankAcctRequestBuilder() {

    }

    public AbstractBankAcctRequestBuilder(IBankAcctRequestDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * 构建请求头
     */
    protected EBHeader buildHeader() {
        EBHeader header = new EBHeader();
        header.setClientName(ResManager.loadKDString("示例企业管理系统", "AbstractBankAcctRequestBuilder_0", "tmc-am-business", new Object[0]));
        header.setClientVersion("V1.0");
        String identificationCode = TmcBusinessBaseHelper.toBase64String((RequestContext.get().getTenantId() + RequestContext.get().getAccountId()).getBytes());
        header.setIdentificationCode(identificationCode);
        header.setRequestTime(System.currentTimeMillis());
        //帐号
        header.setAccNo(dataSource.getAcctNo());
        //币种
        header.setCurrency(dataSource.getCurrency());
        // A null or empty currency from the data source becomes CNY; any other value is kept as
        // given.
        if (header.getCurrency() == null || "".equals(header.getCurrency())) {
            header.setCurrency("CNY");
        }
        return header;
    }


    public IBankAcctRequestDataSource getDataSource() {
        return dataSource;
    }

}
