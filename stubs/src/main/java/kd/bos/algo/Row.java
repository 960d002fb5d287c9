// Stand-in for the platform's kd.bos API: one row of a DataSet.
package kd.bos.algo;

import java.util.Date;

public interface Row {
    String getString(String column);

    Long getLong(String column);

    Date getDate(String column);
}
