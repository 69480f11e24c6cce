/*
 * Timer task that shows the shared state's pending text on a label, then clears that text. It also
 * resets the label's colors and makes it transparent on every run.
 */
package unnamed;

import java.util.TimerTask;

import javax.swing.JLabel;

class ClearLabelTask extends TimerTask {
    final OutlineLabel state;
    private final JLabel label;

   ClearLabelTask(OutlineLabel state, JLabel label) {
      super();
      this.state = state;
      this.label = label;
   }

   @Override
   public void run() {
      final int[] keys = Checks.getKeys();
      label.setText(state.displayText);
      // Empty text hides the label and restores the state's labelFont.
      if (state.displayText.equals("")) {
         label.setVisible(false);
         label.setFont(state.labelFont);
         if (keys == null) {
            state.displayText = "";
         }
      } else {
         // Clearing after display means a later run hides the label unless new text is set first.
         state.displayText = "";
      }
      label.setForeground(state.defaultColor);
      label.setBackground(state.secondaryColor);
      label.setOpaque(false);
   }
}
