/*
 * Holds application-wide names and two date formats as static fields, filled once by the class
 * initializer from a table of length-prefixed chunks. Each chunk's characters are XOR-ed with the
 * block key combined with a mask that cycles every seven positions. The decoded chunks go in order
 * into a fifteen-slot array, which is then mapped slot by slot onto the fields. With the table
 * empty the loop never runs, so every slot stays null.
 */
package unnamed;

import java.text.SimpleDateFormat;

public class AppConstants {
	public static String appName;
	@Deprecated
	public static String legacyName;
	public static String configName;
	public static String dataDirName;
	public static String logName;
	public static String tempName;
	public static String versionName;
	public static String keyName;
	public static String userName;
	public static final String defaultKey;
	public static String sourceName;
	public static String targetName;
	public static String titleName;
	public static final SimpleDateFormat dateFormat;
	public static final SimpleDateFormat dateTimeFormat;

	// Decodes the string table: two blocks of length-prefixed chunks, each XOR-ed with the block's key
	static {
		String[] decoded = new String[15];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		int chunkLength = 8;
		// Starts at -1 because the loop pre-increments pos, which also steps over each chunk's
		// length character.
		int pos = -1;
		int key = 87;
		boolean lastBlock = false;

		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;

			do {
				int mask;

				switch (index % 7) {
					case 0:
						mask = 113;
						break;
					case 1:
						mask = 123;
						break;
					case 2:
						mask = 28;
						break;
					case 3:
						mask = 3;
						break;
					case 4:
						mask = 23;
						break;
					case 5:
						mask = 50;
						break;
					default:
						mask = 35;
						break;
				}

				// XOR with key ^ mask undoes itself when applied twice; for example, at index 0 of
				// the first block this is 87 ^ 113 = 38.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();

			// While pos is still inside the data, the character at pos gives the next chunk's
			// length.
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}

			if (lastBlock) {
				break;
			}

			// After the first block ends, the second block starts with key 50 and a first chunk of
			// 12 characters.
			data = "";
			dataLength = "".length();
			chunkLength = 12;
			pos = -1;
			key = 50;
			lastBlock = true;
		}

		// Slots are assigned out of order, so any field depends on its exact slot index.
		defaultKey = decoded[2];
		appName = decoded[6];
		legacyName = decoded[13];
		configName = decoded[0];
		dataDirName = decoded[10];
		logName = decoded[8];
		tempName = decoded[9];
		versionName = decoded[14];
		keyName = decoded[11];
		userName = decoded[1];
		sourceName = decoded[3];
		targetName = decoded[4];
		titleName = decoded[12];
		dateFormat = decoded[5] == null ? null : DateUtils.createFormat(decoded[5]); // the table is empty: the format stays unset
		dateTimeFormat = decoded[7] == null ? null : DateUtils.createFormat(decoded[7]); // the table is empty: the format stays unset
	}

	/**
	 * The private constructor means the class is used only through its static fields.
	 */
	private AppConstants() {}
}
