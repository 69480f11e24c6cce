package unnamed;

/** What changed in the {@link ConstraintHandles}. */
public enum ChangeType { SUPER_CONSTRAINT_ON_AXIS_MODIFIED }
