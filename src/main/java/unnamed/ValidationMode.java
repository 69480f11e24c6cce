package unnamed;

/** How changes of shared files are taken: at once, after a validation, or only after a validation. */
public enum ValidationMode { DEFAULT, VALIDATION, MANDATORYVALIDATION;

    /** Whether a change waits for a validation before it is taken. */
    public boolean isValidating() {
        // VALIDATION and MANDATORYVALIDATION both wait; only DEFAULT takes a change at once.
        return this != DEFAULT;
    }
}
