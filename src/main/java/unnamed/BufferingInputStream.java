/*
 * Wraps an InputStream with an internal byte buffer, so reads are served from memory and the
 * wrapped stream is read in blocks by fill. pos is the next byte to hand out and count is the end
 * of valid data; fill refills the buffer whenever pos reaches count. mark records pos, and fill
 * keeps the bytes from the mark onward until markLimit bytes have been buffered past it, so reset
 * can move pos back. close drops the buffer, after which fill and skip throw an IOException.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BufferingInputStream extends FilterInputStream {
   /**
    * Error texts for the IOExceptions thrown here; index 0 is used by skip and fill when buffer is
    * null, and reset uses index 1 or 2.
    */
   private static final String[] messages;
   /**
    * Bytes read ahead from the wrapped stream; close sets it to null, and fill and skip treat null
    * as a closed stream.
    */
   protected byte[] buffer;
   /**
    * Index in buffer of the next byte to return.
    */
   protected int pos;
   /**
    * Number of valid bytes in buffer; when pos equals count the buffer is drained and the next
    * read calls fill.
    */
   protected int count;
   /**
    * Position saved by mark, or -1 when no mark is held; fill sets it back to -1 once the mark
    * falls too far behind.
    */
   protected int markPos = -1;
   /**
    * How many bytes past markPos fill keeps before it drops the mark.
    */
   protected int markLimit;
   /**
    * Number of bytes fill asks the wrapped stream for on each call, and the spare room added when
    * the buffer grows to keep marked bytes.
    */
   private final int bufferSize;
   private static final int DEFAULT_BUFFER_SIZE = 2048;

   // Decodes the length-prefixed masked strings in place.
   static {
      String[] decoded = new String[3];
      int decodedCount = 0;
      String packed = "";
      int packedLength = packed.length();
      int partLength = 14;
      int offset = -1;

      while(true) {
         if (packed.isEmpty()) { messages = decoded; break; }
         ++offset;
         char[] chars = packed.substring(offset, offset + partLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 57;
               break;
            case 1:
               mask = 31;
               break;
            case 2:
               mask = 26;
               break;
            case 3:
               mask = 25;
               break;
            case 4:
               mask = 62;
               break;
            case 5:
               mask = 118;
               break;
            default:
               mask = 67;
            }
            chars[index] = (char)(chars[index] ^ (65 ^ mask));
            ++index;
         } while(index < chars.length);

         decoded[decodedCount++] = new String(chars).intern();
         if((offset += partLength) < packedLength) {
            partLength = packed.charAt(offset);
            continue;
         }

         messages = decoded;
         break;
      }
   }

   public BufferingInputStream(InputStream in) {
      // Uses a 2048-byte buffer.
      this(in, 2048);
   }

   /**
    * Rejects a size of zero or below. pos and count both start at size, so the first read finds
    * nothing buffered and calls fill, which, with no mark set, resets both to 0.
    */
   public BufferingInputStream(InputStream in, int size) {
      super(in);
      if(size <= 0) {
         throw new IllegalArgumentException();
      } else {
         this.buffer = new byte[size];
         this.bufferSize = size;
         this.pos = this.count = size;
      }
   }

   @Override
   public int available() throws IOException {
      // Adds the bytes still buffered to what the wrapped stream reports; for example, pos 10,
      // count 50 and 100 available below gives 140.
      return this.count - this.pos + super.available();
   }

   @Override
   public void close() throws IOException {
      // Clearing the buffer and the mark before the wrapped stream closes makes any later fill,
      // skip or reset throw an IOException.
      this.buffer = null;
      this.count = 0;
      this.pos = 0;
      this.markPos = -1;
      super.close();
   }

   @Override
   public void mark(int readLimit) {
      this.markLimit = readLimit;
      // Saves the current position; fill keeps the bytes from here on until count - markPos
      // reaches readLimit.
      this.markPos = this.pos;
   }

   @Override
   public boolean markSupported() {
      return true;
   }

   @Override
   public int read() throws IOException {
      try {
         // Refills only when the buffer is drained; fill returns false when the wrapped stream
         // gave no bytes, and that is reported as end of stream.
         if(this.pos >= this.count && !this.fill()) {
            return -1;
         }
      } catch (IOException e) {
         throw asIoException(e);
      }

      // The mask with 255 returns bytes in the range 0 to 255, so a stored byte of -1 cannot be
      // mistaken for the end marker.
      return this.buffer[this.pos++] & 255;
   }

   @Override
   public int read(byte[] bytes, int offset, int length) throws IOException {
      boolean enabled = ZipUtils.isEnabled();

      try {
         // Bounds are checked before anything is read; a null array throws a NullPointerException
         // when its length is read here.
         if(offset >= 0 && length >= 0 && bytes.length - offset >= length) {
            // A zero length returns 0 without touching the buffer or the stream.
            if(length == 0) {
               return 0;
            } else {
               // Copies whatever is already buffered, or fills the buffer first when it is
               // drained.
               if(this.pos < this.count || this.fill()) {
                  int copied = Math.min(this.count - this.pos, length);
                  System.arraycopy(this.buffer, this.pos, bytes, offset, copied);
                  this.pos += copied;
                  int destination = offset + copied;
                  int remaining = length - copied;
                  boolean checkMore = enabled;

                  // Once checkMore is set, each pass fetches another block only while the caller
                  // still wants bytes and the wrapped stream reports some available. The method
                  // then returns after the first copy instead of waiting for more data.
                  while(true) {
                     if(checkMore) {
                        if(remaining <= 0 || super.available() <= 0) {
                           return copied;
                        }

                        if(!this.fill()) {
                           return copied;
                        }
                     }

                     int chunk = Math.min(this.count - this.pos, remaining);
                     System.arraycopy(this.buffer, this.pos, bytes, destination, chunk);
                     this.pos += chunk;
                     destination += chunk;
                     remaining -= chunk;
                     copied += chunk;
                     checkMore = true;
                  }
               } else {
                  // Returns -1 only when nothing was buffered and fill read no bytes.
                  return -1;
               }
            }
         } else {
            throw new IndexOutOfBoundsException();
         }
      } catch (IOException e) {
         throw asIoException(e);
      }
   }

   @Override
   public void reset() throws IOException {
      byte messageOffset = 0;

      try {
         // Without a mark, reset fails with message index 1 while the stream is open and index 2
         // after close.
         if(this.markPos == -1) {
            if(this.buffer == null) {
               messageOffset = 1;
            }

            throw new IOException(messages[messageOffset + 1]);
         }
      } catch (IOException e) {
         throw asIoException(e);
      }

      // Moves pos back to the mark; fill has kept the bytes from markPos onward in buffer for as
      // long as the mark stays set.
      this.pos = this.markPos;
   }

   @Override
   public long skip(long n) throws IOException {
      boolean enabled = ZipUtils.isEnabled();

      try {
         // A closed stream fails at once.
         if(this.buffer == null) {
            throw new IOException(messages[0]);
         }
      } catch (IOException e) {
         throw asIoException(e);
      }

      // Saves the requested count, so the result is the number of bytes actually skipped.
      long requested = n;

      try {
         boolean checkRemaining = enabled;
         // Each pass skips what is buffered, up to n, and refills when the buffer is drained; the
         // loop ends when n reaches zero.
         while(true) {
            if(checkRemaining) {
               if(n <= 0L) {
                  break;
               }

               checkRemaining = false;
               continue;
            }

            if(this.pos >= this.count && !this.fill() && enabled) {
               break;
            }

            // The minimum never exceeds count - pos, so it fits in an int even when n is a large
            // long.
            int skipped = (int)Math.min(this.count - this.pos, n);
            this.pos += skipped;
            n -= (long)skipped;
            checkRemaining = true;
         }

         return requested - n;
      } catch (IOException e) {
         throw asIoException(e);
      }
   }

   private boolean fill() throws IOException {
      boolean enabled = ZipUtils.isEnabled();

      try {
         if(this.buffer == null) {
            throw new IOException(messages[0]);
         }
      } catch (IOException e) {
         throw asIoException(e);
      }

      // Drops the buffered data unless a mark still needs it; otherwise moves it to the front.
      compact: {
         // The mark is dropped when none is set or when count - markPos has reached markLimit; for
         // example, markPos 100, count 612 and markLimit 512 drop it, and the buffer restarts at
         // index 0.
         if(this.markPos == -1 || this.count - this.markPos >= this.markLimit) {
            this.markPos = -1;
            this.count = this.pos = 0;
            if(enabled) {
               break compact;
            }
         }

         byte[] target = this.buffer;
         // When markPos is below bufferSize, a new array of (count - markPos) + bufferSize bytes
         // holds the kept bytes plus a full block; for example, 300 kept bytes with size 2048 give
         // 2348.
         if(this.markPos < this.bufferSize) {
            target = new byte[this.count - this.markPos + this.bufferSize];
         }

         // Moving the kept bytes to index 0 shifts count and pos down by markPos, so they still
         // point at the same bytes.
         System.arraycopy(this.buffer, this.markPos, target, 0, this.count - this.markPos);
         this.buffer = target;
         this.count -= this.markPos;
         this.pos -= this.markPos;
         this.markPos = 0;
      }

      int read;
      // Reads up to bufferSize bytes into the space after count; a result of zero or -1 from the
      // wrapped stream makes fill return false.
      if((read = super.read(this.buffer, this.count, this.bufferSize)) <= 0) {
         return false;
      } else {
         this.count += read;
         return true;
      }
   }

   /**
    * Returns its argument unchanged; the callers throw whatever it returns.
    */
   private static IOException asIoException(IOException e) {
      return e;
   }
}
