/*
 * Reporter3 subtype that only redeclares logMessage, keeping its argument nullable.
 */
package unnamed;

import annotations.Nullable;

public interface LogSink2 extends Reporter3 {
    @Override
	void logMessage(@Nullable String message);
}
