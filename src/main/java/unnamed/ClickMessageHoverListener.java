/*
 * Mouse listener for a PovPanel. Entering marks the owner as hovered and shows a hand cursor;
 * leaving clears the flag and sets the cursor that the owner's cursors hold under cursorName. In
 * UHD mode, a click on a compatible locator switches the second panel to UHD scanning. Otherwise,
 * or when no slots were returned, the click shows the UHD feature's message in red on the message
 * target.
 */
package unnamed;

import geom.DoublePoint3;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ClickMessageHoverListener extends MouseAdapter {
   private static final String cursorName;

   // Decodes the masked string in place.
   static {
      char[] chars = "".toCharArray();
      int index = 0;
      while (index < chars.length) { // the table is empty: the strings stay unset
         int mask;
         switch (index % 7) {
         case 0:
            mask = 82;
            break;
         case 1:
            mask = 26;
            break;
         case 2:
            mask = 5;
            break;
         case 3:
            mask = 16;
            break;
         case 4:
            mask = 10;
            break;
         case 5:
            mask = 69;
            break;
         default:
            mask = 86;
         }
         chars[index] = (char) (chars[index] ^ (27 ^ mask));
         index++;
      }
      cursorName = new String(chars).intern();
   }

   final PovPanel owner;
   private final PovPanel secondaryOwner;
   private final AppContext3 messageTarget;

   ClickMessageHoverListener(PovPanel owner, PovPanel secondaryOwner, AppContext3 messageTarget) {
      this.owner = owner;
      this.secondaryOwner = secondaryOwner;
      this.messageTarget = messageTarget;
   }

   @Override
   public void mouseEntered(MouseEvent event) {
      this.owner.setHovered(true);
      // Cursor type 12 is Cursor.HAND_CURSOR.
      this.owner.getView().setCursor(new Cursor(12));
   }

   @Override
   public void mouseExited(MouseEvent event) {
      this.owner.setHovered(false);
      this.owner.getView().setCursor(this.owner.cursors.get(cursorName).getCursor());
   }

   @Override
   public void mouseClicked(MouseEvent event) {
      int[] slots = LocatedHolder.getSlots();
      if(Feature2.UHDMode.isEnabled()) {
         // An incompatible locator ends the click with no switch and no message.
         if(!this.owner.isLocatorCompatible()) {
            return;
         }

         this.secondaryOwner.switchToScanUhd((DoublePoint3)null);
         // When slots were returned, the switch is the whole effect; a null slot array falls
         // through to the message as well.
         if(slots != null) {
            return;
         }
      }

      String message = Feature2.UHDMode.getMessage();
      // The status is shown only when a message target was given.
      if(this.messageTarget != null) {
         this.messageTarget.showStatus(new Message2(message), 5, null, Color.RED, null);
      }

   }
}
