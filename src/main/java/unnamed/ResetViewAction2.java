package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Stops the playback clock of the main window and repaints it (the toolbar's reset button). */
class ResetViewAction2 extends AbstractAction {
   final AppContext2 owner;

   ResetViewAction2(AppContext2 owner, String name) {
      super(name);
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // The modes are cleared before the repaint, so the repaint that follows shows the stopped
      // state.
      this.owner.dashboard.clearModes();
      this.owner.repaint();
   }
}
