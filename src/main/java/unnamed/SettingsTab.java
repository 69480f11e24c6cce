package unnamed;

import java.util.Locale;

import javax.swing.Icon;

/**
 * The tabs of the options dialog, in their order.
 */
public enum SettingsTab {
    GENERAL,
    SHARING,
    BINDINGS,
    INTERFACE,
    SYSTEM;

    /** The tab's title: its text in the user's language, else its name. */
    public String getTitle() {
        String text = BundledMessage.lookupOrDefault(name());
        // The fallback capitalises the name: SHARING becomes "Sharing".
        return text != null ? text : name().charAt(0) + name().substring(1).toLowerCase(Locale.ROOT);
    }

    /** The name of the tab's icon in the icon folders. */
    public String getIconName() {
        // Example: BINDINGS looks for the icon "bindings".
        return name().toLowerCase(Locale.ROOT);
    }

    public Icon getIcon() {
        return IconLoader.load("", getIconName(), 24);
    }

    /** The tab at a position; none outside the tabs. */
    public static SettingsTab forIndex(int index) {
        SettingsTab[] tabs = values();
        // Positions follow the declaration order, so reordering the constants moves the tabs.
        return index >= 0 && index < tabs.length ? tabs[index] : null;
    }
}
