package app.render;

import java.util.Locale;

/** How a clipping shape acts on the displayed points: not at all, keep only the points inside, or hide them. */
public enum IsolationMode {
	NONE("None"), ISOLATE("Isolate"), EXCLUDE("Exclude");

	private final String label;

	IsolationMode(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	/** Reads a mode from its name or label (any case) or its ordinal; anything else is NONE. */
	public static IsolationMode parse(String text) {
		if (text == null)
			return NONE;
		String t = text.trim();
		// The text is trimmed and compared without case against each name and label.
		for (IsolationMode m : values())
			if (m.name().equalsIgnoreCase(t) || m.label.equalsIgnoreCase(t))
				return m;
		try {
			int i = Integer.parseInt(t);
			// "1" gives ISOLATE; an ordinal out of range falls through to NONE.
			if (i >= 0 && i < values().length)
				return values()[i];
		} catch (NumberFormatException e) {
			// not a number
		}
		return NONE;
	}

	@Override
	public String toString() {
		// The lower-case label ("exclude") is read back by parse.
		return label.toLowerCase(Locale.ROOT);
	}
}
