/*
 * Lets the user apply a fixed AppContext2 item: each trigger passes that item to the owner's
 * session through apply.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ApplyItemAction extends AbstractAction {
   final AppContext2 owner;
   private final AppContext2 item;

   ApplyItemAction(AppContext2 owner, String name, AppContext2 item) {
      super(name);
      this.owner = owner;
      this.item = item;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.owner.session.apply(this.item);
   }
}
