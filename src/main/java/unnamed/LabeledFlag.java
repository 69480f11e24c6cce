package unnamed;

public record LabeledFlag(String name, String value, boolean enabled)
{
}
