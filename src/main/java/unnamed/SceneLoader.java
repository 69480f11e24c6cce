/*
 * Reads a scene archive from a counting data input into a document tree. createParser first checks
 * the configured builder and campaign and reads a header whose option string picks one of two
 * paths. On the normal path it builds a node hierarchy from stored entry headers, turns it into
 * builders with buildTree, then streams entries through processEntry. On the other path it checks
 * two type strings and hands the rest of the input to Document3.readDocument. Both paths share the
 * processed and skipped counters, stage timings and a per-type tally, and leave their result in
 * context and metadata for callers to fetch after the read. indexZip separately groups a zip's
 * entries by the folder that follows a marker folder.
 */
package unnamed;

import annotations.Nullable;
import annotations.NotNull;
import geom.Matrix4;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.logging.log4j.Logger;

public class SceneLoader extends AbstractSceneLoader {
    
    /**
     * Assigned from fixed string-table slots when the class is initialised.
     */
    public static final String typeKey;
    public static final String pathKey;
    public static final String valueKey;
    public static final String keyName;
    public static final String flagKey;
    /**
     * Reset at the start of each createParser and raised by processEntry just before an entry is
     * added or exported; the entry loop compares it with the export limit.
     */
    private AtomicInteger processedCount = new AtomicInteger(0);
    
    /**
     * Raised by processEntry when the reader yields nothing or an entry that is not valid.
     */
    private AtomicInteger skippedCount = new AtomicInteger(0);
    public int[] counters = new int[12];
    public int state = 0;
    
    private AppContext3 context2;
    /**
     * Reused across reads: each read gives it fresh settings and the loader's label as its name,
     * and hangs the node hierarchy under it.
     */
    protected Node3 rootNode = new Node3();
    private String label = "";
    private Campaign options2;
    /**
     * Replaced by a new empty list at the start of each createParser.
     */
    private List<Settings3> entries = new ArrayList<>();
    /**
     * True when there is no campaign or the campaign has no exporter; only the four-argument
     * constructor sets it.
     */
    private boolean noSink;
    /**
     * createParser copies the builder, archive, colour, compression, target path, limit, flags and
     * output file out of this once per read; setOptions swaps the whole object.
     */
    private ExportOptions options = new ExportOptions();
    /**
     * Taken from header slot 5 on each read and passed to every entry reader.
     */
    private String description;
    /**
     * Set only by a header option with exactly two tokens, and never cleared, so a later read
     * without that option keeps the earlier value.
     */
    private String author;
    /**
     * Applied to each entry by processEntry when not null.
     */
    private Matrix4 transform;
    /**
     * Final; a read puts its document under slot 20 on the normal path or slot 3 on the
     * empty-output path.
     */
    private final Settings3 context = new Settings3();
    /**
     * Only rebuilt when the export options name an output file; otherwise it keeps the value from
     * an earlier read.
     */
    private MetadataStore metadata;
    private static int[] guard;
    /**
     * Every key and message used below is fetched from this by slot index.
     */
    private static final String[] stringTable;

