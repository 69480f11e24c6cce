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
      this.owner.dashboard.clear();
      this.owner.dashboard.populate(this.owner.getSession().getPrimaryData(), this.owner.getSession().getSecondaryData(), this.owner.getSession().getExtraData());
      this.owner.repaint();
   }
}
