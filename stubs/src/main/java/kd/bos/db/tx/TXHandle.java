// Stand-in for the platform's kd.bos API: a transaction scope over the in-memory store.
package kd.bos.db.tx;

import java.util.Map;
import java.util.TreeMap;

import devkit.Store;

public class TXHandle implements AutoCloseable {
    private final Map<String, TreeMap<Long, Map<String, Object>>> snapshot = Store.snapshot();
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        // Rollback undoes only store changes, not SQL run through DB, unlike a platform
        // transaction.
        if (rollback) {
            Store.restore(snapshot);
        }
    }
}
