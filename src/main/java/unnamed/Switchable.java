/*
 * Declares a labeled item with read-write index, level and enabled state.
 */
package unnamed;

public interface Switchable extends Labeled {
    int getIndex();

    int getLevel();

    boolean isEnabled();

    void setIndex(int index);

    void setLevel(int level);

    void setEnabled(boolean enabled);
}
