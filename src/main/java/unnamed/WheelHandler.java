/*
 * Steps a number editor's field by mouse-wheel rotation, only while the field is in edit mode, and
 * consumes the event.
 */
package unnamed;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

class WheelHandler implements MouseWheelListener {
    final NumberEditor owner;

    WheelHandler(NumberEditor aValueEditor) {
        owner = aValueEditor;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent event) {
        if (!NumberEditor.fieldOf(owner).editing) {
            return;
        }
        double delta = (double)event.getWheelRotation();
        if (event.isControlDown()) {
            delta /= 10;
        }
        if (event.isShiftDown()) {
            delta *= 10;
        }
        // Negated so rotating away from the user (negative rotation) raises the value; with
        // Control held, a rotation of 1 gives a delta of 0.1 and so steps by -0.1.
        NumberEditor.fieldOf(owner).step(-delta);
        event.consume();
    }
}
