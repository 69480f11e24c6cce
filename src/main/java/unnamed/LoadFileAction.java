package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.AbstractAction;

import org.apache.logging.log4j.Logger;

class LoadFileAction extends AbstractAction {
   final AppContext2 owner;
   /**
    * Passed to showDialog as the chooser's parent; nothing else in this action reads it.
    */
   private final AppContext2 dialogParent;
   private static final String[] strings;

   LoadFileAction(AppContext2 owner, String name, AppContext2 dialogParent) {
      super(name);
      this.owner = owner;
      this.dialogParent = dialogParent;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // Fetched before the dialog opens; only whether it is null matters here, because that widens
      // the loop condition below.
      Flags4[] flags = ActivityTreeController.getFlags();
      CustomFileChooser chooser = new CustomFileChooser();
      chooser.setDialogTitle(Message2.format(strings[2], new Object[0]));
      chooser.setFileSelectionMode(0);
      chooser.setAcceptAllFileFilterUsed(false);
      chooser.setMultiSelectionEnabled(true);
      // Only the document filter is registered, and it is also made the active filter.
      chooser.addChoosableFileFilter(AppContext2.documentFilter);
      chooser.setFileFilter(AppContext2.documentFilter);
      int result = chooser.showDialog(this.dialogParent, Message2.format(strings[1], new Object[0]));
      // Only a result of 0 loads anything; any other result returns without touching the session
      // or the owner's visibility.
      if (result == 0) {
         File[] selectedFiles = chooser.getSelectedFiles();
         File[] files = selectedFiles;
         int fileCount = selectedFiles.length;

         // with flags present the first entry is read before the bounds check
         for(int index = 0; (flags != null && index == 0) || index < fileCount; ++index) {
            String path = files[index].getAbsolutePath();

            try {
               // A missing or unreadable file makes this constructor throw; the outer catch logs
               // it and the loop moves to the next file.
               FileInputStream stream = new FileInputStream(path);
               // Records the exception thrown by the body, so that a failure while closing is
               // attached to it instead of replacing it.
               Throwable primary = null;

               try {
                  CountingDataInput input = new CountingDataInput(stream);
                  // With no main panel the file is opened and closed, but nothing is loaded.
                  if (this.owner.mainPanel != null) {
                     // Each successful load overwrites opened, so after several files it holds the
                     // result of the last one that loaded.
                     this.owner.opened = this.owner.session.loadDocument(input, (Target)null);
                     BlinkingMenuButton button = BlinkingMenuButton.getInstance();
                     button.detach(button.make(strings[0]));
                  }
               } catch (Throwable failure) {
                  primary = failure;
                  // Rethrown so the finally block closes the stream first; an Exception then
                  // reaches the outer catch, while an Error leaves the action.
                  throw failure;
               } finally {
                  if (stream != null) {
                     if (primary != null) {
                        try {
                           stream.close();
                        } catch (Throwable closeFailure) {
                           // Keeps the load failure as the one reported and carries the close
                           // failure along as suppressed.
                           primary.addSuppressed(closeFailure);
                        }
                     } else {
                        // With no earlier failure, a close exception propagates and is logged just
                        // like a load failure.
                        stream.close();
                     }
                  }
               }
            } catch (Exception e) {
               Logger logger = Log.logger;
               String details = Log.formatException(e);
               // Logs the formatted exception after the prefix from strings[3]; the user is shown
               // nothing.
               logger.error(strings[3] + details);
            }
         }

         // Runs once after all the chosen files, whether or not any of them loaded.
         this.owner.setVisible(true);
      }
   }

   static {
      // two blocks of length-prefixed chunks, each char XORed with a seed and a 7-step mask
      String[] decoded = new String[4];
      // Next free slot in decoded; it advances once per chunk, so the two blocks together can fill
      // at most four slots.
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char chunkLength = '\u0017';
      int seed = 102;
      boolean lastBlock = false;
      // Starts at -1 so that the first ++position yields 0, and the first chunk begins at index 0
      // with the initial chunkLength.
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
               mask = 65;
               break;
            case 1:
               mask = 108;
               break;
            case 2:
               mask = 4;
               break;
            case 3:
               mask = 82;
               break;
            case 4:
               mask = 35;
               break;
            case 5:
               mask = 46;
               break;
            default:
               mask = 82;
            }

            // Each char is XORed with seed ^ mask, where mask cycles through seven values by the
            // char's position in the chunk; XOR with the same value reverses it.
            chars[index] = (char)(chars[index] ^ (seed ^ mask));
            ++index;
         } while(index < chars.length);

         decoded[count++] = new String(chars).intern();
         // Steps onto the char just after the chunk, which holds the next chunk's length; a chunk
         // of length L at 0 leaves position at L, and the next chunk starts at L+1.
         position += chunkLength;
         if(position < packedLength) {
            chunkLength = packed.charAt(position);
            continue;
         }

         if(lastBlock) {
            break;
         }

         // Switches to the second block with its own first length and seed; once that block runs
         // out, lastBlock ends the loop.
         packed = "";
         packedLength = packed.length();
         chunkLength = '"';
         seed = 15;
         lastBlock = true;
         position = -1;
      }

      strings = decoded;
   }
}
