package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The renderer's developer page sets the cull parameters the tiles are weighed with, and reads them back. */
class GraphViewSettingsTest {

    /**
     * The cull settings are static, so each test must restore them or later tests inherit its
     * values.
     */
    @AfterEach
    void restoreDefaults() {
        AdaptiveCullNode.setSpread(0.2);
        AdaptiveCullNode.setExpansion(0);
        AdaptiveCullNode.setByTan(false);
    }

    @Test
    void settingsReachTheCullNodeAndComeBack() {
        GraphViewSettings page = new GraphViewSettings();

        assertTrue(page.setValue(GraphSetting.OVERLAP, 0.5, true));
        // Setting OVERLAP on the page changes the cull node's static range directly.
        assertEquals(0.5, AdaptiveCullNode.getRange(), 1e-9);
        assertEquals(0.5, (Double) page.getValue(GraphSetting.OVERLAP), 1e-9);

        assertTrue(page.setValue(GraphSetting.GO_BEHIND, 2.0, true));
        assertEquals(2.0, (Double) page.getValue(GraphSetting.GO_BEHIND), 1e-9);

        // BY_TAN takes a Boolean, not a Double.
        assertTrue(page.setValue(GraphSetting.BY_TAN, Boolean.TRUE, true));
        assertTrue(AdaptiveCullNode.isByTan());

        // the spike cut of the histogram is a share: larger values are clamped
        assertTrue(page.setValue(GraphSetting.HISTO_SPIKES, 3.0, true));
        assertEquals(1.0, (Double) page.getValue(GraphSetting.HISTO_SPIKES), 1e-9);
    }
}
