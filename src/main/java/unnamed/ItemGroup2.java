/*
 * Keeps a group of activity items tied to one diagram node: the item list, a separate list of
 * stored names and a colour, with item names mirrored into the diagram's metadata as items are
 * added or removed. A dirty flag follows whether any item is critical, and flipping it repaints
 * the diagram red or back to its style colour. load and save stream the diagram, then a name
 * count, the names and three colour components, so the two must keep that order. It also builds
 * the group's context-menu entries and answers property lookups by key.
 */
package unnamed;

import annotations.Exported;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ItemGroup2 implements ActionHandler, Evaluator
{
    /**
     * Null until supplied by the two-argument constructor or by load; most methods check for null,
     * but addShape and removeShape dereference it directly, so a diagram must be present before
     * they are called.
     */
    private Node7 diagram = null;
    protected ActivityTreeController controller;
    /**
     * Colour written by save and replaced by load; getColor does not read it but reads the
     * diagram's style instead.
     */
    private Color color = Color.YELLOW;
    private boolean dirty = false;
    /**
     * Items currently in the group; addShape keeps it free of duplicates as judged by contains.
     */
    private ArrayList<ActivityItem> shapes = new ArrayList<ActivityItem>();
    /**
     * Names kept apart from the items, filled by setNames and by load; getAllNames falls back to
     * them only while the item list is empty.
     */
    private ArrayList<String> names = new ArrayList<String>();
    protected AppContext3 context;

    public ActivityTreeController getDocument() {
        return controller;
    }
    public void setDocument(ActivityTreeController doc) {
        controller = doc;
    }

    public App getModel() {
        // Returns null when no controller is set, and the menu actions built below call it without
        // a check, so they need a controller.
        return controller != null ? controller.getApp() : null;
    }

    public Node7 getDiagram() { return diagram; }

    /**
     * Reads the colour from the diagram's visual style, falling back to yellow only when no
     * diagram is attached.
     */
    public Color getColor() {

        if (diagram == null) {
            return Color.YELLOW;
        }
        VisualStyle style = diagram.getStyle();
        return style.getColor();
    }

    /**
     * Paints the diagram red when set is true and back to its style colour otherwise, then
     * invalidates it and asks for the shape to be recalculated so the change shows.
     */
    private void updateDiagram(boolean set)
    {
        if (diagram == null) {
            return;
        }

        if (set) {
            diagram.setColor(Color.RED, false, false);
        } else {
            diagram.setColor(getColor(), false, false);
        }

        diagram.invalidate();
        diagram.notifyChange(ChangeKind.RECALCULATE_SHAPE, false);
    }

    public boolean isDirty() {
        return dirty;
    }
    public void setDirty(boolean v) {
        dirty = v;
    }
    /**
     * Makes the dirty state follow whether any shape is critical,
     * updating the diagram when it changes.
     */
    public void toggleDirty() {

        // Starts from the current state: when dirty, the flag is flipped unless a critical item is
        // found; when clean, it is flipped only if one is found. Example: dirty false with one
        // critical item sets shouldDirty true, so dirty becomes true and the diagram turns red;
        // dirty true with no critical items leaves shouldDirty true, so dirty becomes false and
        // the style colour returns.
        boolean shouldDirty = dirty;

        for (ActivityItem shape : shapes      ) {
            if (dirty) {
                if (shape.isCritical()) {
                    shouldDirty = false;
                    break;
                }
            } else if (shape.isCritical()) {
                shouldDirty = true;
                break;
            }
        }

        if (shouldDirty) {
            dirty = dirty ? false : true;
            updateDiagram(dirty);
        }
    }

    public void setColor(Color val) {
        color = val;
    }
    public ArrayList<ActivityItem> getShapes() {
        return shapes;
    }
    /**
     * Copies the given entries into the existing list rather than keeping the caller's list; null
     * just empties it.
     */
    public void setNames(ArrayList<String> names) {
        this.names.clear();
        if (names != null) {
            this.names.addAll(names);
        }
    }
    public ArrayList<String> getNames() {
        return names;
    }
    /**
     * Returns a new list on each call: the item names when any items exist, else a copy of the
     * stored names, as after load before any items are added.
     */
    public ArrayList<String> getAllNames()
    {
        ArrayList<String> externalNamesList = new ArrayList<String>();

        if (shapes == null || shapes.size() == 0)
        {
            externalNamesList.addAll(names);
        } else {
            for (ActivityItem item : shapes)
            {
                externalNamesList.add(item.getName());
            }
        }
        return externalNamesList;
    }

    @Exported
    public String getTitle() {

        return diagram != null ? diagram.getTitle() : "";
    }

    @Exported
    public String getName() {

        return diagram != null ? diagram.getName() : "";
    }

    public String getLabel() {

        return diagram != null ? diagram.getName() : "";
    }

    @Exported
    public String getLocation() {

        return "";
    }

    @Exported
    public String getSource() {

        return "";
    }

    @Exported
    public String getNotes() {

        return "";
    }

    /**
     * Adds the item only if the list does not already contain it, then appends its name to the
     * metadata string stored under table entry 13, passing batched on to setMetadata; a duplicate
     * returns false with nothing changed.
     */
    public boolean addShape(ActivityItem shape, boolean batched)
    {
        if (!shapes.contains(shape))
        {
            shapes.add(shape);
            String cat = (String)diagram.getMetadata(STRINGS[13]);
            if (cat == null) {
                cat = "";
            }
            String sep = cat.equals("") ? "" : "";
            cat += sep + shape.getName();
            diagram.setMetadata(STRINGS[13], cat, batched);
            return true;
        }
        return false;
    }

    /**
     * Removes a present item, then rebuilds the metadata string under the same entry from the
     * stored pieces whose trimmed text differs from the item's name, writes it unbatched and, if
     * batched is true, sends one METADATA_SET_MODIFIED notice. Returns true even when no metadata
     * was stored, false if the item was absent.
     */
    public boolean removeShape(ActivityItem shape, boolean batched)
    {
        if (shapes.contains(shape))
        {
            shapes.remove(shape);
            String target = (String)diagram.getMetadata(STRINGS[13]);
            if (target != null)
            {
                String names = "";
                String[] data = target.split("");
                for (int ii = 0; ii < data.length; ii++)
                {
                    String crit = data[ii].trim();
                    if (!shape.getName().equals(crit))
                    {
                        String delim = names.equals("") ? "" : "";
                        names += delim + crit;
                    }
                }
                diagram.setMetadata(STRINGS[13], names, false);

                if (batched) {
                    diagram.notifyChange(ChangeKind.METADATA_SET_MODIFIED, false);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Empties both the items and the stored names; the metadata reset uses table entry 2 and is
     * skipped without a diagram.
     */
    public void clearShapes(boolean batched)
    {
        shapes.clear();
        names.clear();

        if (diagram != null) {
            diagram.setMetadata(STRINGS[2], "", batched);
        }
    }

    public ItemGroup2() {
    }

    public ItemGroup2(ActivityTreeController doc) {
        diagram = null;
        controller = doc;
    }

    public ItemGroup2(ActivityTreeController doc, Node7 pg) {
        diagram = pg;
        controller = doc;
    }

    /**
     * Does nothing for a null stream. Otherwise clears the group first, so the names read
     * afterwards replace the old ones; items themselves are not restored, only their names.
     */
    public void load(DataInputStream s, String fmt, String xml2, Campaign owner)
    {
        if (s == null) {
            return;
        }

        clearShapes(false);

        String ft = fmt != null ?
            fmt : STRINGS[10];
        ft.trim().toLowerCase();

        try {
            diagram = DiagramReader.read(s, owner, fmt, xml2, null);

            // Must mirror save: name count and names, then red, green and blue as ints.
            int count = s.readInt();
            for (int i = 0; i < count; i++) {
                names.add(s.readUTF());
            }
            int r = s.readInt();
            int g = s.readInt();
            int b = s.readInt();
            // Components outside 0 to 255 make Color throw; that and any read failure land in the
            // catch, leaving whatever was already read in place.
            color = new Color(r, g, b);
            diagram.setColor(color, true, true);
            // Applies the loaded colour with half-transparent alpha, then asks for a shape
            // recalculation so the diagram redraws.
            diagram.setAlpha(0.5F, true);
            diagram.notifyChange(ChangeKind.RECALCULATE_SHAPE, false);
        } catch (Exception ex) {
            // Failures are only logged at debug level; callers get no signal.
            Log.logger.debug(Log.getStackTrace(ex));
        }
    }

    /**
     * Writes the diagram through an Exporter2 built from the arguments, then the item count, the
     * item names and the colour components, in the order load reads them. Any exception is logged
     * at debug level and ends the write at that point.
     */
    public void save(DataOutputStream s, String fmt, String xml2, boolean xml1, Path filenameAttr)
    {
        try {

            Exporter2 eflags =
                new Exporter2().setOutput(s).setFormat(fmt).setIndent(xml2).setPretty(xml1).setFile(filenameAttr).setOffsets(null);
            diagram.save(eflags);

            s.writeInt(shapes.size());
            for (ActivityItem tog : shapes) {
                s.writeUTF(tog.getName());
            }

            s.writeInt(color.getRed());
            s.writeInt(color.getGreen());
            s.writeInt(color.getBlue());
        } catch (Exception ex) {
            Log.logger.debug(Log.getStackTrace(ex));
        }
    }

    /**
     * Builds up to three entries: zoom to the diagram, open with the page factory only when the
     * model has one, and export. The actions call getModel when clicked, while the AppContext2
     * used for export is fetched once when the menu is built.
     */
    @Override
    public List<MenuEntry> createMenuItems(MenuContext menu) {

        List<MenuEntry> menuItems = new ArrayList<>();
        AppContext2 output =AppContext2.getInstance();

        ActionProperty el = MenuProvider.createItem(
            STRINGS[12], STRINGS[0], true, false, () -> {
                getModel().zoomTo(getDiagram(), null, true, RenderSettings.DEFAULT);
            }
        );
        menuItems.add(el);

        NodePageFactory factory = getModel().getPageFactory();
        if (factory != null) {

            el = MenuProvider.createItem(
                STRINGS[5], STRINGS[7], true, false, () -> {
                    getModel().openDiagramWith(getDiagram(), getModel().getPageFactory(), null);
                }
            );
            menuItems.add(el);
        }

        el = MenuProvider.createItem(STRINGS[3], "", true, false,
            () -> {
                AppContext2 context = output;
                ExportHandler handler = context.getExportHandler();
                handler.export(context, this);
            }
        );
        menuItems.add(el);

        // When the runtime flag is not set, the static keys are replaced by a fresh three-slot
        // array on each menu build.
        if (!RuntimeFlags.isSet()) {
            ItemGroup2.setKeys(new String[3]);
        }
        return menuItems;
    }

    /**
     * With no arguments and prop matching table entry 4, returns the title; otherwise the first
     * argument selects title, name, location, source or notes, and null comes back when none
     * matches.
     */
    @Override
    public Object getProperty(String prop, String... args)
    {
        if (args.length == 0 && prop.equals(STRINGS[4]))
            return getTitle();
        else if (args[0].equals(STRINGS[6]))
            return getTitle();
        else if (args[0].equals(STRINGS[9]))
            return getName();
        else if (args[0].equals(STRINGS[11]))
            return getLocation();
        else if (args[0].equals(STRINGS[1]))
            return getSource();
        else if (args[0].equals(STRINGS[8]))
            return getNotes();
        return null;
    }

    static {
        // decode the string table from two packed strings
        final String[] decoded = new String[14];
        int count = 0;
        setKeys(null);
        String packed = "";
        int length = packed.length();
        int chunkLength = '"';
        int key = 44;
        boolean lastPass = false;
        int pos = -1;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                chars[index] = (char)(chars[index] ^ key ^ (index % 7 == 0?1:index % 7 == 1?118:index % 7 == 2?123:index % 7 == 3?104:index % 7 == 4?22:index % 7 == 5?26:5));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < length) {
                // the next chunk is prefixed with its length
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPass) {
                break;
            }
            lastPass = true;
            packed = "";
            length = packed.length();
            chunkLength = '\u0015';
            key = 94;
            pos = -1;
        }
        // STRINGS must be assigned before NAME_KEY, which is read from index 13 of the same array.
        STRINGS = decoded;
        NAME_KEY = ItemGroup2.STRINGS[13];
    }

    /**
     * Replaces the keys array shared by every instance; the static block sets it to null before
     * building the table.
     */
    public static void setKeys(String[] keys) {
        ItemGroup2.keys = keys;
    }

    private static String[] keys;
    public static String[] getKeys() {
        return keys;
    }

    public static final String NAME_KEY;

    private static final String[] STRINGS;
}
