/*
 * Applies the item chosen in a LabelPickerPanel's combo box to the current Session's global
 * settings.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

class ComboSelectionListener implements ActionListener
{
    final LabelPickerPanel owner;

    ComboSelectionListener(LabelPickerPanel panel)
    {
        super();
        owner = panel;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void actionPerformed(ActionEvent e)
    {
        JComboBox<Item2> combo = (JComboBox<Item2>) e.getSource();
        // Events from any other combo box are ignored.
        if (combo != owner.itemCombo)
            return;

        Item2 item = (Item2) owner.itemCombo.getSelectedItem();

        // With no current Session there is nothing to apply the choice to, so the selection is
        // dropped.
        if (Session.getCurrent() == null)
            return;
        Session.getCurrent().applyGlobalSettings(item);
    }
}
