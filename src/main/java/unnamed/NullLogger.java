/*
 * Discards every log call, with or without a throwable.
 */
package unnamed;

public class NullLogger implements LogSink
{
	@Override
	public void log(String message, Object... params) {
	}

	@Override
	public void log(Throwable ex, String message, Object... params) {
	}
}
