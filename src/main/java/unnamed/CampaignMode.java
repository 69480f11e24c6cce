package unnamed;

import java.util.Locale;

/** How a {@link CampaignGroup} gathers its scan campaigns. */
public enum CampaignMode {
    POINT_CLOUD,
    AUTOLOAD,
    LEVEL;

    /** The key name of a mode ("" for none). */
    public static String nameOf(CampaignMode mode) {
        return mode == null ? "" : mode.name().toLowerCase(Locale.ROOT);
    }
}
