package unnamed;

import f.NonNull;
import f.Nullable;

import java.util.List;

/**
 * Interface for nodes of the rule syntax tree
 */
public interface Node2 {

   boolean isLiteral();
   default boolean isVariable() { return !isFixed(); }
   boolean isFixed();

   /**
    * @return operator name of the node, the text for literals
    */
   @Nullable String getOperatorName();

   /**
    * @return the value the node stands for: a literal's text (a property name or a value of a rule's entry)
    */
   default @Nullable String getValue() { return isLiteral() ? getOperatorName() : toString(); }

   /**
    * @return the node as text, as a rule shows it once its arguments are evaluated
    */
   default String getString() { String value = getValue(); return value == null ? "" : value; }

   @Nullable List<Node2> getChildren();

   List<String> getParts();


   boolean setOperatorName(@NonNull String operatorName);
   boolean setArguments(@NonNull List<Node2> argList);

   /**
    * @return true if the node holds nothing
    */
   boolean isEmpty();

   boolean isWildcard();

   void setWildcard(boolean wildcard);

   boolean updateWildcard();

   /**
    * @return this node as a pattern list, or null
    */
   @Nullable PatternList asPatternList();

   boolean isFiltered();
}
