package unnamed;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.Reference;
import java.lang.reflect.Array;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/** Small shared helpers: emptiness tests, lists, formatting, enum lookup, coordinate readers and stream wrappers. */
public final class CollectionUtil {

	/** A runnable that does nothing. */
	public static final Runnable NO_OP = () -> {
	};

	/** Loop-control flags shared by the histogram code; null unless set. */
	private static volatile int[] flags;
	/** Shared cache of the range classes; null unless set. */
	private static volatile int[] cache;

	/**
	 * Concurrent, so lookups from several threads need no lock. Two threads may load the same
	 * icon, and the later put wins.
	 */
	private static final Map<String, Icon> ICONS = new ConcurrentHashMap<>();
	/**
	 * Used by every number and message format. volatile, so a refresh on one thread is seen by the
	 * others.
	 */
	private static volatile Locale formatLocale = Locale.getDefault();

	private CollectionUtil() {
	}

	// ---- emptiness ----

	/** True for null, an empty text, collection, map, array or optional, and an empty path. */
	public static boolean isEmpty(Object value) {
		if (value == null) return true;
		if (value instanceof CharSequence) return ((CharSequence) value).length() == 0;
		if (value instanceof Collection) return ((Collection<?>) value).isEmpty();
		if (value instanceof Map) return ((Map<?, ?>) value).isEmpty();
		if (value instanceof Optional) return ((Optional<?>) value).isEmpty();
		// A path counts as empty by its text only. Whether its file exists is left to isMissing.
		if (value instanceof Path) return value.toString().isEmpty();
		// Comes after the Collection test, so collections use their own isEmpty. Other iterables
		// are tested by starting an iteration.
		if (value instanceof Iterable) return !((Iterable<?>) value).iterator().hasNext();
		// Primitive arrays too, through reflection.
		if (value.getClass().isArray()) return Array.getLength(value) == 0;
		// Any other value, numbers and booleans included, is never empty.
		return false;
	}

	/**
	 * Like {@link #isEmpty(Object)}; with {@code byText}, other values (a message, for example) are empty when
	 * their text is.
	 */
	public static boolean isEmpty(Object value, boolean byText) {
		if (isEmpty(value)) return true;
		// Collections, maps and arrays are judged only by their size, never by their text.
		return byText && !(value instanceof Collection || value instanceof Map || value.getClass().isArray())
				&& String.valueOf(value).isEmpty();
	}

	public static boolean isNullOrEmpty(Object value) {
		return isEmpty(value);
	}

	public static boolean isNotEmpty(Object value) {
		return !isEmpty(value);
	}

	public static boolean notEmpty(Object value) {
		return !isEmpty(value);
	}

	/** True for null and for a path, text or other value that is unset (empty). */
	public static boolean isSet(Object value) {
		return isEmpty(value);
	}

	public static boolean isUnset(Object value) {
		return isEmpty(value);
	}

