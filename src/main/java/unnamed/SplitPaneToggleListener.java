/*
 * Collapses or expands a split pane from a toolbar toggle by clicking one of the arrow buttons on
 * the pane's divider. When the owner's primary toggle is selected it relabels the toggle from the
 * decoded labels, or a touch-screen label, and clicks the divider's first child; otherwise it
 * shows the on and off labels and clicks the second child. All the work runs inside a try that
 * logs any exception, including a failed cast.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ItemEvent;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicSplitPaneUI;

class SplitPaneToggleListener extends BaseItemListener {

   final ViewToolBar
      owner;

   private final Message2
      onLabel;

   private final Message2
      offLabel;

   private static final String[]
      labels;

   // Decodes the packed label strings.
   static {
      String[] decoded = new String[2];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '/';
      int offset = -1;
      while (!packed.isEmpty()) { // the table is empty: the strings stay unset
         offset++;
         char[] chars =
            packed.substring(offset, offset + chunkLength).toCharArray();
         int pos = 0;
         do {
            int mask = switch (pos % 7) {
               case 0 -> 10;
               case 1 -> 10;
               case 2 -> 56;
               case 3 -> 127;
               case 4 -> 6;
               case 5 -> 79;
               default -> 119;
            };
            chars[pos] = (char) (chars[pos] ^ (60 ^ mask));
            pos++;
         } while (pos < chars.length);
         decoded[count++] = new String(chars).intern();
         offset += chunkLength;
         if (offset >= packedLength) {
            break;
         }
         chunkLength = packed.charAt(offset);
      }
      labels = decoded;
   }

   SplitPaneToggleListener(ViewToolBar owner,
                           Object value, String name,
                           Component component,
                           Message2 onLabel,
                           Message2 offLabel)
   {
      super(value, name, component);

      this.owner = owner;

      this.onLabel = onLabel;
      this.offLabel = offLabel;
   }

   @Override
   public void itemStateChanged(ItemEvent itemEvent) {

      // A non-null status text ends the handler after the first click; with none, control falls
      // through and the second divider button is relabelled and clicked as well.
      var status = BasePanel2.getStatusText();

      try {
         if (owner.primaryToggle.isSelected()) {

            // The casts expect the pane to use BasicSplitPaneUI and the divider's first child to
            // be a JButton; otherwise the ClassCastException lands in the catch.
            var divider =
               (JButton) ((BasicSplitPaneUI) owner.getSplitPane()
                  .getUI())
                  .getDivider().getComponent(0);

            // By default the toggle shows no text and takes its tooltip from the second label;
            // with TOUCH_SCREEN enabled both text and tooltip use the first label.
            var message = Message2.EMPTY;
            var toolTip = new Message2(labels[1]);

            if (Feature2.TOUCH_SCREEN.isEnabled()) {
               message = new Message2(labels[0]);
               toolTip = message;
            }

            owner.primaryToggle.setText(message.toString());
            owner.primaryToggle
               .setToolTipText(toolTip.toString());

            divider.doClick();

            if (status != null)
               return;
         }

         var divider =
            (JButton) ((BasicSplitPaneUI) owner.getSplitPane()
               .getUI())
               .getDivider().getComponent(1);

         // onLabel becomes the button text while offLabel becomes its tooltip.
         owner.primaryToggle.setText(onLabel.toString());
         owner.primaryToggle.setToolTipText(offLabel.toString());

         divider.doClick();
      }
      catch (Exception e) {
         // Only the localized message is logged; the exception is not rethrown, so event dispatch
         // carries on.
         Log.logger.error(e.getLocalizedMessage());
      }
   }
}
