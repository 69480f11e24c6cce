package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Applies the precedence chosen in the Y axis drop-down of an {@link AxisSelectionPanel}. */
class AxisListenerY implements ActionListener {
    private final AxisSelectionPanel owner;

    AxisListenerY(AxisSelectionPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object status = owner.axisCombos[1].getSelectedItem();
        if (status instanceof AxisStatus chosen && chosen != owner.getStatusFor(AxisKind.V)) {
            owner.setValue(GeometryProperty.AXISY_PRECEDENCE, chosen, true);
        }
    }
}
