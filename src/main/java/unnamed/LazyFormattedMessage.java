/*
 * Implements the Log4j Message interface by holding a format string, its parameters and an
 * optional throwable. It hands them to a MessageFormatter only when the formatted text is asked
 * for.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import org.apache.logging.log4j.message.Message;

/**
 * A Message that formats its parameters into the given format with the given formatter when requested.
 */
public final class LazyFormattedMessage implements Message
{
	private final Object[] parameters;
	@NotNull
	private final String format;
	@Nullable
	private final Throwable throwable;
	private MessageFormatter formatter;

	LazyFormattedMessage(MessageFormatter formatter, Object[] parameters, @NotNull String format,
						 @Nullable Throwable throwable) {
		this.formatter = formatter;
		this.parameters = parameters;
		this.format = format;
		this.throwable = throwable;
	}

	@Override
	public String getFormattedMessage() {
		// Formats again on every call; the result is not cached.
		return this.formatter.format(this.format, this.parameters);
	}

	@Override
	public String getFormat() {
		return this.format;
	}

	@Override
	public Object[] getParameters() {
		// Returns the stored array itself, not a copy.
		return this.parameters;
	}

	@Override
	public Throwable getThrowable() {
		return this.throwable;
	}
}
