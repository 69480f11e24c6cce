package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** A document's export button ({@link SharingActionProvider}): opens the dialog that shares the document as a file. */
public class ShareAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    /** The panel the button belongs to, or null. */
    protected final ActionProvider owner;
    protected final Document3 document;

    /**
     * The owner may be null; the share button passes none.
     */
    public ShareAction(ActionProvider owner, String name, Document3 document) {
        super(name);
        this.owner = owner;
        this.document = document;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        SharingActionProvider.showDialog(document);
    }
}
