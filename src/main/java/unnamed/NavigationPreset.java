package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * A navigation preset of the settings page: a name and the values it gives to the navigation
 * settings. Presets are read from the files of the program's plug-in folder, one
 * "KEY=value" line per setting ({@link Dumper}).
 */
public class NavigationPreset {

	private final String name;
	/**
	 * The EnumMap holds one value per id, in the ids' declaration order. A later line with the
	 * same key replaces an earlier one.
	 */
	private final Map<ControlId, String> settings = new EnumMap<>(ControlId.class);

	public NavigationPreset(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** @return the settings of the preset by id */
	public Map<ControlId, String> getSettings() {
		return settings;
	}

	/** Reads one "KEY=value" line; lines of unknown keys are skipped. @return whether it was taken */
	public boolean readLine(String line) {
		int at = line.indexOf(Dumper.SEPARATOR);
		// A line without the separator, or one that starts with it (an empty key), is refused.
		if (at <= 0)
			return false;
		ControlId id = ControlId.fromName(line.substring(0, at));
		if (id == null)
			return false;
		// Only the value is trimmed; the key is looked up exactly as written before the separator.
		settings.put(id, line.substring(at + Dumper.SEPARATOR.length()).trim());
		return true;
	}

	/** @return the presets of the folder's files (named after the file, without extension), sorted by name */
	public static List<NavigationPreset> loadItems(Path folder) {
		List<NavigationPreset> items = new ArrayList<>();
		if (folder == null || !Files.isDirectory(folder))
			return items;
		try (Stream<Path> files = Files.list(folder)) {
			// Sorting the paths of one folder sorts by file name, so presets come out in a fixed
			// order on every run.
			for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
				String fileName = file.getFileName().toString();
				int dot = fileName.lastIndexOf('.');
				// "dot > 0" keeps a name such as ".hidden" whole, while "fast.txt" becomes "fast".
				NavigationPreset item = new NavigationPreset(dot > 0 ? fileName.substring(0, dot) : fileName);
				for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
					item.readLine(line);
				// A file with no known key yields no preset.
				if (!item.settings.isEmpty())
					items.add(item);
			}
		} catch (IOException e) {
			// An I/O error ends the listing. The presets read before it stay in the returned list.
			Log.error(e, "cannot read the presets of " + folder);
		}
		return items;
	}

	@Override
	public String toString() {
		return name;
	}
}
