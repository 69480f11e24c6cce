package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Parser of custom rules files ({@link RuleSetManager}). A rules file is read line by line; '#' starts a comment.
 * <pre>
 * PROPERTY name [type [access [visibility [exposure [default...]]]]]   a rule-defined property ({@link Property})
 * SET symbol value                                                       a display switch ({@link DisplayOption})
 * IF property = value | IF property != value | ELSE IF ... | ELSE | END  conditional blocks
 * OUT_PM property [text] | OUT_BUBBLE property [text]                    what lists and bubbles show
 * SET_FLAG name value | SUBLIST_COLUMN name                              flags and list columns
 * </pre>
 * Values in entries may name a property of the context, or a symbol as $name.
 */
public class RuleParser {
    private static final String[] KEYWORDS = {"PROPERTY", "SET", "IF", "ELSE", "END", "OUT_PM", "OUT_BUBBLE",
            "SET_FLAG", "SUBLIST_COLUMN"};
    /**
     * Shared by every parser and by all lookups; keys are upper-cased so names match regardless of
     * case, and clearState empties it for all parsers at once.
     */
    private static final Map<String, String> symbols = new ConcurrentHashMap<>();

    /** How much the parser reports; the rule-set revision shown by {@link RuleSetManager#getRevision()}. */
    public int verbosity = 1;

    private final ParseContext context;
    private final List<Property> entries = new ArrayList<>();
    private boolean finished;

    private RuleParser(ParseContext context) {
        this.context = context;
    }

    /** @return the keywords of the rules language */
    public static String[] getStringTable() {
        // Hands out a copy so callers cannot change the keyword table.
        return KEYWORDS.clone();
    }

    /** @return the value of a display switch or flag set by the rules, null when unset */
    public static String lookupSymbol(String name) {
        return name == null ? null : symbols.get(name.toUpperCase(Locale.ROOT));
    }

    /** Sets a display switch or flag. */
    public static void registerSymbol(String name, String value) {
        if (name != null) {
            // A null value is stored as an empty string, because ConcurrentHashMap rejects null
            // values.
            symbols.put(name.toUpperCase(Locale.ROOT), value == null ? "" : value);
        }
    }

    /**
     * Evaluates an argument of a rule on a context: "$name" gives the symbol, the name of a property of the
     * context gives the property's value; other text stays as it is.
     * @return the value, as a literal
     */
    public static Node2 evaluate(Node2 node, Configurable context) {
        if (node == null || !node.isLiteral()) {
            return node;
        }
        String text = node.getOperatorName();
        if (text == null) {
            return node;
        }
        // An unset symbol gives an empty literal, not the "$name" text.
        if (text.startsWith("$")) {
            String value = lookupSymbol(text.substring(1));
            return new LiteralNode(value == null ? "" : value);
        }
        if (context instanceof EvalContext evalContext) {
            PropertyKey key = PropertyKey.resolve(text, evalContext);
            // ALL and EMPTY resolve to keys but are not read; such names stay as plain text.
            if (key != null && key != PropertyKey.ALL && key != PropertyKey.EMPTY) {
                return new LiteralNode(evalContext.getValueText(key));
            }
        }
        return node;
    }

