package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Lays the render settings panel out again when it is resized or shown. */
class RelayoutListener extends ComponentAdapter {
    final RenderSettingsPanel owner;

    RelayoutListener(RenderSettingsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void componentResized(ComponentEvent event) {
        // Resizing and showing both mark the panel invalid so its layout is redone.
        owner.revalidate();
    }

    @Override
    public void componentShown(ComponentEvent event) {
        owner.revalidate();
    }
}
