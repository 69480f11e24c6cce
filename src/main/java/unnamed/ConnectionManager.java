/*
 * Keeps open JDBC connections keyed by url, and for each url a map from statement option to a
 * StatementCache whose supplier creates plain or prepared statements when the cache asks.
 * createStatement and prepareStatement install a new cache and close every statement held by the
 * cache it replaces. getStatement looks up that cache and returns null when either map level is
 * missing. The instance queries run on the SIMPLE statement of getUrl(), so a connection must
 * already be in the connections map and a statement registered for it first. Static helpers open,
 * probe, release and close connections and log failures instead of throwing; message and query
 * text comes from a string table built once in the static initializer.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Keeps named JDBC connections and the statements created for them.
 */
public class ConnectionManager {
    public static final int DEFAULT_LIMIT = 10000;
    /**
     * Shared by every instance and changed only through setReady; nothing else in this class reads
     * it.
     */
    private static boolean ready = true;
    /**
     * When set, {@link #releaseConnection(Connection, boolean)} always commits the connection.
     */
    public static boolean forceCommit = true;
    protected String url;
    protected String user;

    public static boolean isReady() {
        return ready;
    }

    public static void setReady(boolean ready) {
        ConnectionManager.ready = ready;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    /**
     * openConnection(String, boolean) reads a url from it by key, and disconnect treats a key with
     * an empty url here as a request to close everything.
     */
    protected Settings3 urlByName = new Settings3();

    /**
     * Statement caches per connection url and statement option.
     */
    protected Map<String, Map<StatementOptions, StatementCache<Statement>>> statements = new HashMap<>();

    /**
     * Open connections per url.
     */
    @NotNull
    protected Map<String, Connection> connections = new HashMap<>();

    /**
     * Holds the Properties passed to DriverManager for each key, matched by the same key as
     * urlByName.
     */
    protected Settings3 propertiesByName = new Settings3();
    protected Campaign factory;
    /**
     * Assigned a five-element array at the start of the static initializer, before the string
     * table is built.
     */
    private static String[] settings;

    private static final String[] strings;
    public static final String DEFAULT_NAME;
    public static final String ALTERNATE_NAME;

    static {
        // Holds 37 slots, and count runs across both tables, so the second table's entries follow
        // the first table's; the indices used elsewhere, such as 3 and 22, are positions in this
        // combined sequence.
        String[] decoded = new String[37];
        int count = 0;
        setSettings(new String[5]);
        String data = "";
        int dataLength = "".length();
        // Only the first chunk's length is fixed here; after each chunk, the char at the current
        // position gives the length of the next one, and position++ at the top of the loop skips
        // that char. For example, a first chunk covers 0 to 13, the length char sits at 14 and the
        // next chunk starts at 15.
        int chunkLength = 14;
        int position = -1;
        // each chunk is followed by the length of the next one
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            String chunk = data.substring(position, position + chunkLength);
            decoded[count++] = decode(chunk, 67);
            // Stops once the position after a chunk reaches the end of the table, so no length
            // char is read past the last chunk.
            if ((position += chunkLength) >= dataLength) {
                break;
            }
            chunkLength = data.charAt(position);
        }
        // The second table uses the same length-prefixed layout, with an 11-char first chunk and
        // key 76 instead of 67.
        data = "";
        dataLength = "".length();
        chunkLength = 11;
        position = -1;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            String chunk = data.substring(position, position + chunkLength);
            decoded[count++] = decode(chunk, 76);
            if ((position += chunkLength) >= dataLength) {
                break;
            }
            chunkLength = data.charAt(position);
        }
        // DEFAULT_NAME and ALTERNATE_NAME are fixed as entries 3 and 22 of the combined table, and
        // disconnect compares entry 21 with entry 3.
        strings = decoded;
        ALTERNATE_NAME = strings[22];
        DEFAULT_NAME = strings[3];
    }

    /**
     * XORs each char with the key combined with one of seven masks, chosen in a repeating cycle by
     * index modulo 7, so index 8 uses the same mask as index 1. Applying the same key and cycle a
     * second time restores the input; interning makes equal results share one String instance.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 47;
                    break;
                case 1:
                    mask = 74;
                    break;
                case 2:
                    mask = 38;
                    break;
                case 3:
                    mask = 28;
                    break;
                case 4:
                    mask = 107;
                    break;
                case 5:
                    mask = 53;
                    break;
                default:
                    mask = 81;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public Campaign getFactory() {
        return factory;
    }

    /**
     * Only stores the three values; the connections and statements maps start empty and are filled
     * by other code.
     */
    public ConnectionManager(Campaign factory, String url, String user) {
        this.url = url;
        this.user = user;
        this.factory = factory;
    }

    /**
     * Runs a counting query with the given where clause on the simple statement of {@link #getUrl()}.
     *
     * @param table not used
     * @param where the Where Clause
     * @return true when the count is zero or no row is returned,<br>
     * false when the count is not zero or the query failed.
     */
    public boolean isEmptyResult(String table, String where) {
        // Starts false, so any exception, including a missing SIMPLE statement giving a null s,
        // leaves the result false.
        boolean is_empty = false;
        try {
            String qry = strings[26] + where;
            Statement s = getStatement(getUrl(), ExecutorType.SIMPLE);
            s.execute(qry);
            ResultSet rs = s.getResultSet();
            // Only the first column of the first row is read as an int; a result with no row at
            // all also counts as empty.
            if (rs.next()) {
                is_empty = rs.getInt(1) == 0;
            } else {
                is_empty = true;
            }
        } catch (Exception e) {
            Log.logger.fatal(strings[14] + e.getMessage());
        }
        return is_empty;
    }

    /**
     * Prepares a query built from a table-entry prefix and the table name, and reads its column
     * names from the metadata, numbered from 1, without executing it. On any failure, including a
     * missing connection, it logs the query and returns the names collected so far, usually an
     * empty list.
     */
    public List<String> getColumnNames(String table) {
        Connection connection = getConnection(this.getUrl());
        List<String> columns = new ArrayList<>();
        getStatement(this.getUrl(), ExecutorType.SIMPLE);
        String qry = strings[28] + table;
        try {

            PreparedStatement ps = connection.prepareStatement(qry);
            ResultSetMetaData meta = ps.getMetaData();

            for (int i = 1, n = meta.getColumnCount(); i <= n; i++) {
                columns.add(meta.getColumnName(i));
            }

        } catch (Exception e) {
            Log.logger.fatal(strings[1] + e.getMessage());
            Log.logger.fatal(strings[8] + qry);
        }
        return columns;
    }


    @Nullable
    public boolean createStatement(String url, ExecutorType executorType) {
        // Delegates with aroundGet set, so replacing an existing statement cache is always logged
        // here.
        return createStatement(url, executorType, true);
    }

    /**
     * Registers a statement factory for the connection stored under the given url and closes the statements it replaces.
     *
     * @param url          the connection url / key
     * @param executorType The {@link ExecutorType}
     * @param aroundGet    whether replacing existing statements is logged as a warning
     * @return false when the connection is missing or closed or an error occurred, true otherwise.
     */
    @Nullable
    public boolean createStatement(String url, ExecutorType executorType, boolean aroundGet) {
        Connection c = getConnection(url);
        if (c == null) {
            return false;
        }
        try {
            if (c.isClosed()) {
                return false;
            }
            // put returns the cache previously stored for this url and option, or null on first
            // registration. The supplier only runs when the cache needs a statement, and a failure
            // there is logged and yields null.
            StatementCache<Statement> statement =
                    statements.computeIfAbsent(url, e -> new HashMap<>()).put(executorType, new StatementCache<>(() -> {
                                try {
                                    return c.createStatement();
                                } catch (Exception e) {
                                    Log.logger.fatal(strings[33], e.getMessage());
                                    return null;
                                }
                            }
                    ));
            if (statement != null) {
                // The new cache is already in the map at this point, so if closing an old
                // statement throws, the method returns false even though the replacement took
                // effect.
                for (Statement s : statement.all()) {
                    s.close();
                }
                if (aroundGet) {
                    Log.logger.warn(strings[5], url, executorType);
                }
                return true;
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.logger.fatal(strings[20], e.getMessage());
            return false;
        }
    }

    @Nullable
    public Connection getConnection(String url) {
        // A plain map lookup that gives null for an unknown url; openConnection does not put its
        // result into this map.
        return connections.get(url);
    }

    @Nullable
    public Statement getStatement(String url, StatementOptions executorType) {
        // Two-level lookup: url first, then statement option; either level missing gives null.
        Map<StatementOptions, StatementCache<Statement>> hshmp = statements.get(url);
        if (hshmp == null) return null;
        StatementCache<Statement> statementCache = hshmp.get(executorType);
        if (statementCache == null) return null;
        else return statementCache.get();
    }

    /**
     * Unlike createStatement, it does not check whether the connection is closed. It returns true
     * whenever a connection exists, even if closing the replaced statements fails. The query is
     * captured by the supplier, so each statement the cache asks for prepares that same text.
     */
    public boolean prepareStatement(String statementUrl, StatementOptions executorType, String query) {

        Connection c = getConnection(statementUrl);
        if (c == null) {
            return false;
        }

        StatementCache<Statement> statement =
                statements.computeIfAbsent(statementUrl, e -> new HashMap<>()).put(executorType, new StatementCache<>(() -> {
                            try {
                                PreparedStatement stmt = c.prepareStatement(query);
                                return stmt;
                            } catch (Exception e) {
                                Log.logger.fatal(strings[18], e.getMessage());
                            }
                            return null;
                        }
                ));
        if (statement != null) {
            // Replacement is always logged here, with no flag to turn the warning off.
            Log.logger.warn(strings[2], statementUrl, executorType);
            try {
                for (Statement s :
                        statement.all()) {
                    s.close();
                }
            } catch (SQLException se) {
                Log.logger.error(strings[15], se.getMessage());
                se.printStackTrace();
            }
        }
        return true;
    }

    public void closeAllConnections() {

        // Each connection goes through releaseConnection without a commit request, so it is
        // committed while forceCommit is set; the connections map keeps its entries.
        for (Connection c : connections.values()) {
            commitAndClose(c);
        }
    }

    /**
     * Same as {@link #releaseConnection(Connection, boolean)} without asking for a commit.
     *
     * @param c the Connection to release
     */
    public static boolean commitAndClose(Connection c) {
        // Passes false, so whether a commit happens depends only on forceCommit.
        return releaseConnection(c, false);
    }

    /**
     * Commits the connection when asked to or when {@link #forceCommit} is set, otherwise hands it to the application context.
     *
     * @param connection the connection to release.
     * @return false when the connection is missing or closed, the commit failed or there is no application context.
     */
    public static boolean releaseConnection(Connection connection, final boolean commitBeforeClosing) {
        if (connection == null) return false;

        boolean closed = true;
        try {
            // If even checking the connection's state fails, the method logs the error and returns
            // false before any commit is tried.
            closed = connection.isClosed();
        } catch (Exception e) {
            Log.logger.error(strings[11] + Log.stackTraceString(e));
            return false;
        }
        if (closed) {
            Log.logger.error(strings[12]);
            return false;
        }
        // Returns right after a successful commit, so the application context is reached only when
        // neither the argument nor forceCommit asks for a commit; close() is not called on either
        // path.
        if (commitBeforeClosing || forceCommit) {
            try {
                connection.commit();
                return true;
            } catch (Exception conE) {
                Log.logger.error(strings[9], Log.stackTraceString(conE));
                return false;
            }
        }
        AppContext3 context;
        // Without an application context instance, the connection is left as it is and false is
        // returned.
        if ((context = AppContext3.getInstance()) != null) {
            context.onConnectionRelease(connection);
        } else {
            return false;
        }
        return true;
    }

    public boolean disconnect(String url) {
        boolean result = true;
        // The whole body runs only when table entries 21 and 3 are equal; otherwise nothing is
        // closed and true is returned.
        if (strings[21].equals(strings[3])) {
            try {
                // The url argument serves both as a key into urlByName and as the key of the
                // statements and connections maps.
                if (url == null || CollectionUtil.isEmpty((String) urlByName.get(url))) {
                    // Without a known url every statement and connection is closed.
                    for (Map<StatementOptions, StatementCache<Statement>> st_map : statements.values()) {
                        for (StatementCache<Statement> statementCache : st_map.values()) {
                            try {
                                if (statementCache != null)
                                    for (Statement o : statementCache.all()) {
                                        if (o != null) o.close();
                                    }
                            } catch (SQLException confE) {
                                // A failing cache is logged at debug level and the loop moves on,
                                // so one bad statement does not stop the others from closing.
                                Log.logger.debug(Log.stackTraceString(confE));
                            }
                        }
                    }
                    for (Connection connection : connections.values()
                    ) {
                        closeConnection(connection);
                    }
                    // Only the connections map is cleared here; the statement caches stay
                    // registered.
                    connections.clear();
                    return result;
                }

                // When no statement was registered for url, this lookup is null; the exception
                // that follows is caught by the last handler, which logs it and leaves result
                // true.
                Map<StatementOptions, StatementCache<Statement>> statementsByExecutorType = this.statements.get(url);
                for (StatementCache<Statement> statement : statementsByExecutorType.values()) {
                    for (Statement o :
                            statement.all()) {
                        if (o != null) o.close();
                    }
                }

                Connection c = getConnection(url);
                if (c != null) {
                    closeConnection(c);
                    // The entry is removed after closing, while the url's statement caches stay in
                    // the statements map.
                    connections.remove(url);
                }
            } catch (SQLException sqlE) {
                // Built only for the log lines below; a null user or url contributes nothing.
                String complete_uri = (user != null ? user : "") + strings[13] + (this.url != null ? this.url : "");

                // An SQLException with error code 50000 and the SQLState held in table entry 32 is
                // logged at debug level only and still counts as success.
                if (sqlE.getErrorCode() == 50000 && (strings[32].equals(sqlE.getSQLState()))) {
                    Log.logger.debug(strings[35] + complete_uri);
                    Log.logger.debug(strings[17]);
                    return result;
                }

                Log.logger.fatal(strings[7] + complete_uri);
                Log.logger.fatal(strings[4] + Log.stackTraceString(sqlE));
                result = false;
            } catch (Exception e) {
                Log.logger.error(Log.stackTraceString(e));
            }
        }
        return result;
    }


    /**
     * The result comes from isClosed() after the close attempt, so it can be true even when
     * close() threw; a failed state check gives false.
     */
    public static boolean closeConnection(@NotNull Connection cx) {
        try {
            cx.close();
        } catch (Exception closingE) {
            Log.logger.fatal(strings[16], closingE.getMessage());
        }
        try {
            return (cx.isClosed());
        } catch (Exception e) {
            Log.logger.debug(Log.stackTraceString(e));

            return false;
        }
    }

    public Connection openConnection(String key, boolean autocommit) {
        // Missing keys yield null url and properties, which are passed on unchanged.
        String url = (String) urlByName.get(key);
        Properties properties = (Properties) propertiesByName.get(key);
        return openConnection(strings[31], url, properties, autocommit);
    }

    public static Connection openConnection(String protocol, String url_sans_schema, Properties properties, boolean autocommit) {
        String URL = protocol + url_sans_schema;
        // A probe connection is opened first; if it fails, table entry 25 is appended to the url
        // used for the real connection.
        if (!testConnection(protocol, url_sans_schema, properties)) {
            URL += strings[25];
        }
        Connection cx = null;
        try {
            cx = connect(URL, properties);
            cx.setAutoCommit(autocommit);
        } catch (SQLException sqlE) {
            SQLException e = sqlE;
            // Walks the chained exceptions through getNextException, logging each message, until
            // the chain ends.
            for (; ; ) {
                if (e != null) {
                    Log.logger.fatal(strings[24] + e.getMessage());
                    e = e.getNextException();
                } else {
                    logSqlException(e);
                    break;
                }
            }
        } catch (Exception e) {
            Log.logger.error(Log.stackTraceString(e));
        }
        // Null when connecting failed; the caller must store the connection itself if it should be
        // found by getConnection.
        return cx;
    }

    private static Connection connect(String url, Properties properties) throws SQLException {
        return DriverManager.getConnection(url, properties);
    }

    /**
     * Opens and immediately closes a throwaway connection to the url plus table entry 30. Success
     * reflects only whether connecting threw; a close failure is logged and does not change it.
     */
    private static boolean testConnection(String protocol, String url, Properties properties) {
        boolean success = true;
        Connection connection = null;
        try {
            connection = connect(protocol + url + strings[30], properties);
        } catch (Exception e) {
            success = false;
        }
        try {
            if (connection != null) {
                connection.close();
                connection = null;
            }
        } catch (Exception closingE) {
            Log.logger.fatal(strings[36] + closingE.getMessage());
        }
        return success;
    }

    /**
     * Converts each id to its decimal text and delegates, returning 0 without running anything
     * when CollectionUtil reports the list empty.
     */
    public static int updateByIds(ConnectionManager connectionManager, String dbUrl, @NotNull String statement_regex, List<Integer> causing_id_set) {
        List<String> values = new ArrayList<>();
        if (CollectionUtil.isEmpty(causing_id_set)) return 0;

        for (int id : causing_id_set
        ) {
            values.add(String.valueOf(id));
        }
        int rows_updated = executeUpdate2(connectionManager, dbUrl, statement_regex, values);
        return rows_updated;
    }

    public static int executeUpdate2(ConnectionManager manager, String connectionUrl, @NotNull String pre_id_regex, List<String> problematicIds) {
        if (CollectionUtil.isEmpty(problematicIds)) return 0;

        String qry;
        // A single id is appended after table entry 23; for example, [42] gives the prefix, entry
        // 23, then "42". Several ids go after table entry 19 instead.
        if (problematicIds.size() == 1) {
            String singleId = problematicIds.get(0);
            qry = pre_id_regex + strings[23] + singleId;
        } else {
            String failedIds = String.join("", problematicIds);
            qry = pre_id_regex + strings[19] + failedIds + "";
        }

        try {
            // Returns the driver's update count; a missing SIMPLE statement or a failing update is
            // logged together with the query, and 0 is returned.
            return manager.getStatement(connectionUrl, ExecutorType.SIMPLE).executeUpdate(qry);
        } catch (Exception e) {
            Log.logger.fatal(strings[6] + e.getMessage() + strings[10] + qry);
        }
        return 0;
    }

    public static void logSqlException(SQLException e) {
        // Logs four lines per exception (a header, the SQLState, the error code and the message)
        // along the chain, and nothing for null.
        for (; e != null; ) {
            Log.logger.error(strings[27]);
            Log.logger.error(strings[34] + e.getSQLState());
            Log.logger.error(strings[0] + e.getErrorCode());
            Log.logger.error(strings[29] + e.getMessage());
            e = e.getNextException();
        }
    }

    public static void setSettings(String[] settings) {
        // Replaces the array reference itself, shared by all callers of getSettings.
        ConnectionManager.settings = settings;
    }

    public static String[] getSettings() {
        return ConnectionManager.settings;
    }
}
