package unnamed;

public record LabeledFlag(String name, String value, boolean enabled)
{
    public String getName() {
        return name;
    }

    /** The group the flag belongs to: its value. */
    public String getCategory() {
        return value;
    }
}
