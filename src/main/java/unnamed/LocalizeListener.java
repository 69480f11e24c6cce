/*
 * Centres the 3D view on the session's current node when the action fires. Nothing happens unless
 * there is a node, it has a view, and its CENTER property is a Tuple3f.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import geom.DoublePoint3;

import org.jogamp.vecmath.Tuple3f;

/** Localize button of the options panel: centres the 3D view on the current node. */
class LocalizeListener extends AbstractAction {
    final ItemBuilder owner;

    LocalizeListener(ItemBuilder owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Node7 node = Session.getCurrentNode();
        // Both must be present because the view is used again to move.
        if (node == null || node.getView() == null) {
            return;
        }
        Object center = node.getProperty(GeometryProperty.CENTER);
        // A missing centre, or one of any other type, leaves the view where it is.
        if (center instanceof Tuple3f point) {
            node.getView().moveTo(new DoublePoint3(point), false);
        }
    }
}
