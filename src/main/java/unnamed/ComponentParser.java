/*
 * Reads a line-oriented text description with a StreamTokenizer and builds a tree of ShapeNode
 * objects from it, setting names, attributes, positions and rotations on the nodes. parse drives
 * parseBlock, which dispatches on the first word of each line; a NEW line opens a child through
 * parseBranch, which recurses into parseBlock, and an END line moves currentNode back to the
 * parent. The instance fields currentNode, rootNode, firstNode and started carry the tree state
 * between calls, so one parser instance serves one input stream in order. Flags read from
 * ParserSettings choose between checking a loop condition before or after its first pass.
 */
package unnamed;

import annotations.Nullable;
import geom.DoublePoint3;
import geom.Matrix42;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.Map;

import org.apache.logging.log4j.Logger;

/**
 * Entries of the strings array supply the keywords, separators and message texts used below, so
 * every comparison and message depends on that table.
 */
public class ComponentParser extends AbstractSceneLoader {
    public static final boolean ENABLED = true;

    public static final String ATTRIBUTE_SEPARATOR;
    public static final String FORMAT_KEYWORD;
    public static final String SECTION_KEYWORD;

    private static final String[] strings;

    // decodes the string table
    static {
        // Each segment's length comes from the character before it; every character is XORed with
        // the key and one of seven masks chosen by its index modulo 7, and the result is interned
        // into the next slot.
        String[] decoded = new String[17];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        char partLength = '\u0013';
        int offset = -1;
        int key = 120;
        boolean lastBlob = false;
        while (!blob.isEmpty()) { // the table is empty: the strings stay unset
            offset++;
            char[] chars = blob.substring(offset, offset + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 91;
                        break;
                    case 1:
                        mask = 97;
                        break;
                    case 2:
                        mask = 71;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    case 4:
                        mask = 9;
                        break;
                    case 5:
                        mask = 75;
                        break;
                    default:
                        mask = 85;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += partLength;
            if (offset < blobLength) {
                partLength = blob.charAt(offset);
                continue;
            }
            // A second pass runs with a new key and then stops, so at most two blobs are read.
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = blob.length();
            partLength = '\u0013';
            offset = -1;
            key = 4;
            lastBlob = true;
        }
        strings = decoded;
        FORMAT_KEYWORD = strings[8];
        ATTRIBUTE_SEPARATOR = strings[11];
        SECTION_KEYWORD = strings[12];
    }

    protected int stepCount = 0;
    protected int sectionCount = 0;
    /**
     * The node that lines of the current block attach to; NEW makes it the new child, and END or a
     * repeated section moves it back up.
     */
    protected ShapeNode currentNode = null;
    protected ShapeNode rootNode;
    /**
     * Any value above zero turns on the info messages in applyAttribute.
     */
    protected int   warningLevel = 0;
    protected boolean started = false;
    protected String sourceText = null;
    /**
     * The first child whose kind matches the section end word; handleRoot names it and treats any
     * later match as a repeat.
     */
    protected ShapeNode firstNode = null;

    public int getStepCount() {
        return stepCount;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public int getLoadedCount() {
        return getStepCount();
    }

    public int getFailedCount() {
        return getSectionCount();
    }

    public ShapeNode getRootNode() {
        return rootNode;
    }

    public ComponentParser(@Nullable final ParserSettings2 errorHandler) {
        super(errorHandler);
    }

    /**
     * Unknown names map to KeywordType.NULL rather than null, so the switch in parseBlock never
     * receives null and throws no NullPointerException from it.
     */
    private final Map<String, KeywordType> keywordTypes = CollectionUtil.enumLookup(KeywordType.class);
    public KeywordType lookupKeyword(String name) {
        KeywordType type = keywordTypes.get(name);
        return type == null ? KeywordType.NULL : type;
    }

    private final Map<String, ComponentType> componentTypes = CollectionUtil.enumLookup(ComponentType.class);
    public ComponentType lookupComponentType(String name) {
        ComponentType type = componentTypes.get(name);
        return type == null ? ComponentType.NULL : type;
    }

    @Override
    public int parse(StreamTokenizer st, URL base) throws IOException {
        if (st.lineno() % 1000000 == 0) {
            Logger logger = Log.LOGGER;
            int lineno = st.lineno();
            logger.debug(strings[1] + lineno / 1000000);
        }

        if(!this.started) {

            if (st.lineno() == 1) {
                // The header line is consumed, and the return value is the length of its joined
                // words.
                return readWords(st, " ").length();
            }
        }

        parseBlock(this.currentNode, st);
        return st.lineno() * 5;
    }

    // the settings flags select between the parser's alternative control paths
    protected int parseBlock(ShapeNode target, StreamTokenizer st) throws IOException {
        // When the flag is zero, EOF is checked before the first word. Otherwise the first word is
        // always dispatched and the check starts on the next pass.
        int mode = ParserSettings.controlFlag();
        boolean checkEnd = mode == 0;
        while (true) {
            if (checkEnd && st.ttype == -1) {
                return 5;
            }
            String word = st.sval;
            switch (this.lookupKeyword(word)) {
                case INPUT: {
                    parseComponentKeyword(target, st);
                    return 5;
                }
                // A true result from parseBranch means a repeated section reset currentNode to the
                // root. Setting target to null makes the next pass pick that node up.
                case NEW: {
                    if (parseBranch(target, st)) {
                        target = null;
                    }
                    break;
                }
                case END: {
                    // END ends this block and hands currentNode back to the parent of the node
                    // that just closed.
                    bindNode((Node3) target, st);
                    return 5;
                }
                case ONERROR: {
                    return readWords(st, " ").length();
                }
                // When the flag is not zero, POS falls through to ORI, LABEL and the default, so
                // the same line is also handled as a rotation and a generic attribute.
                case POS:
                    loadSpecInto(target, readWords(st, " "));
                    if (mode == 0) {
                        break;
                    }
                    // fall through
                case ORI:
                    applyLookup(target, readWords(st, " "));
                    if (mode == 0) {
                        break;
                    }
                    // fall through
                case LABEL:
                    if (mode == 0) {
                        break;
                    }
                    // fall through
                default:
                    parseKeyword(target, st, word);
            }
            // Each handled line is followed by moving the tokenizer to the first token of the next
            // non-blank line.
            skipBlankLines(st);
            if(target == null) {
                target = this.currentNode;
            }
            checkEnd = true;
        }
    }

    private void parseKeyword(ShapeNode target, StreamTokenizer st, String name) throws IOException {
        int mode = ParserSettings.branchFlag();
        // A name with this suffix loses its last two characters before it is used as an attribute
        // name.
        if (name.endsWith(strings[9])) {
            name = name.substring(0, name.length() - 2);
        }

        // String.split always returns at least one element, so parts[0] exists even for an empty
        // line.
        String[] parts = readWords(st, " ").split(strings[10]);
        String value = parts[0].trim();
        int index = 0;

        // the first part is the value of the keyword itself, the rest are name/value pairs
        boolean checkEnd = mode != 0;
        // With three parts, the first pass stores the keyword's own name with parts[0]. Passes two
        // and three split parts[1] and parts[2] into their own name and value.
        while (!checkEnd || index < parts.length) {
            if(name == null) {
                String[] pair = parts[index].split(strings[11]);
                name = pair[0].trim();
                if(pair.length > 1) {
                    value = pair[1].trim();
                } else {
                    // A pair with no value part leaves value null, and applyAttribute then stores
                    // nothing for it.
                    value = null;
                }
            }

            applyAttribute(target, st, name, value);
            name = null;
            ++index;
            checkEnd = true;
        }
    }

    protected void applyAttribute(ShapeNode node, StreamTokenizer st, String name, String value) {
        int mode = ParserSettings.controlFlag();

        messages: {
            if (this.warningLevel > 0) {
                if (name == null) {
                    ParserSettings2 handler = this.getErrorHandler();
                    int lineno = st.lineno();
                    handler.info(value + strings[2] + lineno);
                    // With a zero flag, a null name logs only the value message and skips the
                    // name/value message.
                    if (mode == 0) {
                        break messages;
                    }
                }

                ParserSettings2 handler = this.getErrorHandler();
                int lineno = st.lineno();
                handler.info(strings[7] + name + strings[5] + value + strings[16] + lineno);
            }
        }

        if(node == null) {
            ParserSettings2 handler = this.getErrorHandler();
            String word = st.sval;
            handler.warning(strings[6] + word + strings[16] + st.lineno());
            if(mode == 0) {
                return;
            }
        }

        if(value != null) {
            // Names are stored upper-cased with the default locale, so two names that differ only
            // in case set the same attribute.
            node.setAttribute(name.toUpperCase(), value);
        }
    }

    public static boolean loadSpecInto(ShapeNode target, String spec) throws IOException {
        // The position is written only when the spec parses to a non-null vector, and the boolean
        // tells the caller which happened.
        DoublePoint3 posOpt = TransformUtils.parseVectorOptionalInvert(spec, true);
        if(posOpt != null) {
            target.setPosition(posOpt, true);
            return true;
        } else {
            return false;
        }
    }

    public static void applyLookup(ShapeNode target, String lookupSpec) {
        Matrix42 m = target.getRotation();
        // The matrix from getRotation is passed to parseRotationInto and stored back through
        // setRotation only when that call returns true.
        if (TransformUtils.parseRotationInto(lookupSpec, m, true)) {
            target.setRotation(m);
        }
    }

    protected void bindNode(Node3 bind, StreamTokenizer st) {
        this.currentNode = (ShapeNode)bind.getParent();
    }

    public ShapeNode beginComponent(ShapeNode parent, String name) throws IOException {
        int mode = ParserSettings.branchFlag();
        ShapeNode node = new ShapeNode();

        attach: {
            // A null parent makes the new node the root. An unset root is filled with the parent,
            // and the child is added under the parent only while currentNode is set.
            if(parent == null) {
                this.setRootNode(node);
                if (mode != 0) {
                    break attach;
                }
            }
            if(rootNode == null) {
                this.setRootNode(parent);
                if (mode != 0) {
                    break attach;
                }
            }
            if(this.currentNode != null) {
                parent.addChild(node);
            }
        }

        this.currentNode = node;
        // The display name is converted by tokPI, while setSourceName keeps the raw text read from
        // the line.
        node.setName(ParserSettings.tokPI(name));
        node.setSourceName(name);
        return node;
    }

    void setImportRoot(ShapeNode root) {
        setRootNode(root);
    }

    void setRootNode(ShapeNode root) {
        this.rootNode = root;
        // A null root is still stored after the error is reported.
        if(root == null) {
            this.getErrorHandler().error(strings[3]);
        }

    }

    private static void initNode(ShapeNode target) {
        target.setName(ParserSettings.tokPI(target.getAttribute(strings[14])));
    }

    protected boolean isSectionEnd(String sval) {
        return strings[4].equals(sval);
    }

    protected boolean parseBranch(ShapeNode root, StreamTokenizer st) throws IOException {
        this.started = true;
        // The rest of the NEW line, with its words joined by spaces, names the child. Then the
        // nested block is parsed into the child before handleRoot checks its kind.
        ShapeNode child = this.beginComponent(root, readWords(st, " "));
        skipBlankLines(st);

        this.parseBlock(child, st);
        return this.handleRoot(child);
    }

    private boolean handleRoot(ShapeNode child) {
        // Children whose kind is not the section end word return false, so the caller keeps its
        // own target.
        if(!this.isSectionEnd(child.getKind())) {
            return false;
        } else {
            if(this.firstNode != null) {
                this.getErrorHandler().warning(strings[13]);
                this.currentNode = this.getRootNode();
                return true;
            } else {
                this.firstNode = child;
                initNode(this.firstNode);
                this.currentNode = this.firstNode;
                return false;
            }
        }
    }

    protected void parseComponentKeyword(ShapeNode target, StreamTokenizer st) throws IOException {
        int mode = ParserSettings.controlFlag();
        st.nextToken();
        // Only a word token is looked up; numbers and other tokens after the keyword produce no
        // message.
        if (st.ttype == -3) {
            ComponentType type = lookupComponentType(st.sval);
            switch (type) {
                case NULL:
                    ParserSettings2 handler = this.getErrorHandler();
                    String word = st.sval;
                    handler.error(strings[0] + word);
                    // With a zero flag, an unknown type reports only the first error. Otherwise
                    // the code goes on to the second error, which known types also reach.
                    if (mode == 0) {
                        return;
                    }
                    break;
                default:
                    break;
            }

            ParserSettings2 handler = this.getErrorHandler();
            String word = st.sval;
            handler.error(strings[15] + word);
        }

    }

    public static void skipToLineEnd(StreamTokenizer st) throws IOException {
        int mode = ParserSettings.branchFlag();
        boolean checkEnd = mode != 0;
        // StreamTokenizer returns TT_EOL (10) only when eolIsSignificant is on; otherwise this
        // runs to EOF (-1). With a zero flag, at least one token is read, even when the tokenizer
        // already sits on an end of line.
        while (!checkEnd || st.ttype != 10 && st.ttype != -1) {
            st.nextToken();
            checkEnd = true;
        }

    }

    public static void skipBlankLines(StreamTokenizer st) throws IOException {
        int mode = ParserSettings.branchFlag();
        skipToLineEnd(st);

        boolean checkEnd = mode != 0;
        // Consecutive end-of-line tokens are consumed, so the tokenizer rests on the first token
        // of the next non-blank line or on EOF.
        while (!checkEnd || st.ttype == 10 && st.ttype != -1) {
            st.nextToken();
            checkEnd = true;
        }

    }

    public static void skipNullEmptyLines(StreamTokenizer st) throws IOException {
        skipBlankLines(st);
    }

    public static String readWords(StreamTokenizer st, String joiner) throws IOException {
        StringBuilder builder = new StringBuilder();
        int mode = ParserSettings.controlFlag();
        boolean appended = false;

        boolean checkEnd = mode == 0;
        // The token current on entry is never collected, because each pass reads first. Only word
        // tokens (TT_WORD, -3) are kept, so numbers and ordinary characters are dropped. For
        // example, words a and b followed by EOL give "a b" with a space joiner.
        while (!checkEnd || st.ttype != 10 && st.ttype != -1) {
            st.nextToken();
            checkEnd = true;
            // The loop condition is tested again after a skipped token, so an EOL or EOF ends the
            // scan there.
            if(st.ttype != -3) {
                continue;
            }

            if(appended) {
                builder.append(joiner);
                if(mode != 0) {
                    appended = true;
                }
            } else {
                appended = true;
            }

            builder.append(st.sval);
        }

        return builder.toString();
    }

    public void setName(String name) {
        setComponentName(name);
    }

    public void setComponentName(String name) {
        final int mode = ParserSettings.branchFlag();
        ShapeNode target;

        // When wrapping is on, a new node is placed above the current root and becomes the root,
        // so the name goes to the wrapper and the old root keeps its own name.
        if (ParserSettings.wrapRootNode) {
            target = new ShapeNode();
            target.addChild(this.getRootNode());
            this.setRootNode(target);

            if (mode == 0) {
                target = this.getRootNode();
            }
        } else {
            target = this.getRootNode();
        }

        target.setName(name);
    }

    @Override
    public Node3 getIdentifier() {
        // The identifier is the root node, so it changes whenever setRootNode or setComponentName
        // replaces the root.
        return this.getRootNode();
    }
}
