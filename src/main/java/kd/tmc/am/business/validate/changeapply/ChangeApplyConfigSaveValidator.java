/*
 * Stops a second change apply configuration record from being saved.
 */
package kd.tmc.am.business.validate.changeapply;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public class ChangeApplyConfigSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        return super.getSelector();
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for(ExtendedDataEntity dataEntity : dataEntities){
            // Matches every configuration record whose bill number differs from the one being
            // saved. Example: with record X stored, saving X again finds no other record and
            // passes, while saving a new Y finds X and fails.
            QFilter qFilter = new QFilter("billno", "!=", dataEntity.getDataEntity().getString("billno"));
            boolean exist = TmcDataServiceHelper.exists("am_changeapply_config", new QFilter[]{qFilter});
            if(exist){
                this.addErrorMessage(dataEntity, ResManager.loadKDString("保存失败，变更申请配置不允许维护多条配置记录，请确认。", "ChangeApplyConfigSaveValidator_01", "tmc-am-business"));
            }
        }
    }
}
