package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

import benchmark.Scenario;

/**
 * Tool bar toggle of the model editor: switches the demolition scenario on or off, as its button is selected (from
 * elsewhere than a button: the other way round).
 */
class ShowDemolitionAction extends AbstractAction {
    final ModelEditorPanel owner;

    ShowDemolitionAction(ModelEditorPanel owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A button's selection is the state to take. Any other source flips the scenario's current
        // state.
        boolean on = e.getSource() instanceof AbstractButton button ? button.isSelected()
                : !Scenario.DEMOLITION.isActive();
        Scenario.DEMOLITION.setActive(on);
    }
}
