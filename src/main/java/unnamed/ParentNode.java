package unnamed;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * A pop-up click handed up the component tree: each editor it passes adds itself ({@link #children}), and the
 * editor where it started then shows the validation menu of them all ({@link ComponentBinding#submitChildren}).
 */
class ParentNode extends MouseEvent {
    /** The editors the click passed, innermost first. */
    final List<ComponentBinding<?>> children = new ArrayList<>();

    ParentNode(MouseEvent event) {
        // Copies every field of the original click, so handlers see the same component, place,
        // button, count and pop-up trigger.
        super(event.getComponent(), event.getID(), event.getWhen(), event.getModifiersEx(), event.getX(),
                event.getY(), event.getXOnScreen(), event.getYOnScreen(), event.getClickCount(),
                event.isPopupTrigger(), event.getButton());
    }

    /** @return the editors the click passed */
    List<ComponentBinding<?>> getChildren() {
        // The live list: adding to it adds to this event.
        return children;
    }
}
