package unnamed;

// Severity of a log line in the grouped logs and task logs, with the label it is written under.
public enum Level2
{
    DEBUG("Debug"),
    INFO("Info"),
    WARN("Warning"),
    ERROR("Error");

    private final String label;

    Level2(final String label)
    {
        this.label = label;
    }

    public String label()
    {
        return label;
    }

    public String getLabel()
    {
        return label();
    }
}
