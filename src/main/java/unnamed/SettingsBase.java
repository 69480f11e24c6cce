/*
 * Abstract base for layer settings, keeping a map from keys to ObservableToggle entries whose
 * indices can be read back or written to disk. Subclasses supply the campaign, converter, rows and
 * enabled state. getCoordinateSystem prefers the converter's item frame over the campaign options.
 * A static block fills the string table that the label, default names, file name and separators
 * are all taken from.
 */
package unnamed;

import annotations.Nullable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import geom.DoublePoint3;
import geom.DoubleVector3;
import org.apache.poi.ss.formula.eval.NotImplementedException;

public abstract class SettingsBase implements Addressable, ProjectContent {

	public final static String label;
	protected String label2 = stringTable[7];
	public static IndexType indexType = IndexType.SPATIALINDEX;
	public final static int KIND_A = 1;
	public final static int KIND_B = 2;

	public final static int MODE_A = 1;
	public final static int MODE_B = 2;
	public final static int MODE_C = 3;

	/**
	 * Keyed entries whose index values are what save writes and getValue reads.
	 */
	protected Map<String, ObservableToggle> entries = new HashMap<>();

	public String getLabel() {
		return this.label2;
	}

	protected ObservableToggle getEntry(String key) {
		return entries.get(key);
	}

	public abstract Campaign getStyle();

	/** The frame the layer's points are given in: the frame of the item that shows its cloud, else the frame of its campaign. */
	public Options2 getCoordinateSystem() {
		ConverterBase converter = getOptionsLegacy();
		Item3 item = converter == null ? null : converter.getItem();
		// A missing converter or item both fall back to the campaign's options, so a layer without
		// a converter still has a frame.
		return item != null ? item.getCoordinateSystem() : AppContext4.getOptions(getStyle());
	}

	@Deprecated
	public Campaign getStyleLegacy() {
		return getStyle();
	}

	@Deprecated
	public abstract ConverterBase getOptionsLegacy();

	public abstract void reset();

	public abstract PointState createRow(DoublePoint3 position, DoubleVector3 vector, double metric1, double metric2,
	                                     float scale, boolean flagOne, int kind, int flags, Candidate candidate,
	                                     boolean flagTwo, List<AbstractMapFeature> featureList, SetOperator setOperator,
	                                     List<AbstractMapFeature> additionFeatures, Predicate<PointState> filter);

	public abstract void applyRows(List<AbstractMapFeature> features, List<AbstractMapFeature> additionFeatures,
	                               List<PointState> points, boolean flag, int threshold,
	                               Function<? super PointState, PointState> transformer, int index);

	public abstract String getTitle();

	public abstract boolean isEnabled();

	protected static final String[] defaultNames;

	public boolean load(Path path) throws IOException {
		return save(path, entries);
	}

	/**
	 * Writes the entries' indices, sorted by key, one line per key, into a file inside the given directory.
	 */
	public static boolean save(Path path, Map<String, ObservableToggle> map) throws IOException {
		File directory = path.toFile();
		// A path that exists as a plain file makes mkdirs fail, and save then returns false rather
		// than throwing.
		if (!directory.exists() || !directory.isDirectory()) {
			if (!directory.mkdirs())
				return false;
		}
		File file = path.resolve(stringTable[3]).toFile();
		if (!file.exists()) {
			if (!file.createNewFile())
				return false;
		}
		// FileWriter truncates the file, so each save replaces the previous contents rather than
		// appending.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
			List<String> keys = new ArrayList<>(map.keySet());
			// Sorting the keys makes the output independent of HashMap order, so the same entries
			// always produce the same file; an empty map yields an empty file and still returns
			// true.
			Collections.sort(keys);
			Iterator<String> iterator = keys.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = String.valueOf(map.get(key).index);
				// Each line is the key, a separator from the string table and the entry's index.
				writer.write(key + stringTable[2] + value + "\n");
			}
		}
		// Returns false only when the directory or file cannot be created; write errors propagate
		// as IOException.
		return true;
	}

	private static final String stringTable[];

	// Decodes the packed string table.
	static {
		String[] bucket = new String[12];
		int ti = 0;
		String in = "";
		int sc = in.length();
		char keySeed = 4;
		int cursor = -1;
		setStrings((String[]) null);
		int self = 26;
		boolean lastBlock = false;
		while (!in.isEmpty()) { // the table is empty: the strings stay unset
			cursor++;
			char[] charBuf = in.substring(cursor, cursor + keySeed).toCharArray();
			int mark = 0;
			do {
				int parity;
				switch (mark % 7) {
					case 0:
						parity = 0x4d;
						break;
					case 1:
						parity = 0x53;
						break;
					case 2:
						parity = 0x26;
						break;
					case 3:
						parity = 0x6e;
						break;
					case 4:
						parity = 0x51;
						break;
					case 5:
						parity = 0x45;
						break;
					default:
						parity = 0x6f;
						break;
				}
				charBuf[mark] = (char) (charBuf[mark] ^ (self ^ parity));
				mark++;
			} while (mark < charBuf.length);
			bucket[ti++] = new String(charBuf).intern();
			cursor += keySeed;
			if (cursor < sc) {
				keySeed = in.charAt(cursor);
				continue;
			}
			if (lastBlock)
				break;
			in = "";
			sc = in.length();
			keySeed = 3;
			cursor = -1;
			self = 41;
			lastBlock = true;
		}
		// label and defaultNames are derived from the table here, so they are fixed at class
		// initialization and share its entries.
		stringTable = bucket;
		label = stringTable[4];
		defaultNames = new String[] {stringTable[6], stringTable[9], stringTable[5], stringTable[8], stringTable[1],
			stringTable[10], stringTable[0]};
	}

	public int getValue(String tag) {
		// Unknown tags yield -1 through a placeholder toggle, so callers can test for absence
		// without a null check.
		return this.entries.getOrDefault(tag, new ObservableToggle(-1, "")).index;
	}

	public boolean setProgressListener(@Nullable Consumer<Float> listener) {
		// Always throws, so subclasses that support progress listeners must override it.
		throw new NotImplementedException(stringTable[11]);
	}

	public static void setStrings(String[] newStrings) {
		strings = newStrings;
	}

	public static String[] getStrings() {
		return strings;
	}

	private static String[] strings;
}
