package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Builds and runs the statements of the record tables on a connection of a {@link ConnectionManager} (the records
 * database is embedded Derby). A table is described by its schema, its name and its columns, given as pairs of column
 * name and SQL type; values are always bound as parameters.
 */
public class QueryExecutor {

	private static String table(String schema, String table) {
		// A null or empty schema leaves the name unqualified, e.g. (null, "LOG") gives LOG and
		// ("APP", "LOG") gives APP.LOG.
		return schema == null || schema.isEmpty() ? table : schema + "." + table;
	}

	private static List<String> names(String[] columns) {
		List<String> names = new ArrayList<>();
		// Columns come as name, type pairs, so the names sit at even positions. A trailing name
		// without a type is dropped, e.g. {"ID", "INT", "NOTE"} gives [ID].
		for (int i = 0; i + 1 < columns.length; i += 2) {
			names.add(columns[i]);
		}
		return names;
	}

	private static String marks(int count) {
		// E.g. 3 gives "?, ?, ?". A count of 0 gives an empty string.
		return String.join(", ", Collections.nCopies(count, "?"));
	}

	/** Derby's SQL states of a table or index that is there already and of a table that is not there. */
	private static final String EXISTS = "X0Y32", NO_TABLE = "42Y55";

	private static boolean update(ConnectionManager connector, String dbUrl, String sql, Object... values) {
		// With no done state, every SQL error is logged and reported as false.
		return update(null, connector, dbUrl, sql, values);
	}

