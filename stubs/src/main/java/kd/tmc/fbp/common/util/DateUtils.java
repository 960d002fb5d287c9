// Stand-in for the treasury framework (kd.tmc.fbp): date helpers.
package kd.tmc.fbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static Date getCurrentDate() {
        return new Date();
    }

    /** start (00:00:00.000) or end (23:59:59.999) of the day */
    public static Date getDataFormat(Date date, boolean startOfDay) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, startOfDay ? 0 : 23);
        c.set(Calendar.MINUTE, startOfDay ? 0 : 59);
        c.set(Calendar.SECOND, startOfDay ? 0 : 59);
        c.set(Calendar.MILLISECOND, startOfDay ? 0 : 999);
        return c.getTime();
    }

    public static Date stringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }
}
