package unnamed;

/** A list property whose entries are edited one by one ({@link ArrayPropertyPanel}). */
public interface PropertyDefinition extends PropertyKey {

    /** @return the name shown for the entry at the index */
    default String getEntry(int index) {
        // Entries count from 1: index 0 of a property named "Points" shows "Points 1".
        return name() + " " + (index + 1);
    }

    /** @return how the entry at the index may be edited on the context (as the whole list, by default) */
    default EditMode getEditMode(EvalContext context, int index) {
        // The index is ignored by default: every entry is edited as the whole list is.
        return context.getEditMode(this);
    }
}
