/*
 * Reads a keyword text stream through a StreamTokenizer and builds a tree of ShapeNode objects
 * from it. parseElement is called once per element: it logs progress, consumes some lines whole,
 * and otherwise hands the tokenizer to parseBlock. parseBlock loops over keywords until a
 * terminating one. It recurses through parseBranch for each nested component and through
 * parseComponentKeyword for component keywords, and stores any other keyword and its value as a
 * style on the current node. Two lazily cached tables turn enum ordinals into case numbers, and
 * log prefixes and style keys come from lookupStrings, filled once at class load.
 */
package unnamed;

import annotations.Nullable;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.net.URL;

/**
 * Parser for one token-file format, reusing ComponentParser's helpers (readWords, beginComponent,
 * bindNode, skipNullEmptyLines) and its started, warningLevel and currentNode state.
 */
public class TokenFileParser
        extends ComponentParser {
    /**
     * The settings may be null; they are handed unchanged to ComponentParser.
     */
    public TokenFileParser(@Nullable ParserSettings2 parserSettings_) {
        super(parserSettings_);
    }

    /**
     * Returns a count to the caller: the length of the words consumed when a line is skipped, or
     * five times the current line number after a full block has been parsed.
     */
    @Override
    public int parseElement(StreamTokenizer tokenizer, URL url) throws IOException {
        if(tokenizer.lineno()%1000000 == 0) {
            Log.logger.debug(lookupStrings[8] + tokenizer.lineno()/1000000);
        }

        // A line whose first word matches this lookup entry is consumed with readWords and
        // ignored, and its joined length is returned.
        if(lookupStrings[4].equals(tokenizer.sval)) {
            return readWords(tokenizer, " ").length();
        }

        // Until a BEGIN component keyword sets started, lines whose first word begins with this
        // prefix are also consumed and ignored; after that they reach parseBlock like any other
        // line.
        if(!started && tokenizer.sval.startsWith(lookupStrings[14])) {
            return readWords(tokenizer, " ").length();
        }

        // Parsing continues into the node the base class currently holds, so nested components
        // attach below it.
        parseBlock(currentNode, tokenizer);

        return tokenizer.lineno()*5;
    }

    /**
     * Walks keyword lines for one node until a terminating keyword or end of input. The case
     * numbers come from tokenOrdinals: 2 is INPUT, 3 NEW, 4 END, 5 ONERROR, 10 POS and 11 ORI, and
     * every other keyword, including unknown ones mapped to NULL, reaches the default branch.
     */
    @Override
    protected int parseBlock(ShapeNode currentNode, StreamTokenizer tokenizer) throws IOException {
        int p = ParserSettings.primaryFlag();

        while (tokenizer.ttype != StreamTokenizer.TT_EOF) {
            // The key is captured before any reading, because readWords and nextToken advance the
            // tokenizer and overwrite sval.
            String key = tokenizer.sval;
            KeywordType keywordType = lookupKeyword(key);

            switch(tokenOrdinals()[keywordType.ordinal()]) {
                // INPUT hands the rest of the line to parseComponentKeyword and then ends this
                // block with 5.
                case 2: {
                    parseComponentKeyword(currentNode, tokenizer);
                    return 5;
                }

                // NEW opens a child component. parseBranch parses the child's whole block
                // recursively, so this loop resumes only after the child has ended.
                case 3: {
                    parseBranch(currentNode, tokenizer);
                    break;
                }

                // END closes the current block. The node must be a Node3 at run time for this cast
                // to succeed; the block then returns 5 to its caller, which for a child is
                // parseBranch.
                case 4: {
                    bindNode((Node3) currentNode, tokenizer);
                    return 5;
                }

                // ONERROR ends the block, returning the length of the words read from the rest of
                // the line.
                case 5: {
                    return readWords(tokenizer, " ").length();
                }

                // POS and ORI read the rest of the line as a single space-joined value and pass it
                // to their own helpers; the loop then continues with the next line.
                case 10: {
                    loadSpecInto(currentNode, readWords(tokenizer, " "));
                    break;
                }

                case 11: {
                    applyLookup(currentNode, readWords(tokenizer, " "));
                    break;
                }

                // Any other keyword is treated as a key/value style line. The value is every
                // remaining word on the line, joined with single spaces.
                default: {
                    String value = readWords(tokenizer, " ");

                    // Diagnostics are logged only when warningLevel is positive. A null sval after
                    // reading means no word token follows, so only the value and line number are
                    // reported.
                    if (warningLevel > 0) {
                        if (tokenizer.sval == null) {
                            Log.logger.info(value + lookupStrings[9] + tokenizer.lineno());
                        } else {
                            // For an unrecognised keyword the NULL constant says nothing useful,
                            // so the raw key text is shown in its place.
                            Object shown = (keywordType == KeywordType.NULL) ? key : keywordType;
                            Log.logger.info(lookupStrings[11] + String.valueOf(shown) + lookupStrings[3] + value + lookupStrings[6] + tokenizer.lineno());
                        }
                    }

                    // With no node to attach to, the line is only warned about. A null value is
                    // dropped, so putStyle never receives one.
                    if (currentNode == null) {
                        Log.logger.warn(lookupStrings[17] + tokenizer.sval);
                    } else if (value != null) {
                        currentNode.putStyle(key, value);
                    }
                    break;
                }
            }

            // Blank lines between keywords are skipped before the next key is read, so sval at the
            // top of the loop is the next keyword.
            skipNullEmptyLines(tokenizer);
        }

        // Reached only at end of input; a block that runs off the end still reports 5.
        return 5;
    }

    /**
     * Handles the line after a NEW keyword: the next token names the component type, and an
     * optional word after it names the node. It creates that node under currentNode and parses its
     * block. It returns false in every path shown.
     */
    @Override
    protected boolean parseBranch(ShapeNode currentNode, StreamTokenizer tokenizer) throws IOException {
        int q = ParserSettings.secondaryFlag();
        tokenizer.nextToken();
        ComponentType type = lookupComponentType(tokenizer.sval);

        // Case numbers come from componentOrdinals. Case 1 is the NULL type, meaning the token
        // matched no ComponentType, and is logged as an error with its line. Any other type is
        // logged as info, and parsing goes on in both cases.
        switch (componentOrdinals()[type.ordinal()]) {
            case 1: {
                Log.logger.error(lookupStrings[1] + tokenizer.sval + lookupStrings[18] + tokenizer.lineno());
                break;
            }

            default: {
                Log.logger.info(lookupStrings[2] + tokenizer.sval);
                break;
            }
        }

        // The raw type text is kept here because the next nextToken call replaces sval.
        String typeName = tokenizer.sval;
        String line = typeName;

        // If a word follows the type it becomes the node's name. Otherwise the type text is used:
        // with a pipe type and the name P1 the node is named P1, while the type alone names the
        // node after the type.
        tokenizer.nextToken();

        if(tokenizer.ttype == tokenizer.TT_WORD) {
            line = tokenizer.sval;
        }

        ShapeNode node = beginComponent(currentNode, line);

        Log.logger.info(lookupStrings[7] + String.valueOf(type) + " " + line);

        // The component type is stored on the node as a style. An unknown type keeps its raw text
        // instead of the NULL constant's name.
        node.putStyle(lookupStrings[13], (type == ComponentType.NULL) ? typeName : type.name());

        // Blank lines are skipped first so that parseBlock starts on the child's first keyword.
        // The child's block ends at its END keyword.
        skipNullEmptyLines(tokenizer);
        parseBlock(node, tokenizer);

        return false;
    }

    /**
     * Handles the word after an INPUT keyword, dispatched on componentOrdinals: 1 is NULL, 2
     * BEGIN, 3 FINISH and 4 END. If no word follows, nothing is consumed beyond that token and the
     * method returns quietly.
     */
    @Override
    protected void parseComponentKeyword(ShapeNode currentNode, StreamTokenizer tokenizer) throws IOException {
        int p = ParserSettings.primaryFlag();

        tokenizer.nextToken();

        if (tokenizer.ttype != tokenizer.TT_WORD) return;

        ComponentType type = lookupComponentType(tokenizer.sval);

        switch (componentOrdinals()[type.ordinal()]) {
            case 1: {
                Log.logger.error(lookupStrings[0] + tokenizer.sval);
                return;
            }

            // BEGIN marks the parser as started, which turns off parseElement's prefix skipping
            // for the rest of the input. It then opens a node named after the type and parses its
            // block.
            case 2: {
                started = true;

                ShapeNode node = beginComponent(currentNode, type.toString());

                skipNullEmptyLines(tokenizer);
                parseBlock(node, tokenizer);

                return;
            }

            // FINISH binds the current node. As in parseBlock, that node must be a Node3 at run
            // time.
            case 3: {
                bindNode((Node3) currentNode, tokenizer);
                return;
            }

            // END reads two more tokens: the first is an expected attribute value, the second
            // names a child found with findChild(…, true). A missing child is logged and nothing
            // else happens.
            case 4: {
                tokenizer.nextToken();
                String indicator1 = tokenizer.sval;
                tokenizer.nextToken();
                String indicator2 = tokenizer.sval;

                Node3 node = currentNode.findChild(indicator2, true);

                if (node == null) {
                    Log.logger.error(lookupStrings[5] + currentNode + lookupStrings[10] + indicator2);
                    return;
                }

                // The child's attribute under this key is compared with the first token. A
                // mismatch is only logged and does not stop parsing or change the tree.
                String attribute = node.getAttribute(lookupStrings[12]);

                if(!CollectionUtil.equal((Object)attribute, (Object)indicator1)) Log.logger.error(lookupStrings[16] + attribute + " " + indicator1);

                return;
            }

            // Any other component type after INPUT is reported as an error and ignored.
            default: {
                Log.logger.error(lookupStrings[15] + tokenizer.sval);
            }
        }
    }

    /**
     * Cache for tokenOrdinals. It stays null until the first call, and volatile makes a finished
     * table visible to other threads.
     */
    private static volatile int[] tokenOrdinalMap = null;

    /**
     * Maps each KeywordType ordinal to the case number used in parseBlock's switch. The table is
     * built once and then returned from the cache. Two threads racing on the first call may each
     * build one, but both tables hold the same numbers, so keeping either is harmless. Constants
     * left unassigned keep 0 and reach default branches.
     */
    static int[] tokenOrdinals() {
        int[] keywordOrdinalMap;

        if ((keywordOrdinalMap = tokenOrdinalMap) != null) return keywordOrdinalMap;

        keywordOrdinalMap = new int[KeywordType.values().length];

        // Each entry is assigned in its own try block. If a constant is absent from the enum at
        // run time, NoSuchFieldError leaves only that slot at 0 instead of failing the whole
        // table.
        try {
            keywordOrdinalMap[KeywordType.BUIL.ordinal()] = 23;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.CCEN.ordinal()] = 29;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.CCLA.ordinal()] = 30;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.DELDSG.ordinal()] = 36;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.DSCO.ordinal()] = 33;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.DUTY.ordinal()] = 32;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.END.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.FALS.ordinal()] = 39;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.HBOR.ordinal()] = 18;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.HCON.ordinal()] = 20;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.HDIR.ordinal()] = 14;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.HPOS.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.HSTU.ordinal()] = 22;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.INPUT.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.INSC.ordinal()] = 35;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.LABEL.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.LHEA.ordinal()] = 16;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.LNTP.ordinal()] = 31;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.LSTU.ordinal()] = 41;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.LTAI.ordinal()] = 17;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.NEW.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.NULL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.ONERROR.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.ORI.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.ORIF.ordinal()] = 42;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.PLANU.ordinal()] = 37;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.POS.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.POSF.ordinal()] = 43;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.PRES.ordinal()] = 26;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.PSPE.ordinal()] = 28;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.PTSP.ordinal()] = 34;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.RETURN.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.SHOP.ordinal()] = 24;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.SPKBRK.ordinal()] = 44;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.SPRE.ordinal()] = 40;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.TBOR.ordinal()] = 19;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.TCON.ordinal()] = 21;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.TDIR.ordinal()] = 15;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.TEMP.ordinal()] = 25;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.TPOS.ordinal()] = 13;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.TPRESS.ordinal()] = 27;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.TRUE.ordinal()] = 38;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.endhandle.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            keywordOrdinalMap[KeywordType.handle.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {

        }

        // The cache is published only after every slot is filled, so a reader never sees a
        // half-built table.
        tokenOrdinalMap = keywordOrdinalMap;

        return keywordOrdinalMap;
    }

    /**
     * Cache for componentOrdinals, with the same null-until-first-use and volatile publication as
     * tokenOrdinalMap.
     */
    private static volatile int[] componentOrdinalMap = null;

    /**
     * Maps each ComponentType ordinal to the case number used by parseBranch and
     * parseComponentKeyword. The local variable shadows the field, so the field is named through
     * the class. Building, caching and the per-entry NoSuchFieldError guard work as in
     * tokenOrdinals.
     */
    static int[] componentOrdinals() {
        int[] componentOrdinalMap;

        if ((componentOrdinalMap = TokenFileParser.componentOrdinalMap) != null) return componentOrdinalMap;

        componentOrdinalMap = new int[ComponentType.values().length];

        try {
            componentOrdinalMap[ComponentType.ARCHIV.ordinal()] = 37;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.ATTACHMENT.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.BEGIN.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.BEND.ordinal()] = 28;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.BOX.ordinal()] = 32;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.BRANCH.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.CAP.ordinal()] = 29;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.CBOX.ordinal()] = 34;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.CTOR.ordinal()] = 35;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.CYLINDER.ordinal()] = 30;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.DAMPER.ordinal()] = 43;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.ELBOW.ordinal()] = 20;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.END.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.EQUIPMENT.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.FBLI.ordinal()] = 19;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.FILTER.ordinal()] = 27;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.FINISH.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.FLANGE.ordinal()] = 18;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.FRMWORK.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.FTUBE.ordinal()] = 17;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.GASKET.ordinal()] = 15;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.GENPRI.ordinal()] = 36;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.GENSEC.ordinal()] = 40;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.HACC.ordinal()] = 45;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.HVAC.ordinal()] = 13;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.INSTRUMENT.ordinal()] = 38;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.NBOX.ordinal()] = 33;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.NCYLINDER.ordinal()] = 31;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.NOZZLE.ordinal()] = 23;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.NULL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.OLET.ordinal()] = 24;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.PCOMPONENT.ordinal()] = 26;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.PIPE.ordinal()] = 14;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.POINSP.ordinal()] = 42;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.REDUCER.ordinal()] = 25;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.SILENCER.ordinal()] = 44;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.SITE.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.SPINE.ordinal()] = 41;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.STRUCTURE.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.SUBEQUIPMENT.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.TEE.ordinal()] = 21;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.TUBING.ordinal()] = 16;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.VALVE.ordinal()] = 22;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.WELD.ordinal()] = 39;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            componentOrdinalMap[ComponentType.ZONE.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {

        }

        // Published after all slots are set, as in tokenOrdinals.
        TokenFileParser.componentOrdinalMap = componentOrdinalMap;

        return componentOrdinalMap;
    }

    /**
     * Nineteen entries, filled once in the static block below and read only by index, as log
     * prefixes and as style and attribute keys.
     */
    private static final String[] lookupStrings;

    // Unpacks the lookup strings: each chunk is prefixed by its length and XOR-masked
    static {
        // One slot per decoded chunk. count advances once per chunk across both packed parts, so
        // together they fill the nineteen slots in order.
        String[] decoded = new String[19];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first chunk's length is given here; each later length is the char just before its
        // chunk in packed.
        char chunkLength = '\u0013';
        // position starts at -1 because the loop increments it before each chunk. That step lands
        // on 0 for the first chunk and later steps over the length char.
        int position = -1;
        int key = 119;
        boolean secondPart = false;

        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;

            do {
                int mask;

                // The mask cycles with the character's index modulo 7, so characters 0 and 7 of a
                // chunk share mask 126.
                switch (index % 7) {
                    case 0:
                        mask = 126;
                        break;
                    case 1:
                        mask = 23;
                        break;
                    case 2:
                        mask = 52;
                        break;
                    case 3:
                        mask = 24;
                        break;
                    case 4:
                        mask = 107;
                        break;
                    case 5:
                        mask = 73;
                        break;
                    default:
                        mask = 119;
                        break;
                }

                // Each char is XORed with key XOR mask. Applying the same XOR again restores the
                // input, so encoding and decoding are the same operation.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            // Interning makes each decoded string the shared constant-pool instance for that text.
            decoded[count++] = new String(chars).intern();

            // Past each chunk, position points at the next length char if any remain in this part.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }

            // When the first part is used up, the loop switches once to a second part, with its
            // own key and a first-chunk length of 20. Finishing the second part leaves the loop.
            if (secondPart) break;

            secondPart = true;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0014';
            position = -1;
            key = 86;
        }

        // The static final field is assigned once here, after decoding ends.
        lookupStrings = decoded;
    }
}
