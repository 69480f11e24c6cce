/*
 * List operand whose operator name is the text of a Pattern2 source, with children separated by
 * commas. parseSource builds that source from a string, trying ValueSource first and then an
 * ActionType3 lookup; LiteralNode relies on it to turn its text into a pattern list. Equality and
 * hashing combine the inherited list state with the source. toString renders the operator name
 * directly followed by the joined children.
 */
package unnamed;

import f.NonNull;
import f.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * <p>
 * List node whose operator name comes from a pattern source
 * </p>
 */
public class PatternList
   extends ListOperand
{
   @NonNull
   protected Pattern2 source;

   private static final String
      errorPrefix;

   // Decodes the packed error prefix.
   static {
      char[] chars = "".toCharArray();
      int pos = 0;
      if (chars.length > 0) do {
         int mask = switch (pos % 7) {
            case 0 -> 121;
            case 1 -> 118;
            case 2 -> 40;
            case 3 -> 118;
            case 4 -> 49;
            case 5 -> 104;
            default -> 21;
         };
         chars[pos] = (char) (chars[pos] ^ (11 ^ mask));
         pos++;
      } while (pos < chars.length);
      errorPrefix = new String(chars).intern();
   }

   PatternList(@NonNull Pattern2 source) {
      this(source, new ArrayList<>());
   }

   PatternList(
      @NonNull Pattern2 source,
                    List<Node2> children) {

      // A comma is handed to ListOperand as the separator.
      super(children, ',');

      this.source =
         Objects.requireNonNull(source);

      // A wildcard list is logged as an error with the decoded prefix, yet it is still
      // constructed.
      if(this.isWildcard())
            Log.logger.error(errorPrefix + this.toString());
   }

   @Override public boolean isEmpty() {
      // Empty only when there is no operator name and the inherited list is empty too; since the
      // source is required non-null, the name is null only when the source's getText returns null.
      return this.getOperatorName() == null
         && super.isEmpty();
   }

   public Pattern2 getSource() {
      return this.source;
   }

   @Override @Nullable
   public String getOperatorName() {
      return getSource() == null
         ? null
         : getSource().getText();
   }

   @Override
   public boolean equals(Object o) {

      return super.equals(o)
         && Objects.equals(this.getSource()
            , ((PatternList) o).getSource());
   }

   @Override public boolean isFixed() {
      return false;
   }

   @Override
   public int hashCode() {
      return Objects.hash(super.hashCode(), source);
   }

   /**
    * <p>
    * Produces a parsable String representation
    * </p>
    *
    * @return operator name followed by the joined children
    */
   @Override
   public String toString() {
      var errorMsgEnglish =
         RuleParser.getStringTable();

      List<String>
         formatList =
         new ArrayList<>(this.getChildren().size());

      Iterator<Node2> children =
         this.getChildren().iterator();

      // The first child is read before the loop only when RuleParser has no string table; either
      // way every child ends up in formatList in its original order.
      if(errorMsgEnglish == null){
         formatList.add(children.next().toString());
      }

      while(children.hasNext()){
         formatList.add(children.next().toString());
      }

      // The operator name is placed directly before the children, which are joined with the
      // separator character and empty strings for the two remaining join arguments.
      return this.getOperatorName()
         + NumberParser.join(
         formatList
            ,Character.toString(sep)
            ,""
            ,"");
   }

   @Nullable
   public static Pattern2 parseSource(String valueOf) {

      // ValueSource parsing wins; the ActionType3 lookup runs only when it yields null, and its
      // result may itself be null.
      var x = ValueSource.parse(valueOf);
      if(x !=null) return x;

      return ActionType3.lookup(valueOf);
   }

   @Override public PatternList asPatternList() {
      return this;
   }
}
