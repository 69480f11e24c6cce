package unnamed;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.util.Locale;

/**
 * What the operating system and the screen can do.
 */
public final class OsUtil {
    private OsUtil() {
    }

    public static boolean isWindows() {
        // A missing os.name counts as not Windows. ROOT keeps the lower-casing the same under
        // every default locale.
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");
    }

    /** Whether windows cannot be made see-through (no screen, or a screen without translucent windows). */
    public static boolean isOpacityUnsupported() {
        // A headless environment has no screen device to ask, so it answers here before the device
        // lookup.
        if (GraphicsEnvironment.isHeadless()) {
            return true;
        }
        GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        return !device.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT);
    }
}
