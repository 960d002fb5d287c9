/*
 * Scheduled job that gathers the ids of the bank accounts it is given. It passes them, together
 * with a schedule cycle read from the operation variables, to the cas "downloadbankjournal"
 * service's download method. All accounts go out in a single dispatch call.
 */
package kd.tmc.am.business.opservice.schedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.service.pa.util.StringUtil;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 银行日记账下载调度服务
 */
public class BankJournalDownSchService  extends AbstractTmcBizOppService {
    /**
     * Used only to log the received cycle and the account count.
     */
    private static final Log logger = LogFactory.getLog(BankJournalDownSchService.class);
    private static final String ACCOUNT_BANK_ID="id";
    //执行周期
    private static final String EXECUTE_PERIOD="schedule_cycle";

    /**
     * Asks for the company and bank account number fields to be loaded on each account entity.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector =new ArrayList<>();
        selector.add("company");
        selector.add("bankaccountnumber");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // operationVariable is inherited from the base service; a missing "schedule_cycle" key
        // gives null.
        String cycle = operationVariable.get(EXECUTE_PERIOD);
        // The cycle defaults to 1 when the variable is absent or empty; a non-numeric value makes
        // parseInt throw NumberFormatException.
        int scheduleCycle = 1;
        if (StringUtil.isNotEmpty(cycle)) {
               scheduleCycle = Integer.parseInt(cycle);
            }
        //将银行账户的id取出来
        List<Long> accBankIds = Arrays.stream(dataEntities).filter(data-> EmptyUtil.isNoEmpty(data))
                .map(data-> data.getLong(ACCOUNT_BANK_ID)).collect(Collectors.toList());
        // Logs the raw cycle string, not the parsed one, so "null" is printed when the default of
        // 1 is used. Null entities are filtered out before the ids are read, so the size can be
        // smaller than the input array.
        logger.info(String.format("BankJournalDownSchService::Receives parameter by intelligent scheduling: schedule_cycle:%s, size of accBankIds:%s",cycle,accBankIds.size()));
        //服务调用。
        DispatchServiceHelper.invokeBizService("fi", "cas", "downloadbankjournal", "download",new Object[]{accBankIds,scheduleCycle});

    }

}