	public static boolean isEmptyArray(Object[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isEmptyString(String text) {
		return text == null || text.isEmpty();
	}

	public static boolean isEmptyPath(Path path) {
		return path == null || path.toString().isEmpty();
	}

	/** True when there is no file extension: null, empty or a lone dot. */
	public static boolean isEmptyExtension(FileExtension extension) {
		return extension == null || isEmptyExtension(extension.getExtension());
	}

	public static boolean isEmptyExtension(String extension) {
		// A lone "." counts as no extension.
		return extension == null || extension.isEmpty() || extension.equals(".");
	}

	public static boolean e(String text) {
		return isEmpty(text);
	}

	public static boolean a(Object value) {
		return isEmpty(value);
	}

	public static boolean isNull(Object value) {
		return value == null;
	}

	/** True for null or text that is empty or only white space. */
	public static boolean isBlank(Object value) {
		return isBlank(value, true);
	}

	/** True for null or empty text; with trim also for text that is only white space. */
	public static boolean isBlank(Object value, boolean trim) {
		if (value == null) return true;
		String text = value.toString();
		// Without trim, text of spaces only is not blank. Any object can be passed, since its
		// toString is tested.
		return trim ? text.trim().isEmpty() : text.isEmpty();
	}

	/** True for null or a path or file that does not exist. */
	public static boolean isMissing(Object file) {
		if (file == null) return true;
		if (file instanceof Path) return !Files.exists((Path) file);
		if (file instanceof File) return !((File) file).exists();
		// Any other value is taken as a path name through its text.
		return !new File(file.toString()).exists();
	}

	/** True for null or anything that is not an existing regular file. */
	public static boolean isMissingFile(Object file) {
		if (file == null) return true;
		if (file instanceof Path) return !Files.isRegularFile((Path) file);
		if (file instanceof File) return !((File) file).isFile();
		return !new File(file.toString()).isFile();
	}

	public static boolean isDirectory(Object file) {
		if (file instanceof Path) return Files.isDirectory((Path) file);
		if (file instanceof File) return ((File) file).isDirectory();
		// Unlike isMissing, null here is simply not a folder.
		return file != null && new File(file.toString()).isDirectory();
	}

	/** True when a vector has a NaN or infinite component, or is null. */
	public static boolean isInvalid(Tuple3d tuple) {
		// A NaN or infinite component makes a vector invalid, e.g. (1, NaN, 0).
		return tuple == null || !Double.isFinite(tuple.x) || !Double.isFinite(tuple.y) || !Double.isFinite(tuple.z);
	}

	public static boolean isInvalid(Tuple3f tuple) {
		return tuple == null || !Float.isFinite(tuple.x) || !Float.isFinite(tuple.y) || !Float.isFinite(tuple.z);
	}

	public static boolean isZero(double value) {
		// Exact comparison: -0.0 counts as zero, 1e-300 does not.
		return value == 0.0;
	}

	/** A tag or size that a page may end with: positive. */
	public static boolean isValidSize(long size) {
		return size > 0;
	}

	// ---- equality ----

	public static boolean isEqual(Object first, Object second) {
		return Objects.equals(first, second);
	}

	public static boolean equal(Object first, Object second) {
		return Objects.equals(first, second);
	}

	/** Text equality where null equals empty text. */
	public static boolean textEquals(String first, String second, boolean ignoreCase) {
		// null and empty text compare equal, so textEquals(null, "", false) is true.
		String a = first == null ? "" : first;
		String b = second == null ? "" : second;
		return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
	}

	/** Whether two values are the same after trimming, optionally ignoring case. */
	public static boolean matches(String first, String second, boolean ignoreCase) {
		// Trims first, so " a " matches "a".
		return textEquals(first == null ? null : first.trim(), second == null ? null : second.trim(), ignoreCase);
	}

	// ---- defaults ----

	public static <T> T orDefault(T value, T fallback) {
		return value != null ? value : fallback;
	}

	public static Object defaultIfNull(Object value, Object fallback) {
		return value != null ? value : fallback;
	}

	/** The text, or empty text for null. */
	public static String nonEmpty(String text) {
		return text == null ? "" : text;
	}

	/** The texts that are neither null nor empty, in order. */
	public static List<String> nonEmpty(String[] texts) {
		List<String> result = new ArrayList<>();
		if (texts != null) for (String text : texts)
			if (text != null && !text.isEmpty()) result.add(text);
		return result;
	}

	/** The mapped value, or the fallback when the value or the mapped value is null. */
	public static <T, R> R mapOrDefault(T value, Function<? super T, ? extends R> mapper, R fallback) {
		if (value == null) return fallback;
		R result = mapper.apply(value);
		// A mapper returning null also gives the fallback, so the result is null only when the
		// fallback is.
		return result != null ? result : fallback;
	}

	public static <T, R> R getOrDefault(T value, Function<? super T, ? extends R> mapper, R fallback) {
		return mapOrDefault(value, mapper, fallback);
	}

	public static <T, R> R transform(T value, Function<? super T, ? extends R> mapper, R fallback) {
		return mapOrDefault(value, mapper, fallback);
	}

	/** The largest mapped value of the items, or the fallback for none. */
	public static <T, R extends Comparable<? super R>> R maxOrDefault(Collection<? extends T> items,
			Function<? super T, ? extends R> mapper, R fallback) {
		R max = null;
		if (items != null) for (T item : items) {
			R value = mapper.apply(item);
			// Null mapped values are skipped. With equal maxima the first stays.
			if (value != null && (max == null || value.compareTo(max) > 0)) max = value;
		}
		return max != null ? max : fallback;
	}

	/** The value behind a supplier, optional or reference, or the value itself. */
	public static Object resolve(Object value) {
		// Unwraps one level only, so a supplier of an optional comes back as the optional.
		if (value instanceof Supplier) return ((Supplier<?>) value).get();
		if (value instanceof Optional) return ((Optional<?>) value).orElse(null);
		if (value instanceof Reference) return ((Reference<?>) value).get();
		return value;
	}

	/** The object to synchronise on: the context when there is one, else the owner. */
	public static Object lockFor(Object context, Object owner) {
		return context != null ? context : owner;
	}

	// ---- casts and conversions ----

	public static <T> T cast(Object value, Class<T> type) {
		return cast(value, type, false);
	}

	/** The value as the type, or null when it is not one (logged when asked). */
	public static <T> T cast(Object value, Class<T> type, boolean logMismatch) {
		// isInstance is false for null, so null gives null without a log line.
		if (type.isInstance(value)) return type.cast(value);
		if (logMismatch && value != null) Log.logger.warn("{} is not a {}", value, type.getName());
		return null;
	}

	/** The list typed, or null when one of its items is not of the type. */
	@SuppressWarnings("unchecked")
	public static <T> List<T> castList(List<?> list, Class<T> type) {
		if (list == null) return null;
		// Walks the whole list. Null items pass any type, and the list itself is returned, not a
		// copy.
		for (Object item : list)
			if (item != null && !type.isInstance(item)) return null;
		return (List<T>) list;
	}

	/** The first item of the object, or of the things it holds, that is of the type. */
	public static <T> T findOfType(Object value, Class<T> type) {
		if (type.isInstance(value)) return type.cast(value);
		if (value instanceof Iterable) for (Object item : (Iterable<?>) value)
			if (type.isInstance(item)) return type.cast(item);
		return null;
	}

	public static boolean toBoolean(Boolean value) {
		// null counts as false.
		return value != null && value;
	}

	public static int toInt(long value) {
		// Throws ArithmeticException when the value does not fit in an int, rather than cutting it
		// short.
		return Math.toIntExact(value);
	}

	/** The colour as #rrggbb. */
	public static String toHex(Color color) {
		// Alpha is dropped: Color(255, 128, 0) gives #ff8000.
		return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
	}

	/** The bits of mask set or cleared in value. */
	public static int setBits(int value, int mask, boolean state) {
		// Example: value 0b1010 with mask 0b0110 gives 0b1110 when set and 0b1000 when cleared.
		return state ? value | mask : value & ~mask;
	}

	/** A bit mask with the bit of each constant's ordinal set. */
	public static int maskOf(Enum<?>[] values) {
		int mask = 0;
		for (Enum<?> value : values)
			mask |= 1 << value.ordinal();
		return mask;
	}

	/** 10 to the power. */
	public static double power(int exponent) {
		// Example: power(-3) is 0.001, as far as a double holds it.
		return Math.pow(10.0, exponent);
	}

	public static double lerp(double from, double to, double t) {
		return from + (to - from) * t;
	}

	public static int clamp(int value, int min, int max) {
		// When min exceeds max the result is min.
		return Math.max(min, Math.min(max, value));
	}

	public static long clamp(long value, long min, long max) {
		return Math.max(min, Math.min(max, value));
	}

	public static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}

	public static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	// ---- lists ----

	@SafeVarargs
	public static <T> List<T> listOf(T... items) {
		// A new, growable list. Arrays.asList alone is fixed in size and backed by the array.
		return new ArrayList<>(Arrays.asList(items));
	}

	/** The items as a new list; untyped so that callers can take it as a list of any element type. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List asList(Object... items) {
		return new ArrayList(Arrays.asList(items));
	}

	public static <T> List<T> toList(Collection<? extends T> items) {
		// null gives an empty list. The result is always a fresh copy.
		return items == null ? new ArrayList<>() : new ArrayList<>(items);
	}

	@SafeVarargs
	public static <T> List<T> toList(T... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	public static <T> T[] concat(T[] first, T[] second) {
		// With one side null, the other array is returned as it is, not copied. The result takes
		// the element type of the first array.
		if (first == null) return second;
		if (second == null) return first;
		T[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	public static <T> T first(Iterable<T> items) {
		if (items == null) return null;
		Iterator<T> it = items.iterator();
		// A null or empty iterable gives null, and so does a null first item.
		return it.hasNext() ? it.next() : null;
	}

	public static <T> T getFirst(Iterable<T> items) {
		return first(items);
	}

	public static <T> T firstNode(Iterable<T> items) {
		return first(items);
	}

	/** Removes the items the condition rejects. */
	public static <T> void filter(Collection<T> items, Predicate<? super T> keep) {
		// keep returns true for items to retain. A null collection is left alone.
		if (items != null) items.removeIf(item -> !keep.test(item));
	}

	public static <T> Consumer<T> noOp() {
		return item -> {
		};
	}

	// ---- enums ----

	/** The constants of the enum by name. */
	public static <E extends Enum<E>> Map<String, E> enumLookup(Class<E> type) {
		Map<String, E> result = new HashMap<>();
		// Keys are the exact constant names, case sensitive.
		for (E value : type.getEnumConstants())
			result.put(value.name(), value);
		return result;
	}

	/** The constant of that exact name, or the fallback. */
	public static <E extends Enum<E>> E parseEnum(Class<E> type, String name, E fallback) {
		if (name == null) return fallback;
		try {
			// Surrounding spaces are trimmed, but case must match.
			return Enum.valueOf(type, name.trim());
		} catch (IllegalArgumentException e) {
			return fallback;
		}
	}

	/** The constant whose name or text equals the given one ignoring case, or the fallback. */
	public static <E extends Enum<E>> E findEnum(Class<E> type, String name, E fallback) {
		return searchEnum(type, name, fallback, false);
	}

	/** As {@link #findEnum}; with partial also a constant whose name or text starts with the given text. */
	public static <E extends Enum<E>> E searchEnum(Class<E> type, String name, E fallback, boolean partial) {
		if (name == null) return fallback;
		String wanted = name.trim();
		// An exact match (ignoring case) on any constant wins before any prefix match. Among
		// prefixes, the first constant in declaration order wins.
		for (E value : type.getEnumConstants())
			if (value.name().equalsIgnoreCase(wanted) || value.toString().equalsIgnoreCase(wanted)) return value;
		// Empty text would be a prefix of every name, so it never matches partially.
		if (partial && !wanted.isEmpty()) {
			String lower = wanted.toLowerCase(Locale.ROOT);
			for (E value : type.getEnumConstants())
				if (value.name().toLowerCase(Locale.ROOT).startsWith(lower)
						|| value.toString().toLowerCase(Locale.ROOT).startsWith(lower)) return value;
		}
		return fallback;
	}

	// ---- text ----

	/** The pattern ({0}, {1}, ... as in MessageFormat) filled with the arguments. */
	public static String format(String pattern, Object... args) {
		if (pattern == null) return null;
		// Without arguments the pattern comes back untouched. Its quotes and braces are not
		// processed.
		if (args == null || args.length == 0) return pattern;
		try {
			return new MessageFormat(pattern, formatLocale).format(args);
		} catch (IllegalArgumentException e) {
			// A malformed pattern still gives text: the pattern followed by the arguments.
			return pattern + " " + Arrays.toString(args);
		}
	}

	/** A number with up to three fraction digits. */
	public static String format(double value) {
		return formatNumber(value, 3);
	}

	/** The values, each with at most that many fraction digits, separated by spaces. */
	public static String format(double[] values, int fractionDigits) {
		if (values == null) return "null";
		StringBuilder text = new StringBuilder();
		for (double value : values)
			text.append(text.length() == 0 ? "" : " ").append(formatNumber(value, fractionDigits));
		return text.toString();
	}

	public static String format(float[] values, int fractionDigits) {
		if (values == null) return "null";
		double[] doubles = new double[values.length];
		for (int i = 0; i < values.length; i++)
			doubles[i] = values[i];
		return format(doubles, fractionDigits);
	}

	public static String format(Tuple3d value, int fractionDigits) {
		return value == null ? "null" : format(new double[] { value.x, value.y, value.z }, fractionDigits);
	}

	/** The items joined with the separator; arrays of any kind and iterables are expanded. */
	public static String join(Object items, String separator) {
		if (items == null) return "";
		StringBuilder text = new StringBuilder();
		if (items.getClass().isArray()) {
			for (int i = 0, n = Array.getLength(items); i < n; i++) {
				if (i > 0) text.append(separator);
				text.append(Array.get(items, i));
			}
		} else if (items instanceof Iterable) {
			boolean first = true;
			for (Object item : (Iterable<?>) items) {
				if (!first) text.append(separator);
				text.append(item);
				first = false;
			}
		} else {
			text.append(items);
		}
		return text.toString();
	}

	public static String join(double x, double y, double z, String separator) {
		return x + separator + y + separator + z;
	}

	/** Quotes a value for a separated-values file when it holds a separator, a quote or a line break. */
	public static String escapeValue(String value) {
		if (value == null) return "";
		if (value.indexOf(',') < 0 && value.indexOf(';') < 0 && value.indexOf('"') < 0 && value.indexOf('\n') < 0
				&& value.indexOf('\r') < 0 && value.indexOf('\t') < 0) return value;
		// Inner quotes are doubled: a"b becomes "a""b".
		return '"' + value.replace("\"", "\"\"") + '"';
	}

	/** The text with characters that are not allowed in names and file names replaced by '_'. */
	public static String sanitize(String text) {
		if (text == null) return null;
		StringBuilder result = new StringBuilder(text.length());
		for (char c : text.toCharArray())
			result.append(c < 0x20 || "\\/:*?\"<>|".indexOf(c) >= 0 ? '_' : c);
		return result.toString();
	}

	/** A number with at most that many fraction digits, in the current locale. */
	public static String formatNumber(double value, int fractionDigits) {
		// HALF_EVEN: with no fraction digits, 2.5 gives 2 and 3.5 gives 4.
		return formatNumber(value, fractionDigits, RoundingMode.HALF_EVEN.ordinal());
	}

	/**
	 * A number with at most that many fraction digits, rounded in the direction given as a
	 * {@link RoundingMode} number (0 up, 1 down, 2 ceiling, 3 floor, 4 half up, ...).
	 */
	public static String formatNumber(double value, int fractionDigits, int direction) {
		// NaN and infinities are printed as "NaN" and "Infinity", bypassing the locale format.
		if (!Double.isFinite(value)) return String.valueOf(value);
		NumberFormat format = NumberFormat.getNumberInstance(formatLocale);
		format.setMinimumFractionDigits(0);
		// Negative digit counts are treated as zero.
		format.setMaximumFractionDigits(Math.max(0, fractionDigits));
		// No grouping: in an English locale 12345.6 stays "12345.6" rather than "12,345.6".
		format.setGroupingUsed(false);
		// RoundingMode.valueOf(int) maps the numbers 0 to 7 to the modes in ordinal order. Other
		// numbers throw IllegalArgumentException.
		format.setRoundingMode(RoundingMode.valueOf(direction));
		return format.format(value);
	}

	public static String formatDecimal(Double value, int fractionDigits) {
		return value == null ? "" : formatNumber(value, fractionDigits);
	}

	public static String formatFloat(Float value) {
		return value == null ? "" : formatNumber(value, 3);
	}

	public static String formatValue(Number value) {
		return value == null ? "" : formatNumber(value.doubleValue(), 3);
	}

	public static String formatValue(Number value, Object unit) {
		// A null number is shown as 0, with its unit.
		return formatValue(value == null ? 0.0 : value.doubleValue(), 3, unit);
	}

	public static String formatValue(double value, int fractionDigits) {
		return formatNumber(value, fractionDigits);
	}

	/** A value followed by its unit. */
	public static String formatValue(double value, int fractionDigits, Object unit) {
		String text = formatNumber(value, fractionDigits);
		return unit == null ? text : text + " " + unit;
	}

	/** A length in metres, with that many fraction digits, right-aligned to the width (0: no padding). */
	public static String formatLength(double value, int fractionDigits, int width) {
		String text = formatNumber(value, fractionDigits) + " m";
		// Example: 1.5 with 2 digits and width 8 gives "   1.5 m".
		return width > 0 ? String.format("%" + width + "s", text) : text;
	}

	/** The length of the vector (x, y, z), with its label and unit. */
	public static String formatLength(double x, double y, double z, String label, Object unit) {
		String text = formatNumber(Math.sqrt(x * x + y * y + z * z), 3);
		if (unit != null) text += " " + unit;
		return label == null ? text : label + text;
	}

	private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB", "PB" };

	/** A byte count as "512 B", "1.5 KB", "3.2 MB", ... */
	public static String formatBytes(long bytes) {
		double value = bytes;
		int unit = 0;
		// Divides by 1024 until the value is below it, stopping at PB. 1536 gives "1.5 KB"; 1023
		// gives "1023 B". Negative counts are handled by the absolute value.
		while (Math.abs(value) >= 1024 && unit < SIZE_UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		// Plain bytes are printed whole. Larger units get at most one decimal.
		return unit == 0 ? bytes + " B" : new DecimalFormat("0.#").format(value) + " " + SIZE_UNITS[unit];
	}

	public static String formatSize(long bytes) {
		return formatBytes(bytes);
	}

	/** A readable description: maps and collections one entry a line, arrays expanded. */
	public static String describe(Object value) {
		if (value == null) return "null";
		StringBuilder text = new StringBuilder();
		if (value instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
				text.append('\n').append(entry.getKey()).append(": ").append(describeItem(entry.getValue()));
		} else if (value instanceof Iterable) {
			for (Object item : (Iterable<?>) value)
				text.append('\n').append(describeItem(item));
		} else {
			text.append(describeItem(value));
		}
		return text.toString();
	}

	private static String describeItem(Object value) {
		// Arrays are expanded one level only. Nested arrays show their default text.
		if (value != null && value.getClass().isArray()) return "[" + join(value, ", ") + "]";
		return String.valueOf(value);
	}

	// ---- coordinate readers ----

	/**
	 * A reader that writes the x, y and z of an item of the list into a double[3] and tells whether it could, for lists
	 * of vecmath tuples (points and vectors), double[] or float[]; null for an empty list or another kind of item.
	 */
	public static BiPredicate<Object, double[]> getPredicate(List<?> items) {
		if (items == null) return null;
		Object sample = null;
		// The first non-null item decides the kind. Later items of another kind make the reader
		// return false.
		for (Object item : items)
			if (item != null) {
				sample = item;
				break;
			}
		if (sample instanceof Tuple3d) return (item, out) -> {
			if (!(item instanceof Tuple3d)) return false;
			Tuple3d t = (Tuple3d) item;
			out[0] = t.x;
			out[1] = t.y;
			out[2] = t.z;
			return true;
		};
		if (sample instanceof Tuple3f) return (item, out) -> {
			if (!(item instanceof Tuple3f)) return false;
			Tuple3f t = (Tuple3f) item;
			out[0] = t.x;
			out[1] = t.y;
			out[2] = t.z;
			return true;
		};
		if (sample instanceof double[]) return (item, out) -> {
			// Arrays shorter than three are refused. Longer ones give their first three values.
			if (!(item instanceof double[]) || ((double[]) item).length < 3) return false;
			System.arraycopy((double[]) item, 0, out, 0, 3);
			return true;
		};
		if (sample instanceof float[]) return (item, out) -> {
			if (!(item instanceof float[]) || ((float[]) item).length < 3) return false;
			float[] f = (float[]) item;
			out[0] = f[0];
			out[1] = f[1];
			out[2] = f[2];
			return true;
		};
		if (sample instanceof PointState) return (item, out) -> {
			if (!(item instanceof PointState)) return false;
			PointState p = (PointState) item;
			out[0] = p.getX();
			out[1] = p.getY();
			out[2] = p.getZ();
			return true;
		};
		// An empty list, one of only nulls, or an unknown kind gives null.
		return null;
	}

	public static BiPredicate<Object, double[]> pointAccessor(List<?> items) {
		return getPredicate(items);
	}

	public static BiPredicate<Object, double[]> coordinateReader(List<?> items) {
		return getPredicate(items);
	}

	public static BiPredicate<Object, double[]> vectorReaderFor(List<?> items) {
		return getPredicate(items);
	}

	public static BiPredicate<Object, double[]> pointExtractor(List<?> items) {
		return getPredicate(items);
	}

	// ---- streams and files ----

	public static CountingDataInput toDataInput(InputStream stream) {
		return new CountingDataInput(stream);
	}

	public static CountingDataInput toDataInput(byte[] bytes) {
		return new CountingDataInput(new ByteArrayInputStream(bytes));
	}

	/** Reads the buffer from its position on, without moving that position. */
	public static CountingDataInput toDataInput(ByteBuffer buffer) {
		// Works on a duplicate, so the caller's buffer position stays where it was. The remaining
		// bytes are copied once.
		ByteBuffer view = buffer.duplicate();
		byte[] bytes = new byte[view.remaining()];
		view.get(bytes);
		return toDataInput(bytes);
	}

	public static CountingDataInput toCountingInput(File file) throws IOException {
		// The file stream is opened here and is not closed by this method.
		return new CountingDataInput(new FileInputStream(file));
	}

	public static DataOutputStream toDataOutput(OutputStream stream) {
		// An existing DataOutputStream is reused as is, so flushing or closing the result acts on
		// the caller's stream.
		return stream instanceof DataOutputStream ? (DataOutputStream) stream : new DataOutputStream(stream);
	}

	/** Writes at the file's current position. */
	public static DataOutputStream toDataOutput(RandomAccessFile file) {
		// Shares the file's channel: writes move the file pointer, and closing this stream closes
		// the channel and with it the file.
		return new DataOutputStream(Channels.newOutputStream(file.getChannel()));
	}

	/** Writes into the buffer from its position on. */
	public static DataOutputStream toDataOutput(ByteBuffer buffer) {
		return new DataOutputStream(new OutputStream() {
			@Override
			public void write(int b) {
				// Writing past the buffer's limit throws BufferOverflowException. Nothing grows
				// the buffer.
				buffer.put((byte) b);
			}

			@Override
			public void write(byte[] bytes, int offset, int length) {
				buffer.put(bytes, offset, length);
			}
		});
	}

	/** Writes into the array from its start. */
	public static DataOutputStream toDataOutput(byte[] bytes) {
		// Writing past the array's end throws, as for any wrapped buffer.
		return toDataOutput(ByteBuffer.wrap(bytes));
	}

	/**
	 * Makes sure the file at the path can be written: creates its folder and, with reset, an empty file in place of any
	 * older one.
	 */
	public static void ensureFile(Path path, String name, boolean reset) {
		try {
			// Made absolute first, so a bare file name still has a parent folder.
			Path parent = path.toAbsolutePath().getParent();
			if (parent != null) Files.createDirectories(parent);
			// Without reset, an existing file is kept as it is.
			if (reset || !Files.exists(path)) Files.write(path, new byte[0]);
		} catch (IOException e) {
			// Failures are only logged; callers find out when they write.
			Log.logger.error("Cannot create " + name + " at " + path + ": " + e.getMessage());
		}
	}

	/** Makes sure the folder exists and the named file in it can be written (emptied with reset). */
	public static void createOutput(Path folder, String fileName, boolean reset) {
		ensureFile(folder.resolve(fileName), fileName, reset);
	}

	/** The folder, against the base folder when it is relative; the base when there is no folder. */
	public static Path resolveBase(Path folder, Path base) {
		// An empty folder means no folder, so the base is used.
		if (isEmpty(folder)) return base;
		// Example: folder out with base /data gives /data/out; folder /tmp stays /tmp.
		if (folder.isAbsolute() || base == null) return folder;
		return base.resolve(folder);
	}

	/** This machine's host name. */
	public static String currentHost() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			String name = System.getenv("HOSTNAME");
			return name != null ? name : "localhost";
		}
	}

