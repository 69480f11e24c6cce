/*
 * Sets the owning capture source's hovered flag and gives its view a hand cursor (Cursor type 12)
 * when the mouse enters. On exit, clears the flag and sets the cursor stored in the owner's
 * cursors under cursorName. The static block sets that name once, when the class loads.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HandCursorHoverListener extends MouseAdapter {
   private static final String cursorName;

   // Decodes the masked string in place.
   static {
      char[] chars = "".toCharArray();
      int index = 0;
      while (index < chars.length) {
         int mask;
         switch (index % 7) {
         case 0:
            mask = 1;
            break;
         case 1:
            mask = 15;
            break;
         case 2:
            mask = 12;
            break;
         case 3:
            mask = 102;
            break;
         case 4:
            mask = 40;
            break;
         case 5:
            mask = 82;
            break;
         default:
            mask = 126;
         }
         chars[index] = (char) (chars[index] ^ (7 ^ mask));
         index++;
      }
      cursorName = new String(chars).intern();
   }

   final CaptureSource owner;

   HandCursorHoverListener(CaptureSource owner) {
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
      // The cursor is looked up on each exit, so the current entry in the owner's cursors is used.
      this.owner.view.setCursor(this.owner.cursors.get(cursorName).getCursor());
   }
}
