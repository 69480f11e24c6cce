/*
 * Sends logging calls to the shared Log.logger, mapping each kind of call to a log level, while
 * every other member apart from getLabel does nothing or returns null, zero or false. The static
 * block builds the label that getLabel returns and only then creates INSTANCE, so the shared
 * instance never sees an unset label. Instances made with new read the same static label.
 */
package unnamed;

import annotations.Nullable;

import java.awt.Component;
import java.util.List;

import javax.swing.AbstractButton;

public class ConsoleLogger implements ParserSettings2 {

    public static final ConsoleLogger INSTANCE;
    private static final String       label;

    static {
        char[] chars = ""
                .toCharArray();
        // index counts the characters already rewritten; each character of the array is changed in
        // place exactly once before the String is made.
        int count = chars.length;
        int index = 0;
        int key = 88;
        // With exactly one character the flag starts false, so that character is processed before
        // the end test; with more, the end test runs first and fails.
        boolean checkEnd = count > 1 || count == 0; // the table is empty: nothing to decode
        while (true) {
            if (!checkEnd) {
                int target = index;
                while (true) {
                    int mask;
                    // The mask repeats every seven positions: index 0 uses 12, so that character
                    // is XORed with 88 ^ 12 = 84, and index 8 uses 86, giving 88 ^ 86 = 14.
                    switch (index % 7) {
                        case 0:
                            mask = 12;
                            break;
                        case 1:
                            mask = 86;
                            break;
                        case 2:
                            mask = 116;
                            break;
                        case 3:
                            mask = 125;
                            break;
                        case 4:
                            mask = 111;
                            break;
                        case 5:
                            mask = 55;
                            break;
                        default:
                            mask = 52;
                            break;
                    }
                    chars[target] = (char) (chars[target] ^ (key ^ mask));
                    index++;
                    // key stays 88, so the inner loop always ends after one character and control
                    // returns to the end test.
                    if (key != 0) {
                        break;
                    }
                    target = key;
                }
                checkEnd = true;
                continue;
            }
            if (count <= index) {
                // Runs once index reaches the count; interning makes equal labels share one String
                // instance.
                String current = new String(chars).intern();

                label = current;
                INSTANCE = new ConsoleLogger();
                break;
            }
            checkEnd = false;
        }
    }

    @Override
    public void logMessage(@Nullable String toAppend) {
        Log.logger.info(toAppend);
    }

    @Override
    public void logWithTag(final String tag, final String message) {
        // Only the message is logged; the tag is not passed on.
        Log.logger.info(message);
    }

    @Override
    public void logError(final String arg) {
        Log.logger.error(arg);
    }

    @Override
    public void logWarning(final String arg) {
        Log.logger.warn(arg);
    }

    @Override
    public void logNotice(final String arg) {
        Log.logger.info(arg);
    }

    @Override
    public void logDebug(final String arg) {
        Log.logger.debug(arg);
    }

    @Override
    public void setVerbosity(final int verbose) {}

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
        return null;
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

    @Override
    public void printStatus() {}

    /**
     * Reports false for every value, null included, and stores nothing.
     */
    @Override
    public boolean setProgress(@Nullable Float percent) {
        return false;
    }

    @Override
    public float getProgressFraction() {
        return 0;
    }

    @Override
    public @Nullable GroupedLog getSink() {
        return null;
    }

    @Override
    public void flush() {

    }

    @Override
    public void resetTimer() {

    }

    @Override
    public long getStartTime() {
        return 0L;
    }

    @Override
    public long getElapsed() {
        return 0L;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public ProgressPanel getReport() {
        return null;
    }

}
