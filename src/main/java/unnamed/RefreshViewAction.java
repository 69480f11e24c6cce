/*
 * Rebuilds the owner's dashboard. Its modes are cleared first, then its range is reset from the
 * session's items and start and end times, and the owner is repainted.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshViewAction extends AbstractAction {
   final AppContext2 owner;

   RefreshViewAction(AppContext2 owner, String name) {
      super(name);
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.owner.dashboard.clearModes();
      this.owner.dashboard.setRange(this.owner.getSession().getItems(), this.owner.getSession().getStartTime(), this.owner.getSession().getEndTime());
      this.owner.repaint();
   }
}
