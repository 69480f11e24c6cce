/*
 * Looks up the name currently chosen in the owner's item combo in its name-to-node map. When the
 * mapped node's target is an Archive, that archive goes to the consumer. An unknown name or a
 * non-Archive target makes the action do nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Consumer;

class SelectedItemListener implements ActionListener {
    final OptionsPanel owner;
    private final Consumer consumer;
    SelectedItemListener(OptionsPanel owner, Consumer consumer) {
        this.owner = owner;
        this.consumer = consumer;
    }
    @Override
    public void actionPerformed(ActionEvent ignored) {
        String name = (String) owner.itemCombo.getSelectedItem();
        SceneNode4 n = owner.itemsByName.get(name);
        SceneNode3 node = n != null ? n.getTarget() : null;
        if (node instanceof Archive archive) {
            consumer.accept(archive);
        }
    }
}
