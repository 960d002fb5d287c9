// Stand-in for the platform's kd.bos API: SQL on one in-memory H2 database for all routes, created from schema.sql.
package kd.bos.db;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.exception.KDException;

public class DB {
    private static Connection connection;
    private static long nextId = 900001;
    /** tables written by SQL since the last reset (the start prints them) */
    private static final Set<String> TOUCHED = new LinkedHashSet<>();
    private static final Pattern TABLE = Pattern.compile("(?i)\\b(?:into|update|from)\\s+(t_\\w+)");

    public static synchronized Connection connection() {
        try {
            if (connection == null) {
                connection = DriverManager.getConnection("jdbc:h2:mem:tmc;DB_CLOSE_DELAY=-1");
                try (InputStream in = DB.class.getResourceAsStream("/schema.sql"); Statement st = connection.createStatement()) {
                    for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                        if (!sql.trim().isEmpty()) {
                            st.execute(sql);
                        }
                    }
                }
            }
            return connection;
        } catch (Exception e) {
            throw new KDException(null, "数据库初始化失败：" + e.getMessage());
        }
    }

    /** drops all tables and creates them again from schema.sql */
    public static synchronized void reset() {
        try {
            if (connection != null) {
                connection.createStatement().execute("DROP ALL OBJECTS");
                connection.close();
                connection = null;
            }
        } catch (SQLException e) {
            throw new KDException(null, e.getMessage());
        }
        TOUCHED.clear();
        connection();
    }

    public static Set<String> touched() {
        return TOUCHED;
    }

    public static void execute(DBRoute route, String sql) {
        execute(route, sql, new Object[0]);
    }

    public static void execute(DBRoute route, String sql, Object[] params) {
        List<Object[]> batch = new ArrayList<>();
        batch.add(params);
        executeBatch(route, sql, batch);
    }

    public static void executeBatch(DBRoute route, String sql, List<Object[]> params) {
        touch(sql);
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            for (Object[] row : params) {
                for (int i = 0; row != null && i < row.length; i++) {
                    ps.setObject(i + 1, row[i] instanceof java.util.Date
                            ? new java.sql.Timestamp(((java.util.Date) row[i]).getTime()) : row[i]);
                }
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            throw new KDException(null, "SQL执行失败：" + e.getMessage());
        }
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return DataSet.ofRows(query(sql));
    }

    public static List<Map<String, Object>> query(String sql) {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (Statement st = connection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.put(md.getColumnLabel(i).toLowerCase(), rs.getObject(i));
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            throw new KDException(null, "SQL查询失败：" + e.getMessage());
        }
        return rows;
    }

    /**
     * The table name is ignored: all tables draw from one counter that starts at 900001 and is not
     * reset by reset(), unlike the platform, which takes ids from its id generator.
     */
    public static synchronized long genLongId(String tableName) {
        return nextId++;
    }

    private static void touch(String sql) {
        Matcher m = TABLE.matcher(sql);
        while (m.find()) {
            TOUCHED.add(m.group(1).toLowerCase());
        }
    }
}
