/*
 * Supplies message texts from a resource bundle loaded for the current locale, in addition to the
 * lookup that Message2 already does. initialize loads the bundle and registers lookupBundle as a
 * Message2 provider, so Message2.lookup asks it before its own bundle. applyLocale switches the
 * JVM, Swing and Message2 locales and then reloads the bundle. get reads a key straight from the
 * bundle.
 */
package unnamed;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JComponent;

public class BundledMessage extends Message2 {

    private static final String BUNDLE_PATH;

    /**
     * Stays null until initialize or applyLocale loads a bundle; until then every lookup here
     * returns null.
     */
    private static ResourceBundle localBundle;

    public static void initialize() {
        try {
            localBundle = ResourceBundle.getBundle(BUNDLE_PATH, locale);
            // Registration comes after getBundle in the same try, so if loading fails no provider
            // is added.
            registerProvider(BundledMessage::lookupBundle);
        } catch (final MissingResourceException ex) {
            // A missing bundle is logged rather than thrown, so startup continues and texts come
            // from Message2's other sources.
            Log.logger.error(messages[0] + ex.getMessage());
        }
    }

    public static void applyLocale(final Locale locale) {
        // The order matters: Message2.setLocale reloads its bundle and clears its cache, so keys
        // remembered as missing are looked up again in the new language.
        Locale.setDefault(locale);
        JComponent.setDefaultLocale(locale);
        Message2.setLocale(locale);
        localBundle = ResourceBundle.getBundle(messages[2], locale);
    }

    /**
     * Returns null both when no bundle is loaded and when the key is absent, which tells
     * Message2.lookup to try the next provider.
     */
    private static String lookupBundle(final String key) {
        try {
            if (localBundle == null) {
                return null;
            }
        } catch (final MissingResourceException error) {
            throw unwrap2(error);
        }

        try {
            return localBundle.getString(key);
        } catch (final MissingResourceException ignored) {
            return null;
        }
    }

    /** The locale the texts are shown in. */
    public static java.util.Locale currentLocale() {
        return Message2.getLocale();
    }

    /** The text of a key in the user's language, or the key itself when the bundle has none. */
    public static String get(final String key) {
        return lookupOrDefault(key);
    }

    /**
     * get delegates here; unlike lookupBundle, a key missing from a loaded bundle yields text
     * built from the key rather than null.
     */
    @Deprecated
    public static String lookupOrDefault(final String key) {
        try {
            if (localBundle == null) {
                return null;
            }
        } catch (final MissingResourceException error) {
            throw unwrap2(error);
        }

        try {
            return localBundle.getString(key);
        } catch (final MissingResourceException ignored) {
            return "" + (String) CollectionUtil.defaultIfNull((Object) key, (Object) "") + "";
        }
    }
    private static MissingResourceException unwrap2(final MissingResourceException error) {
        return error;
    }

    private static final String[] messages;

    // decodes the string table
    static {
        messages = new String[3];
        int i = 0;
        final String text = "";
        final int limit = "".length();
        int offset = '\u0019';
        int index = -1;
        while (!text.isEmpty()) {
            ++index;
            final char[] charArray = text.substring(index, index + offset).toCharArray();
            int n = 0;
            do {
                final int mask;
                switch (n % 7) {
                    case 0:
                        mask = 47;
                        break;
                    case 1:
                        mask = 94;
                        break;
                    case 2:
                        mask = 55;
                        break;
                    case 3:
                        mask = 12;
                        break;
                    case 4:
                        mask = 26;
                        break;
                    case 5:
                        mask = 18;
                        break;
                    default:
                        mask = 8;
                        break;
                }
                charArray[n] = (char) (charArray[n] ^ (111 ^ mask));
                n++;
            } while (n < charArray.length);

            messages[i++] = new String(charArray).intern();
            if ((index += offset) >= limit) break;
            offset = text.charAt(index);
        }
        BUNDLE_PATH = messages[1];
    }
}
