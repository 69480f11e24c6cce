package unnamed;

// A resource provider was asked for a key it does not hold.
public class MissingEntryException extends Exception
{
    /**
     * Transient fields are not serialized: after deserialization the provider and key are null.
     */
    private final transient Object provider;
    private final transient Object key;

    public MissingEntryException(final String message, final Object provider, final Object key)
    {
        // For example, "not found", provider p and key k give "not found k (p)".
        super(message + " " + key + " (" + provider + ")");
        this.provider = provider;
        this.key = key;
    }

    public Object getProvider()
    {
        return provider;
    }

    public Object getKey()
    {
        return key;
    }
}
