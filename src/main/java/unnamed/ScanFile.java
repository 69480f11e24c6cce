/*
 * Represents one scan inside an E57 file as a table entry: the constructor opens the file's reader
 * and keeps the sub-file key, resolveInfo looks that key up on each call, and buildName joins
 * chosen parts (base name, shape name, shape label, padded scan number) into an output name,
 * optionally cut at a separator text.
 */
package unnamed;

import java.io.File;

public class ScanFile extends FileEntry2 {
	private String key;
	private File file;
	private E57File reader;
	public ScanFile(RowTableModel tableModel, File file, String subFile, String binFormat, int bits, boolean expectBin) {
		super(tableModel, file, ColorMode.E57RGBBW, binFormat, bits, -1, "");
		this.key = subFile;
		this.file = file;
		// The reader is opened once here and reused by every later resolveInfo call.
		reader = E57File.open(this.file, expectBin);
	}
	public XmlShape resolveInfo() {
		return reader.find(key);
	}
	/**
	 * Each optional part starts with "_" so joined parts come out underscore-separated, and a
	 * leading "_" is dropped. Example: base "scan", shape name "a", label "L" gives "scan_a_L";
	 * without the base name it gives "a_L".
	 */
	public String buildName(int userScan, boolean subFile, boolean subFileName, boolean scanID, boolean scan, int sepChar, String cardinal) {
		int skip = FileEntry2.getFlag();
		String mainFile = "";
		String binFormat = "_";
		String e57name = "_";
		String sIndex = "_";
		// The shape is looked up only for E57 entries; otherwise subFileName and scanID add
		// nothing.
		if(FileKind.e57.equals(getKind())){
			XmlShape xmlshape = resolveInfo();
			if(subFileName) {
				binFormat += xmlshape.getName();
			}
			if(scanID) {
				e57name += xmlshape.getLabel();
			}
		}
		if(subFile) {
			mainFile = getBaseName();
		}
		if(scan) {
			sIndex += paddedIndex(userScan);
		}
		if(mainFile.equals("_")) {
			mainFile = "";
		}
		// Parts still equal to "_" were not filled, so they are blanked rather than adding stray
		// underscores.
		if(binFormat.equals("_")) {
			binFormat = "";
		}
		if(e57name.equals("_")) {
			e57name = "";
		}
		if(sIndex.equals("_")) {
			sIndex = "";
		}
		String name = mainFile + binFormat + e57name + sIndex;
		if(name.startsWith("_")) {
			name = name.substring(1);
		}
		// sepChar zero leaves the name alone; positive keeps the text before the first cardinal,
		// negative (with getFlag() zero) the text after it. Example: "a-b" with "-" gives "a" or
		// "b"; without "-" the name stays whole.
		if(sepChar != 0) {
			int seperated = name.indexOf(cardinal);
			if(seperated > -1) {
				if(sepChar < 0) {
					name = name.substring(seperated + cardinal.length());
					if(skip == 0) {
						return name;
					}
				}
				name = name.substring(0,seperated);
			}
		}
		return name;
	}
	private static final String prefix;
	static {
		// decodes the stored constant
		char[] data = "".toCharArray();
		int count = data.length;
		int i = 0;
		while (count > i) { // the table is empty: the constant stays empty
			int key;
			switch (i % 7) {
				case 0:
					key = 45;
					break;
				case 1:
					key = 41;
					break;
				case 2:
					key = 15;
					break;
				case 3:
					key = 115;
					break;
				case 4:
					key = 47;
					break;
				case 5:
					key = 108;
					break;
				default:
					key = 86;
					break;
			}
			data[i] = (char)(data[i] ^ (105 ^ key));
			i++;
		}
		prefix = new String(data).intern();
	}
	public String paddedIndex(int order){
		String strOrder = String.valueOf(order);
		// Left-pads with zeros to three digits: 7 becomes "007", 42 becomes "042", and 1234 stays
		// "1234".
		String padding = new String(new char[Math.max(0, 3 - strOrder.length())]).replace('\0','0');
		String index = padding + strOrder;
		return prefix + index;
	}
}
