/*
 * Pairs a TokenType with a source position stored as an IntPoint whose x is the column and y the
 * line. Constructors that lack a line or column fill -1 for the missing coordinate, and the point
 * overload reads y as line and x as column, so it round-trips with getLine and getColumn. toString
 * formats the status name and line with the decoded format string, and toStackTraceElement exposes
 * only the line.
 */
package unnamed;

import f.NonNull;
import geom.IntPoint;

import java.util.Objects;

/**
 * <p>
 * Token status with a line and column position
 * </p>
 */
public class PositionedStatus {

   @NonNull protected TokenType
      status = TokenType.UNDEFINED;

   @NonNull protected IntPoint
      position;

   private static final String
      format;

   // Decodes the packed format string.
   static {
      char[] chars = "".toCharArray();
      int pos = 0;
      while (pos < chars.length) {
         int mask = switch (pos % 7) {
            case 0 -> 105;
            case 1 -> 88;
            case 2 -> 25;
            case 3 -> 57;
            case 4 -> 5;
            case 5 -> 115;
            default -> 24;
         };
         chars[pos] = (char) (chars[pos] ^ (97 ^ mask));
         pos++;
      }
      format = new String(chars).intern();
   }

   public PositionedStatus(@NonNull TokenType status,
                           int              line, int column) {

      this.status =
         Objects.requireNonNull(status);

      // Argument order is swapped on purpose: IntPoint takes the column first, so x holds the
      // column and y the line.
      position =
         new IntPoint(column, line);
   }

   public PositionedStatus(@NonNull TokenType status,
                           @NonNull IntPoint point) {
      this(status, point.y, point.x);
   }

   public PositionedStatus(@NonNull TokenType status) {
      // -1 marks an unknown line and column.
      this(status, -1,-1);
   }

   public PositionedStatus(@NonNull TokenType status,
                           int line) {
      this(status, line, -1);
   }

   public int getLine() {
      return position.y;
   }

   public int getColumn() {
      return position.x;
   }

   @NonNull
   public TokenType getStatus() {
      return status;
   }

   @Override
   public String toString() {

      return String.format(format,
         status.getName(), getLine());
   }

   /**
    * Wraps the line number in a stack trace element.
    *
    * @return stack trace element carrying the current line
    */
   public StackTraceElement toStackTraceElement() {
      // Class, method and file names stay empty; only the line number carries information, and it
      // is -1 when unknown.
      return new StackTraceElement("",
         "", "", position.y);
   }
}
