/*
 * Opens a new RouteEditorFrame on the owner's session with no Route given. The frame is made
 * visible and then packed, and the owner is repainted afterwards.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OpenWindowAction extends AbstractAction {
   final AppContext2 owner;

   OpenWindowAction(AppContext2 owner, String name) {
      super(name);
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      RouteEditorFrame frame = new RouteEditorFrame(this.owner.session, (Route)null);
      frame.setVisible(true);
      frame.pack();
      this.owner.repaint();
   }
}
