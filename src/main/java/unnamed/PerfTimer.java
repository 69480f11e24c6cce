package unnamed;

import annotations.Nullable;

public class PerfTimer {
    protected long startTime = System.currentTimeMillis();
    private static boolean debugMode;
    private static final String[] messages;

    public long logElapsed(@Nullable String message) {
        return logElapsed(message, 0);
    }

    public long logElapsed(@Nullable String message, long thresholdMillis) {
        final long now = System.currentTimeMillis();
        final long elapsed = now - startTime;

        if (elapsed >= thresholdMillis) {
            report(elapsed, message);
        }

        return now;
    }

    public long getElapsed() {
        return System.currentTimeMillis() - startTime;
    }

    public long elapsedMillis() {
        return getElapsed();
    }

    public long logAndReset(@Nullable String message) {
        return logAndReset(message, 0);
    }

    public long logAndReset(@Nullable String message, long thresholdMillis) {
        startTime = logElapsed(message, thresholdMillis);

        return startTime;
    }

    protected void report(long tt, @Nullable String message) {
        if (message == null) {
            message = messages[0];
        }

        Log.logger.warn(message + messages[1] + Log.formatDuration(tt));
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isProduction() {
        return !isDebugMode();
    }

    // Decodes the XOR-masked string table
    private static final String[] strings() {
        String[] r = new String[2];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int segmentLength = '\u000e';
        int offset = -1;

        if (dataLength == 0) return r;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + segmentLength).toCharArray();
            int index = 0;

            do {
                int mask;

                switch (index % 7) {
                    case 0:
                        mask = 113;
                        break;
                    case 1:
                        mask = 103;
                        break;
                    case 2:
                        mask = 49;
                        break;
                    case 3:
                        mask = 110;
                        break;
                    case 4:
                        mask = 11;
                        break;
                    case 5:
                        mask = 90;
                        break;
                    default:
                        mask = 62;
                        break;
                }

                chars[index] = (char) (chars[index] ^ (57 ^ mask));
                index++;
            } while (index < chars.length);

            r[count++] = new String(chars).intern();

            if ((offset += segmentLength) < dataLength) {
                segmentLength = data.charAt(offset);
            } else {
                return r;
            }
        }
    }

    static {
        setDebugMode(true);
        messages = strings();
    }
}