    static {
        // Sized for 51 slots; the highest slot read anywhere is 50.
        String[] table = new String[51];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\n';
        int pos = -1;
        setGuard(new int[2]);
        boolean secondPart = false;
        int key = 86;
        // each packed string holds length-prefixed parts, masked with the key and a seven-step pattern
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 86;
                        break;
                    case 1:
                        mask = 39;
                        break;
                    case 2:
                        mask = 62;
                        break;
                    case 3:
                        mask = 65;
                        break;
                    case 4:
                        mask = 76;
                        break;
                    case 5:
                        mask = 56;
                        break;
                    default:
                        mask = 108;
                        break;
                }
                // Each char is masked with the key combined with the pattern step for its index
                // mod 7, so the pattern repeats every seven chars.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            table[count++] = new String(chars).intern();
            // After a part, pos moves past it; if input remains, the char there gives the next
            // part's length, and the increment at the top of the loop steps over it.
            if ((pos += partLength) < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            // The second packed string is read with key 38 and a first part length of 16; when it
            // runs out the loop ends.
            packed = "";
            packedLength = packed.length();
            partLength = '\u0010';
            pos = -1;
            key = 38;
            secondPart = true;
        }
        stringTable = table;
        valueKey = table[46];
        pathKey = table[23];
        typeKey = table[38];
        flagKey = table[49];
        keyName = table[24];
    }

    @Override
    public Node3 getIdentifier() {
        return rootNode;
    }

    public List<Settings3> getEntries() {
        return entries;
    }

    public Node3 getRootNode() {
        return rootNode;
    }

    public void setOptions(ExportOptions options) {
        this.options = options;
    }

    /** What the last read produced, under the keys it was put with. */
    public Settings3 getContext() {
        return context;
    }

    /** The zip entries by name that the read scenes' resources come from. */
    public Map<String, List<ZipEntryPath>> getResources() {
        return options.entriesByName;
    }

    /** What the last read recorded of the scene archive it came from (file, item kind, campaign, header values), or null. */
    public MetadataStore getAttachments() {
        return metadata;
    }

    public int getProcessedCount() {
        return processedCount.get();
    }

    public int getSkippedCount() {
        return skippedCount.get();
    }
    
    /**
     * Leaves the label empty and noSink false, and uses default export options.
     */
    public SceneLoader(AppContext3 context, Campaign file) {
        super();
        int[] guard = getGuard();
        Arrays.fill(this.counters, 0);
        this.context2 = context;
        this.options2 = file;
    }
    
    public SceneLoader(AppContext3 context, Campaign file, String filter, ParserSettings2 options) {
        super(options);
        int[] guard = getGuard();
        this.label = filter;
        Helper.init(0);
        Arrays.fill(this.counters, 0);
        this.context2 = context;
        this.options2 = file;
        // Evaluated once here, so a campaign that gains an exporter later does not change it.
        this.noSink = this.options2 == null || this.options2.getExporter() == null;
        if (Flags4.isEnabled()) {
            // Replaces the shared guard array for the whole class, not just this instance.
            SceneLoader.setGuard(new int[5]);
        }
    }
    
    @Override
    public Document3 createParser(CountingDataInput in) throws Exception {
        int[] guard = getGuard();
        ElementBuilder sink = this.options.archiveOptions;
        try {
            if (sink == null) {
                this.getErrorHandler().error(stringTable[2]);
                return null;
            }
        }
        catch (Exception e) {
            // wrapException hands back the same exception, so it is rethrown unchanged.
            throw SceneLoader.wrapException(e);
        }
        try {
            if (!AppContext4.isCompatible(sink, this.options2)) {
                this.getErrorHandler().error(stringTable[41]);
                return null;
            }
        }
        catch (Exception e) {
            throw SceneLoader.wrapException(e);
        }
        long startTime = System.currentTimeMillis();
        in.available();
        // Each read starts with a fresh entry list and zeroed counters, so the count getters
        // describe only the latest read.
        this.entries = new ArrayList<>();
        this.processedCount.set(0);
        this.skippedCount.set(0);
        // Tallies entries by type: the key is the type id and the value is how many entries of
        // that type were added.
        Settings3 sceneData = new Settings3();
        // processEntry adds nanoseconds to slots 0 to 5: read, transform, layer lookup, pair
        // lookup, property stamping and add.
        long[] timings = new long[10];
        Settings3 fileHeader = EntryReader.readHeader(in, this.getErrorHandler());
        try {
            if (fileHeader == null) {
                return null;
            }
        }
        catch (Exception e) {
            throw SceneLoader.wrapException(e);
        }
        this.description = fileHeader.getString(stringTable[5], null);
        boolean hasFormatPrefix = false;
        int skipDescription = 0;
        boolean outputEmpty = false;
        // Options come from header slot 29; each piece's first token, trimmed and lower-cased,
        // names the option. Slot 28 sets the prefix flag, slot 15 sets the author from a second
        // token, slot 32 makes nodes take the label, and slot 6 selects the empty-output path.
        String formatsFlag = (String)fileHeader.get(stringTable[29]);
        if (formatsFlag != null) {
            for (String piece : formatsFlag.split("")) {
                String[] tokens = piece.trim().split("");
                String option = tokens[0].trim().toLowerCase();
                if (option.equals(stringTable[28])) {
                    hasFormatPrefix = true;
                } else if (option.equals(stringTable[15])) {
                    if (tokens.length == 2) {
                        this.author = tokens[1].trim();
                    }
                } else if (option.equals(stringTable[32])) {
                    skipDescription = 1;
                } else if (option.equals(stringTable[6])) {
                    outputEmpty = true;
                    this.getErrorHandler().info(stringTable[12]);
                }
            }
        }
        boolean shouldHideScript = false;
        if (!hasFormatPrefix) {
            // The header must hold a string under slot 13 here; it is compared with the label
            // ignoring case and outer whitespace, and a mismatch hides the script.
            if (((String)fileHeader.get(stringTable[13])).toLowerCase().trim().equals(this.label.toLowerCase().trim())) {
                shouldHideScript = false;
            } else {
                shouldHideScript = true;
            }
        }
        Document3 document = this.options.archive;
        boolean hasAny = this.options.standalone;
        Color clr1 = this.options.color;
        Format2 filter1 = this.options.compression;
        Path multiplexer = this.options.targetPath;
        File outputFile = multiplexer != null ? multiplexer.toFile() : null;
        int limit = this.options.limit;
        boolean vis3 = this.options.embedded;
        File zip2 = this.options.outputFile;
        Path zipPath = zip2 != null ? zip2.toPath() : null;
        Collector collector = new Collector();
        Document3 parsed;
        // Normal path: the root settings hold the header under slot 19, a sub-settings copy of
        // header slot 9 under slot 1, and the inverted hide flag under slot 31.
        if (!outputEmpty) {
            this.rootNode.setSettings(new Settings3());
            this.rootNode.setName(this.label);
            Settings3 out2 = this.rootNode.getSettings();
            out2.put(SceneLoader.stringTable[19], fileHeader);
            Settings3 crList = new Settings3();
            try {
                crList.put(SceneLoader.stringTable[22], fileHeader.get(SceneLoader.stringTable[9]));
                out2.put(SceneLoader.stringTable[1], crList);
            }
            catch (Exception e) {
                throw SceneLoader.wrapException(e);
            }
            out2.put(SceneLoader.stringTable[31], Boolean.valueOf(!shouldHideScript));
            List<Node3> children = new ArrayList<>();
            List<Node3> normalizeEndings = new ArrayList<>();
            Map<Integer, Node3> dimensions = new HashMap<>();
            // An int count of node headers comes first; a header that reads as null is passed over
            // and creates no node.
            int factory = in.readInt();
            for (int nodes = 0; nodes < factory; ++nodes) {
                Settings3 reference = Document3.readEntryHeader(in, this.description, this.author);
                if (reference == null) continue;
                // The id under slot 36 keys the lookup map; a repeated id replaces the earlier
                // node there, though both stay in the child list.
                int serialized = (Integer)reference.get(SceneLoader.stringTable[36]);
                String usage = (String)reference.get(SceneLoader.stringTable[16]);
                int underlyingParentId = reference.containsKey(SceneLoader.stringTable[34]) ? (Integer)reference.get(SceneLoader.stringTable[10]) : Integer.MIN_VALUE;
                Node3 child = new Node3();
                children.add(child);
                child.setSettings(new Settings3());
                Settings3 info = child.getSettings();
                info.put(SceneLoader.stringTable[0], reference);
                // With the label option set, every node is named after the loader's label instead
                // of its own stored name.
                String name = skipDescription != 0 ? this.label : usage;
                child.setName(name);
                dimensions.put(serialized, child);
                // Integer.MIN_VALUE stands for a missing parent id; such nodes are logged with
                // their name and id.
                if (underlyingParentId == Integer.MIN_VALUE) {
                    ParserSettings2 label2 = this.getErrorHandler();
                    String nodeName = child.getName();
                    label2.info(SceneLoader.stringTable[33] + nodeName + SceneLoader.stringTable[27] + serialized);
                    normalizeEndings.add(child);
                }
            }
            // Linking happens in a second pass after all nodes exist, so a child may come before
            // its parent in the input. For example, ids 1, 2 (parent 1) and 3 (parent 9) put 2
            // under 1, and put 1 and 3 under the root.
            for (Node3 nodeDef : children) {
                Settings3 nodeSchema = nodeDef.getSettings();
                Settings3 props = (Settings3)nodeSchema.get(SceneLoader.stringTable[0]);
                int nodeId = (Integer)props.get(SceneLoader.stringTable[11]);
                int parentId = props.containsKey(SceneLoader.stringTable[10]) ? (Integer)props.get(SceneLoader.stringTable[10]) : Integer.MIN_VALUE;
                Node3 parentNodeDef = parentId != Integer.MIN_VALUE ? dimensions.get(parentId) : null;
                if (parentNodeDef != null) {
                    parentNodeDef.addChild(nodeDef);
                    continue;
                }
                this.rootNode.addChild(nodeDef);
            }
            // Filled by buildTree with a document and builder pair per node, then read by
            // processEntry to route each entry.
            Settings3 layers = new Settings3();
            // Returns the root builder's document; with a builder and root node present this is
            // not null.
            parsed = SceneLoader.buildTree(document, this.rootNode, this.context2, sink, clr1, vis3, hasAny, this.getErrorHandler(), layers);
            if (parsed != null) {
                parsed.setSource(this);
            }
            this.context.put(SceneLoader.stringTable[20], parsed);
            this.rootNode.setComplete(true);
            this.getErrorHandler().info(SceneLoader.stringTable[43]);
            // A flag tells whether an entry count follows.
            boolean counted = in.readBoolean();
            int total = counted ? in.readInt() : 0;
            int remaining = total;
            if (counted) {
                this.getErrorHandler().publish(LogLevel.DEFAULT, new Message2(SceneLoader.stringTable[44], Integer.valueOf(total)));
            }
            // without a stored count, entries are read until the input runs out
            while (counted ? remaining-- > 0 : in.available() > 0) {
                // The check runs before each entry and breaks only once the count exceeds the
                // limit, so a limit of 100 lets up to 101 entries through.
                if (this.processedCount.get() > limit) {
                    break;
                }
                this.reportProgress(in, collector, this.progressListener, this.getErrorHandler());
                Node7 entry = SceneLoader.processEntry(in, this.description, this.author, zipPath, this.transform, filter1, outputFile, this.options.entriesByName, vis3, hasAny, null, this.options2, dimensions, this.rootNode, layers, this.getErrorHandler(), timings, sceneData, this.processedCount, this.skippedCount);
                // A null result means the entry could not be read, and it ends the loop even if
                // counted entries remain; invalid or filtered entries come back non-null and the
                // loop goes on.
                if (entry == null) {
                    break;
                }
            }
            this.getErrorHandler().publish(LogLevel.DEFAULT, new Message2(SceneLoader.stringTable[18], this.processedCount));
            // One summary message per entry type, with the type's name and its count.
            Iterator iterator = sceneData.entries().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                int type = (Integer) entry.getKey();
                int typeCount = (Integer) entry.getValue();
                this.getErrorHandler().publish(LogLevel.DEFAULT, new Message2(SceneLoader.stringTable[42], Node7.typeName(type), Integer.valueOf(typeCount)));
            }
            this.getErrorHandler().publish(LogLevel.DEFAULT, new Message2(SceneLoader.stringTable[8], Integer.valueOf(this.getSkippedCount())));
            long seconds = (System.currentTimeMillis() - startTime) / 1000L;
            // Seconds past the last full minute: 125 elapsed seconds give 5.
            long remainingSeconds = seconds - 60L * (seconds / 60L);
        } else {
            // Empty-output path: two UTF strings must match slots 26 and 21, ignoring case, or the
            // method returns null with nothing stored.
            String fileType = in.readUTF();
            try {
                if (!SceneLoader.stringTable[26].equalsIgnoreCase(fileType)) {
                    return null;
                }
            }
            catch (Exception e) {
                throw SceneLoader.wrapException(e);
            }
            String checkString = in.readUTF();
            try {
                if (!SceneLoader.stringTable[21].equalsIgnoreCase(checkString)) {
                    return null;
                }
            }
            catch (Exception e) {
                throw SceneLoader.wrapException(e);
            }
            try {
                if (document != null) {
                    document.setSource(this);
                }
            }
            catch (Exception e) {
                throw SceneLoader.wrapException(e);
            }
            String description2 = this.description;
            String dataBasePath = this.author;
            String sceneName = skipDescription != 0 ? this.label : null;
            // The rest of the input is read in one call that shares this read's counters, timings,
            // tally and collector.
            parsed = Document3.readDocument(in, description2, dataBasePath, document, sceneName, this.rootNode.getTextContent(), clr1, sink, vis3, hasAny, hasFormatPrefix, zipPath, this.transform, filter1, outputFile, this.options.entriesByName, this.getErrorHandler(), this.progressListener, timings, sceneData, this.processedCount, this.skippedCount, collector);
            this.context.put(SceneLoader.stringTable[3], parsed);
        }
        // The item kind comes from the builder's type id and is recorded with the campaign of the
        // parsed document.
        ItemKind structuralPositions = ItemKind.fromId(sink.getTypeId());
        Campaign mapName = parsed.getCampaign();
        try {
            if (zip2 != null) {
                this.metadata = MetadataStore.create(zip2.toPath(), structuralPositions, mapName);
                this.metadata.format = FileAcceptor.MSZ.toString();
                this.metadata.description = this.description;
                this.metadata.author = this.author;
                this.metadata.emptyOutput = outputEmpty;
            }
        }
        catch (Exception e) {
            throw SceneLoader.wrapException(e);
        }
        return parsed;
    }
    
    @Nullable
    public static Node7 processEntry(CountingDataInput in, String description, String author, @Nullable Path unzip, Matrix4 transform, Format2 format, File outputFolder, @Nullable Map<String, List<ZipEntryPath>> files, boolean skipScenes, boolean forceAllThumbnails, ElementBuilder sink, Campaign options, Map<Integer, Node3> filter, Node3 parent, Settings3 metaParent, @NotNull ParserSettings2 handler, long[] timings, Settings3 sceneData, @NotNull AtomicInteger beforeAny, @NotNull AtomicInteger afterAny) {
        try {
            int[] guard = SceneLoader.getGuard();
            long startArmatures = System.nanoTime();
            int thumbnailDelay = 1000;
            Node7 rootSegment;
            try {
                rootSegment = DiagramReader.read(in, options, description, author, unzip);
            }
            catch (Exception e) {
                handler.reportError(e);
                return null;
            }
            if (rootSegment == null) {
                // Counted as skipped, and the null entry is returned so the caller stops.
                handler.log(Level2.ERROR, stringTable[40]);
                afterAny.incrementAndGet();
                return rootSegment;
            }
            if (!rootSegment.isValid()) {
                handler.report(new Message2(SceneLoader.stringTable[37], rootSegment.toString()));
                afterAny.incrementAndGet();
                return rootSegment;
            }
            // entries whose type is outside the enabled set are reported and left out
            if (AppContext3.enabledTypes != null && !AppContext3.enabledTypes.contains(rootSegment.getType())) {
                // Unlike the two cases above, this one leaves the skipped counter untouched.
                handler.report(new Message2(stringTable[47], Integer.valueOf(rootSegment.getType()), rootSegment));
                return rootSegment;
            }
            if (timings != null) {
                timings[0] += System.nanoTime() - startArmatures;
            }
            long diagramTransform = System.nanoTime();
            if (transform != null) {
                rootSegment.applyTransform(transform);
            }
            if (timings != null) {
                timings[1] += System.nanoTime() - diagramTransform;
            }
            long targetFileName = System.nanoTime();
            Document3 file;
            if (sink != null) {
                file = sink.getDocument();
            } else {
                // Without a builder, the layer is looked up by the entry's group id, cast to int;
                // an unknown id falls back to the parent.
                Node3 xLayer = filter.get((int) rootSegment.getGroupId());
                if (xLayer == null) {
                    xLayer = parent;
                    Settings3 parentSettings = parent.getSettings();
                    // Mirrors buildTree's collapse rule: a parent flagged under slot 45 that has
                    // children got its builder made for its first child, so entries go there.
                    if (parentSettings != null && parentSettings.containsKey(stringTable[45]) && parent.hasChildren()) {
                        xLayer = parent.getChild(0);
                    }
                }
                try {
                    if (timings != null) {
                        timings[2] += System.nanoTime() - targetFileName;
                    }
                }
                catch (Exception e) {
                    throw SceneLoader.wrapException(e);
                }
                long lookupStart = System.nanoTime();
                file = (Document3)metaParent.get(xLayer);
                sink = (ElementBuilder)metaParent.getSecond(xLayer);
                try {
                    if (timings != null) {
                        timings[3] += System.nanoTime() - lookupStart;
                    }
                }
                catch (Exception e) {
                    throw SceneLoader.wrapException(e);
                }
                // The timer restarts so slot 4 covers only the property stamping.
                targetFileName = System.nanoTime();
                // A non-empty layer prefix is joined to the entry's label under slot 30, and a
                // non-empty environment is set under slot 39; empty values leave the entry
                // unchanged.
                String prefix = xLayer.getSettings().getString(stringTable[14], "");
                String environment = xLayer.getSettings().getString(stringTable[7], "");
                try {
                    if (!CollectionUtil.isEmpty(prefix)) {
                        rootSegment.setProperty(stringTable[30], prefix + "" + rootSegment.getLabel(), false);
                    }
                    if (!CollectionUtil.isEmpty(environment)) {
                        rootSegment.setProperty(stringTable[39], environment, false);
                    }
                }
                catch (Exception e) {
                    throw SceneLoader.wrapException(e);
                }
            }
            if (timings != null) {
                timings[4] += System.nanoTime() - targetFileName;
            }
            long addStart = System.nanoTime();
            int armature = (int)rootSegment.getDepth();
            try {
                // Raised before the add, so the entry counts as processed even if adding or
                // exporting then throws.
                beforeAny.incrementAndGet();
                // Entries go to the campaign's exporter only when skipScenes is set and an
                // exporter exists; otherwise they are added to the target document.
                if (skipScenes && options != null && options.getExporter() != null) {
                    options.getExporter().export(rootSegment, sink, format, forceAllThumbnails, armature, outputFolder, files);
                } else {
                    file.add(rootSegment);
                }
            }
            catch (Exception e) {
                throw SceneLoader.wrapException(e);
            }
            rootSegment.finish();
            if (timings != null) {
                timings[5] += System.nanoTime() - addStart;
            }
            try {
                if (sceneData != null) {
                    // The type's count starts from 0 when the type is not yet in the tally.
                    sceneData.put(Integer.valueOf(rootSegment.getType()), Integer.valueOf(sceneData.getInt(Integer.valueOf(rootSegment.getType()), 0) + 1));
                }
            }
            catch (Exception e) {
                throw SceneLoader.wrapException(e);
            }
            try {
                // Logs progress each time the processed count reaches a multiple of 10 × 1000, so
                // at 10000, 20000 and so on.
                if (beforeAny.get() % (10 * thumbnailDelay) == 0) {
                    Logger logger = Log.logger;
                    int processed = beforeAny.get();
                    logger.debug(SceneLoader.stringTable[4] + processed);
                }
            }
            catch (Exception e) {
                throw SceneLoader.wrapException(e);
            }
            return rootSegment;
        }
        catch (Throwable t) {
            // Any throwable, checked or not, passes through unchanged.
            throw SceneLoader.sneakyThrow(t);
        }
    }
    
    @Override
    public void readLines(InputStreamReader reader) throws Exception {
    }
    
    /**
     * Creates one ElementBuilder per node, depth-first, each under its parent's builder, and
     * records each node's document and builder pair in metaParent. Returns the top node's
     * document, or null when the node or builder is null.
     */
    public static Document3 buildTree(Document3 campaign, Node3 parent, AppContext3 context, ElementBuilder sink, Color absolute, boolean binaryScene, boolean drawThumbnail, @NotNull ParserSettings2 handler, Settings3 metaParent) {
        int[] guard = SceneLoader.getGuard();
        if (parent != null && sink != null) {
            boolean collapse = parent.getSettings().getBoolean(stringTable[45], false);
            boolean group = parent.hasChildren();
            // A collapsed node with children is passed over in favour of its first child; its
            // other children get no builders.
            if (collapse && group) {
                return SceneLoader.buildTree(campaign, (Node3) parent.getChildren().get(0), context, sink, absolute, binaryScene, drawThumbnail, handler, metaParent);
            }
            // For a top-level node with children, the first child's settings get a property list
            // loaded from slot 50 when present, with slot 48 added, stored as lines under slot 25.
            if (group && parent.getParent() == null) {
                Settings3 settings = ((Node3) parent.getChildren().get(0)).getSettings();
                Settings3 settings2 = (Settings3)settings.get(stringTable[0]);
                String parentSettings = settings2 != null ? (String)settings2.get(stringTable[50]) : null;
                PropertyBag p2 = new PropertyBag();
                if (parentSettings != null) {
                    p2.load(parentSettings);
                }
                p2.add(stringTable[48]);
                if (settings2 != null) {
                    settings2.put(stringTable[25], p2.toLines());
                }
            }
            // Only the top call has a campaign; recursive calls pass null.
            ElementBuilder builder = ElementBuilder.create(campaign != null ? campaign.getCampaign() : null, (Settings3)parent.getSettings().get(stringTable[0]), context, parent.getName(), parent.getTextContent(), absolute, sink, binaryScene, drawThumbnail);
            Document3 out = builder.getDocument();
            metaParent.putPair(parent, out, builder);
            if (parent.getChildren() != null) {
                Iterator children = parent.getChildren().iterator();
                while (children.hasNext()) {
                    // Children are built with this node's builder as their parent builder.
                    SceneLoader.buildTree(null, (Node3) children.next(), context, builder, absolute, binaryScene, drawThumbnail, handler, metaParent);
                }
            }
            return out;
        }
        return null;
    }
    
    /**
     * Maps each group name to the entries under it, each paired with its path below the group
     * folder. Returns null when the file is null, cannot be opened, or has no matching entry.
     */
    public static Map<String, List<ZipEntryPath>> indexZip(@NotNull File file) {
        try {
            int[] guard = SceneLoader.getGuard();
            if (file == null) {
                return null;
            }
            Map<String, List<ZipEntryPath>> map = null;
            ZipFile zip = Checks.openZip(file);
            if (zip == null) {
                return null;
            }
            Enumeration<? extends ZipEntry> iter = zip.entries();
            while (iter.hasMoreElements()) {
                ZipEntry entry = iter.nextElement();
                Path p = Paths.get(entry.getName());
                String versionId = null;
                int start = -1;
                // the folder after the marker folder names the group, the rest is the entry's path in it
                for (int i = 0; i < p.getNameCount(); i++) {
                    if (p.getName(i).toString().equals(SceneLoader.stringTable[17])) {
                        if (i < p.getNameCount() - 1) {
                            versionId = p.getName(i + 1).toString();
                        }
                        // Only the first marker in a path counts. For example, names a, marker,
                        // g1, x, y.png give group g1 and sub-path x/y.png.
                        start = i + 2;
                        break;
                    }
                }
                // Skips entries with no marker, with the marker as their last name, or with
                // nothing after the group folder, such as a, marker, g1.
                if (start == -1 || versionId == null || start >= p.getNameCount()) {
                    continue;
                }
                Path sub = p.subpath(start, p.getNameCount());
                // The map is created lazily, so a zip with no matching entries yields null, not an
                // empty map.
                List<ZipEntryPath> entries = map != null ? map.get(versionId) : null;
                if (entries == null) {
                    if (map == null) {
                        map = new HashMap<String, List<ZipEntryPath>>();
                    }
                    entries = new ArrayList<ZipEntryPath>();
                    map.put(versionId, entries);
                }
                entries.add(new ZipEntryPath(entry, sub));
            }
            try {
                zip.close();
            }
            catch (IOException e) {
                // A failed close is only logged, and the collected map is still returned.
                Log.logger.error(SceneLoader.stringTable[35]);
                Log.logger.error(Log.stackTraceOf(e));
            }
            return map;
        }
        catch (Throwable t) {
            throw SceneLoader.sneakyThrow(t);
        }
    }

    public static void setGuard(int[] value) {
        guard = value;
    }

    public static int[] getGuard() {
        return guard;
    }
    
    private static Exception wrapException(Exception e) {
        return e;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
