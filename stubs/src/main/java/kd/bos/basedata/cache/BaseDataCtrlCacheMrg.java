// Stand-in for the platform's kd.bos API: the base-data control cache (the stand-in keeps no cache).
package kd.bos.basedata.cache;

public class BaseDataCtrlCacheMrg {
    public static String getType4BaseDataFilter() {
        return "basedatafilter";
    }

    public static void clearCache(String type, String key) {
    }
}