    /**
     * Reads and parses a rules file; errors go to the context and the reporter.
     * @return the parser, null when the file cannot be read
     */
    public static RuleParser parsePath(File file, Reporter3 reporter) {
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            reporter.error(file + ": " + e.getMessage());
            return null;
        }
        RuleParser parser = new RuleParser(new ParseContext(file));
        parser.parse(lines);
        for (String error : parser.context.getErrors()) {
            reporter.error(error);
        }
        return parser;
    }

    private void parse(List<String> lines) {
        Deque<ContainerNode> blocks = new ArrayDeque<>();
        // The root container stays at the bottom of the stack, so a size below 2 means no IF is
        // open.
        blocks.push(context.getRootContainer());
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n);
            // A '#' anywhere on the line cuts off the rest, including any '#' inside a value.
            int comment = line.indexOf('#');
            if (comment >= 0) {
                line = line.substring(0, comment);
            }
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            // The line is trimmed and not empty here, so there is always at least one word.
            List<String> words = Arrays.asList(line.split("\\s+"));
            String keyword = words.get(0).toUpperCase(Locale.ROOT);
            String where = context.getSourceFile().getName() + ":" + (n + 1) + ": ";
            switch (keyword) {
                case "PROPERTY" -> parseProperty(words, where);
                case "SET" -> {
                    if (words.size() < 3) {
                        context.addError(where + "SET needs a name and a value");
                    } else {
                        // Runs of whitespace in the value become single spaces, e.g. "SET a  b
                        // c" stores "b c".
                        registerSymbol(words.get(1), String.join(" ", words.subList(2, words.size())));
                    }
                }
                case "IF" -> openBlock(blocks, ConnectiveType.IF, words.subList(1, words.size()), where, true);
                case "ELSE" -> {
                    if (blocks.size() < 2) {
                        context.addError(where + "ELSE without IF");
                    } else {
                        // ELSE closes the current branch and opens its sibling in the same parent,
                        // so an IF chain is a row of sibling blocks marked by their connective.
                        blocks.pop();
                        boolean elseIf = words.size() > 1 && words.get(1).equalsIgnoreCase("IF");
                        openBlock(blocks, elseIf ? ConnectiveType.ELSE_IF : ConnectiveType.ELSE,
                                words.subList(elseIf ? 2 : 1, words.size()), where, elseIf);
                    }
                }
                case "END" -> {
                    if (blocks.size() < 2) {
                        context.addError(where + "END without IF");
                    } else {
                        blocks.pop();
                    }
                }
                // Any other keyword becomes an entry of the innermost open block.
                default -> parseEntry(blocks.peek(), keyword, words, where);
            }
        }
        if (blocks.size() > 1) {
            // An unclosed IF is reported once for the whole file, without a line number.
            context.addError(context.getSourceFile().getName() + ": IF without END");
        }
        // Set even when errors were found; it only means the end of the lines was reached.
        finished = true;
    }

    private void parseProperty(List<String> words, String where) {
        if (words.size() < 2) {
            context.addError(where + "PROPERTY needs a name");
            return;
        }
        Property property = new Property(words.get(1));
        // Fields not given keep the Property's own values. Because the right side of &= is always
        // evaluated, later setters still run after an earlier one fails.
        boolean ok = words.size() < 3 || property.setValueType(words.get(2).toUpperCase(Locale.ROOT));
        ok &= words.size() < 4 || property.setAccess(words.get(3).toUpperCase(Locale.ROOT));
        ok &= words.size() < 5 || property.setVisibility(words.get(4).toUpperCase(Locale.ROOT));
        ok &= words.size() < 6 || property.setExposure(words.get(5).toUpperCase(Locale.ROOT));
        if (words.size() > 6) {
            // The default value is every word from the seventh on, so it may contain spaces.
            property.setDefaultValue(String.join(" ", words.subList(6, words.size())));
        }
        // A property with any rejected field is reported and left out of the entries.
        if (!ok) {
            context.addError(where + "bad PROPERTY " + String.join(" ", words.subList(1, words.size())));
            return;
        }
        entries.add(property);
    }

    private void openBlock(Deque<ContainerNode> blocks, ConnectiveType connective, List<String> condition,
                           String where, boolean needsCondition) {
        Predicate<Configurable> test = null;
        if (needsCondition) {
            // A condition must be exactly three words, so the operator needs spaces around it and
            // the value cannot contain spaces.
            if (condition.size() != 3 || !(condition.get(1).equals("=") || condition.get(1).equals("!="))) {
                context.addError(where + "a condition reads: property = value, or property != value");
            } else {
                String name = condition.get(0);
                String value = condition.get(2);
                boolean equal = condition.get(1).equals("=");
                // The test runs later, once per context. The name is resolved then and compared
                // ignoring case; a name that is neither a symbol nor a property is compared as its
                // own text.
                test = c -> {
                    Node2 actual = evaluate(new LiteralNode(name), c);
                    return value.equalsIgnoreCase(actual.getOperatorName()) == equal;
                };
            }
        }
        // The block is added even when the condition was rejected, leaving the test null, so a
        // later ELSE or END still pairs with it.
        EmptyRuleList block = new EmptyRuleList(blocks.peek(), connective, test);
        blocks.peek().insertChild(block, blocks.peek().childCount());
        blocks.push(block);
    }

    private void parseEntry(ContainerNode block, String keyword, List<String> words, String where) {
        ActionType3 type = ActionType3.lookup(keyword);
        if (type == null) {
            context.addError(where + "unknown entry " + words.get(0));
            return;
        }
        // SET_FLAG needs a name and a value; other entries need one argument. Words after the
        // first argument are joined into one second argument.
        int needed = type == ActionType3.SET_FLAG ? 3 : 2;
        if (words.size() < needed) {
            context.addError(where + keyword + " needs " + (needed - 1) + " argument(s)");
            return;
        }
        List<Node2> arguments = new ArrayList<>();
        arguments.add(new LiteralNode(words.get(1)));
        if (words.size() > 2) {
            arguments.add(new LiteralNode(String.join(" ", words.subList(2, words.size()))));
        }
        // Appended after the existing children, so entries keep the order of the file.
        block.insertChild(new EntityNode(block, type, arguments), block.childCount());
    }

    /** @return the parse result */
    public ParseContext getContext() {
        return context;
    }

    /** @return the rule-defined properties */
    public Stream<Property> streamEntries() {
        return entries.stream();
    }

    /** @return whether the whole file was read */
    public boolean isFinished() {
        return finished;
    }

    /** @return whether the file had errors */
    public boolean hasErrors() {
        return !context.isValid();
    }

    /** Drops the rule-defined properties. */
    public void clearEntries() {
        entries.clear();
    }

    /** Forgets the display switches and flags set so far. */
    public void clearState() {
        symbols.clear();
    }
}
