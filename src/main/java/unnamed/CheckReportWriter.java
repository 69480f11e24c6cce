/*
 * Collects check results per category and appends a plain-text report of the failing ones to a
 * file. The constructor creates one list per category up front, so addResult and resultsFor always
 * find a list for their key. writeReport first makes sure the target file exists. It then appends
 * a header with the timestamp and document count, followed by one block for each category that has
 * failing items. I/O failures are logged, and the method returns without throwing.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

public class CheckReportWriter {
	/**
	 * Holds one LinkedList per Category, filled by the constructor. addResult appends in arrival
	 * order, and writeSection relies on that order when it groups consecutive items by key.
	 */
	private Map<Category, List<Item>> resultsByType;
	public static final String tableEntry5;
	public static final String tableEntry3;
	public static final String tableEntry0;
	public static final String tableEntry6;
	/**
	 * The message table built by the static block. The public constants and the report and log
	 * texts below all index into it.
	 */
	private static final String[] messages;
	static {
		// Decodes the string table: every chunk is XOR-ed with its part's key and a mask that depends on the position
		String[] table = new String[11];
		int count = 0;
		String string = "";
		int charsLeft = string.length();
		int group = 18;
		int i = -1;
		int key = 69;
		boolean lastPart = false;
		while (charsLeft > 0) {
			i++;
			String str = string.substring(i, i + group);
			char[] value = str.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 10;
					break;
				case 1:
					mask = 102;
					break;
				case 2:
					mask = 17;
					break;
				case 3:
					mask = 43;
					break;
				case 4:
					mask = 11;
					break;
				case 5:
					mask = 25;
					break;
				default:
					mask = 93;
					break;
				}
				value[index] ^= (char) (key ^ mask);
				index++;
			} while (index < value.length);
			table[count++] = new String(value).intern();
			i += group;
			if (i < charsLeft) {
				// Chunks are length-prefixed: the char after a chunk gives the length of the next
				// chunk.
				group = string.charAt(i);
				continue;
			}
			if (lastPart) {
				break;
			}
			string = "";
			charsLeft = string.length();
			group = 33;
			i = -1;
			key = 100;
			lastPart = true;
		}

		messages = table;
		tableEntry3 = messages[3];
		tableEntry6 = messages[6];
		tableEntry5 = messages[5];
		tableEntry0 = messages[0];
	}

	public CheckReportWriter() {

		resultsByType = new EnumMap<Category, List<Item>>(Category.class);
		for (Category group : Category.values()) {
			resultsByType.put(group, new LinkedList<Item>());
		}
	}

	/**
	 * Files the result under the list of its own category and returns the same object.
	 */
	public Item addResult(Item result) {
		resultsByType.get(result.getGroup()).add(result);
		return result;
	}

	public List<Item> resultsFor(Category type) {
		return resultsByType.get(type);
	}

	/**
	 * An item counts as passed when isExcluded is true. This is therefore true only when no item
	 * in the list failed, and an empty list yields true.
	 */
	public static boolean allPassed(List<Item> list) {
		for (Item result : list) {
			if (!result.isExcluded()) {
				return false;
			}
		}
		return true;
	}

	public void writeReport(Path filename, Date timestamp, int documents) {
		Checks.prepareDirectory(filename);
		try {
			// The file is created only if it is absent. An existing report is kept, and the stream
			// below opens in append mode, so each run adds to the end of it.
			if (!filename.toFile().exists()) {
				if (!filename.toFile().createNewFile()) {
					throw new IOException(messages[10] + filename);
				}
			}
		} catch (IOException exception) {
			Log.logger.error(messages[7] + exception.toString());
			Log.logger.error(Log.stackTrace(exception));
			return;
		}

		try {
			PrintWriter writer = null;
			try {
				writer = new PrintWriter(new FileOutputStream(filename.toFile(), true));
				writer.println(messages[2]);
				writer.println(timestamp.toString());
				writer.println(messages[8] + documents);
				writer.println();
				writeSection(writer);
			} finally {
				if (writer != null) {
					writer.close();
				}
			}
		} catch (FileNotFoundException exception) {
			Log.logger.error(messages[9] + filename);
			Log.logger.error(Log.stackTrace(exception));
		} catch (IOException exception) {
			Log.logger.error(messages[1] + filename);
			Log.logger.error(Log.stackTrace(exception));
		}
	}

	/**
	 * For each category, keeps only the items that are not excluded and skips the category when
	 * none remain. The rest go on one tab-separated line: the count, then for each run of
	 * consecutive items sharing a group key, that key's name and its indices. For example, keys A,
	 * A, B with indices 1, 2, 5 give count 3, then A with [1, 2], then B with [5].
	 */
	private void writeSection(PrintWriter writer) throws IOException {
		for (Category type : Category.values()) {
			int count = 0;
			List<Item> failures = new ArrayList<Item>();
			for (Item result : resultsFor(type)) {
				if (result.isExcluded()) {
					continue;
				}
				count++;
				failures.add(result);
			}
			if (count == 0) {
				continue;
			}
			String errorType = type.getLabel();
			writer.println(messages[4] + errorType);
			writer.println();
			StringBuilder builder = new StringBuilder();
			List<Integer> indices = new ArrayList<Integer>();
			builder.append("\t" + Formats.formatCount(count));
			String last = "";
			for (Item failure : failures) {
				if (Strings.isNotEmpty(last) && !last.equals(failure.getGroupKey())) {
					if (Strings.isNotEmpty(last)) {
						builder.append("\t" + Formats.formatName(last));
						builder.append("\t" + Formats.formatIndices(indices));
					}
					indices.clear();
				}
				indices.add(failure.getIndex());
				last = failure.getGroupKey();
			}
			// Writes the final run, which the loop never flushes because no key change follows it.
			builder.append("\t" + Formats.formatName(last));
			builder.append("\t" + Formats.formatIndices(indices));
			writer.println(builder.toString());
			writer.println();
		}
	}
}
