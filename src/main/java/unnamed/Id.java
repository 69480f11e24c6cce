package unnamed;

import java.util.Objects;

// The identifier of a loaded model (what a loader answers for getIdentifier()).
public final class Id
{
    private final String value;

    public Id(final String value)
    {
        // Null is refused here, so equals and hashCode need no null checks.
        this.value = Objects.requireNonNull(value);
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public boolean equals(final Object o)
    {
        return o instanceof Id other && value.equals(other.value);
    }

    @Override
    public int hashCode()
    {
        return value.hashCode();
    }

    @Override
    public String toString()
    {
        return value;
    }
}
