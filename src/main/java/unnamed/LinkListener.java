package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Follows a link property of the options panel: opens its location in the browser or file manager. */
class LinkListener extends AbstractAction {
    final ItemBuilder owner;
    private final EvalContext context;
    private final PropertyKey key;

    LinkListener(ItemBuilder owner, String name, EvalContext context, PropertyKey key) {
        super(name);
        this.owner = owner;
        this.context = context;
        this.key = key;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        String location = context.getValueText(key);
        // A blank location opens nothing; the rest is trimmed, so padding around a link or path is
        // not passed to ChangeSource.browse.
        if (!location.isBlank()) {
            ChangeSource.browse(location.trim());
        }
    }
}
