/*
 * After a conversion, finds the target bills by the plugin's target entity name and, for each
 * bill, reads the app parameter cbostatuslist for the bill's organization. When that value equals
 * C, ignoring case, the bill is submitted and then audited through the platform operation service
 * on the restricted-funds manager entity. Any other parameter value leaves the bill as converted.
 */
package kd.tmc.am.business.convert.restrictedfunds;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tmc.am.common.helper.AmParameterHelper;

/**
 *指定资金转单插件
 */
public class RestrictedFundsConvertPlugin extends AbstractConvertPlugIn {

    private static Log logger = LogFactory.getLog(RestrictedFundsConvertPlugin.class);

    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        super.afterConvert(e);

        String targetEntityNumber = this.getTgtMainType().getName();
        ExtendedDataEntity[] billDataEntities= e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);
        
        for (ExtendedDataEntity billDataEntity : billDataEntities) {
            DynamicObject targetBill = billDataEntity.getDataEntity();
            
            // 参数控制的状态
            DynamicObject dyOrg = targetBill.getDynamicObject("org");
            // The org primary key is cast to Long, so the parameter lookup is keyed by the numeric
            // org id of each bill.
            long orgId = (Long) dyOrg.getPkValue();
            //单据生效参数
            String status = AmParameterHelper.getAppStringParameter(orgId, "cbostatuslist");
            if(status.equalsIgnoreCase("C")) {
                OperateOption option = OperateOption.create();
                OperationResult operationResult = OperationServiceHelper.executeOperate("submit", "am_restrictedfundsmanager", new DynamicObject[] {targetBill}, option);
                // Audit runs only when submit reports success, and it reuses the same option
                // object.
                if(operationResult.isSuccess()) {
                    //审核
                    operationResult = OperationServiceHelper.executeOperate("audit", "am_restrictedfundsmanager", new DynamicObject[] {targetBill}, option);
                }
            }
        }

        
    }


}