	/** Runs the statement; a failure with the done state (see {@link #EXISTS}) counts as done. */
	private static boolean update(String doneState, ConnectionManager connector, String dbUrl, String sql,
			Object... values) {
		Connection connection = connector.getConnection(dbUrl);
		// A missing connection gives a plain false, without logging.
		if (connection == null) {
			return false;
		}
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			// JDBC parameters are 1-based, so values[0] binds the first ?.
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			statement.executeUpdate();
			return true;
		} catch (SQLException e) {
			// Only an exact match of the state counts as done. A null done state never matches.
			if (e.getSQLState() != null && e.getSQLState().equals(doneState)) {
				return true;
			}
			ConnectionManager.logSqlException(e);
			return false;
		}
	}

	/** Creates the table with its columns and primary key, unless it is there. */
	public static boolean createTable(ConnectionManager connector, String dbUrl, String schema, String table,
			String[] columns, String[] keys) {
		// E.g. columns {"ID", "INT", "NAME", "VARCHAR(64)"} with keys {"ID"} give CREATE TABLE S.T
		// (ID INT, NAME VARCHAR(64), PRIMARY KEY (ID)).
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table(schema, table)).append(" (");
		for (int i = 0; i + 1 < columns.length; i += 2) {
			sql.append(i == 0 ? "" : ", ").append(columns[i]).append(' ').append(columns[i + 1]);
		}
		if (keys != null && keys.length > 0) {
			sql.append(", PRIMARY KEY (").append(String.join(", ", keys)).append(')');
		}
		// An existing table counts as success. Its columns are not compared with the ones given.
		return update(EXISTS, connector, dbUrl, sql.append(')').toString());
	}

	public static boolean prepareTable(ConnectionManager connector, String dbUrl, String schema, String table,
			String[] columns, String[] keys) {
		return createTable(connector, dbUrl, schema, table, columns, keys);
	}

	/** Creates an index of the table on the column, unless it is there. */
	public static boolean createIndex(ConnectionManager connector, String dbUrl, String schema, String table,
			String[] columns, String column) {
		// Only a column named in the description can be indexed. The check is case-sensitive,
		// unlike verifyTable.
		if (!names(columns).contains(column)) {
			return false;
		}
		// The index is named after the unqualified table and the column, e.g. LOG_TIME.
		return update(EXISTS, connector, dbUrl, "CREATE INDEX " + table + "_" + column + " ON "
				+ table(schema, table) + " (" + column + ")");
	}

	/** Whether the table is there with all its columns (the key column among them). */
	public static boolean verifyTable(ConnectionManager connector, String dbUrl, String schema, String table,
			String[] columns, String key) {
		Connection connection = connector.getConnection(dbUrl);
		if (connection == null) {
			return false;
		}
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT * FROM " + table(schema, table) + " WHERE 1 = 0")) {
			ResultSetMetaData meta = rs.getMetaData();
			List<String> present = new ArrayList<>();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				// Names are compared lower-cased because Derby reports unquoted identifiers in
				// upper case.
				present.add(meta.getColumnName(i).toLowerCase());
			}
			List<String> wanted = new ArrayList<>(names(columns));
			// The key is checked on top of the described names, so it may appear in both.
			wanted.add(key);
			return wanted.stream().allMatch(c -> present.contains(c.toLowerCase()));
		} catch (SQLException e) {
			ConnectionManager.logSqlException(e);
			return false;
		}
	}

	/** Runs the statement (its verb and whatever follows the verb's object) on the table. */
	public static boolean execute(ConnectionManager connector, String dbUrl, String verb, String table,
			String[] columns, String clause) {
		// The table is used as given, without a schema. A null clause leaves just the verb and
		// table, e.g. "DELETE FROM T".
		return update(connector, dbUrl, verb + " " + table + (clause == null ? "" : " " + clause));
	}

	/** Drops the table and creates it empty again, keyed by the key column. */
	public static boolean resetTable(ConnectionManager connector, String dbUrl, String schema, String table,
			String[] columns, String key) {
		// A missing table counts as dropped, so a first reset still creates it. Other drop
		// failures are logged, and the create is tried anyway.
		update(NO_TABLE, connector, dbUrl, "DROP TABLE " + table(schema, table));
		return createTable(connector, dbUrl, schema, table, columns, new String[] { key });
	}

	/** Inserts a row of the record's values for those of the table's columns that the record holds. */
	public static boolean insertRow(ConnectionManager connector, String dbUrl, String table, String[] columns,
			Settings3 record) {
		List<String> present = new ArrayList<>();
		List<Object> values = new ArrayList<>();
		for (String column : names(columns)) {
			// Only columns the record holds go into the statement; the others are left to the
			// table.
			if (record != null && record.containsKey(column)) {
				present.add(column);
				values.add(record.get(column));
			}
		}
		// A null record, or one holding none of the columns, inserts nothing and gives false.
		if (present.isEmpty()) {
			return false;
		}
		return update(connector, dbUrl, "INSERT INTO " + table + " (" + String.join(", ", present) + ") VALUES ("
				+ marks(present.size()) + ")", values.toArray());
	}

	public static boolean insertRecord(ConnectionManager connector, String dbUrl, String table, String[] columns,
			Settings3 record) {
		return insertRow(connector, dbUrl, table, columns, record);
	}

	/** Deletes the rows whose key column holds the record's key value. */
	public static boolean deleteRows(ConnectionManager connector, String dbUrl, String table, String[] columns,
			String key, Settings3 record) {
		// Without a key value no statement is run.
		if (record == null || !record.containsKey(key)) {
			return false;
		}
		return update(connector, dbUrl, "DELETE FROM " + table + " WHERE " + key + " = ?", record.get(key));
	}

	/** Sets the target columns to the values in the rows whose key column holds one of the ids. */
	public static boolean updateRows(ConnectionManager connector, String dbUrl, String schema, String table,
			String[] columns, String[] targetColumns, String[] targetValues, String key, String[] ids) {
		// Both lists must be non-empty, since an empty SET or IN () is not valid SQL.
		if (targetColumns.length == 0 || ids.length == 0) {
			return false;
		}
		StringBuilder sql = new StringBuilder("UPDATE ").append(table(schema, table)).append(" SET ");
		for (int i = 0; i < targetColumns.length; i++) {
			sql.append(i == 0 ? "" : ", ").append(targetColumns[i]).append(" = ?");
		}
		sql.append(" WHERE ").append(key).append(" IN (").append(marks(ids.length)).append(')');
		// Values bind in statement order: the SET values first, then the ids. targetValues must
		// match targetColumns in length.
		List<Object> values = new ArrayList<>(Arrays.asList((Object[]) targetValues));
		values.addAll(List.of((Object[]) ids));
		return update(connector, dbUrl, sql.toString(), values.toArray());
	}

	/**
	 * Only an INT type binds the value as the first parameter. The all-rows select passes no type
	 * and has no parameter.
	 */
	private static ResultSet query(ConnectionManager connector, String dbUrl, String sql, Object value,
			ColumnType type) {
		Connection connection = connector.getConnection(dbUrl);
		if (connection == null) {
			return null;
		}
		try {
			PreparedStatement statement = connection.prepareStatement(sql);
			if (type == ColumnType.INT) {
				statement.setInt(1, ((Number) value).intValue());
			}
			// The statement closes with its result set, so callers close only the ResultSet.
			statement.closeOnCompletion();
			return statement.executeQuery();
		} catch (SQLException e) {
			ConnectionManager.logSqlException(e);
			return null;
		}
	}

	/** All rows of the table's columns (only distinct ones), ordered by the order column. */
	public static ResultSet select(ConnectionManager connector, String dbUrl, String schema, String table,
			String[] columns, boolean distinct, String orderBy) {
		return query(connector, dbUrl, "SELECT " + (distinct ? "DISTINCT " : "") + String.join(", ", names(columns))
				+ " FROM " + table(schema, table) + " ORDER BY " + orderBy, null, null);
	}

	/** The rows whose where column holds the value, ordered by the order column when sorted. */
	public static ResultSet select(ConnectionManager connector, String dbUrl, String schema, String table,
			String[] columns, String whereColumn, int value, ColumnType type, boolean sorted, String orderBy) {
		return query(connector, dbUrl, "SELECT " + String.join(", ", names(columns)) + " FROM "
				+ table(schema, table) + " WHERE " + whereColumn + " = ?" + (sorted ? " ORDER BY " + orderBy : ""),
				value, type);
	}

	/** The current row as a map of the table's column names to their values. */
	public static Settings3 readRow(ResultSet rs, String[] columns) {
		Settings3 row = new Settings3();
		try {
			for (String column : names(columns)) {
				// Columns are read by name, so their order in the result does not matter. Any read
				// failure drops the whole row as null.
				row.put(column, rs.getObject(column));
			}
		} catch (SQLException e) {
			ConnectionManager.logSqlException(e);
			return null;
		}
		return row;
	}

	/** Writes the table's rows to a new sheet of the workbook, after a row of the column names. */
	public static boolean exportToWorkbook(ConnectionManager connector, String dbUrl, String schema, String table,
			String[] columns, XSSFWorkbook workbook) {
		List<String> names = names(columns);
		// Sheet names must be unique, so exporting the same table twice into one workbook fails
		// here.
		Sheet sheet = workbook.createSheet(table);
		Row header = sheet.createRow(0);
		for (int i = 0; i < names.size(); i++) {
			header.createCell(i).setCellValue(names.get(i));
		}
		// Rows are ordered by the first named column, so the description must name at least one.
		try (ResultSet rs = select(connector, dbUrl, schema, table, columns, false, names.get(0))) {
			if (rs == null) {
				// When the query fails, the header row has already been written.
				return false;
			}
			int r = 1;
			while (rs.next()) {
				Row row = sheet.createRow(r++);
				for (int i = 0; i < names.size(); i++) {
					// Values are read by position, which matches the SELECT's column order. Null
					// becomes empty text and anything else its toString().
					Object value = rs.getObject(i + 1);
					row.createCell(i).setCellValue(value == null ? "" : value.toString());
				}
			}
			return true;
		} catch (SQLException e) {
			ConnectionManager.logSqlException(e);
			return false;
		}
	}

	public static boolean exportTable(ConnectionManager connector, String dbUrl, String schema, String table,
			String[] columns, XSSFWorkbook workbook) {
		return exportToWorkbook(connector, dbUrl, schema, table, columns, workbook);
	}
}
