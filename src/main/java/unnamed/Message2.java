package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

public class Message2 {

    public static final String DEFAULT_TAG;

    public static Locale getLocale() {
        return locale;
    }

    protected static Locale locale;

    private static final String BUNDLE_NAME;

    private static Map<String, String> cache;
    private static ResourceBundle bundle;

    private static final Collection<Function<String, String>> providers;

    public static final Message2 EMPTY;

    protected String pattern;
    private Object[] args = null;

    public String getPattern() {
        return pattern;
    }

    public void setPattern(final String pattern) {
        this.pattern = pattern;
    }

    public Object[] getArgs() {
        return args;
    }

    public Message2(final String pattern, final Object... args) {
        this.pattern = pattern;
        this.args = args;
        if (isEmptyPattern()) {
            Log.logger.error(table[4]);
            this.args = new Object[1];
            this.args[0] = table[6];
        }
    }

    public Message2() {
        pattern = "";
        args = new Object[0];
    }

    public boolean isLiteral() {
        try {
            if (pattern == null && !CollectionUtil.isEmpty(args) && args[0] instanceof String) {
                return true;
            }

            return hasKey(pattern);
        } catch (final MissingResourceException error) {
            throw unwrap(error);
        }
    }

    public static void setLocale(final Locale locale) {
        Message2.locale = locale;
        bundle = ResourceBundle.getBundle(table[5], locale);
        cache.clear();
    }

    @Override
    public String toString() {
        try {
            if (pattern == null) {
                return (String) args[0];
            }
        } catch (final MissingResourceException error) {
            throw unwrap(error);
        }
        return format(pattern, args);
    }

    public Message2 withSuffix(final String suffix) {
        return new Message2(pattern + suffix, args);
    }

    /** @return the message under this key's default tag (the text shown when no other tag is asked for) */
    public Message2 getDefault() {
        return withSuffix(DEFAULT_TAG);
    }

    /**
     * @return the message under a tag of this key (a tooltip, a button text, ...). Not get(String): the subclass
     * BundledMessage has a static get(String key).
     */
    public Message2 forTag(final String tag) {
        return withSuffix(tag);
    }

    protected static void registerProvider(final Function<String, String> function) {
        providers.add(function);
    }

    public static boolean hasKey(final String key) {
        if (key == null) {
            return false;
        }
        final String key1 = StringUtils.stripAccents(key).replaceAll(" ", "");

        if (bundle.containsKey(key1)) {
            return true;
        }

        final Iterator<Function<String, String>> iterator = providers.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().apply(key1) != null) {
                return true;
            }
        }
        return false;
    }

    protected static String lookup(final String key) {
        if (key == null) {
            Log.logger.error(table[0]);
            return table[9];
        }

        final String key1 = StringUtils.stripAccents(key).replaceAll(" ", "");

        try {
            final Iterator<Function<String, String>> iterator = providers.iterator();
            while (iterator.hasNext()) {
                final String value = iterator.next().apply(key1);

                if (value != null) {
                    return value;
                }
            }

            return bundle.getString(key1);
        } catch (final MissingResourceException ex) {
            String value = new Throwable().getStackTrace()[1].toString();
            if (value.indexOf("") > -1) {
                value = value.substring(value.indexOf(""), value.length());
            }

            if (Log.logger != null) {
                Log.logger.log(Log.level, table[8] + value + table[7] + key + "");
            } else {
                System.err.println(table[3] + value + table[11] + key + "");
            }
        } catch (final Exception error) {
            System.err.println(table[1] + key + "");
        }

        // missing keys are remembered so they resolve to themselves next time
        cache.put(key, "" + key + "");
        return "" + key + "";
    }

    public static String format(String key, final Object... args) {
        key = lookup(key);
        if (CollectionUtil.isEmpty(args) || key == null) {
            return key;
        }
        final MessageFormat formatter = new MessageFormat(table[13] == null ? key : key.replace("", table[13]));
        final StringBuilder text = new StringBuilder(formatter.format(args));
        final int previousArgsLength = formatter.getFormats().length;
        if (args.length > previousArgsLength) {
            for (int i = previousArgsLength; i < args.length; i++) {
                text.append(" " + args[i]);
            }
        }
        return text.toString();
    }

    public boolean isEmptyPattern() {
        return (CollectionUtil.isEmpty(pattern) && !isTextOnly());
    }

    public boolean isTextOnly() {
        return !(CollectionUtil.isEmpty(args)) && args[0] instanceof String;
    }

    @NotNull
    public Message2 derive() {
        return withSuffix(table[10]);
    }

    @Nullable
    public static Message2 deriveOrNull(@Nullable final Message2 message) {
        if (CollectionUtil.isNull(message)) {
            return null;
        }
        return message.derive();

    }

    public static void setPrefix(final String prefix) {
        Message2.prefix = prefix;
    }

    public static String getPrefix() {
        return prefix;
    }

    private static MissingResourceException unwrap(final MissingResourceException error) {
        return error;
    }

    private static String prefix;
    private static final String[] table;

    // decodes the string table, which is stored in two parts
    static {
        table = new String[14];
        int i = 0;
        String text = "";
        int limit = "".length();
        setPrefix("");
        int offset = '\u0015';
        int index = -1;
        int key = 28;
        boolean lastPart = false;
        while (limit > 0) {
            ++index;
            final char[] charArray = text.substring(index, index + offset).toCharArray();
            int n = 0;
            do {
                final int mask;
                switch (n % 7) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 117;
                        break;
                    case 2:
                        mask = 78;
                        break;
                    case 3:
                        mask = 34;
                        break;
                    case 4:
                        mask = 87;
                        break;
                    case 5:
                        mask = 10;
                        break;
                    default:
                        mask = 26;
                        break;
                }
                charArray[n] = (char) (charArray[n] ^ (key ^ mask));
                n++;
            } while (n < charArray.length);

            table[i++] = new String(charArray).intern();
            if ((index += offset) < limit) {
                offset = text.charAt(index);
                continue;
            }
            if (lastPart) {
                break;
            }
            text = "";
            limit = "".length();
            offset = '\u000e';
            index = -1;
            key = 2;
            lastPart = true;
        }

        DEFAULT_TAG = table[12];
        BUNDLE_NAME = table[5];
        locale = Locale.getDefault();
        cache = new HashMap<>();
        bundle = table[2] == null ? new ListResourceBundle() { protected Object[][] getContents() { return new Object[0][]; } } : ResourceBundle.getBundle(table[2], locale);
        providers = new ArrayList<>(CollectionUtil.asList(new Function[]{cache::get}));
        EMPTY = LiteralMessage.EMPTY2;
    }
}
