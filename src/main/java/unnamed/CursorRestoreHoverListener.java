/*
 * While the mouse is over the owning capture source, marks it as hovered and gives its view a hand
 * cursor (Cursor type 12). On exit, clears the flag and sets the cursor that the owner's cursors
 * hold under cursorName. The static block builds that name once, when the class loads and before
 * any listener exists.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CursorRestoreHoverListener extends MouseAdapter {
   private static final String cursorName;

   // Decodes the masked string in place.
   static {
      char[] chars = "".toCharArray();
      int index = 0;
      while (index < chars.length) {
         int mask;
         switch (index % 7) {
         case 0:
            mask = 81;
            break;
         case 1:
            mask = 88;
            break;
         case 2:
            mask = 88;
            break;
         case 3:
            mask = 52;
            break;
         case 4:
            mask = 70;
            break;
         case 5:
            mask = 87;
            break;
         default:
            mask = 45;
         }
         chars[index] = (char) (chars[index] ^ (106 ^ mask));
         index++;
      }
      cursorName = new String(chars).intern();
   }

   final CaptureSource owner;

   CursorRestoreHoverListener(CaptureSource owner) {
      this.owner = owner;
   }

   @Override
   public void mouseEntered(MouseEvent event) {
      this.owner.hovered = true;
      this.owner.view.setCursor(new Cursor(12));
   }

   @Override
   public void mouseExited(MouseEvent event) {
      this.owner.hovered = false;
      // The exit cursor is looked up on each exit instead of being kept, so the current entry in
      // the owner's cursors is used.
      this.owner.view.setCursor(this.owner.cursors.get(cursorName).getCursor());
   }
}
