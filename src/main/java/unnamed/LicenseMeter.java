package unnamed;

/**
 * A counted feature of a hosted licence: how many uses it allows and how many are taken.
 */
public class LicenseMeter {
    private final String name;
    private final int allowed;
    private int used;

    public LicenseMeter(String name, int allowed, int used) {
        this.name = name;
        this.allowed = allowed;
        this.used = used;
    }

    public String getName() {
        return name;
    }

    public int getAllowed() {
        return allowed;
    }

    public int getUsed() {
        return used;
    }

    /** Uses left; a negative allowance means no limit. */
    public int getRemaining() {
        // Clamped at zero: allowed 5 with 7 used gives 0, never a negative count.
        return allowed < 0 ? Integer.MAX_VALUE : Math.max(0, allowed - used);
    }

    /** Takes {@code count} uses when that many are left. */
    public boolean take(int count) {
        // A negative count is refused, and a refusal takes nothing; with no limit any count is
        // taken.
        if (count < 0 || getRemaining() < count) {
            return false;
        }
        used += count;
        return true;
    }
}
