/*
 * Declares a read-write text label; self() returns the same instance unchanged.
 */
package unnamed;

public interface Labeled {
    String getLabel();

    void setLabel(String label);

    default Labeled self() {
        return this;
    }
}
