package unnamed;

import annotations.NotNull;
import annotations.Nullable;
import geom.DoublePoint3;
import lombok.SneakyThrows;

import java.net.URI;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RecordImporter extends DocumentDialog {

	@Nullable
	private Campaign host;

	@NotNull
	private PropertyKey primaryProperty;

	@NotNull
	private GroupedLog reporter;

	private StringBuilder log;

	public static String[] recordFieldNames;

	public static String[] extendedFieldNames;

	public static final NumberFormat numberFormat;

	private PropertyKey[] properties;

	private static String logTitle;

	private static String startMessage;

	private static String headerMessage;

	private static String failureTitle;

	private static String failureDetail;

	private static String mismatchTitle;

	private static String errorTitle;

	private static String emptyDetail;

	private static String countLabel;

	private static String summaryTitle;

	public RecordImporter(@Nullable Campaign host, @Nullable GroupedLog reporter) {
		super();
		properties = new PropertyKey[] {
				Configurable.createProperty(PropertyType.PATH, strings[42], DocumentDialog::getPath, DocumentDialog::openPath,
						value -> (EditMode.ENABLED)),
				Configurable.createProperty(PropertyType.STRING_LOG, strings[19], DocumentDialog::getName,
						RecordImporter::setName, value -> (EditMode.ENABLED)) };
		this.host = host;
		this.log = new StringBuilder();
		this.primaryProperty = properties[1];
		this.reporter = reporter != null ? reporter : new GroupedLog();
	}

	public RecordImporter() {
		this(null, null);
	}

	private void parseRecords(Campaign campaign, String[][] values, List<DataRecord> records) throws ParseException {
		for (var i = 0; i < values.length; i++) {
			var record = buildRecord(campaign, values[i]);
			if (record == null)
				continue;
			records.add(record);
		}
	}

	private void applyRecords(Campaign campaign, List<DataRecord> records) {
		var document = campaign.getDocuments().getActive();
		var root = document != null ? document.getRoot() : null;
		for (var record : records) {
			var path = (String) record.getProperty(strings[7]);
			var contexts = CollectionUtil.isEmpty(path) ? new String[0] : path.split("");
			var target = root != null ? root.resolvePath(contexts, true, true, true, true) : null;
			record.setFlag(strings[25], false);
			record.setOwner(resolveTarget(root, target), (String) null);
		}
		if (root != null)
			root.getEvents().fire(ChangeKind.STRUCTURE_MODIFIED, root, false, null);
	}

	@Nullable
	private Document3 resolveTarget(@Nullable ElementBuilder root, @Nullable ElementBuilder target) {
		return root == null ? null /* No document present */ : target != null ? target.getDocument() : root.getDocument();
	}

	private DataRecord buildRecord(Campaign campaign, String[] fields) throws ParseException {
		String code = "", map = "", category = "", path;
		DataRecord record;
		DoublePoint3 position;
		var note = new StringBuilder();
		double x = 0, y = 0, z = 0;
		if (fields.length == 8) {
			path = fields[0].trim();
			var pathParts = path.split("");
			code = pathParts[pathParts.length - 1];
			map = fields[1].trim();
			x = parseNumber(fields[2].trim());
			y = parseNumber(fields[3].trim());
			z = parseNumber(fields[4].trim());
			category = fields[5].trim();
			path = fields[6].trim();
			note.append(fields[7].trim());
		} else if (fields.length == 21) {
			code = fields[0].trim();
			map = fields[2].trim();
			note.append(fields[16].trim());
			path = fields[17].trim();
			x = parseNumber(fields[3].trim());
			y = parseNumber(fields[4].trim());
			z = parseNumber(fields[5].trim());
			category = fields[19].trim();
		} else {
			appendReport(fields);
			return null;
		}
		position = null;
		record = null;
		if (campaign != null) {
			position = campaign.createPoint(x, y, z, true);
			record = new DataRecord(AppContext3.getContext(), campaign);
		} else {
			position = new DoublePoint3(x, y, z);
			record = new DataRecord();
		}
		var time = new Date();
		record.setCreated(time);
		record.setModified(time);
		record.setCode(code, false);
		record.setPosition(position, null, false);
		record.setDescription(note.toString(), false, false);
		record.setSource(new ChangeSource(path, URI.class), false);
		record.setCategory(category, false, true);
		record.setProperty(strings[25], (Object) map, false);
		return record;
	}

	public DataRecord parseRecord(String[] fields) throws ParseException {
		return buildRecord(null, fields);
	}

	private void appendReport(String[] fields) {
		var line = String.join("", fields);
		var report = new StringBuilder("\n");
		report.append(Message2.format(headerMessage)).append(fields[0].trim()).append("\n");
		report.append(Message2.format(summaryTitle)).append("\n");
		report.append(line).append("\n");
		log.append(report);
	}

	private double parseNumber(@Nullable String text) {
		return NumberParser.parse(text, Double.valueOf(0d)).doubleValue();
	}

	@Override
	public boolean setName(String name) {
		var title = this.title;
		super.setName(name);
		notifyObservers(primaryProperty, title);
		return true;
	}

	@SneakyThrows
	private boolean importFile() {
		var file = getPath();
		var source = ValueSource2.open(file);
		reporter.add2(Message2.format(startMessage), file.toString());
		var records = new ArrayList<DataRecord>();
		if (checkNotEmpty(source))
			return false;
		var values = source.getRecords();
		var headers = source.getHeaders();
		if (!checkHeaders(headers, recordFieldNames, extendedFieldNames, reporter))
			return false;
		try {
			parseRecords(host, values, records);
		} catch (ParseException e) {
			reporter.add2(Message2.format(errorTitle), e.toString());
			e.printStackTrace();
		}
		if (!records.isEmpty())
			applyRecords(host, records);
		reporter.add2(Message2.format(countLabel), Integer.toString(records.size()));
		if (!CollectionUtil.isBlank(log)) {
			reporter.add2(Message2.format(logTitle), log.toString());
			reporter.add2(Message2.format(failureTitle), Message2.format(failureDetail));
		}
		return true;
	}

	public boolean checkHeaders(List<String> source, String[] target, String[] alternative, GroupedLog log) {
		if (source.size() == recordFieldNames.length)
			return checkValues(source, target, log);
		if (source.size() == extendedFieldNames.length) {
			var aligned = new String[alternative.length];
			for (var i = 0; i < alternative.length; i++)
				if (source.contains(alternative[i]))
					aligned[i] = source.get(i);
			return checkValues(Arrays.asList(aligned), alternative, log);
		}
		log.add2(Message2.format(failureTitle), Message2.format(failureDetail));
		return false;
	}

	private boolean checkValues(List<String> source, String[] target, GroupedLog log) {
		var result = true;
		for (var i = 0; i < target.length; i++)
			if (!CollectionUtil.matches(source.get(i), target[i], true)) {
				log.add2(Message2.format(mismatchTitle), target[i]);
				result = false;
			}
		if (!result)
			log.add2(Message2.format(failureTitle), Message2.format(failureDetail));
		return result;
	}

	private boolean checkNotEmpty(ValueSource2 source) {
		var result = CollectionUtil.isEmpty(source.getRecords());
		if (result)
			reporter.add2(Message2.format(errorTitle), Message2.format(emptyDetail));
		return result;
	}

	@Override
	protected boolean canDismiss() {
		reporter.clear();
		var result = importFile();
		showResult();
		return result;
	}

	private void showResult() {
		var title = new Message2(strings[15]);
		var message = new Message2(strings[2]);
		AppContext3.getContext().showMessage(title, message, reporter.dump());
	}

	@Override
	protected void prepare() {
		var path = getPath();
		var message = new ArrayList<Message2>();
		if (isActionEnabled())
			message.add(new Message2(strings[23]));
		else {
			if (!fileExists())
				message.add(new Message2(strings[28], path));
			else if (!ReportExporter.unitSurfaceGC.isAccessible(path))
				message.add(new Message2(strings[36], path));
			message.add(new Message2(strings[33]));
		}
		setName(message.stream().map(Message2::toString).collect(Collectors.joining("\n")));
	}

	@Override
	public Stream<PropertyKey> getPropertyKeys() {
		return Stream.of(properties);
	}

	@Override
	public String getLabel() {
		return strings[47];
	}

	@Override
	protected String getTitleKey() {
		return strings[31];
	}

	@Override
	public String getTypeName() {
		return strings[9];
	}

	static {
		// unpacks the string table; every chunk after the first is prefixed by its length
		var table = new String[49];
		var count = unpack("", '\u0007', 113, table, 0);
		unpack("", '\u0013', 103, table, count);
		strings = table;
		recordFieldNames = new String[] { table[37], table[3], "", "", "", table[16], table[11], table[17] };
		extendedFieldNames = new String[] { table[10], table[41], table[8], table[0], table[45], table[40], table[38],
				table[46], table[4], table[12], table[6], table[21], table[30], table[29], table[43], table[48],
				table[1], table[20], table[24], table[35], table[34] };
		numberFormat = NumberFormat.getInstance(Locale.US);
		logTitle = table[27];
		startMessage = table[14];
		headerMessage = table[39];
		failureTitle = table[22];
		failureDetail = table[18];
		mismatchTitle = table[44];
		errorTitle = table[32];
		emptyDetail = table[26];
		countLabel = table[13];
		summaryTitle = table[5];
	}

	private static final String[] strings;

	private static int unpack(String packed, int firstLength, int seed, String[] table, int count) {
		var length = firstLength;
		var offset = 0;
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			table[count++] = decrypt(packed.substring(offset, offset + length), seed);
			offset += length;
			if (offset >= packed.length())
				return count;
			length = packed.charAt(offset++);
		}
		return count;
	}

	private static String decrypt(String value, int seed) {
		final int[] XOR_FACTORS = { 19, 80, 92, 4, 115, 37, 71 };
		var characters = value.toCharArray();
		var i = 0;
		do {
			characters[i] ^= seed ^ XOR_FACTORS[i % XOR_FACTORS.length];
			i++;
		} while (i < characters.length);
		return new String(characters).intern();
	}
}
