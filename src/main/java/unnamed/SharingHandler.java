package unnamed;

import java.awt.event.ActionEvent;

/** A document's share button: opens the share dialog while the sharing feature is licensed. */
public class SharingHandler extends ShareAction {
    private static final long serialVersionUID = 1L;

    public SharingHandler(String name, Document3 document) {
        // There is no owning panel; the button stands on its own.
        super(null, name, document);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Without the licence, a press does nothing and shows nothing.
        if (Feature2.Sharing.isEnabled()) {
            super.actionPerformed(e);
        }
    }
}
