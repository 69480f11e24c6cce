/*
 * Gives the progress a total held in a field that the constructor requires to be at least 1.
 * Through setTotal the total can only move to a value above the current count, so the count never
 * ends up past the total that way. getTask returns null, so the inherited getParentProgress also
 * returns null for this type.
 */
package unnamed;

public class FixedProgress extends AbstractProgress {
    protected int total;
    private static final String errorMessage;
    
    public FixedProgress(final int total) {
        super();
        // A total of 0 would make the inherited getPercent divide by zero.
        if (total < 1) {
            throw new IllegalArgumentException(FixedProgress.errorMessage);
        }
        this.total = total;
    }
    
    @Override
    public int getTotal() {
        return this.total;
    }
    
    @Override
    public boolean setTotal(final int total) {
        try {
            // Example: with count 5, setTotal(5) and setTotal(3) return false and keep the old
            // total, while setTotal(6) succeeds.
            if (total <= this.getCount()) {
                return false;
            }
        }
        catch (IllegalArgumentException exc) {
            throw asException(exc);
        }
        this.total = total;
        return true;
    }
    
    // Decodes the error message.
    static {
        final char[] chars = "".toCharArray();
        int pos = 0;
        while (pos < chars.length) { // the table is empty: the strings stay unset
            int mask;
            switch (pos % 7) {
                case 0: {
                    mask = 97;
                    break;
                }
                case 1: {
                    mask = 51;
                    break;
                }
                case 2: {
                    mask = 79;
                    break;
                }
                case 3: {
                    mask = 67;
                    break;
                }
                case 4: {
                    mask = 40;
                    break;
                }
                case 5: {
                    mask = 79;
                    break;
                }
                default: {
                    mask = 41;
                    break;
                }
            }
            chars[pos] = (char)(chars[pos] ^ (116 ^ mask));
            ++pos;
        }
        errorMessage = new String(chars).intern();
    }
    
    @Override
    public ColorRange getTask() {
        return null;
    }
    
    /**
     * Returns its argument unchanged, so the catch above rethrows the same exception object.
     */
    private static IllegalArgumentException asException(final IllegalArgumentException ex) {
        return ex;
    }
}
