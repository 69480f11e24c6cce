package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** An update event of the application makes the tuning settings recompute what derives from them. */
class RefreshListenerTest {

    @Test
    void anUpdateEventRecomputesTheSampleSpacing() {
        // Config's fields are static and shared, so they are saved here and restored in finally.
        double step = Config.minStep;
        int count = Config.sampleCount;
        try {
            Config.minStep = 0.5;
            Config.sampleCount = 4;
            new RefreshListener(null).onThirdEvent(new UpdateEvent(false));
            // 2.0 is derived from step 0.5 and count 4, set just above.
            assertEquals(2.0, Config.sampleSpacing, 1e-12);
        } finally {
            Config.minStep = step;
            Config.sampleCount = count;
            // Re-derived after the restore, so the derived fields match the restored ones again.
            Config.update();
        }
    }
}
