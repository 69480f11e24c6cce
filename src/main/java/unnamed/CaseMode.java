package unnamed;

/** Whether a filter rule matches text with or without regard to case. */
public enum CaseMode {
    /**
     * Letters must agree in case for a rule to match.
     */
    SENSITIVE,
    INSENSITIVE
}
