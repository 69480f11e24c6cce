package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Applies the precedence chosen in the Z axis drop-down of an {@link AxisSelectionPanel}. */
class AxisListenerZ implements ActionListener {
    private final AxisSelectionPanel owner;

    AxisListenerZ(AxisSelectionPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object status = owner.axisCombos[2].getSelectedItem();
        if (status instanceof AxisStatus chosen && chosen != owner.getStatusFor(AxisKind.W)) {
            owner.setValue(GeometryProperty.AXISZ_PRECEDENCE, chosen, true);
        }
    }
}
