/*
 * Describes a named setting: an identifier, a value type, default and current messages,
 * visibility, exposure and an access mode. It reads and writes its value on a ConfigurableNode
 * under the identifier. Equality and hashing both ignore the case of the identifier. Instances are
 * looked up by name in the stream RuleSetManager supplies. Log and formatting strings come from
 * the static texts table, which the static initializer fills together with DEFAULT_NAME and
 * DEFAULT_DESCRIPTION.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

public class Property implements PropertyKey {

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public String name() {
        return identifier;
    }

    @Override
    public PropertyType getValueType() {
        return valueType;
    }

    public LiteralMessage getDefaultValue() {
        return defaultValue;
    }

    /**
     * The message shown for this property is its default value, so it is null until
     * setDefaultValue has run.
     */
    @Override
    public Message2 getMessages() {
        return getDefaultValue();
    }

    public LiteralMessage getCurrentValue() {
        return currentValue;
    }

    public BubbleState getVisibility() {
        return visibility;
    }

    public BubbleState getExposure() {
        return exposure;
    }

    /**
     * A read-only ConfigurableNode overrides the stored access. Any other configurable, including
     * null, gets the stored mode because instanceof fails on it.
     */
    @Override
    public EditMode resolveAccess(final Configurable configurable) {
        try {
            if (configurable instanceof ConfigurableNode flags
                    && flags.isReadOnly()) {
                return EditMode.READ_ONLY;
            }
        } catch (IllegalArgumentException ex) {
            // wrap returns its argument, so this rethrows the original exception unchanged.
            throw wrap(ex);
        }
        return access;
    }

    @Nullable
    public static Property findByName(final String propertyName) {
        return all()
                .filter(property -> property.hasName(propertyName))
                .findFirst()
                .orElse(null);
    }

    public static Stream<Property> all() {
        return RuleSetManager.getInstance().getItems();
    }

    /**
     * Rejects null at once with NullPointerException, since equals, hashCode and toString all
     * dereference the identifier.
     */
    public Property(@NotNull final String identifier) {
        this.identifier = Objects.requireNonNull(identifier);
    }

    /**
     * Compares identifiers without regard to case, so "Foo" equals "FOO". Subclasses compare the
     * same way, so a ClientProperty and a ServerProperty with the same identifier are equal. Any
     * non-Property, including null, is unequal.
     */
    @Override
    public boolean equals(final Object that) {
        return that instanceof Property
                ? getIdentifier().equalsIgnoreCase(
                ((Property) that).getIdentifier())
                : false;
    }

    @Override
    public int hashCode() {
        // Upper-casing keeps the hash consistent with the case-insensitive equals: "abc" and "ABC"
        // both hash as "ABC".
        return getIdentifier().toUpperCase().hashCode();
    }


    /**
     * For a ConfigurableNode, a String stored under the identifier is returned only while keys is
     * non-null. In every other case on a node the result is "". Other configurables are logged and
     * yield null. A null configurable throws NullPointerException when its class name is read for
     * the log.
     */
    public Object getValue(final Configurable configurable) {
        final int[] currentKeys = getKeys();
        if (configurable instanceof ConfigurableNode) {
            ConfigurableNode flags = (ConfigurableNode) configurable;
            Object answer = flags.get(getIdentifier());
            return answer instanceof String && currentKeys != null
                    ? (String) answer
                    : "";
        } else {
            Log.logger.warn(texts[14],
                    configurable.getClass().getSimpleName(),
                    getIdentifier());
            return null;
        }
    }

    /**
     * On a node, a String is stored directly. A ChangeSource first sets the identifier's flag to
     * true and is then stored. Other object types are not stored, yet any node still yields true.
     * Non-node configurables are logged and yield false.
     */
    @Override
    public boolean setValue(final Configurable configurable,
                            final Object object,
                            final boolean override) {
        if (configurable instanceof ConfigurableNode) {
            final ConfigurableNode flags = (ConfigurableNode) configurable;
            if (object instanceof String) {
                flags.set(getIdentifier(), object, override);
            } else if (object instanceof ChangeSource) {
                ChangeSource changeSource = (ChangeSource) object;
                flags.setFlag(getIdentifier(), true);
                flags.set(getIdentifier(), changeSource, override);
            }
            return true;
        } else {
            Log.logger.error(texts[12] + getIdentifier() + texts[11] +
                    configurable.getClass().getSimpleName());
            return false;
        }
    }


    public void setCurrentValue(final String currentValue) {
        // Builds a new LiteralMessage on each call from the given text.
        this.currentValue = new LiteralMessage(currentValue);
    }

    public void setDefaultValue(final String defaultValue) {
        this.defaultValue = new LiteralMessage(defaultValue);
    }

    /**
     * Needs the exact EditMode constant name. An unknown name is logged, leaves access unchanged
     * and returns false. A null name makes valueOf throw NullPointerException, which is not caught
     * here.
     */
    public boolean setAccess(final String access) {
        try {
            this.access = EditMode.valueOf(access);
            return true;
        } catch (IllegalArgumentException ex) {
            Log.logger.error(access + texts[0]);
            return false;
        }
    }

    public boolean setValueType(final String valueType) {
        // findEnum falls back to null for an unknown name. That case is logged and keeps the
        // previous type, so valueType never becomes null.
        PropertyType pt
                = CollectionUtil.findEnum(PropertyType.class, valueType, null);
        try {
            if (pt == null) {
                Log.logger.error(valueType
                        + texts[10]);
                return false;
            }
        } catch (IllegalArgumentException ex) {
            throw wrap(ex);
        }
        this.valueType = pt;
        return true;
    }


    /**
     * Same contract as setAccess, applied to visibility and its own log message.
     */
    public boolean setVisibility(final String visibility) {
        try {
            this.visibility = BubbleState.valueOf(visibility);
            return true;
        } catch (IllegalArgumentException ex) {
            Log.logger.error(visibility + texts[13]);
            return false;
        }
    }

    /**
     * Null is refused with false and leaves the field as it was, which keeps visibility non-null.
     */
    public boolean setVisibility(@Nullable final BubbleState visibility) {
        try {
            if (visibility == null) {
                return false;
            }
        } catch (IllegalArgumentException ex) {
            throw wrap(ex);
        }
        this.visibility = visibility;
        return true;
    }

    /**
     * Same contract as setAccess, applied to exposure.
     */
    public boolean setExposure(final String exposure) {
        try {
            this.exposure = BubbleState.valueOf(exposure);
            return true;
        } catch (IllegalArgumentException ex) {
            Log.logger.error(exposure + texts[15]);
            return false;
        }
    }

    public static String getString(final ConfigurableNode flags) {
        // Reads the String stored under the name held in texts[2].
        final String s = texts[2];
        return getString(flags, s);
    }

    public static String getString(final ConfigurableNode flags, final String name) {
        // Returns null both when nothing is stored under the name and when the stored value is not
        // a String.
        Object answer = flags.get(name);
        return answer instanceof String
                ? (String) answer
                : null;
    }

    /**
     * Produces the message, a separator from texts and the configurable's text for this property.
     * It gives an empty string when that text is empty, and a null text throws
     * NullPointerException.
     */
    public String describe(final Configurable configurable) {
        final StringBuilder sb = new StringBuilder();
        final String value = configurable.getValueText(this);
        try {
            if (!value.isEmpty()) {
                sb.append(getMessages()).append(texts[1]).append(value);
            }
        } catch (IllegalArgumentException ex) {
            throw wrap(ex);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // Appends labelled fields in a fixed order: identifier, type, default, current value,
        // visibility, exposure and access. Null messages print as "null" through String.valueOf.
        final StringBuilder s = new StringBuilder();
        final String identifier = getIdentifier();
        final String s0 = texts[5];
        final String s1 = s0 + identifier;
        s.append(s1);
        String valueType = String.valueOf(getValueType());
        final String s2 = texts[9];
        final String s3 = s2 + valueType;
        s.append(s3);
        String defaultValue = String.valueOf(getDefaultValue());
        final String s4 = texts[16];
        final String s5 = s4 + defaultValue;
        s.append(s5);
        String currentValue = String.valueOf(getCurrentValue());
        final String s6 = texts[7];
        final String s7 = s6 + currentValue;
        s.append(s7);
        String visibility = getVisibility().name();
        final String s8 = texts[8];
        final String s9 = s8 + visibility;
        s.append(s9);
        String exposure = getExposure().name();
        final String s10 = texts[4];
        final String exposure2 = s10 + exposure;
        s.append(exposure2);
        // Passing null skips the read-only check, so the stored access mode is shown.
        String arg = resolveAccess((Configurable) null).name();
        final String s11 = texts[17];
        final String s12 = s11 + arg;
        s.append(s12);
        return s.toString();
    }

    public static boolean matches(final RecordFlags flags, final ValueFilter filter) {
        // Tests the value that getString reads under texts[2]. That value is null when it is
        // absent or not a String, so the filter must accept a null argument.
        return filter.accepts(getString(flags));
    }

    /**
     * An empty filter list accepts everything.
     */
    public static boolean matchesAny(final RecordFlags flags, final List<ValueFilter> filters) {
        if (CollectionUtil.isEmpty(filters)) {
            return true;
        }
        // The value is read again for each filter, and the first filter that accepts ends the scan
        // with true.
        for (ValueFilter filter : filters) {
            if (filter.accepts(getString(flags))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public EditMode accessFor(final ValueHolder holder) {
        // Casts the holder to Configurable, so a holder that is not one throws ClassCastException.
        // readValue below does the same.
        return resolveAccess((Configurable) holder);
    }

    @Override
    public Object readValue(final ValueHolder holder) {
        return getValue((Configurable) holder);
    }

    @NotNull
    protected final String identifier;

    @NotNull
    protected PropertyType valueType = PropertyType.STRING;

    @Nullable
    private LiteralMessage defaultValue;

    @Nullable
    private LiteralMessage currentValue;

    @NotNull
    protected BubbleState visibility = BubbleState.HIDE;
    @NotNull
    protected BubbleState exposure = BubbleState.HIDE;
    @NotNull
    protected EditMode access = EditMode.READ_ONLY;
    /**
     * Set from entries 6 and 3 of the table during class initialization.
     */
    public static final String DEFAULT_NAME;
    public static final String DEFAULT_DESCRIPTION;

    private static int[] keys;
    private static final String[] texts;

    static {
        // Fills an 18-slot table. Every exit assigns texts and both defaults exactly once, as all
        // three are final.
        String[] decoded = new String[18];
        int[] initialKeys = new int[3];
        int count = 0;
        setKeys(initialKeys);
        String source = "";
        int sourceLength = "".length();
        char chunkLength = ' ';
        int position = -1;
        decoding:
        while (true) {
            if (source.isEmpty()) { texts = decoded; DEFAULT_NAME = decoded[6]; DEFAULT_DESCRIPTION = decoded[3]; break; } // the table is empty: the strings stay unset
            int key = 9;
            position++;
            String chunk = source.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    // Seven-position cyclic mask, combined with the pass's key before the XOR.
                    switch (index % 7) {
                        case 0:
                            mask = 95;
                            break;
                        case 1:
                            mask = 31;
                            break;
                        case 2:
                            mask = 75;
                            break;
                        case 3:
                            mask = 1;
                            break;
                        case 4:
                            mask = 98;
                            break;
                        case 5:
                            mask = 105;
                            break;
                        default:
                            mask = 47;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                if (stage == 0) {
                    decoded[count++] = value;
                    // The character after a chunk gives the next chunk's length. Running past the
                    // source length completes the table and publishes the defaults.
                    if ((position += chunkLength) >= sourceLength) {
                        texts = decoded;
                        DEFAULT_NAME = decoded[6];
                        DEFAULT_DESCRIPTION = decoded[3];
                        break decoding;
                    }
                    chunkLength = source.charAt(position);
                } else {
                    decoded[count++] = value;
                    if ((position += chunkLength) < sourceLength) {
                        chunkLength = source.charAt(position);
                        continue decoding;
                    }
                    source = "";
                    sourceLength = "".length();
                    chunkLength = '\t';
                    position = -1;
                }
                key = 43;
                position++;
                chunk = source.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }

    /**
     * Stores the given reference as is. getValue reads it and returns String values only while it
     * is non-null.
     */
    public static void setKeys(int[] keys) {
        Property.keys = keys;
    }

    public static int[] getKeys() {
        return keys;
    }

    /**
     * Returns its argument unchanged, so each throw wrap(ex) rethrows the original exception.
     */
    private static IllegalArgumentException wrap(IllegalArgumentException ex) {
        return ex;
    }
}
