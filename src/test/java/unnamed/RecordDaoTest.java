/*
 * Runs ConnectionManager, RecordDao and QueryExecutor against embedded Derby databases under
 * target/records-derby. One test checks that the records connection opens no database and creates
 * no table. The other drives QueryExecutor through create, index, verify, insert, select, update,
 * delete and workbook export on a three-row table.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job: the records table of a database (the "hospcode" connection of a {@link ConnectionManager}) on embedded Derby in a
 * folder under the build's target/. The records job stops at its hidden strings: the URL suffix the connection is
 * opened with and the table and column names of {@link RecordDao}.
 */
class RecordDaoTest {

	/**
	 * The path is made absolute, so the Derby home set from it names one fixed folder.
	 */
	private static final Path HOME = Path.of("target", "records-derby").toAbsolutePath();

	@BeforeAll
	static void emptyFolder() throws IOException {
		// Removes the previous run's databases so that create=true starts from empty ones; walking
		// in reverse order deletes files before the folders that hold them.
		if (Files.exists(HOME))
			try (Stream<Path> files = Files.walk(HOME)) {
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		Files.createDirectories(HOME);
		// Derby reads derby.system.home when it boots, so the property must be set before any
		// connection is opened.
		System.setProperty("derby.system.home", HOME.toString());
	}

	@AfterAll
	static void shutDown() {
		try {
			// Shutting down the whole Derby system always ends in an SQLException, and error code
			// 50000 marks that normal shutdown.
			DriverManager.getConnection("jdbc:derby:;shutdown=true");
		} catch (SQLException e) {
			assertEquals(50000, e.getErrorCode(), "Derby's clean shutdown");
		}
	}

	/** A manager holding an open connection to a database of the folder under the key. */
	private static ConnectionManager managerWith(String key, String database) throws SQLException {
		// The other two constructor arguments are null and the connection map is filled directly,
		// so the manager never builds a URL of its own.
		ConnectionManager manager = new ConnectionManager(null, key, null);
		// create=true makes the database folder under the Derby home on the first connect.
		manager.connections.put(key, DriverManager.getConnection("jdbc:derby:" + database + ";create=true"));
		return manager;
	}

	@Test
	void theRecordsJobStopsAtTheUrlSuffixAndTheTableName() throws SQLException {
		assertNull(ConnectionManager.openConnection("jdbc:derby:", "opened", new Properties(), true),
				"the URL suffix that creates the database is a hidden string");

		ConnectionManager manager = managerWith("hospcode", "records");
		assertFalse(RecordDao.verifyRecord(manager, "hospcode"), "the table's name is a hidden string");
		// The metadata query with the pattern "%" lists every table, so finding none shows that no
		// table exists in the database.
		try (ResultSet tables = manager.getConnection("hospcode").getMetaData().getTables(null, null, "%",
				new String[] { "TABLE" })) {
			assertFalse(tables.next(), "no table was made");
		}
	}

	@Test
	void theTableStatementsCreateInsertFindUpdateDeleteAndExport() throws SQLException {
		ConnectionManager manager = managerWith("db", "items");
		// columns alternates names and SQL types: ID INTEGER, NAME VARCHAR(40), DOC INTEGER.
		String[] columns = { "ID", "INTEGER", "NAME", "VARCHAR(40)", "DOC", "INTEGER" };
		assertTrue(QueryExecutor.createTable(manager, "db", null, "ITEMS", columns, new String[] { "ID" }));
		assertTrue(QueryExecutor.createTable(manager, "db", null, "ITEMS", columns, new String[] { "ID" }), "once");
		assertTrue(QueryExecutor.createIndex(manager, "db", null, "ITEMS", columns, "DOC"));
		assertTrue(QueryExecutor.verifyTable(manager, "db", null, "ITEMS", columns, "ID"));
		for (int id = 1; id <= 3; id++) {
			Settings3 row = new Settings3();
			row.put("ID", id);
			row.put("NAME", "n" + id);
			// Row 2 gets DOC 7 and rows 1 and 3 get 5, so a search for DOC 7 matches a single row.
			row.put("DOC", id == 2 ? 7 : 5);
			assertTrue(QueryExecutor.insertRow(manager, "db", "ITEMS", columns, row));
		}

		// Only row 2 has DOC 7, so exactly one row, with NAME n2, comes back.
		try (ResultSet found = QueryExecutor.select(manager, "db", null, "ITEMS", columns, "DOC", 7, ColumnType.INT,
				true, "ID")) {
			assertTrue(found.next());
			assertEquals("n2", QueryExecutor.readRow(found, columns).get("NAME"));
			assertFalse(found.next());
		}

		// Sets NAME to z on the rows with ID 1 and 3; row 2 keeps n2 until it is deleted.
		assertTrue(QueryExecutor.updateRows(manager, "db", null, "ITEMS", columns, new String[] { "NAME" },
				new String[] { "z" }, "ID", new String[] { "1", "3" }));
		Settings3 second = new Settings3();
		second.put("ID", 2);
		// Deletes by the ID value held in the Settings3 row, so only row 2 is removed.
		assertTrue(QueryExecutor.deleteRows(manager, "db", "ITEMS", columns, "ID", second));

		XSSFWorkbook workbook = new XSSFWorkbook();
		assertTrue(QueryExecutor.exportToWorkbook(manager, "db", null, "ITEMS", columns, workbook));
		Sheet sheet = workbook.getSheet("ITEMS");
		// getLastRowNum counts from zero: header row 0 plus the two remaining rows gives 2.
		assertEquals(2, sheet.getLastRowNum());
		assertEquals("NAME", sheet.getRow(0).getCell(1).getStringCellValue());
		// Every cell is read as a string, IDs included; rows 1 and 3 remain, both renamed z.
		for (int r = 1; r <= 2; r++)
			assertEquals(List.of(r == 1 ? "1" : "3", "z"), List.of(sheet.getRow(r).getCell(0).getStringCellValue(),
					sheet.getRow(r).getCell(1).getStringCellValue()));
	}
}
