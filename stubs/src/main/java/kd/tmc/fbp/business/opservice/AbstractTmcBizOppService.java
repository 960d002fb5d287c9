// Stand-in for the treasury framework (kd.tmc.fbp): base of operation services; the engine calls the hooks.
package kd.tmc.fbp.business.opservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;

public abstract class AbstractTmcBizOppService {
    protected OperationResult operationResult;
    protected Map<String, String> operationVariable;

    public List<String> getSelector() {
        return new ArrayList<>();
    }

    public abstract void process(DynamicObject[] dataEntities) throws KDException;

    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
    }

    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
    }

    public void handlerException(DynamicObject[] dataEntities) throws KDException {
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }

    public void setOperationResult(OperationResult operationResult) {
        this.operationResult = operationResult;
    }

    public Map<String, String> getOperationVariable() {
        return operationVariable;
    }

    public void setOperationVariable(Map<String, String> operationVariable) {
        this.operationVariable = operationVariable;
    }
}
