package unnamed;

import f.d_2;
import geom.IntPoint;

import java.util.Objects;

/**
 * <p>
 * Token status with a line and column position
 * </p>
 */
public class PositionedStatus {

   @d_2 protected TokenType
      status = TokenType.UNDEFINED;

   @d_2 protected IntPoint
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

   public PositionedStatus(@d_2 TokenType status,
                           int              line, int column) {

      this.status =
         Objects.requireNonNull(status);

      position =
         new IntPoint(column, line);
   }

   public PositionedStatus(@d_2 TokenType status,
                           @d_2 IntPoint point) {
      this(status, point.y, point.x);
   }

   public PositionedStatus(@d_2 TokenType status) {
      this(status, -1,-1);
   }

   public PositionedStatus(@d_2 TokenType status,
                           int line) {
      this(status, line, -1);
   }

   public int getLine() {
      return position.y;
   }

   public int getColumn() {
      return position.x;
   }

   @d_2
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
      return new StackTraceElement("",
         "", "", position.y);
   }
}
