package unnamed;

import java.awt.GraphicsEnvironment;
import java.util.function.Supplier;

/**
 * Picks the application context for a run: on a machine without a screen, a context without windows of its own
 * ({@link FxHost}); otherwise none, and the start takes the standard one.
 */
public final class ContextFactory {
    private ContextFactory() {
    }

    /**
     * A null result means the start uses its standard context.
     */
    public static Supplier<AppContext3> create(String[] args) {
        // A headless machine cannot open windows, so it gets FxHost.
        if (GraphicsEnvironment.isHeadless()) {
            return FxHost::new;
        }
        return null;
    }
}
