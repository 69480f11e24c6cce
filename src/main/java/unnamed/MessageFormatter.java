package unnamed;

import java.text.MessageFormat;

/**
 * Turns a log message's format and parameters into its text, for a {@link LazyFormattedMessage} that formats only
 * when the message is written.
 */
@FunctionalInterface
public interface MessageFormatter {

	/**
	 * Gives the text for the format and its parameters, in the formatter's own pattern syntax.
	 */
	String format(String format, Object[] parameters);

	/** Formats with {@link MessageFormat} patterns ("{0}", "{1,number}"). */
	MessageFormatter INDEXED = MessageFormat::format;

	/** Formats with {@link String#format} patterns ("%s", "%d"). */
	MessageFormatter PRINTF = String::format;
}
