// Stand-in for the platform's kd.bos API: base of operation validators; the engine hands in the rows and collects the errors.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities;
    private OperateOption option;
    private String operateKey;
    private String entityKey;
    private final List<Object[]> errors = new ArrayList<>();

    public abstract void validate();

    public void initialize(ExtendedDataEntity[] dataEntities, OperateOption option, String operateKey, String entityKey) {
        this.dataEntities = dataEntities;
        this.option = option;
        this.operateKey = operateKey;
        this.entityKey = entityKey;
    }

    public Set<String> preparePropertys() {
        return new HashSet<>();
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void addErrorMessage(ExtendedDataEntity row, String message) {
        errors.add(new Object[]{row, message});
    }

    public void addMessage(ExtendedDataEntity row, String message) {
        errors.add(new Object[]{row, message});
    }

    /** {row, message} pairs recorded by validate() */
    public List<Object[]> getErrors() {
        return errors;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public OperateOption getOption() {
        return option;
    }
}
