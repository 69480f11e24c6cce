package unnamed;

import annotations.Nullable;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a node (an item of a campaign's tree, {@link Node7}) back from the forms it is saved in: the text lines of a
 * nested item block (a line ending in the item's type id, then the item's own lines, see {@link Node7#toLines()}) and
 * the binary form {@link Node7#writeNode(Exporter2)} writes (the type id, then the item's data). The item is created
 * from its type id through the registered factories, for the campaign it is read into.
 */
public final class DiagramReader {

    /**
     * Takes the integer at the end of a line, minus sign included, ignoring trailing spaces: "item
     * 12 " gives 12.
     */
    private static final Pattern TRAILING_NUMBER = Pattern.compile("(-?\\d+)\\s*$");

    /**
     * A concurrent map, so registering while other threads create items is allowed.
     */
    private static final Map<Integer, Supplier<? extends Node7>> FACTORIES = new ConcurrentHashMap<>();

    static {
        register(PointCloudImport.TYPE_ID, PointCloudImport::new);
        register(WrapperItem.TYPE_ID, WrapperItem::new);
        register(SphereObject.TYPE_ID, SphereObject::new);
        register(VertexMarker.TYPE_ID, VertexMarker::new);
        register(CylinderShape.TYPE_ID, CylinderShape::new);
        register(LinkObject.typeId, LinkObject::new);
        register(QuadPanel.TYPE_CODE, QuadPanel::new);
        register(CutPolygonShape.TYPE_ID, CutPolygonShape::new);
        register(HeightenedPolygonShape.TYPE_CODE, HeightenedPolygonShape::new);
    }

    private DiagramReader() {
    }

    /** Lets items of the type be read: factory creates an empty item that reading then fills. */
    public static void register(int typeId, Supplier<? extends Node7> factory) {
        // A later registration of the same id replaces the earlier factory.
        FACTORIES.put(typeId, factory);
    }

    /** A new empty item of the type for the campaign, or null when no factory is registered for the type. */
    @Nullable
    public static Node7 create(int typeId, @Nullable Campaign campaign) {
        Supplier<? extends Node7> factory = FACTORIES.get(typeId);
        if (factory == null) {
            Log.logger.error("no item type " + typeId);
            return null;
        }
        Node7 node = factory.get();
        // Each new item is initialized with the application context and the campaign, which may be
        // null, before any data is read into it.
        node.initialize(AppContext3.getInstance(), campaign);
        return node;
    }

    /**
     * Reads an item from the lines of its block: the first line that ends in a registered type id names the type, the
     * lines after it are the item's own (lines the item does not know are skipped by its loader).
     *
     * @return the item, or null when the lines name no known type
     */
    @Nullable
    public static Node7 read(@Nullable List<String> lines, @Nullable Campaign campaign) {
        if (lines == null) {
            return null;
        }
        // Lines before the type line, and lines whose trailing number is not a registered id, are
        // skipped.
        for (int i = 0; i < lines.size(); i++) {
            Matcher m = TRAILING_NUMBER.matcher(lines.get(i));
            if (!m.find()) {
                continue;
            }
            int typeId;
            try {
                // A number too large for an int fails here, and its line is skipped.
                typeId = Integer.parseInt(m.group(1));
            } catch (NumberFormatException e) {
                continue;
            }
            if (!FACTORIES.containsKey(typeId)) {
                continue;
            }
            // create finds a factory here, since the id was just found registered.
            Node7 node = create(typeId, campaign);
            Context3 context = campaign != null ? Context3.find(campaign, true) : Context3.getActive();
            // Only the lines after the type line are handed on, as a view backed by the given
            // list.
            node.loadFromLines(lines.subList(i + 1, lines.size()), context);
            return node;
        }
        Log.logger.error("no item type in " + lines.size() + " lines");
        return null;
    }

    /**
     * Reads an item that {@link Node7#writeNode(Exporter2)} wrote: its type id, then its data.
     *
     * @param path    the project folder the item's files are found in
     * @param version the version (or name) of the file being read, handed to the item's reader
     * @param folder  when given, the folder the project's files were unpacked into; it replaces path
     * @return the item, or null when its type is unknown or its data can't be read
     */
    @Nullable
    public static Node7 read(DataInputStream in, @Nullable Campaign campaign, String path, String version,
            @Nullable Path folder) throws IOException {
        // The type id is a 4-byte big-endian int, as DataInputStream reads it.
        int typeId = in.readInt();
        Node7 node = create(typeId, campaign);
        // An unknown type leaves the rest of that item's data unread in the stream.
        if (node == null) {
            return null;
        }
        if (!node.readData(in, folder != null ? folder.toString() : path, version)) {
            Log.logger.error("can't read item of type " + typeId + " from " + path);
            return null;
        }
        return node;
    }
}
