/*
 * Adds a typed value to a record: each instance holds a codec and an accessor derived from its
 * type and that codec, and reads and comparisons are delegated to the codec through that accessor.
 * Subclasses supply getValue and getDescription, which toString places after the base text using a
 * format built once at class load.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.util.Objects;

public abstract class ValueRecord<P> extends TypedRecord
{
    @NotNull
    protected final EvalContext codec;
    @NotNull
    protected final PropertyKey accessor;

    @Override
    public EvalContext getCodec()
    {
        return codec;
    }

    public PropertyKey getAccessor()
    {
        return accessor;
    }

    /**
     * Unlike TypedRecord, a null type is rejected here: super maps it to UNDEFINED, but
     * requireNonNull then throws before the accessor is created. The codec must be an EvalContext,
     * or the cast throws ClassCastException.
     */
    ValueRecord(@Nullable NodeType2 type, @NotNull Configurable codec, long offset, long length)
    {
        super(type, offset, length);
        this.codec = (EvalContext) Objects.requireNonNull(codec);
        accessor = Accessors.create(Objects.requireNonNull(type), this.codec);
    }

    /**
     * The codec and accessor are shared with the other record by reference, not rebuilt.
     */
    @SuppressWarnings("WeakerAccess")
    public ValueRecord(@NotNull ValueRecord<?> other)
    {
        super(other);
        this.codec = other.codec;
        this.accessor = other.accessor;
    }

    /**
     * resultOnUnsupportedCombination is passed through to the codec unchanged, together with this
     * record's accessor.
     */
    public boolean matches(Object other, boolean resultOnUnsupportedCombination)
    {
        return(codec.matches(accessor, other, resultOnUnsupportedCombination));
    }

    public abstract P getValue();

    protected Object readValue()
    {
        return codec.read(accessor);
    }

    public abstract String getDescription();

    @Override
    public String toString()
    {
        return String.format(messages, super.toString(), getDescription(), getValue());
    }

    public final static ConstantSettingSource defaults;
    private static final String messages;
    static
    {
        char[] dm = "".toCharArray();
        int lrm = 0;
        if ( dm.length > 0 ) do // the table is empty: the messages stay empty
        {
            int mask;
            switch ( lrm % 7 )
            {
            case 0:
                mask = 22;
                break;
            case 1:
                mask = 45;
                break;
            case 2:
                mask = 76;
                break;
            case 3:
                mask = 46;
                break;
            case 4:
                mask = 71;
                break;
            case 5:
                mask = 104;
                break;
            default:
                mask = 53;
            }
            dm[lrm] = (char) (dm[lrm] ^ (85 ^ mask));
        }
        while ( ++lrm < dm.length );
        messages = new String(dm).intern();
        defaults = new ConstantSettingSource();
    }
}
