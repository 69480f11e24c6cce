/*
 * Models a byte region of a file as a Record3 node and moves it to and from a data stream as an
 * int size, an optional int link offset, the file contents and the file name. writeBody and
 * readBody keep the span, meaning offset, limit and length, pointing at where the contents sit in
 * the stream. Segments that are stored inline carry a second FileSegment, held in parent and
 * returned by getNext, which readBody builds through split and attachNext and positions with
 * relocate. readBytes and copyToFile later use the span to pull the bytes back out.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class FileSegment extends Record3 {
   @NotNull
   protected File file;
   @Nullable
   protected FileSegment parent;
   @NotNull
   protected final LongRange span;
   private static final String[] STRINGS;

   // Decodes the string table used by this class
   static {
      String[] decoded = new String[16];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '!';
      int position = -1;
      if (packed.isEmpty()) // the table is empty: the strings stay unset
         STRINGS = decoded;
      else
      outer:
      while (true) {
         int key = 76;
         position++;
         String chunk = packed.substring(position, position + chunkLength);
         int mode = -1;
         while (true) {
            char[] buffer = chunk.toCharArray();
            int limit = buffer.length;
            int index = 0;
            boolean checkFinished = limit > 1;
            while (true) {
               if (checkFinished) {
                  if (limit <= index) {
                     String value = new String(buffer).intern();
                     switch (mode) {
                        case 0:
                           decoded[count++] = value;
                           if ((position += chunkLength) < packedLength) {
                              chunkLength = packed.charAt(position);
                              break;
                           }
                           STRINGS = decoded;
                           break outer;
                        default:
                           decoded[count++] = value;
                           if ((position += chunkLength) < packedLength) {
                              chunkLength = packed.charAt(position);
                              continue outer;
                           }
                           packed = "";
                           packedLength = "".length();
                           chunkLength = '\n';
                           position = -1;
                           break;
                     }
                     key = 24;
                     position++;
                     chunk = packed.substring(position, position + chunkLength);
                     mode = 0;
                     break;
                  }
                  checkFinished = false;
                  continue;
               }
               int target = index;
               int xorKey = key;
               while (true) {
                  int salt;
                  switch (index % 7) {
                     case 0:
                        salt = 108;
                        break;
                     case 1:
                        salt = 60;
                        break;
                     case 2:
                        salt = 10;
                        break;
                     case 3:
                        salt = 53;
                        break;
                     case 4:
                        salt = 70;
                        break;
                     case 5:
                        salt = 82;
                        break;
                     default:
                        salt = 33;
                        break;
                  }
                  buffer[target] = (char) (buffer[target] ^ (xorKey ^ salt));
                  index++;
                  if (key != 0) {
                     checkFinished = true;
                     break;
                  }
                  xorKey = key;
                  target = key;
               }
            }
         }
      }
   }

   public FileSegment(@NotNull File file, long start, long end) {
      // The span starts as a fresh LongRange that later updateSpan calls fill. Files longer than
      // Integer.MAX_VALUE are rejected, in line with the int casts in writeBody and readBytes.
      super(start, end);

      this.file = Objects.requireNonNull(file);
      this.span = new LongRange();
      long len = file.length();
      if (len > 2147483647L) {
         throw new IllegalArgumentException(STRINGS[15] + file);
      }
   }

   public FileSegment(@Nullable File file, long offset) {
      // For a 40-byte file at offset 100, the range runs from 100 to 140.
      this(file, offset, offset + (file == null ? 0L : file.length()));
   }

   public FileSegment(@NotNull File file) {
      this(file, 0L);
   }

   public FileSegment(@NotNull FileSegment other) {
      // Keeps the other segment's file but drops its link, and builds its own LongRange from the
      // other span instead of sharing the field.
      super(other);
      this.file = other.getFile2();
      this.parent = null;
      this.span = new LongRange(other.getSpan());
   }

   @Override
   public FileSegment copy() {
      return new FileSegment(this);
   }

   @Override
   @NotNull
   public NodeType2 getType() {
      return NodeType2.RAW_FILE;
   }

   @NotNull
   public File getFile2() {
      return this.file;
   }

   @NotNull
   public final LongRange getSpan() {
      return this.span;
   }

   public final long getOffset() {
      return this.getSpan().getMin();
   }

   public final long getLimit() {
      return this.getSpan().getMax();
   }

   public final long getLength() {
      return this.getSpan().length();
   }

   public final boolean isEmpty2() {
      return this.getSpan().length() == 0L;
   }

   public int getHeaderSize() {
      // Four bytes for the size int, plus four for the link offset that inline segments write, so
      // an inline segment gives 8.
      return 4 + (this.isStoredInline() ? 4 : 0);
   }

   public String getFileName() {
      return this.getFile2() == null ? null : this.getFile2().getName();
   }

   @Override
   public boolean fileExists() {
      // Returns false only when getFile is non-null and Checks.exists rejects it; a null file
      // counts as existing.
      return this.getFile() != null && !Checks.exists(this.getFile()) ? false : true;
   }

   @Override
   public boolean canSplit() {
      return true;
   }

   public boolean updateFile(@Nullable File file) {
      // Input that CollectionUtil.isEmpty rejects is refused. Otherwise only the name is kept,
      // giving a File relative to the working directory, and a warning is logged when no
      // FileExtension info is found.
      if (CollectionUtil.isEmpty(file)) {
         return false;
      } else {
         this.file = new File(file.getName());
         if (this.getFileInfo().isEmpty()) {
            Log.LOGGER.warn(STRINGS[8]);
         }

         return true;
      }
   }

   @NotNull
   public FileExtension getFileInfo() {
      return FileExtension.fromFile(this.file);
   }

   @NotNull
   public AppInfo getContentType() {
      // Asks the owner chain for a FormatHeader and falls back to the default AppInfo when none is
      // found.
      FormatHeader header = this.getOwner().getOwner(FormatHeader.class);
      return header == null ? AppInfo.DEFAULT : header.getAppInfo();
   }

   @Override
   public String toString() {
      String s = String.format(STRINGS[9], super.toString(), this.getFileName(), this.getSpan());
      // Link details, meaning whether the segment is stored inline and the linked segment's range,
      // are appended only when a next segment exists.
      if (this.hasNext()) {
         String via = this.isStoredInline() ? STRINGS[12] : STRINGS[3];
         String parentRange = String.valueOf(this.parent.getRange());
         s = s + STRINGS[1] + via + STRINGS[14] + parentRange;
      }

      return s;
   }

   @Override
   public boolean writeBody(DataOutputStream out) throws IOException {
      String[] options = Options.current();
      if (!super.writeBody(out)) {
         return false;
      } else {
         long size64 = this.getFile2().length();
         // The size goes out as an int, so the length check in the constructor keeps this cast
         // from wrapping.
         out.writeInt((int) size64);
         // Points the span at where the contents will land: after the size int, with the stream at
         // 20 bytes and a 100-byte file, it runs from 20 to 120.
         this.updateSpan(out.size(), out.size() + size64);
         boolean writeContents = true;
         // Inline segments try to load their link, then write its range start as the link offset;
         // the contents follow only when Options.current is non-null.
         if (this.isStoredInline()) {
            if (!this.hasNext()) {
               this.getOrLoadNext();
            }

            int nextOffset;
            if (!this.hasNext()) {
               nextOffset = 0;
               // When no link can be loaded, an error is logged and the offset written stays 0
               // unless options are set.
               Log.LOGGER.error(STRINGS[11] + this);
               if (options != null) {
                  nextOffset = (int) this.parent.getRangeStart();
               }
            } else {
               nextOffset = (int) this.parent.getRangeStart();
            }

            out.writeInt(nextOffset);
            writeContents = options != null;
         }

         // The name trailer is written only after the contents copy succeeds, or when the contents
         // are skipped.
         if (writeContents && !this.copyFileInto(out, size64, this.getFile2())) {
            return false;
         } else {
            out.writeUTF(this.file.getName());
            return true;
         }
      }
   }

   @Override
   public boolean differsInStorage(@Nullable Record3 other) {
      // Reports true only when the superclass sees a difference and the other record is a
      // FileSegment with an equal file.
      if (!super.differsInStorage(other)) {
         return false;
      } else if (other instanceof FileSegment segment) {
         return segment.getFile2().equals(this.getFile2());
      } else {
         return false;
      }
   }

   @Override
   public boolean readBody(CountingDataInput is) throws IOException {
      String[] options = Options.current();
      if (!super.readBody(is)) {
         return false;
      } else {
         // Reads the fields in the order writeBody produced them: size, then the link offset for
         // inline records.
         long recordLength = is.readInt();
         if (this.isStoredInline()) {
            long nextOffset = is.readInt();
            // The stream position is taken before and after readUTF so that pathLen is the
            // trailer's byte length as encoded, not its character count.
            long pathStart = is.getPosition();
            String s = is.readUTF();
            long pathLen = is.getPosition() - pathStart;
            this.updateFile(new File(s));
            boolean skipLink = false;
            if (this.hasNext()) {
               Log.LOGGER.error(STRINGS[5]);
               skipLink = options == null;
            }

            if (!skipLink && !this.attachNext(this.split())) {
               Log.LOGGER.error(STRINGS[6]);
            }

            // Places the linked segment after an 11-byte header. For nextOffset 500, size 20 and
            // pathLen 7, its contents run from 511 to 531 and its range from 500 to 538.
            this.getNext().relocate(nextOffset, 11L, recordLength, pathLen);
            if (options == null) {
               return true;
            }
         }

         // The contents are not loaded: the span records where they sit and the stream skips past
         // them to the name trailer.
         if (!FileUtil2.isEnabled()) {
            Log.LOGGER.error(STRINGS[10]);
            return false;
         } else {
            long position = is.getPosition();
            this.updateSpan((int) position, position + recordLength);
            long skippedBytes = is.skip(recordLength);
            // A skip shorter than the recorded size is treated as a failed read.
            if (skippedBytes != recordLength) {
               Log.LOGGER.error(STRINGS[2]);
               return false;
            } else {
               String s = is.readUTF();
               this.updateFile(new File(s));
               return true;
            }
         }
      }
   }

   @Override
   protected Record3 split() {
      FileSegment split = (FileSegment) super.split();
      // The split copy starts with an empty span until relocate gives it a position.
      split.getSpan().clear();
      return split;
   }

   private boolean relocate(long start, long headerLen, long contentsLen, long trailerLen) {
      // Only segments that are not stored inline can be positioned here, and the caller uses it on
      // the linked segment. The span of this segment and of its next segment both cover the
      // contents, while the range also takes in the header and the trailer.
      if (this.isStoredInline()) {
         Log.LOGGER.error(STRINGS[4]);
         return false;
      }

      long absStart = start + headerLen;
      long absLimit = absStart + contentsLen;
      long absEnd = absLimit + trailerLen;
      this.updateSpan(absStart, absLimit);
      this.getNext().updateSpan(absStart, absLimit);
      this.setRange(start, absEnd);
      return true;
   }

   @Override
   protected boolean attachNext(Record3 split) {
      String[] options = Options.current();
      // Links only FileSegment splits and only when Options.current is null; every other case
      // reports failure.
      if (split instanceof FileSegment segment) {
         if (options == null) {
            this.parent = segment;
            return true;
         }
      }

      return false;
   }

   protected void adjustParentRange(long start, long end) {
      // Goes through ensureNext, so the call works even when getNext is still null.
      this.ensureNext().setRange(start, end);
   }

   protected void updateSpan(long start, long end) {
      this.getSpan().setBounds(start, end);
   }

   @Override
   @NotNull
   public FileSegment ensureNext() {
      return (FileSegment) super.ensureNext();
   }

   public byte[] readBytes(RandomAccessFile raf) throws IOException {
      // A missing file, an empty span or a short read all give an empty array. A single read call
      // can return fewer bytes than requested, and the method then fails rather than looping.
      if (this.fileExists() && this.getLength() > 0L) {
         raf.seek(this.getOffset());
         byte[] out = new byte[(int) this.getLength()];
         int bytesRead = raf.read(out);
         if (bytesRead < this.getLength()) {
            return new byte[0];
         } else {
            return out;
         }
      } else {
         return new byte[0];
      }
   }

   public boolean copyToFile(@Nullable File out) {
      // Inline segments are refused after the streams open, so the output file is still created
      // even then.
      Checks.prepareFile(out);
      try (DataInputStream in = new DataInputStream(this.openStream(false));
           FileOutputStream output = new FileOutputStream(out)) {
         if (this.isStoredInline()) {
            return false;
         }

         // Moves to the segment offset first; an incomplete skip means the offset lies past the
         // available data.
         if (in.skip(this.getOffset()) != this.getOffset()) {
            return false;
         }

         // With an input offset of 0, copyLarge copies at most getLength bytes from the current
         // position, and the count is then checked against the expected length.
         long numBytesCopied = IOUtils.copyLarge(in, output, 0L, this.getLength());
         if (numBytesCopied == this.getLength()) {
            return true;
         }

         Log.LOGGER
            .error(
               STRINGS[0]
                  + this.getLength()
                  + STRINGS[7]
                  + numBytesCopied
                  + STRINGS[13]
                  + this.getFileName()
            );
         return false;
      } catch (Exception e) {
         // Any failure while opening, skipping or copying is logged and reported as false.
         Log.LOGGER.error(Log.format(e));
         return false;
      }
   }

   @Override
   @Nullable
   public FileSegment getNext() {
      return this.parent;
   }
}
