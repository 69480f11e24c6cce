package app.keys;

import java.util.List;

/**
 * One part of a key/mouse binding: a set of modifier keys and mouse buttons ({@link Modifiers}).
 */
public interface KeyPart {

	/** @return the part as the user reads it, e.g. "Ctrl+Button1" */
	String describe();

	/** Reads the part from its saved text; @return whether anything is set */
	boolean parse(String text);

	boolean hasUnknownModifiers();

	void clear();

	void setShift(boolean state);

	void setCtrl(boolean state);

	void setMeta(boolean state);

	void setAlt(boolean state);

	void setAltGraph(boolean state);

	boolean isShift();

	boolean isCtrl();

	boolean isMeta();

	boolean isAlt();

	boolean isAltGraph();

	/**
	 * @return true when no two of the parts stand for the same keys and buttons, so that each input
	 *         picks one binding only
	 */
	static boolean areCompatible(List<? extends KeyPart> parts) {
		// Each pair is compared once, so an empty list or a list with one part is always
		// compatible.
		for (int i = 0; i < parts.size(); i++) {
			for (int j = i + 1; j < parts.size(); j++) {
				// Parts clash when their describe() texts match, so anything describe() leaves out
				// cannot tell two parts apart.
				if (parts.get(i).describe().equals(parts.get(j).describe()))
					return false;
			}
		}
		return true;
	}
}
