/*
 * Reports the progress of an ImageIO read to an ImageTiler and can stop the read. Each image
 * progress callback scales the reader's percentage and hands it, with the owner's start value and
 * a fixed message, to the owner's updateProgress for the given worker. It then aborts the reader
 * if the abort flag was set at construction. Start, abort, sequence and thumbnail events are only
 * logged, while image start and completion do nothing. Message texts come from a table that the
 * static initializer builds once with two unpack calls.
 */
package unnamed;

import javax.imageio.ImageReader;
import javax.imageio.event.IIOReadProgressListener;

class ReaderProgressListener implements IIOReadProgressListener {
   final ImageTiler owner;
   /**
    * Multiplier applied to every reported percentage: a scale of 0.5 turns the reader's 80 into 40
    * before it reaches the owner.
    */
   private final float scale;
   private final ProgressWorker target;
   private final boolean abort;
   private final ImageReader reader;
   private static final String[] strings;

   ReaderProgressListener(ImageTiler owner, float scale, ProgressWorker target, boolean abort, ImageReader reader) {
      this.owner = owner;
      this.scale = scale;
      this.target = target;
      this.abort = abort;
      this.reader = reader;
   }

   @Override
   public void imageComplete(ImageReader source) {
   }

   @Override
   public void imageProgress(ImageReader source, float percentageDone) {
      percentageDone = percentageDone * this.scale;
      this.owner.updateProgress(this.target, true, this.owner.startProgress, percentageDone, strings[9]);
      // The check comes after the update, so the progress of the callback that triggers the abort
      // still reaches the owner.
      if (this.abort) {
         this.reader.abort();
      }

   }

   @Override
   public void imageStarted(ImageReader source, int imageIndex) {
   }

   @Override
   public void readAborted(ImageReader source) {
      Log.logger.info(strings[1] + source);
   }

   @Override
   public void sequenceComplete(ImageReader source) {
      Log.logger.info(strings[4] + source);
   }

   @Override
   public void sequenceStarted(ImageReader source, int minIndex) {
      Log.logger.info(strings[10] + source + strings[6] + minIndex);
   }

   @Override
   public void thumbnailComplete(ImageReader source) {
      Log.logger.info(strings[3] + source);
   }

   @Override
   public void thumbnailProgress(ImageReader source, float percentageDone) {
      Log.logger.info(strings[7] + source + strings[5] + percentageDone + "");
   }

   @Override
   public void thumbnailStarted(ImageReader source, int imageIndex, int thumbnailIndex) {
      Log.logger.info(strings[8] + source + strings[0] + thumbnailIndex + strings[2] + imageIndex);
   }

   // Decodes the length-prefixed segments of a packed string into out, starting at index count.
   private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
      int pos = 0;
      int length = firstLength;
      while (true) {
          if (packed.isEmpty()) return count; // the table is empty: the strings stay unset
         char[] chars = packed.substring(pos, pos + length).toCharArray();
         int k = 0;
         do {
            // Each char is XORed with the key combined with a mask value picked by its position in
            // the segment, so the mask pattern repeats every seven chars.
            chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
            k++;
         } while (k < chars.length);
         out[count++] = new String(chars).intern();
         pos += length;
         if (pos >= packed.length()) {
            return count;
         }
         // The char right after a segment holds the next segment's length as its numeric value,
         // and pos++ skips it so the next substring starts at the text itself.
         length = packed.charAt(pos);
         pos++;
      }
   }

   private static int mask(int index) {
      // Only the position modulo 7 matters, so positions 0, 7 and 14 get the same mask value.
      switch (index % 7) {
         case 0:
            return 86;
         case 1:
            return 118;
         case 2:
            return 27;
         case 3:
            return 18;
         case 4:
            return 2;
         case 5:
            return 66;
         default:
            return 75;
      }
   }

   static {
      // Eleven slots, matching the highest index the callbacks read, strings[10].
      String[] decoded = new String[11];
      // The returned count is the next free slot, so the second call appends its segments after
      // those of the first.
      int count = unpack("", 2, 97, decoded, 0);
      unpack("", 20, 117, decoded, count);
      strings = decoded;
   }
}
