package unnamed;

import f.NonNull;
import f.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Binary node of the rule syntax tree: left operand, operator, right operand.
 */
class ExpressionNode implements Node2 {

   @Nullable protected Node2 left;
   @Nullable protected Node2 right;
   @NonNull protected ConditionOp operator;
   protected boolean
      negated;

   private static final String[]
      labels;

   // Decodes the packed label strings.
   static {
      String[] decoded = new String[3];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\u0004';
      int offset = -1;
      while (!packed.isEmpty()) { // the table is empty: the strings stay unset
         offset++;
         char[] chars =
            packed.substring(offset, offset + chunkLength).toCharArray();
         int pos = 0;
         do {
            int mask = switch (pos % 7) {
               case 0 -> 109;
               case 1 -> 11;
               case 2 -> 62;
               case 3 -> 107;
               case 4 -> 77;
               case 5 -> 9;
               default -> 98;
            };
            chars[pos] = (char) (chars[pos] ^ (67 ^ mask));
            pos++;
         } while (pos < chars.length);
         decoded[count++] = new String(chars).intern();
         offset += chunkLength;
         if (offset >= packedLength) {
            break;
         }
         chunkLength = packed.charAt(offset);
      }
      labels = decoded;
   }


   public String getLeft() {
      return Objects.toString(left);
   }

   /**
    * Copy of the node with its operands evaluated against the session.
    * @return the evaluated copy, or null without a session
    */
   @Nullable
   public static ExpressionNode evaluatedCopy(
      ExpressionNode node,
      Configurable session
   ) {

      if (session == null) {
         return null;
      }

      var clone =
         new ExpressionNode(node);

      clone.evaluateOperands(session);

      return clone;
   }

   /**
    * Evaluates both operands against the session and stores the results.
    * @param session
    * @return parse result for ConditionExpression node
    */
   public ParseResult evaluateOperands(Configurable session) {

      left =
         RuleParser.evaluate(left, session);

      right =
         RuleParser.evaluate(right, session);

      return ParseResult.SUCCESS;
   }

   public String getRight() {
      return Objects.toString(right);
   }

   public boolean isComplete() {
      return operator != ConditionOp.UNDEFINED
         && left != null && right != null;
   }

   /** Logs the evaluation result at debug level. */
   public void logResult(Boolean res, int depth) {
      Log.logger.debug(
         labels[1].formatted(
            depth
            ,this.toString()
            ,res.toString()));
   }

   @Override public String toString() {
      return labels[2].formatted(
         this.getLeft()
         ,(this.negated ? labels[0] : "")
         ,this.operator.getSymbol()
         ,this.getRight());
   }

   public ExpressionNode(ConditionOp op, boolean neg) {
      this.operator = (op == null) ? ConditionOp.UNDEFINED :  op;
      this.negated = neg;
   }

   public ExpressionNode(ConditionOp op) {
      this(op, false);
   }

   /**
    * Copy constructor
    * @param source  Node to be copied
    */
   public ExpressionNode(ExpressionNode source) {
      this.operator = source.operator;
      this.negated = source.negated;
      this.left = source.left;
      this.right = source.right;
   }

   public void swap() {
      var tmp = left;
      left = right;
      right = tmp;
   }

   //
   // interface implementation
   //
   @Override public String getOperatorName() {
      return operator.getSymbol();
   }

   @Override public List<Node2> getChildren(){
      List<Node2> list = new ArrayList<>(3);

      list.add(left);
      list.add(new LiteralNode(operator.getSymbol()));
      list.add(right);

      return list;
   }

   @Override public List<String> getParts(){
      List<String> list = new ArrayList<>(3);

      list.add(left.toString());
      list.add((operator.getSymbol()));
      list.add(right.toString());

      return list;
   }

   @Override public boolean isLiteral() {
      return false;
   }

   @Override public boolean isFixed() {
      return false;
   }

   @Override public boolean setOperatorName(String operatorName) {
      var conditionOp = ConditionOp.fromSymbol(operatorName);
      if (conditionOp == ConditionOp.UNDEFINED) return false;
      operator = conditionOp;
      return true;
   }

    @Override public boolean setArguments(List<Node2> argList) {
         return false;
      }

   @Override public boolean isEmpty() {
      return left == null
         && right == null
         && operator == ConditionOp.UNDEFINED;
   }

   @Override public boolean isWildcard() {
      return false;
   }

   @Override public void setWildcard(boolean wildcard) {
      // do nothing
   }

   @Override
   public boolean updateWildcard() {
      return false;
   }

   @Nullable @Override public PatternList asPatternList() {
      return null;
   }

   @Override
   public boolean isFiltered() {
      return false;
   }
}
