package unnamed;

import f.NonNull;
import f.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Node of the rule syntax tree that holds a list of operands, written one after the other with a separator
 * ({@link PatternList}: an operator name followed by its arguments).
 */
public abstract class ListOperand implements Node2 {

   /** The operands, in the order the rule writes them. */
   @NonNull protected final List<Node2> children;

   /** The character written between two operands. */
   protected final char sep;

   /**
    * True when any operand is a wildcard. updateWildcard recomputes it after the operands change;
    * setWildcard can set it directly.
    */
   protected boolean wildcard;

   protected ListOperand(List<Node2> children, char sep) {
      // Copies the list, so null gives no operands; null entries may remain, and the checks below
      // handle them.
      this.children = children == null ? new ArrayList<>() : new ArrayList<>(children);
      this.sep = sep;
      updateWildcard();
   }

   @Override
   public boolean isLiteral() {
      return false;
   }

   /** @return true when every operand is fixed */
   @Override
   public boolean isFixed() {
      for (Node2 child : children) {
         // A null operand counts as not fixed; a list with no operands is fixed.
         if (child == null || !child.isFixed()) return false;
      }
      return true;
   }

   /**
    * Returns the held list itself; changes made through it do not update the wildcard flag.
    */
   @Override @Nullable
   public List<Node2> getChildren() {
      return children;
   }

   @Override
   public List<String> getParts() {
      List<String> parts = new ArrayList<>(children.size());
      // A null operand is written as "null".
      for (Node2 child : children) parts.add(Objects.toString(child));
      return parts;
   }

   @Override
   public boolean setOperatorName(@NonNull String operatorName) {
      // A list has no operator name, so this never changes anything.
      return false;
   }

   @Override
   public boolean setArguments(@NonNull List<Node2> argList) {
      if (argList == null) return false;
      children.clear();
      children.addAll(argList);
      // Recomputed because the new operands may differ in wildcards.
      updateWildcard();
      return true;
   }

   @Override
   public boolean isEmpty() {
      return children.isEmpty();
   }

   /** @return true when the list or one of its operands matches several values */
   @Override
   public boolean isWildcard() {
      return wildcard;
   }

   @Override
   public void setWildcard(boolean wildcard) {
      // Holds until the next updateWildcard, which replaces it with the value computed from the
      // operands.
      this.wildcard = wildcard;
   }

   @Override
   public boolean updateWildcard() {
      boolean any = false;
      for (Node2 child : children) {
         if (child != null && child.isWildcard()) any = true;
      }
      wildcard = any;
      return wildcard;
   }

   @Override @Nullable
   public PatternList asPatternList() {
      return null;
   }

   @Override
   public boolean isFiltered() {
      for (Node2 child : children) {
         if (child != null && child.isFiltered()) return true;
      }
      return false;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      // The classes must match exactly, so two different subclasses with equal operands are not
      // equal.
      if (o == null || o.getClass() != getClass()) return false;
      ListOperand other = (ListOperand) o;
      return sep == other.sep && children.equals(other.children);
   }

   @Override
   public int hashCode() {
      return Objects.hash(children, sep);
   }

   @Override
   public String toString() {
      // Operands joined by the separator, for example operands a and b with ',' give "a,b".
      return String.join(Character.toString(sep), getParts());
   }
}
