package unnamed;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * The text of the check results: counts, names and row numbers as the report file and the results window show them.
 * An instance is the results window's entry of one category, titled with the category.
 */
public class Formats extends JLabel {
	private static final long serialVersionUID = 1L;

	private final Category group;

	public Formats(Category group) {
		this.group = group;
		setBorder(BorderFactory.createTitledBorder(group.getLabel()));
	}

	public Category getGroup() {
		return group;
	}

	/** "3 failed" */
	public static String formatCount(int count) {
		return count + " failed";
	}

	/** The name a row group is known by, in the report. */
	public static String formatName(String name) {
		return name == null ? "" : name;
	}

	/** "rows 1, 4, 7" */
	public static String formatIndices(List<Integer> indices) {
		// An empty list gives "rows " with a trailing blank.
		return "rows " + join(indices);
	}

	/** The name a row group is known by, in the results window. */
	public static String formatKey(String key) {
		// Indented by two blanks and ended with a colon, e.g. "  Walls:".
		return "  " + (key == null ? "" : key) + ":";
	}

	/** " 1, 4, 7;" */
	public static String formatIds(List<Integer> ids) {
		return " " + join(ids) + ";";
	}

	private static String join(List<Integer> numbers) {
		// Numbers are joined as given, neither sorted nor deduplicated. A null list throws.
		return numbers.stream().map(String::valueOf).collect(Collectors.joining(", "));
	}
}