	/** Starts an outside program with the arguments, without waiting for it. */
	public static void launch(String program, String... args) {
		List<String> command = new ArrayList<>();
		command.add(program);
		if (args != null) command.addAll(Arrays.asList(args));
		try {
			// With inheritIO the program writes to this process's console. Its exit is neither
			// awaited nor checked.
			new ProcessBuilder(command).inheritIO().start();
		} catch (IOException e) {
			Log.logger.error("Cannot start " + program + ": " + e.getMessage());
		}
	}

	// ---- user interface ----

	/** An icon from the class path (cached), or null when there is none. */
	public static Icon loadIcon(String resource) {
		if (resource == null) return null;
		// Missing resources are not cached, so each call looks them up again.
		Icon cached = ICONS.get(resource);
		if (cached != null) return cached;
		// Without the leading slash, the lookup would be relative to this class's package.
		String name = resource.startsWith("/") ? resource : "/" + resource;
		URL url = CollectionUtil.class.getResource(name);
		if (url == null) return null;
		Icon icon = new ImageIcon(url);
		ICONS.put(resource, icon);
		return icon;
	}

	/** Whether file dialogs are Swing's choosers rather than the system's: set with -Dapp.swingDialogs, else off on macOS. */
	public static boolean useSwingDialogs() {
		String setting = System.getProperty("app.swingDialogs");
		if (setting != null) return Boolean.parseBoolean(setting);
		// Without the setting, macOS uses the system dialogs and every other system uses Swing's.
		return !System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac");
	}

	/** Takes up the current locale for the number and message formats. */
	public static void refresh() {
		formatLocale = Locale.getDefault();
	}

	/** Drops the cached icons and takes up the current locale. */
	public static void clearCaches() {
		ICONS.clear();
		refresh();
	}

	// ---- shared flags ----

	public static int[] getFlags() {
		// Returns the shared array itself, so changes through it reach every user.
		return flags;
	}

	public static void setFlags(int[] value) {
		flags = value;
	}

	public static int[] getCache() {
		return cache;
	}
}
