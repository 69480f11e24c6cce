package unnamed;

/** A chain of filter rules, each linked to the one before it with AND or OR, evaluated left to right. */
public class Command {
    private final FilterRule rule;
    private Command next;
    private Combinator combinator;

    public Command(FilterRule rule) {
        this.rule = rule;
    }

    /** Links command after this one (at the end of the chain). */
    public void link(Command command, Combinator how) {
        // Walks to the end of the chain, so linking onto any command appends after the last one.
        Command last = this;
        while (last.next != null) {
            last = last.next;
        }
        last.next = command;
        // The combinator is kept on the command before the new one.
        last.combinator = how;
    }

    public boolean matches(NodeData node) {
        boolean result = rule != null && rule.matches(node);
        for (Command c = this; c.next != null; c = c.next) {
            boolean other = c.next.rule != null && c.next.rule.matches(node);
            // There is no precedence: A OR B AND C evaluates as (A OR B) AND C. A null rule counts
            // as false.
            result = c.combinator == Combinator.L_AND ? result && other : result || other;
        }
        return result;
    }
}
