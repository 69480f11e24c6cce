/*
 * Picks a console logger when no app context exists, else asks the context's component factory for
 * one.
 */
package unnamed;

import annotations.NotNull;

/**
 * {@link ParserSettings2} factory
 */

public class LoggerFactory {

public static @NotNull ParserSettings2 createLogger(@NotNull String message){
	return createLoggerWithTag(message, "", 0f);
}

public static @NotNull ParserSettings2 createLoggerWithTag(
	@NotNull String message, String tag, float progress) {
	ParserSettings2 result;
    if (AppContext3.getInstance()==null){
        // Returned before the message is logged.
        return new ConsoleLogger();
    } else {
        final ComponentFactory componentFactory = AppContext3
            .getInstance().getComponentFactory();

        if (componentFactory == null) {
            return null;
        }

	    // Throws ClassCastException if make returns a Reporter3 that is not a ParserSettings2.
	    result = (ParserSettings2) componentFactory.make(tag, progress);
    }
	if (message != null)result.logInfo(message);
	return result;
}

}
