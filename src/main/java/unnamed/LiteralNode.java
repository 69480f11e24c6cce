/*
 * Leaf of the rule syntax tree holding one text, with a wildcard flag recomputed whenever the text
 * is set. The constructor goes through setOperatorName, so text is non-null once built and
 * updateWildcard has already run. Equality and hashing use only the text, not the wildcard flag.
 * asPatternList turns the text into a PatternList when PatternList.parseSource finds a source for
 * it.
 */
package unnamed;

import f.NonNull;
import f.Nullable;

import java.util.List;
import java.util.Objects;

class LiteralNode implements Node2 {

   @Nullable protected String
      text;

   protected boolean
      wildcard;

   @Override
   public boolean isLiteral() {
      return true;
   }

   @Override
   public boolean isFixed() {
      return false;
   }

   @Override
   public String getOperatorName() {
      return text;
   }

   /**
    * A leaf has no children or parts, so both this and getParts return null and callers must
    * handle that.
    */
   @Override @Nullable
   public List<Node2> getChildren(){
      return null;
   }

   @Override
   public List<String> getParts(){
      return null;
   }

   @Override
   public boolean setOperatorName(@NonNull String operatorName) {
     if (operatorName == null) return false;
      text = operatorName;
      this.updateWildcard();
      return true;
   }

   @Override
   public boolean setArguments(List<Node2> argList) {
      return false;
   }

   @Override
   public boolean isEmpty() {
      // Text is non-null after construction, so this only tests for an empty string.
      return
         text.isEmpty();
   }

   @Override
   public boolean isWildcard() {
      return wildcard;
   }

   @Override
   public void setWildcard(boolean wildcard) {

      this.wildcard = wildcard;
   }

   @Override
   public boolean equals(Object o) {

         if (!(o instanceof LiteralNode)) { return false; }

         return Objects.equals(text, ((LiteralNode) o).text);
   }

   @Override
   public int hashCode() {
      return Objects.hash(text);
   }

   public LiteralNode(@NonNull String s){
      setOperatorName(Objects.requireNonNull(s));
   }

   @Override
   public String toString() {
      return '\"' + text + '\"';
   }

   @Nullable
   @Override
   public PatternList asPatternList() {
      var pattern = PatternList.parseSource(this.text);
      if (pattern == null) return null;

      return new PatternList(pattern);
   }

   @Override
   public boolean updateWildcard() {

      var errorMsgEnglish =
               RuleParser.getStringTable();

      // Plain text counts as a wildcard only when RuleParser has no string table and the text
      // holds '*' or '?'; with a table it is never one. Non-plain text is a wildcard whenever it
      // holds either character, e.g. "a*b" gives true.
      if (TextUtil.isPlain(text)) {
         wildcard = false;
         if (errorMsgEnglish == null) {
            wildcard = text.contains("*")
               || text.contains("?");
         }
      } else {
         wildcard = text.contains("*")
            || text.contains("?");
      }

      return wildcard;
   }

   @Override
   public boolean isFiltered() {
      return false;
   }
}
