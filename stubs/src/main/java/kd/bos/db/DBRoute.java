// Stand-in for the platform's kd.bos API: a database route (all routes share one database here).
package kd.bos.db;

public class DBRoute {
    private final String name;

    public DBRoute(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
