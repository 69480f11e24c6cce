package unnamed;

import annotations.Nullable;

import java.awt.Component;
import java.util.List;

import javax.swing.AbstractButton;

/**
 * A {@link ParserSettings2} with times and progress bars
 * <ul>
 *     <li> Accepts messages and outputs them either to {@link Log#logger}
 *     or to wrapped {@link GroupedLog}</li>
 *     <li> Has simple progress bar</li>
 *     <li> Has {@link #setVerbosity(int)} stub only</li>
 * </ul>
 *
 * @see #logMessage(String)
 * @see #logWithTag(String, String)
 */
public class TimedLogger implements ParserSettings2 {

    private static final String[] strings;
    static {
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0011';
        int position = -1;
        chunks:
        while (true) {
            if (data.isEmpty()) { strings = decoded; break; } // the table is empty: the strings stay unset
            int key = 115;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                boolean checkEnd = charCount > 1;
                while (true) {
                    if (checkEnd) {
                        if (charCount <= index) {
                            String current = new String(chars).intern();
                            switch (phase) {
                                case 0:
                                    decoded[count++] = current;
                                    if ((position += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(position);
                                        break;
                                    }
                                    strings = decoded;
                                    break chunks;
                                default:
                                    decoded[count++] = current;
                                    if ((position += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(position);
                                        continue chunks;
                                    }
                                    data = "";
                                    dataLength = "".length();
                                    chunkLength = '\u0002';
                                    position = -1;
                                    break;
                            }
                            // second block is decoded with another key
                            key = 57;
                            position++;
                            chunk = data.substring(position, position + chunkLength);
                            phase = 0;
                            break;
                        }
                        checkEnd = false;
                        continue;
                    }
                    int target = index;
                    while (true) {
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 16;
                                break;
                            case 1:
                                mask = 105;
                                break;
                            case 2:
                                mask = 123;
                                break;
                            case 3:
                                mask = 34;
                                break;
                            case 4:
                                mask = 112;
                                break;
                            case 5:
                                mask = 91;
                                break;
                            default:
                                mask = 71;
                                break;
                        }
                        chars[target] = (char) (chars[target] ^ (key ^ mask));
                        index++;
                        if (key != 0) {
                            checkEnd = true;
                            break;
                        }
                        target = key;
                    }
                }
            }
        }
    }

    final protected @Nullable GroupedLog sink;
    protected long          startTime;
    float progress;
    protected StringBuilder buffer = new StringBuilder();

    /** Creates logger with console output */
    public TimedLogger() {
        this(false);
    }

    /**
     * Creates with custom report console mode
     *
     * @param report_console whether messages are collected in a
     *                       {@link GroupedLog}
     */
    public TimedLogger(boolean report_console) {
        this(report_console, null);
    }

    /**
     * Creates logger with a starting title message
     *
     * @see #TimedLogger(boolean, String, String)
     */
    public TimedLogger(boolean report_console, @Nullable String title) {
        this(report_console, title, null);
    }

    /**
     * Full form of constructor
     *
     * @param report_console whether messages are collected in a
     *                       {@link GroupedLog}
     * @param title          logger title message passed to {@link Log}
     * @param subtitle       another title, passed to {@link Log} when not
     *                       empty
     */
    public TimedLogger(boolean report_console, @Nullable String title,
                       @Nullable String subtitle) {
        super();

        sink = report_console ? new GroupedLog(): null;

        if (title != null) {
            Log.logger.info(strings[4], title);
        }
        if (!CollectionUtil.isEmpty(subtitle)) {
            Log.logger.info(subtitle);
        }

        resetTimer();

        if (!Flags4.isDebug()) ComponentFactory.setTable(new int[2]);
    }

    @Override
    public void logMessage(final @Nullable String toAppend) {
        if (!FeatureFlags.isQuiet()) Log.logger.info(toAppend);
    }

    @Override
    public void logWithTag(final String tag, final String message) {
        final int[] table = ComponentFactory.getTable();
        if (hasSink()) {
            sink.addAndLog(tag, message);
            if (table != null) {
                return;
            }
        }
        Log.logger.info(strings[1], tag, message);
    }

    @Override
    public void setVerbosity(final int level) {}

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Handler getHandler() {
        return null;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void logInfo(final String t) {
        Log.logger.info(t);
    }

    @Override
    public List<String> getHistory() {
        return null;
    }

    @Override
    public void onEvent(String e) {

    }

    @Override
    public void setTags(String[] tags) {

    }

    @Override
    public void setPrefix(String prefix) {

    }

    @Override
    public void setSources(String[] files) {

    }

    @Override
    public Component createView(ViewMode mode) {
        return null;
    }

    @Override
    public void reset() {

    }

    @Override
    public AbstractButton createButton() {
        return null;
    }

    /** Whether the status can be printed: the logger keeps its messages in a sink. */
    public boolean isStatusEnabled() {
        return hasSink();
    }

    @Override
    public void printStatus() {
        if (isStatusEnabled()) System.out.print(strings[0] + getSink().dump());
    }

    @Override
    public void flush() {
        if (hasSink()) {
            sink.clear();
        }
    }

    private boolean hasSink() {
        return sink != null;
    }

    @Override
    public boolean setProgress(Float percent) {
        if(percent >= 0) {
            progress = Math.min(100f, percent);
            drawProgressBar(progress, 100);
            return true;
        }
        return false;
    }

    public static void drawProgressBar(float progress, int max) {
        final int[] table = ComponentFactory.getTable();
        final int bars = 50;
        final int value = (int) ((double) progress / max * bars);
        StringBuilder data = new StringBuilder();
        data.append(strings[2]);

        int i = 0;
        boolean x;
        if (table == null) {
            Flags4.setDebug(!Flags4.isDebug());
            x = false;
        } else  {
            x = true;
        }

        for (;;) {
            if (x) {
                if (i >= bars) {
                    data.append(strings[3]).append((int) ((double) progress / max * 100.0)).append("");
                    System.out.print(data.toString());
                    if (progress == max) System.out.println();
                    return;
                }
                x = false;
                continue;
            }
            if (i < value) {
                data.append("");
                if (table == null) data.append(" ");
            } else {
                data.append(" ");
            }
            ++i;
            x = true;
        }
    }

    @Override
    public float getProgressFraction() {
        return progress;
    }

    @Override
    public @Nullable GroupedLog getSink() {
        return this.sink;
    }

    /**
     * Resets local timer to current moment.
     * Alter {@link #startTime} field's val
     */
    @Override
    public final void resetTimer() {
        startTime = System.currentTimeMillis();
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getElapsed() {
        return System.currentTimeMillis() - startTime;
    }

    @Override
    public ProgressPanel getReport() {
        return null;
    }

}
