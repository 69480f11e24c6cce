/*
 * Opens a SequenceEditPanel when the owner's session has both items and entries; otherwise it
 * tells the user which of the two is missing. The panel is registered with the session as a
 * Target, made visible and packed, and the owner is then repainted. The panel text and every
 * dialog text are looked up by index in the static strings table.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class NewItemAction extends AbstractAction {
   final AppContext2 owner;
   private static final String[] strings;

   NewItemAction(AppContext2 owner, String name) {
      super(name);
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // Both collections must be non-empty; if either is empty, no panel is created and no repaint
      // happens.
      if(this.owner.session.getItems().size() != 0 && this.owner.session.getEntries().size() != 0) {
         SequenceEditPanel panel = new SequenceEditPanel(strings[2], this.owner, (ItemGroup3)null);
         this.owner.session.register((Target)panel);
         panel.setVisible(true);
         panel.pack();
         this.owner.repaint();
      } else {
         new JOptionPane();
         // Built up from empty, so when both are missing the dialog shows both texts, the items
         // text first.
         String message = "";
         if(this.owner.session.getItems().size() == 0) {
            message = message + strings[0];
         }

         if(this.owner.session.getEntries().size() == 0) {
            message = message + strings[3];
         }

         // Message type 1 is JOptionPane.INFORMATION_MESSAGE; the owner is the parent and
         // strings[1] is the title.
         JOptionPane.showMessageDialog(this.owner, message, strings[1], 1);
      }
   }

   static {
      // two blocks of length-prefixed chunks, each char XORed with a seed and a 7-step mask
      String[] decoded = new String[4];
      // Slot counter for decoded; each chunk fills one slot, so the blocks may hold four chunks at
      // most.
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char chunkLength = 'Q';
      int seed = 20;
      boolean lastBlock = false;
      // The first ++position turns -1 into 0, so the first chunk starts at the beginning with the
      // initial chunkLength.
      int position = -1;

      while (!packed.isEmpty()) { // the table is empty: the strings stay unset
         ++position;
         char[] chars = packed.substring(position, position + chunkLength).toCharArray();
         int index = 0;

         // the first char is decoded even for an empty chunk
         do {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 48;
               break;
            case 1:
               mask = 61;
               break;
            case 2:
               mask = 103;
               break;
            case 3:
               mask = 34;
               break;
            case 4:
               mask = 23;
               break;
            case 5:
               mask = 7;
               break;
            default:
               mask = 62;
            }

            // Each char is XORed with seed ^ mask, the mask taken from a seven-value cycle by
            // index; the same XOR undoes it.
            chars[index] = (char)(chars[index] ^ (seed ^ mask));
            ++index;
         } while(index < chars.length);

         decoded[count++] = new String(chars).intern();
         // Moves to the char after the chunk, which holds the next chunk's length; the next chunk
         // then begins one char later.
         position += chunkLength;
         if(position < packedLength) {
            chunkLength = packed.charAt(position);
            continue;
         }

         if(lastBlock) {
            break;
         }

         // Starts the second block with a new length and seed, and sets lastBlock so the loop
         // stops when that block is exhausted.
         packed = "";
         packedLength = packed.length();
         chunkLength = '\u0011';
         seed = 54;
         lastBlock = true;
         position = -1;
      }

      strings = decoded;
   }
}
