package unnamed;

import java.text.MessageFormat;

/**
 * Writes a line about an animation node: the pattern's {0} is the target's name, {1} the index,
 * {2} the start time and {3} the direction. The line also goes to the debug log.
 */
public class NodeFormatter {

	public String format(String pattern, SceneNode4 node) {
		if (pattern == null || node == null)
			return "";
		// MessageFormat formats numbers by locale, e.g. index 1234 comes out as "1,234" in
		// English.
		String line = MessageFormat.format(pattern, node.getTargetName(), node.getIndex(), node.getStartTime(),
				node.getDirection());
		Log.logger.debug(line);
		return line;
	}
}
