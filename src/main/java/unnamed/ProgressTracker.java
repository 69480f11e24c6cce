/*
 * Records the latest positive pair of progress values handed to it as a BiConsumer and keeps two
 * free-text labels. It formats both values as percentages through a static format string.
 */
package unnamed;

import java.util.function.BiConsumer;

public class ProgressTracker implements BiConsumer<Float, Float> {

    private float firstValue, secondValue;

    {
        firstValue = secondValue = 0;
    }

    public float getFirstValue() {
        return firstValue;
    }

    public float getSecondValue() {
        return secondValue;
    }

    /**
     * A zero or negative argument leaves the stored value unchanged, e.g. accept(0.4f, 0f) updates
     * only firstValue; a null argument throws NullPointerException when it is unboxed.
     */
    @Override
    public void accept(Float value, Float total) {
        if (value > 0) {
            firstValue = value;
        }

        if (total > 0) {
            secondValue = total;
        }
    }

    private String firstLabel;
    private String secondLabel;

    {
        firstLabel = secondLabel = "";
    }

    public void setFirstLabel(String value) {
        firstLabel = value;
    }

    public String getFirstLabel() {
        return firstLabel;
    }

    public void setSecondLabel(String value) {
        secondLabel = value;
    }

    public String getSecondLabel() {
        return secondLabel;
    }

    private static final String percentFormat;

    static {
        char[] chars = "".toCharArray();
        // each character is XOR-ed with 44 and a key repeating every seven positions
        int position = 0;
        while (position < chars.length) {
            int key;
            switch (position % 7) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 49;
                    break;
                case 4:
                    key = 44;
                    break;
                case 5:
                    key = 124;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[position] = (char) (chars[position] ^ (44 ^ key));
            position++;
        }
        percentFormat = new String(chars).intern();
    }

    /**
     * Values are scaled by 100 before formatting, so a stored 0.25 is passed as 25.0.
     */
    public String formatPercent() {
        return String.format(percentFormat, 100f * firstValue, 100f * secondValue);
    }

    /**
     * Stays false until accept has stored a positive value, since both values start at 0 and only
     * positive values are stored.
     */
    public boolean hasProgress() {
        return firstValue > 0D || secondValue > 0D;
    }
}
