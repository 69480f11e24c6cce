package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Point lines of the text point-cloud formats. A PTS file starts with a line holding its point count; each point is
 * a line "x y z", then optionally an intensity and "r g b" (PTS: "x y z i r g b", XYZ: "x y z r g b"), the values
 * split by blanks or commas. A point without colour takes its intensity (0..255, or 0..1) as a grey.
 */
public final class LineIo {

	private LineIo() {
	}

	/** Lines before the first point: the point count of a PTS file. */
	public static int headerLines(OutputFormat format) {
		// XYZ files, and any other format, have no header line.
		return format == OutputFormat.PTS ? 1 : 0;
	}

	/** The number of lines of the file, -1 when it can't be read. */
	public static int countLines(File file, OutputFormat format) {
		// Counts every line, header and blank lines included; the format plays no part.
		try (Stream<String> lines = Files.lines(file.toPath())) {
			return (int) lines.count();
		} catch (IOException | java.io.UncheckedIOException e) {
			Log.logger.error(Log.stackTrace(e));
			return -1;
		}
	}

	/** The point of a line (a point at the origin for an empty line). */
	public static PointState parseLine(String line, boolean first) {
		// An empty line gives count 0: a white point at the origin.
		MutableBasePoint point = new MutableBasePoint();
		fill(line, point, first);
		return point;
	}

	/** Reads the next line with values into the record; false at the end of the file. */
	public static boolean read(BufferedReader reader, Record target, boolean first) throws IOException {
		String line;
		while ((line = reader.readLine()) != null) {
			// Blank lines are skipped, so gaps or a trailing newline end nothing early.
			if (!line.isBlank()) {
				fill(line, target, first);
				return true;
			}
		}
		return false;
	}

	private static void fill(String line, Record target, boolean first) {
		// A leading comma still leaves an empty first part; the isEmpty check below skips it.
		String[] parts = line.trim().split("[\\s,;]+");
		double[] values = new double[parts.length];
		int count = 0;
		for (String part : parts)
			if (!part.isEmpty())
				values[count++] = Double.parseDouble(part);
		// Logged only when the caller marks the line as the first.
		if (first)
			Log.logger.debug("point lines hold " + count + " values");
		target.setPosition(count > 0 ? (float) values[0] : 0f, count > 1 ? (float) values[1] : 0f,
				count > 2 ? (float) values[2] : 0f);
		// Seven or more values hold the colour at 4..6 (after the PTS intensity), exactly six at
		// 3..5 (XYZ); four or five values give an intensity grey.
		int rgb = count >= 7 ? 4 : count == 6 ? 3 : -1;
		if (rgb >= 0) {
			target.setColor(ColorUtils.packColor((int) values[rgb], (int) values[rgb + 1], (int) values[rgb + 2], 255));
		} else if (count >= 4) {
			double intensity = values[3];
			// An intensity up to 1 is a fraction; above 1 it is a 0..255 value clipped at 255. So
			// 0.5 gives 128 and 300 gives 255.
			int grey = (int) Math.round(intensity <= 1 ? intensity * 255 : Math.min(intensity, 255));
			target.setColor(ColorUtils.packColor(grey, grey, grey, 255));
		} else {
			// Only coordinates: white.
			target.setColor(ColorUtils.packColor(255, 255, 255, 255));
		}
	}

	/** Writes a point line: "x y z r g b", or "x y z value" where the colour holds a palette index (indexed). */
	public static void write(BufferedWriter writer, Record record, boolean indexed) throws IOException {
		StringBuilder line = new StringBuilder(coordinates(record));
		int color = record.getColor();
		// The packed colour int is written as it is, one number after x y z.
		if (indexed)
			line.append(' ').append(color);
		else
			line.append(' ').append(ColorChannel.RED.get(color)).append(' ').append(ColorChannel.GREEN.get(color))
					.append(' ').append(ColorChannel.BLUE.get(color));
		writer.write(line.toString());
		writer.newLine();
	}

	private static String coordinates(PointState point) {
		// Locale.ROOT keeps '.' as the decimal mark in any user locale, as Double.parseDouble
		// expects when the file is read back.
		return String.format(Locale.ROOT, "%.6f %.6f %.6f", point.getX(), point.getY(), point.getZ());
	}

	/**
	 * Writes the points that pass the filter (all with null) as a file of the format, with their colours; PTS
	 * files get the point count and a 0 intensity. Answers the file's settings (format, file, count), null when it
	 * could not be written.
	 */
	public static Settings3 write(List<PointState> points, Path file, Predicate<PointState> filter,
			OutputFormat format) {
		// A null filter writes the given list itself.
		List<PointState> kept = filter == null ? points : points.stream().filter(filter).toList();
		try {
			// A bare file name has no parent, and then there is no directory to create.
			if (file.getParent() != null)
				Files.createDirectories(file.getParent());
			try (BufferedWriter writer = Files.newBufferedWriter(file)) {
				if (format == OutputFormat.PTS) {
					// The count is of the filtered points, so it matches the lines that follow.
					writer.write(Integer.toString(kept.size()));
					writer.newLine();
				}
				for (PointState point : kept) {
					int color = point.getColor();
					// The 0 intensity makes PTS lines hold seven values, so the reader takes the
					// colour from 4..6.
					writer.write(coordinates(point) + (format == OutputFormat.PTS ? " 0" : "") + " "
							+ ColorChannel.RED.get(color) + " " + ColorChannel.GREEN.get(color) + " "
							+ ColorChannel.BLUE.get(color));
					writer.newLine();
				}
			}
		} catch (IOException e) {
			Log.logger.error(Log.stackTrace(e));
			// The file may be partly written; only null tells the caller.
			return null;
		}
		Settings3 settings = new Settings3();
		settings.put("format", format.name());
		settings.put("file", file.toString());
		settings.put("count", kept.size());
		return settings;
	}
}
