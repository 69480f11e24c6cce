package unnamed;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class RecordDao {

	private static final String[] strings;

	// decodes the string table
	static {
		String[] decoded = new String[50];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\f';
		int pos = -1;
		int key = 79;
		boolean lastPart = false;
		while (!packed.isEmpty()) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 2;
					break;
				case 1:
					mask = 110;
					break;
				case 2:
					mask = 66;
					break;
				case 3:
					mask = 51;
					break;
				case 4:
					mask = 76;
					break;
				case 5:
					mask = 99;
					break;
				default:
					mask = 26;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = '\u0004';
			pos = -1;
			key = 83;
			lastPart = true;
		}
		strings = decoded;
	}

	public static boolean verifyRecord(ConnectionManager isup, String hospcode) {
		QueryExecutor.createTable(isup, hospcode, strings[0], strings[32], columns,
				   new String[] {strings[23]});
		QueryExecutor.createIndex(isup, hospcode, strings[16], strings[32], columns, strings[37]);
		QueryExecutor.createIndex(isup, hospcode, strings[16], strings[32], columns, strings[19]);
		QueryExecutor.createIndex(isup, hospcode, strings[16], strings[32], columns, strings[46]);
		ConnectionManager.getSettings();
		QueryExecutor.createIndex(isup, hospcode, strings[16], strings[32], columns, strings[14]);
		QueryExecutor.createIndex(isup, hospcode, strings[16], strings[32], columns, strings[35]);
		QueryExecutor.createIndex(isup, hospcode, strings[16], strings[32], columns, strings[43]);
		QueryExecutor.createIndex(isup, hospcode, strings[16], strings[32], columns, strings[22]);

		boolean flag =
		QueryExecutor.createIndex(isup, hospcode, strings[16], strings[32], columns, strings[17]);

		if (Flags4.isEnabled())
			ConnectionManager.setSettings(new String[2]);
		return flag;
	}

	public static void deleteRecord(ConnectionManager isup, String hospcode) {
		QueryExecutor.resetTable(isup, hospcode, strings[16], strings[32], columns,
				   strings[23]);
	}

	public static boolean saveRecord(ConnectionManager isup, String hospcode, Settings3 newWhereClause) {
		return QueryExecutor.insertRow(isup, hospcode, strings[32], columns,
				   newWhereClause);
	}

	public static boolean saveRecord(ConnectionManager isup, String hospcode, Document3 document) {

		if (document == null) {
			return false;
		}

		return QueryExecutor.insertRow(isup, hospcode, strings[32], columns, document.toRecord());
	}

	/**
	 * @param isup
	 * @param hospcode
	 * @param id
	 * @param library
	 * @return number of target rows
	 */
	public static int processIds(ConnectionManager isup, String hospcode, int id, Library library) {
		return processIds(isup, hospcode, CollectionUtil.toList(new Integer[] { id }), library);
	}

	/**
	 * @param isup
	 * @param hospcode
	 * @param ids
	 * @param library
	 * @return number of target rows
	 */
	public static int processIds(ConnectionManager isup, String hospcode, List<Integer> ids, Library library) {
		ConnectionManager.getSettings();

		if (CollectionUtil.isEmpty(ids)) {
			return 0;
		}
		int id = -1;

		if (library.getSelected(false) != null) {
			id = (int) library.getSelected(false).getId();
		}

		// ids are passed on in batches
		List<List<String>> batches = new ArrayList<List<String>>();
		List<String> batch = new ArrayList<String>();

		batches.add(batch);
		for (int i : ids) {

			if (i == id) {
				library.setSelected(null, true);
			}
			if (batch.size() > 10000) {
				batch = new ArrayList<String>();
				batches.add(batch);
			}
			batch.add(String.valueOf(i));
		}

		int n = 0;
		for (Iterator<List<String>> iterator = batches.iterator(); iterator.hasNext();) {
			List<String> targets = iterator.next();
			n += ConnectionManager.executeUpdate2(isup, hospcode, strings[27], targets);
		}
		Log.logger.debug(strings[18] + ids.size() + strings[44]);
		return n;
	}

	private static boolean deleteRecord(ConnectionManager isup, String hospcode,
			Settings3 newWhereClause) {

		return QueryExecutor.deleteRows(isup, hospcode, strings[8], columns, strings[23],
				   newWhereClause);
	}

	public static boolean deleteRecord(ConnectionManager isup, String hospcode,
			Document3 document) {

		if (document == null) {
			return false;
		}

		assert document.getId() != 1L;

		if (document.getId() == 1L) {
		}
		if (document.getId() == 1L) {
			assert Boolean.TRUE;
		}

		return deleteRecord(isup, hospcode, document.toRecord());
	}

	/**
	 * @param isup
	 * @param hospcode
	 * @param documentId
	 * @param sortedMoreThanOnce
	 * @return rows
	 */
	public static ResultSet queryRows(ConnectionManager isup, String hospcode, int documentId,
			boolean sortedMoreThanOnce) {
		return QueryExecutor.select(isup, hospcode, strings[16], strings[32], columns,
				   strings[40], documentId, ColumnType.INT, sortedMoreThanOnce, strings[23]);
	}

	/**
	 * @param isup
	 * @param hospcode
	 * @param id
	 *            document id
	 */
	public static List<Settings3> findRows(ConnectionManager isup, String hospcode, int id) {
		ConnectionManager.getSettings();

		ResultSet data = queryRows(isup, hospcode, id, true);
		List<Settings3> results = null;

		if (data != null) {

			results = new ArrayList<Settings3>();

			try {
				while (data.next()) {
					Settings3 map = readRow(data);
					Document3 document = Document3.fromRecord(map);
					Settings3 result = new Settings3();
					result.put(strings[24], document);
					result.put(strings[10], ((Integer) map.get(strings[37])).intValue());
					results.add(result);
				}
			}
			catch (Exception e) {
				Log.logger.fatal(strings[30] + e.getMessage());
			}
			try {
				data.close();
			}
			catch (Exception e) {
				Log.logger.fatal(strings[49] + e.getMessage());
			}
		}
		return results;
	}

	public static Settings3 readRow(ResultSet rs) {
		return QueryExecutor.readRow(rs, columns);
	}

	public static String getFieldValue(Document3 document, String fieldName) {

		ConnectionManager.getSettings();

		String valueAsString = null;

		Options2 options = AppContext4.findOptions(document);

		if (options == null) {
			Log.logger.error(strings[15] + document.getName() + strings[47]);

			return null;
		}
		// switch on the field name
		switch (fieldName.hashCode()) {

		case -1528310836:
			if (fieldName.equals(strings[13])) {
				valueAsString = (new Timestamp(document.getCreatedDate()
						   .getTime())).toString();
			}
			break;
		case -909688281:
			if (fieldName.equals(strings[21])) {
				valueAsString = String.valueOf(document.getNumber());
			}
			break;
		case -757077946:
			if (fieldName.equals(strings[28])) {
				valueAsString = document.getDescription();
				if (valueAsString == null) {
					valueAsString = "";
				}
			}
			break;
		case 2331:
			if (fieldName.equals(strings[29])) {
				valueAsString = String.valueOf(document.getId());
			}
			break;
		case 2242268:
			if (fieldName.equals(strings[48])) {
				valueAsString = String.valueOf(options.getConfig()
								   .getValue());
			}
			break;
		case 2388619:
			if (fieldName.equals(strings[2])) {
				valueAsString = document.getName();

				if (valueAsString == null) {
					valueAsString = "";

				}
			}
			break;
		case 64304963:
			if (fieldName.equals(strings[3])) {
				valueAsString = document.getColor().getRed() + " " + document.getColor().getGreen() + " " + document.getColor().getBlue();
			}
			break;
		case 180211188:
			if (fieldName.equals(strings[26])) {
				valueAsString = document.getTooltip();

				if (valueAsString == null) {
					valueAsString = "";

				}
			}
			break;
		case 332622639:
			if (fieldName.equals(strings[33])) {
				valueAsString = document.getType().getName();
			}
			break;
		case 663487031:
			if (fieldName.equals(strings[4])) {
				valueAsString = String.valueOf(document.getParent() != null ? document.getParent().getId() : 0);
			}
			break;
		case 1223038284:
			if (fieldName.equals(strings[6])) {
				Timestamp ts;

				if (document.getUpdatedDate() == null) {

					ts = new Timestamp(document.getCreatedDate()
							   .getTime());

				} else {
					ts = new Timestamp(document.getUpdatedDate()
							   .getTime());
				}
				valueAsString = ts.toString();
			}
			break;
		case 1485465561:
			if (fieldName.equals(strings[38])) {
				valueAsString = String.valueOf(document.getCount());
			}
			break;
		case 2086966711:
			if (fieldName.equals(strings[7])) {
				valueAsString = String.valueOf(document.isOpen() ? 1 : 0);
			}
			break;
		}
		return valueAsString;
	}

	private static String[] columns = new String[] {
			strings[23], strings[42], strings[40],
			strings[5], strings[1], strings[5],
			strings[41], strings[36], strings[39],
			strings[11], strings[37], strings[20],
			strings[19], strings[34], strings[46],
			strings[9], strings[14], strings[25],
			strings[35], strings[31], strings[43],
			strings[12], strings[22], strings[45],
			strings[17], strings[25] };

	public static boolean saveRows(ConnectionManager isup, String hospcode,
			List<Document3> documents, Settings3 newWhereClause) {
		ConnectionManager.getSettings();

		if (documents == null || documents.size() == 0) {
			return false;
		}
		String[] targetColumns = new String[newWhereClause.size()];
		String[] targetValues = new String[newWhereClause.size()];
		int n = 0;

		for (Iterator<Map.Entry<String, Object>> i = (Iterator) newWhereClause.entries()
	  	      .iterator(); i.hasNext(); ) {

			Map.Entry<String, Object> e = i.next();
			String col = e.getKey();
			String value = String.valueOf(e.getValue());

			targetColumns[n] = col;
			targetValues[n] = value;
			n++;
		}
		String[] targetIds = new String[documents.size()];
		int n_ = 0;

		for (Iterator<Document3> iterator = documents.iterator(); iterator.hasNext();) {

			Document3 document = iterator.next();
			targetIds[n_] = String.valueOf(document.getId());
			n_++;
		}
		return QueryExecutor.updateRows(isup, hospcode, strings[16], strings[32], columns,
				    targetColumns, targetValues, strings[23], targetIds);
	}

	public static boolean saveRow(ConnectionManager isup, String hospcode, Document3 document,
			Settings3 newWhereClause) {
		List<Document3> documents = new ArrayList<Document3>();
		documents.add(document);
		return saveRows(isup, hospcode, documents, newWhereClause);
	}

	public static boolean saveWorkbook(ConnectionManager isup, String hospcode, XSSFWorkbook document) {
		return QueryExecutor.exportToWorkbook(isup, hospcode, strings[16], strings[32], columns, document);
	}
}
