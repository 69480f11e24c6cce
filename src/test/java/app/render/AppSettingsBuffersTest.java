/*
 * Tests AppSettings.setup with a scene of two entries. Afterwards the settings are prepared, the
 * point buffer holds 33 values for each item in the AppContext4 item list, and there is one result
 * per scene entry.
 */
package app.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import unnamed.AppContext4;
import unnamed.Scene;
import unnamed.SceneEntry;

class AppSettingsBuffersTest {

    @Test
    void setUpSceneGetsAPointRecordForEachItemInEachViewOnTheDevice() {
        AppSettings settings = AppSettings.getInstance();
        // The expected size counts at least one item even when the list is empty.
        int items = Math.max(1, AppContext4.getInstance().getItemList().size());
        Scene scene = new Scene(0, null, null, 1f, 1, 10);

        assertTrue(settings.setup(scene, List.of(new SceneEntry("a"), new SceneEntry("b")), 0));

        assertTrue(settings.isPrepared());
        // For example, 3 items give 3 * 33 = 99 values.
        assertEquals(items * 33, settings.getPointBuffer().getBuffer().capacity());
        assertEquals(2, settings.getResultCount(), "one result for each object of the scene");
    }
}
