// Stand-in for the platform's kd.bos API: whether an object came from the database.
package kd.bos.dataentity.entity;

public class DataEntityState {
    private final boolean fromDatabase;

    public DataEntityState(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    public boolean getFromDatabase() {
        return fromDatabase;
    }
}
