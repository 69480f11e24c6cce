/*
 * Tests that CloudPanel's device combo box lists as many entries as the BufferUtil singleton
 * reports OpenCL devices, and that it is enabled only when there is at least one.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

import app.benchmark.BufferUtil;

class CloudPanelTest {

    @Test
    void deviceChoiceListsTheOpenClDevicesAndIsDisabledWithoutAny() {
        CloudPanel panel = new CloudPanel();
        JComboBox<?> devices = find(panel);
        BufferUtil manager = BufferUtil.getInstance();
        // When OpenCL is not available the expected count is zero, so the test also holds on
        // machines without it.
        int expected = manager.isAvailable() ? manager.listDevices().size() : 0;
        assertEquals(expected, devices.getItemCount());
        assertEquals(expected > 0, devices.isEnabled());
    }

    private static JComboBox<?> find(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JComboBox<?> box) return box;
            if (child instanceof Container cc && find(cc) != null) return find(cc);
        }
        return null;
    }
}
