/*
 * Tracks a counter against a total supplied by subclasses and reports each accepted change to an
 * optional listener as a percentage plus a message. reset, advance and finish all go through
 * setCount, which rejects counts above the total and only then stores the count and calls the
 * listener. notifyListener sends a message alone, with null in place of the percentage.
 * getParentProgress reaches the progress of the task a subclass returns, while getRoot here
 * returns the object itself.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.util.function.BiConsumer;

public abstract class AbstractProgress {
    private static final String format;
    protected int count;
    @Nullable
    protected BiConsumer<Float, Message2> listener;
    
    public void reset() {
        this.setCount(0, LiteralMessage.EMPTY2);
    }
    
    public boolean advance(@Nullable final Message2 message) {
        // Once the count equals the total this returns false and changes nothing, because setCount
        // rejects total + 1.
        return this.setCount(this.getCount() + 1, message);
    }
    
    public int getCount() {
        return this.count;
    }
    
    public abstract int getTotal();
    
    public float getPercent() {
        // Float arithmetic: count 3 of total 4 gives 75.0. A total of 0 gives Infinity, or NaN
        // when the count is also 0, rather than an exception.
        return 100.0f * this.getCount() / this.getTotal();
    }
    
    @Override
    public String toString() {
        return String.format(AbstractProgress.format, this.getCount(), this.getTotal(), this.getPercent());
    }
    
    public void setListener(@Nullable final BiConsumer<Float, Message2> listener) {
        this.listener = listener;
    }
    
    @Nullable
    public BiConsumer<Float, Message2> getListener() {
        return this.listener;
    }
    
    public AbstractProgress() {
        this.listener = null;
        this.count = 0;
    }
    
    public boolean notifyListener(@Nullable final Message2 message) {
        if (this.getListener() == null) {
            return false;
        }
        // Listeners must accept a null percentage, which marks a notification that carries only a
        // message.
        this.getListener().accept(null, message);
        return true;
    }
    
    public boolean setCount(final int count, @Nullable final Message2 message) {
        // The check comes before the count is stored, so a rejected count never reaches the
        // listener.
        if (count > this.getTotal()) {
            return false;
        }
        this.count = count;
        if (this.getListener() != null) {
            this.getListener().accept(this.getPercent(), message);
        }
        return true;
    }
    
    public abstract boolean setTotal(final int total);
    
    public boolean isComplete() {
        // Uses >= rather than ==, so any count at or past the total reads as complete.
        return this.getCount() >= this.getTotal();
    }
    
    @Nullable
    public AbstractProgress getParentProgress() {
        final ColorRange task = this.getTask();
        return (task == null) ? null : task.getProgress();
    }
    
    @Nullable
    public abstract ColorRange getTask();
    
    public void finish(@Nullable final Message2 message) {
        this.setCount(this.getTotal(), message);
    }
    
    @NotNull
    public AbstractProgress getRoot() {
        return this;
    }
    
    // Decodes the format string.
    static {
        final char[] chars = "".toCharArray();
        int pos = 0;
        while (pos < chars.length) {
            int mask;
            switch (pos % 7) {
                case 0: {
                    mask = 92;
                    break;
                }
                case 1: {
                    mask = 38;
                    break;
                }
                case 2: {
                    mask = 104;
                    break;
                }
                case 3: {
                    mask = 62;
                    break;
                }
                case 4: {
                    mask = 105;
                    break;
                }
                case 5: {
                    mask = 50;
                    break;
                }
                default: {
                    mask = 102;
                    break;
                }
            }
            chars[pos] = (char)(chars[pos] ^ (73 ^ mask));
            ++pos;
        }
        format = new String(chars).intern();
    }
}
