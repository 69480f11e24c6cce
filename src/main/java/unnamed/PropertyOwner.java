package unnamed;

/**
 * An item whose value for its section's key can be asked of the user when it is created
 * ({@link PickDispatcher}: the section's key, shown with its default value as the placeholder).
 */
public interface PropertyOwner {

    /** @return the section the item belongs to, or null */
    Section getSection();

    /** @return the name shown for the item */
    String getDisplayName();

    /** Writes the value of a property; @return whether the item took it */
    boolean setProperty(PropertyKey key, Object value, boolean notify);
}
