/*
 * Listener that ignores every event; it only keeps a reference to the ExportListener that created
 * it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NoOpListener implements ActionListener {
    final ExportListener owner;

    NoOpListener(ExportListener listener) {
        owner = listener;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Do nothing.
    }

}
