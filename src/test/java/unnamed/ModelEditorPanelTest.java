/*
 * Builds a ModelEditorPanel on a fresh AppContext6 and checks what it registers with the control's
 * view and how its tool bar behaves. Building the panel registers the AppSettings and BufferUtil
 * singletons. Of the five tool bar buttons, the test clicks three: reset shows the display listing
 * the open file, hide hides it, and the fourth button switches demolition on and off.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;

import org.junit.jupiter.api.Test;

import app.benchmark.BufferUtil;
import app.render.AppSettings;
import benchmark.Scenario;
import transformer.Config;

/**
 * The first tool bar panel hands the render settings and the OpenCL context to the program's contexts; the model
 * editor's tool bar: reset shows what the module holds, hide hides it, the toggle switches demolition.
 */
class ModelEditorPanelTest {

    @Test
    void toolBarResetsHidesAndTogglesDemolition() {
        AppContext6 control = new AppContext6(new App(), null);
        ModelEditorPanel panel = new ModelEditorPanel(control, new bibliothek.util.Path("model"), new Settings3());
        // Each type must be registered exactly once, and with the shared instance.
        assertEquals(List.of(AppSettings.getInstance()), control.getView().getRegistered(AppSettings.class));
        assertEquals(List.of(BufferUtil.getInstance()), control.getView().getRegistered(BufferUtil.class));
        List<AbstractButton> buttons = new ArrayList<>();
        // Only buttons are collected, so separators and other tool bar parts do not shift the
        // indexes used below.
        for (Component c : panel.toolBar.getComponents())
            if (c instanceof AbstractButton b)
                buttons.add(b);
        assertEquals(5, buttons.size());

        // A file is opened in the shared Config first, so reset has a line to show: the file name,
        // " = ", then the full path.
        Config.getInstance().openFile(new File("/data/site.e57"));
        buttons.get(0).doClick();
        // The display must be the panel's second component, and visible after reset.
        Component shown = panel.getPanel().getComponent(1);
        assertTrue(shown == panel.display.getComponent() && shown.isVisible());
        JList<?> lines = (JList<?>) ((java.awt.Container) shown).getComponent(1);
        assertEquals("site.e57 = /data/site.e57", lines.getModel().getElementAt(0));

        buttons.get(1).doClick();
        assertFalse(shown.isVisible());

        // The same button toggles the shared scenario: one click on, the next off.
        buttons.get(3).doClick();
        assertTrue(Scenario.DEMOLITION.isActive());
        buttons.get(3).doClick();
        assertFalse(Scenario.DEMOLITION.isActive());
    }
}
