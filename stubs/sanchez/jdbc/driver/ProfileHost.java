/*
 * STAND-IN: a plain in-memory replacement for the Profile banking host, which can't be had here.
 * It holds the procedure, trigger and batch tables the project reads, runs the plain SELECT and
 * DELETE statements it sends, and answers the mrpc calls it makes: object download (INITOBJ,
 * RETOBJ), upload (INITCODE, CHECKOBJ), save (SAVEOBJ), and SQL as an HTML table (mrpc 155).
 * It compiles and runs no PSL: EXECCOMP and PSLRUN only describe the upload they were given.
 * Each host is seeded at its first connection from the files in seed/, through the save path.
 */
package sanchez.jdbc.driver;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ProfileHost {
    private static final Map<String, ProfileHost> HOSTS = new HashMap<>();
    private static final String HEADER = "//DO NOT MODIFY";
    private static final int PART_SIZE = 400;
    private static final int COLUMN_LENGTH = 255;

    /** Table name: its columns, the key columns first. */
    private static final Map<String, List<String>> COLUMNS = new LinkedHashMap<>();
    private static final Map<String, Integer> KEYS = new HashMap<>();
    private static final List<String> LOGICAL = Arrays.asList("ACTBI", "ACTBU", "ACTBD", "ACTAI", "ACTAU", "ACTAD", "NONRAND");

    /** Object type: its table, code table, file extension and the columns of its header fields. */
    private static final Map<String, String[]> TYPES = new HashMap<>();
    private static final Map<String, String[]> LAYOUTS = new HashMap<>();

    static {
        table("DBTBL25", 1, "PROCID", "DES", "PGM", "USER", "TIME", "LTD");
        table("DBTBL25D", 2, "PROCID", "SEQ", "CODE");
        table("DBTBL7", 2, "TABLE", "TRGID", "DES", "COLUMNS", "ACTBI", "ACTBU", "ACTBD", "ACTAI", "ACTAU", "ACTAD",
                "IFCOND", "PROCMODE", "USER", "TIME", "TLD");
        table("DBTBL7D", 3, "TABLE", "TRGID", "SEQ", "CODE");
        table("DBTBL33", 1, "BCHID", "PFID", "DES", "WHERE", "DISTINCT", "THREADS", "MSGBUFS", "MAXSIZE", "THRLVAR",
                "NONRAND", "SCHRCNT", "THRRCNT", "SCHTIMR", "THRTIMR", "USER", "TIME", "LTD");
        table("DBTBL33D", 2, "BCHID", "SEQ", "CODE");
        // Field positions as TabViewWidget.getSourceCode writes them; "" is a field it leaves
        // empty, "=v" one it fills with v.
        TYPES.put("PROC", new String[] { "DBTBL25", "DBTBL25D", "Procedure", "LTD" });
        LAYOUTS.put("PROC", new String[] { "DES", "PGM" });
        TYPES.put("TRIG", new String[] { "DBTBL7", "DBTBL7D", "Trigger", "TLD" });
        LAYOUTS.put("TRIG", new String[] { "DES", "ACTBI", "ACTBU", "ACTBD", "ACTAI", "ACTAU", "ACTAD", "", "", "", "",
                "COLUMNS", "PROCMODE" });
        TYPES.put("BATCH", new String[] { "DBTBL33", "DBTBL33D", "Batch", "LTD" });
        LAYOUTS.put("BATCH", new String[] { "DES", "BCHID", "", "", "", "", "", "PFID", "WHERE", "THREADS", "MSGBUFS",
                "MAXSIZE", "THRLVAR", "NONRAND", "SCHRCNT", "THRRCNT", "SCHTIMR", "THRTIMR", "=0", "", "=1", "DISTINCT", "=0" });
    }

    private static void table(String name, int keys, String... columns) {
        COLUMNS.put(name, Arrays.asList(columns));
        KEYS.put(name, keys);
    }

    private final Map<String, TreeMap<List<String>, Map<String, String>>> tables = new HashMap<>();
    private final Map<String, StringBuilder> uploads = new HashMap<>();
    private final Set<String> finished = new HashSet<>();
    private final Map<String, String> downloads = new HashMap<>();
    private int tokens;

    private ProfileHost() {
        for (String name : COLUMNS.keySet()) {
            tables.put(name, new TreeMap<>(ProfileHost::compareKeys));
        }
    }

    /** The host of a database string node:port:server, seeded at its first connection. */
    static synchronized ProfileHost forDatabase(String database) throws SQLException {
        String[] parts = database.split(":");
        if (parts.length != 3 || !parts[0].equals("localhost") || !parts[1].matches("\\d+") || parts[2].isEmpty()) {
            throw new SQLException("Connection refused: no Profile host at " + database);
        }
        ProfileHost host = HOSTS.get(database);
        if (host == null) {
            host = new ProfileHost();
            host.seed();
            HOSTS.put(database, host);
        }
        return host;
    }

    private void seed() throws SQLException {
        try {
            URL dir = ProfileHost.class.getClassLoader().getResource("seed");
            File[] files = new File(dir.toURI()).listFiles();
            Arrays.sort(files);
            for (File file : files) {
                String error = save(file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), "SEED");
                if (error != null) {
                    throw new SQLException(file.getName() + ": " + error);
                }
            }
        } catch (Exception e) {
            throw new SQLException("Seeding failed: " + e.getMessage(), e);
        }
    }

    private static int compareKeys(List<String> a, List<String> b) {
        for (int i = 0; i < a.size(); i++) {
            String x = a.get(i), y = b.get(i);
            int c = x.matches("\\d+") && y.matches("\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    // ---- objects: text form, save ----

    private static String[] splitFileName(String fileName) throws SQLException {
        int dot = fileName.lastIndexOf('.');
        String type = dot == -1 ? "" : fileName.substring(dot + 1).toUpperCase();
        if (!TYPES.containsKey(type)) {
            throw new SQLException("Unknown object type: " + fileName);
        }
        String name = fileName.substring(0, dot).toUpperCase();
        if (type.equals("TRIG") && name.indexOf('-') < 1) {
            throw new SQLException("A trigger is saved as TABLE-NAME.TRIG: " + fileName);
        }
        return new String[] { type, name };
    }

    /** The file extension of an object type such as Procedure, or null. */
    private static String typeOf(String fileType) {
        for (Map.Entry<String, String[]> entry : TYPES.entrySet()) {
            if (entry.getValue()[2].equals(fileType)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static List<String> objectKey(String type, String name) {
        return type.equals("TRIG") ? Arrays.asList(name.substring(0, name.indexOf('-')), name.substring(name.indexOf('-') + 1))
                : Arrays.asList(name);
    }

    /** Stores the uploaded text: its header into the object's row, its code into the code table. */
    private String save(String fileName, String text, String user) {
        try {
            String[] file = splitFileName(fileName);
            String[] type = TYPES.get(file[0]);
            int nl = text.indexOf('\n');
            String header = (nl == -1 ? text : text.substring(0, nl)).replace("\r", "");
            if (!header.startsWith(HEADER)) {
                return "The first line must be the " + HEADER + " header";
            }
            String[] fields = header.substring(HEADER.length()).trim().split("\\|", -1);
            String[] layout = LAYOUTS.get(file[0]);
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < layout.length; i++) {
                String value = i < fields.length ? fields[i] : "";
                if (LOGICAL.contains(layout[i])) {
                    value = String.valueOf(value.equals("1"));
                } else if (layout[i].equals("COLUMNS") && value.equals("null")) {
                    value = "";
                }
                row.put(layout[i], value);
            }
            List<String> key = objectKey(file[0], file[1]);
            List<String> columns = COLUMNS.get(type[0]);
            for (int i = 0; i < key.size(); i++) {
                row.put(columns.get(i), key.get(i));
            }
            Date now = new Date();
            row.put("USER", user);
            row.put("TIME", new SimpleDateFormat("HH:mm:ss").format(now));
            row.put(type[3], new SimpleDateFormat("MM/dd/yyyy").format(now));
            put(type[0], row);
            tables.get(type[1]).keySet().removeIf(k -> k.subList(0, key.size()).equals(key));
            String[] lines = nl == -1 ? new String[0] : text.substring(nl + 1).split("\r?\n", -1);
            List<String> codeColumns = COLUMNS.get(type[1]);
            for (int i = 0; i < lines.length; i++) {
                Map<String, String> line = new HashMap<>();
                for (int k = 0; k < key.size(); k++) {
                    line.put(codeColumns.get(k), key.get(k));
                }
                line.put("SEQ", String.valueOf(i + 1));
                line.put("CODE", lines[i]);
                put(type[1], line);
            }
            return null;
        } catch (SQLException e) {
            return e.getMessage();
        }
    }

    private void put(String table, Map<String, String> row) {
        List<String> columns = COLUMNS.get(table);
        List<String> key = new ArrayList<>();
        for (String column : columns) {
            row.putIfAbsent(column, "");
            if (key.size() < KEYS.get(table)) {
                key.add(row.get(column));
            }
        }
        tables.get(table).put(key, row);
    }

    /** The object's text: its header line as a save writes it, a line break, then its code; null if unknown. */
    private String objectText(String fileType, String name) throws SQLException {
        String type = typeOf(fileType);
        if (type == null || (type.equals("TRIG") && name.indexOf('-') < 1)) {
            return null;
        }
        List<String> key = objectKey(type, name.toUpperCase());
        Map<String, String> row = tables.get(TYPES.get(type)[0]).get(key);
        if (row == null) {
            return null;
        }
        StringBuilder text = new StringBuilder(HEADER + "  ");
        String[] layout = LAYOUTS.get(type);
        for (int i = 0; i < layout.length; i++) {
            String value = layout[i].startsWith("=") ? layout[i].substring(1) : layout[i].isEmpty() ? "" : row.get(layout[i]);
            if (LOGICAL.contains(layout[i])) {
                value = value.equals("true") ? "1" : "0";
            } else if (layout[i].equals("COLUMNS") && value.isEmpty()) {
                value = "null";
            }
            text.append(i == 0 ? "" : "|").append(value);
        }
        for (Map.Entry<List<String>, Map<String, String>> line : tables.get(TYPES.get(type)[1]).entrySet()) {
            if (line.getKey().subList(0, key.size()).equals(key)) {
                text.append("\n").append(line.getValue().get("CODE"));
            }
        }
        return text.toString();
    }

    // ---- statements ----

    private static final Pattern SELECT = Pattern.compile("(?is)\\s*select\\s+(.+?)\\s+from\\s+(\\w+)(?:\\s+where\\s+(.*?))?\\s*;?\\s*");
    private static final Pattern DELETE = Pattern.compile("(?is)\\s*delete\\s+(?:from\\s+)?(\\w+)(?:\\s+where\\s+(.*?))?\\s*;?\\s*");
    private static final Pattern CONDITION = Pattern.compile("(?is)\\s*(\\w+)\\s*=\\s*'((?:[^']|'')*)'\\s*(and\\s+|$)");

    private static List<String> columnsOf(String table) throws SQLException {
        List<String> columns = COLUMNS.get(table.toUpperCase());
        if (columns == null) {
            throw new SQLException("Invalid table name: " + table);
        }
        return columns;
    }

    private static String column(List<String> columns, String name) throws SQLException {
        if (!columns.contains(name.toUpperCase())) {
            throw new SQLException("Invalid column name: " + name);
        }
        return name.toUpperCase();
    }

    /** The rows of a table that match a WHERE of col = 'v' [AND ...], in key order. */
    private List<Map<String, String>> where(String table, String condition) throws SQLException {
        List<String> columns = columnsOf(table);
        Map<String, String> wanted = new HashMap<>();
        if (condition != null) {
            Matcher m = CONDITION.matcher(condition);
            int at = 0;
            while (at < condition.length()) {
                if (!m.find(at) || m.start() != at || (m.group(3).isEmpty() && m.end() != condition.length())) {
                    throw new SQLException("Invalid WHERE clause: " + condition);
                }
                wanted.put(column(columns, m.group(1)), m.group(2).replace("''", "'"));
                at = m.end();
            }
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : tables.get(table.toUpperCase()).values()) {
            if (row.entrySet().containsAll(wanted.entrySet())) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** A SELECT: the column names, then a row a record; a column list starting with * means all. */
    private List<String[]> select(String sql, int limit) throws SQLException {
        Matcher m = SELECT.matcher(sql);
        if (!m.matches()) {
            throw new SQLException("Invalid statement: " + sql);
        }
        String table = m.group(2).toUpperCase();
        List<String> all = columnsOf(table);
        List<String> names = new ArrayList<>();
        if (m.group(1).trim().startsWith("*")) {
            names.addAll(all);
        } else {
            for (String name : m.group(1).split(",")) {
                names.add(column(all, name.trim()));
            }
        }
        List<String[]> result = new ArrayList<>();
        result.add(names.toArray(new String[0]));
        for (Map<String, String> row : where(table, m.group(3))) {
            if (result.size() > limit) {
                break;
            }
            String[] values = new String[names.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(names.get(i));
            }
            result.add(values);
        }
        return result;
    }

    /** Runs a statement: the rows of a SELECT, or null for a DELETE. */
    private List<String[]> execute(String sql) throws SQLException {
        Matcher m = DELETE.matcher(sql);
        if (m.matches()) {
            List<Map<String, String>> rows = where(m.group(1), m.group(2));
            tables.get(m.group(1).toUpperCase()).values().removeAll(rows);
            return null;
        }
        List<String[]> rows = select(sql, Integer.MAX_VALUE);
        return rows.subList(1, rows.size());
    }

    /** mrpc 155: one row holding the result of a SELECT as an HTML table, or a one-line message. */
    private String sqlTable(String query) {
        try {
            int limit = Integer.MAX_VALUE;
            int options = query.indexOf("//");
            if (options != -1) {
                for (String option : query.substring(options + 2).split("/")) {
                    if (option.trim().toLowerCase().startsWith("rows=")) {
                        limit = Integer.parseInt(option.trim().substring(5).trim());
                    }
                }
                query = query.substring(0, options);
            }
            List<String[]> rows = select(query, limit);
            Matcher m = SELECT.matcher(query);
            m.matches();
            String table = m.group(2).toUpperCase();
            StringBuilder html = new StringBuilder("<table border=\"1\" class=\"sqlResult\">");
            for (int r = 0; r < rows.size(); r++) {
                html.append("<tr>");
                for (int c = 0; c < rows.get(r).length; c++) {
                    String value = escape(rows.get(r)[c]);
                    if (r == 0) {
                        html.append("<th>").append(value).append("</th>");
                    } else {
                        String name = rows.get(0)[c];
                        boolean key = COLUMNS.get(table).indexOf(name) < KEYS.get(table);
                        html.append("<td title=\"").append(table).append('.').append(name).append(" text (")
                                .append(COLUMN_LENGTH).append(')').append(key ? " Primary-Key" : "").append("\">")
                                .append(value).append("</td>");
                    }
                }
                html.append("</tr>");
            }
            return html.append("</table>").toString();
        } catch (SQLException | RuntimeException e) {
            return "Error: " + e.getMessage();
        }
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- mrpc 121 ----

    private String newToken() {
        return "T" + (++tokens);
    }

    /** mrpc 121: parameter 1 is the action; answers rows of one column. */
    private List<String> objectCall(Map<Integer, String> p) throws SQLException {
        String action = String.valueOf(p.get(1));
        String token = Arrays.asList("INITCODE", "EXECCOMP", "PSLRUN").contains(action) ? p.get(3) : p.get(7);
        switch (action) {
        case "INITOBJ": {
            String text = objectText(p.get(5), p.get(6));
            if (text == null) {
                return Arrays.asList("0\n" + p.get(5) + " " + p.get(6) + " does not exist");
            }
            token = newToken();
            downloads.put(token, text);
            return Arrays.asList("1\n" + token + "\n" + p.get(6).toUpperCase() + "." + typeOf(p.get(5)));
        }
        case "RETOBJ": {
            String text = downloads.remove(token);
            if (text == null) {
                throw new SQLException("Unknown object token: " + token);
            }
            if (text.length() > PART_SIZE) {
                downloads.put(token, text.substring(PART_SIZE));
                return Arrays.asList("1" + text.substring(0, PART_SIZE));
            }
            return Arrays.asList("0" + text);
        }
        case "INITCODE": {
            if (token == null || token.isEmpty()) {
                token = newToken();
                uploads.put(token, new StringBuilder());
            }
            StringBuilder upload = uploads.get(token);
            if (upload == null) {
                throw new SQLException("Unknown upload token: " + token);
            }
            String block = p.get(2) == null ? "" : p.get(2);
            if (block.isEmpty()) {
                finished.add(token);
            }
            for (String code : block.split("\\|")) {
                if (!code.isEmpty()) {
                    upload.append((char) Integer.parseInt(code));
                }
            }
            return Arrays.asList(token);
        }
        case "CHECKOBJ":
            return Arrays.asList(finished.contains(token) ? "1\nUpload complete" : "0\nUpload not complete");
        default:
        }
        if (!finished.contains(token)) {
            return Arrays.asList("0\nNo finished upload for token " + token);
        }
        String text = uploads.remove(token).toString();
        finished.remove(token);
        String fileName = String.valueOf(p.get(4));
        switch (action) {
        case "SAVEOBJ": {
            String error = save(fileName, text, p.get(8));
            return Arrays.asList(error == null ? "1\n" + fileName + " saved" : "0\n" + error);
        }
        case "EXECCOMP":
        case "PSLRUN":
            return Arrays.asList("Source: " + fileName, text.split("\r?\n", -1).length + " lines received",
                    "The stand-in host " + (action.equals("PSLRUN") ? "runs" : "compiles") + " no PSL.");
        default:
            throw new SQLException("Unknown action: " + action);
        }
    }

    // ---- JDBC objects, only the members the project calls ----

    Connection connect() {
        return proxy(Connection.class, (proxy, method, args) -> {
            switch (method.getName()) {
            case "createStatement":
                return statement();
            case "prepareCall":
                return call((String) args[0]);
            // Close does nothing here, and the connection still answers afterwards, while a closed
            // JDBC connection throws SQLException on most calls.
            case "close":
                return null;
            default:
                return objectMethod(proxy, method, args);
            }
        });
    }

    private Statement statement() {
        List<List<String[]>> last = new ArrayList<>();
        return proxy(Statement.class, (proxy, method, args) -> {
            switch (method.getName()) {
            case "execute":
                List<String[]> rows;
                synchronized (this) {
                    rows = execute((String) args[0]);
                }
                last.clear();
                last.add(rows);
                return rows != null;
            case "getResultSet":
                return last.isEmpty() || last.get(0) == null ? null : resultSet(last.get(0));
            // Close does nothing, so the statement keeps working, while a closed JDBC statement
            // throws SQLException on later calls.
            case "close":
                return null;
            default:
                return objectMethod(proxy, method, args);
            }
        });
    }

    private CallableStatement call(String sql) {
        Map<Integer, String> params = new HashMap<>();
        return proxy(CallableStatement.class, (proxy, method, args) -> {
            switch (method.getName()) {
            case "setString":
                params.put((Integer) args[0], (String) args[1]);
                return null;
            // Out parameters are accepted but never filled: getString on this callable statement
            // falls to objectMethod and throws, where JDBC returns the registered out value.
            case "registerOutParameter":
            case "close":
                return null;
            case "executeQuery":
                List<String[]> rows = new ArrayList<>();
                synchronized (this) {
                    List<String> answer = sql.contains("mrpc(155") ? Arrays.asList(sqlTable(params.get(1).trim()))
                            : objectCall(params);
                    for (String row : answer) {
                        rows.add(new String[] { row });
                    }
                }
                return resultSet(rows);
            default:
                return objectMethod(proxy, method, args);
            }
        });
    }

    private static ResultSet resultSet(List<String[]> rows) {
        int[] cursor = { -1 };
        int width = rows.isEmpty() ? 0 : rows.get(0).length;
        ResultSetMetaData meta = proxy(ResultSetMetaData.class,
                (proxy, method, args) -> method.getName().equals("getColumnCount") ? width : objectMethod(proxy, method, args));
        return proxy(ResultSet.class, (proxy, method, args) -> {
            switch (method.getName()) {
            case "next":
                return ++cursor[0] < rows.size();
            // Both getString overloads arrive here: a column label instead of an index fails the
            // Integer cast with ClassCastException, where JDBC looks the column up by its label.
            case "getString":
                if (cursor[0] < 0 || cursor[0] >= rows.size()) {
                    throw new SQLException("No current row");
                }
                return rows.get(cursor[0])[(Integer) args[0] - 1];
            case "getMetaData":
                return meta;
            // Close does nothing, and next and getString keep working, while a closed JDBC result
            // set throws SQLException.
            case "close":
                return null;
            default:
                return objectMethod(proxy, method, args);
            }
        });
    }

    private static Object objectMethod(Object proxy, Method method, Object[] args) throws SQLException {
        switch (method.getName()) {
        case "hashCode":
            return System.identityHashCode(proxy);
        case "equals":
            return proxy == args[0];
        case "toString":
            return "Profile stand-in " + method.getDeclaringClass().getSimpleName();
        default:
            // Every other JDBC method, such as setAutoCommit, isClosed or getWarnings, throws
            // here, while a JDBC driver serves them.
            throw new SQLFeatureNotSupportedException(method.getName() + " is not served by the stand-in host");
        }
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(ProfileHost.class.getClassLoader(), new Class<?>[] { type }, handler));
    }
}
