package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Applies the precedence chosen in the X axis drop-down of an {@link AxisSelectionPanel}. */
class AxisListenerX implements ActionListener {
    private final AxisSelectionPanel owner;

    AxisListenerX(AxisSelectionPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object status = owner.axisCombos[0].getSelectedItem();
        if (status instanceof AxisStatus chosen && chosen != owner.getStatusFor(AxisKind.U)) {
            owner.setValue(GeometryProperty.AXISX_PRECEDENCE, chosen, true);
        }
    }
}
