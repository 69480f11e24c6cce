/*
 * Lets the user pick one or more files in a chooser limited to AppContext2.audioFilter and loads
 * each into the owner's session through loadAudio. Each file is opened as a FileInputStream and
 * wrapped in a CountingDataInput, and the load result is stored in owner.opened. A failure on one
 * file is logged and the loop goes on. After the loop the owner is made visible. The chooser
 * title, button text, menu-button label and log prefix come from the static strings table by
 * index.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.AbstractAction;

import org.apache.logging.log4j.Logger;

class LoadFileWithSourceAction extends AbstractAction {
   final AppContext2 owner;
   /**
    * Passed to showDialog as the chooser's parent; it is not read anywhere else in this action.
    */
   private final AppContext2 dialogParent;
   private static final String[] strings;

   LoadFileWithSourceAction(AppContext2 owner, String name, AppContext2 dialogParent) {
      super(name);
      this.owner = owner;
      this.dialogParent = dialogParent;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      CustomFileChooser chooser = new CustomFileChooser();
      chooser.setDialogTitle(Message2.format(strings[1], new Object[0]));
      // Fetched after the title is set; only whether it is null matters, because it widens the
      // loop condition below.
      Flags4[] flags = ActivityTreeController.getFlags();
      chooser.setFileSelectionMode(0);
      chooser.setAcceptAllFileFilterUsed(false);
      chooser.setMultiSelectionEnabled(true);
      chooser.addChoosableFileFilter(AppContext2.audioFilter);
      // The audio filter is the only one registered and is also made active, since the accept-all
      // filter was just turned off.
      chooser.setFileFilter(AppContext2.audioFilter);
      int result = chooser.showDialog(this.dialogParent, Message2.format(strings[3], new Object[0]));
      // A result other than 0 returns at once, leaving the session, opened and the owner's
      // visibility unchanged.
      if(result == 0) {
         File[] selectedFiles = chooser.getSelectedFiles();
         File[] files = selectedFiles;
         int fileCount = selectedFiles.length;

         // with flags present the first entry is read before the bounds check
         for(int index = 0; (flags != null && index == 0) || index < fileCount; ++index) {
            String path = files[index].getAbsolutePath();

            try {
               // If the file cannot be opened, this throws before any load starts; the outer catch
               // logs it and the next file is tried.
               FileInputStream stream = new FileInputStream(path);
               // Set only by the catch below, so the finally block can tell a close after a failed
               // load from a normal close.
               Throwable primary = null;

               try {
                  CountingDataInput input = new CountingDataInput(stream);
                  // With no main panel the stream is still opened and closed, but loadAudio is
                  // skipped.
                  if(this.owner.mainPanel != null) {
                     // Overwritten on every successful load, so opened ends up holding the last
                     // file's result.
                     this.owner.opened = this.owner.session.loadAudio(input, (Target)null);
                     BlinkingMenuButton button = BlinkingMenuButton.getInstance();
                     button.detach(button.make(strings[2]));
                  }
               } catch (Throwable failure) {
                  primary = failure;
                  // Rethrown after being recorded, so the stream is closed before the exception
                  // reaches the outer catch; an Error is not caught there and leaves the action.
                  throw failure;
               } finally {
                  if(stream != null) {
                     if(primary != null) {
                        try {
                           stream.close();
                        } catch (Throwable closeFailure) {
                           // The close failure is kept as suppressed so that the load failure
                           // stays the one logged.
                           primary.addSuppressed(closeFailure);
                        }
                     } else {
                        // With no earlier failure, an exception from close goes on to the outer
                        // catch and is logged.
                        stream.close();
                     }
                  }

               }
            } catch (Exception e) {
               Logger logger = Log.logger;
               String details = Log.formatException(e);
               // Logs with the prefix from strings[0]; no dialog reports the failure.
               logger.error(strings[0] + details);
            }
         }

         // Reached once after the loop, even if every file failed.
         this.owner.setVisible(true);
      }

   }

   static {
      // two blocks of length-prefixed chunks, each char XORed with a seed and a 7-step mask
      String[] decoded = new String[4];
      // Index of the next decoded slot; one slot is used per chunk, so both blocks together must
      // yield at most four chunks.
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char chunkLength = '!';
      int seed = 39;
      boolean lastBlock = false;
      // Set to -1 so the first ++position makes the first chunk start at index 0.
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
               mask = 55;
               break;
            case 1:
               mask = 35;
               break;
            case 2:
               mask = 101;
               break;
            case 3:
               mask = 54;
               break;
            case 4:
               mask = 27;
               break;
            case 5:
               mask = 68;
               break;
            default:
               mask = 121;
            }

            // XOR with seed ^ mask, the mask chosen by the char's index modulo 7, so applying the
            // same step again restores the char.
            chars[index] = (char)(chars[index] ^ (seed ^ mask));
            ++index;
         } while(index < chars.length);

         decoded[count++] = new String(chars).intern();
         // Lands on the length char that follows the chunk; the next ++position skips over it, so
         // a chunk of length L at 0 is followed by one at L+1.
         position += chunkLength;
         if(position < packedLength) {
            chunkLength = packed.charAt(position);
            continue;
         }

         if(lastBlock) {
            break;
         }

         // Moves to the second block with a new first length and seed; lastBlock stops the loop
         // when that block is used up.
         packed = "";
         packedLength = packed.length();
         chunkLength = '\u0014';
         seed = 75;
         lastBlock = true;
         position = -1;
      }

      strings = decoded;
   }
}
