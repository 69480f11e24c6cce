package unnamed;

/**
 * A destination for log messages. {@link #INSTANCE} (also reachable as {@code instance} and {@code sink})
 * hands them to the application log; {@link NullLogger} drops them.
 */
public interface LogSink {
	/**
	 * Plain messages are logged at info; messages with a throwable are logged at error with its
	 * stack trace.
	 */
	LogSink INSTANCE = new LogSink() {
		@Override
		public void log(String message, Object... params) {
			Log.info(message, params);
		}

		@Override
		public void log(Throwable ex, String message, Object... params) {
			Log.error(ex, message, params);
		}
	};
	LogSink instance = INSTANCE;
	LogSink sink = INSTANCE;

	void log(String message, Object... params);

	void log(Throwable ex, String message, Object... params);

	default void write(String message) {
		log(message);
	}

	/**
	 * Logs at the same level as log, which is info for INSTANCE.
	 */
	default void warn(String message, Object... params) {
		log(message, params);
	}
}
