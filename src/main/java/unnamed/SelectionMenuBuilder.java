/*
 * Builds selection-related context-menu entries. addSelectionItems returns early unless the
 * campaign has a target, a selection and valid bounds. It then gathers an operator toggle, an
 * optional select-here action, an align action for SceneView captures and a deselect action, and
 * places them in one submenu. addSetItems adds isolate, exclude and, with an existing
 * IsolationFilter, invert items that act through the shared Helpers from Item3. Labels and
 * descriptions come from a static string table filled at class load from two blocks with different
 * keys.
 */
package unnamed;

import annotations.NotNull;

import app.render.Helpers;
import app.render.IsolationFilter;
import app.render.IsolationMode;
import app.resource.PointFormat;

import geom.DoublePoint3;
import geom.DoubleVector3;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Builds the selection-related entries of the context menu.
 */
public class SelectionMenuBuilder {

    /**
     * Nothing is appended unless the campaign has a target, a selection, and bounds that
     * BoundingBox2.isValid accepts. Otherwise the items go into a submenu, which is added to list
     * followed by a separator.
     */
    public static void addSelectionItems(@NotNull Campaign campaign, CaptureSource capture, Point point,
                                         List<MenuEntry> list, JFrame frame) {
        if (campaign.getTarget() == null)
            return;

        ConverterBase selection = campaign.getSelection();
        if (selection == null)
            return;

        BoundingBox2 bounds = selection.getBounds(true);
        if (!BoundingBox2.isValid(bounds))
            return;

        List<MenuEntry> items = new ArrayList<>();
        addOperatorToggle(items);

        // A point passed by the caller takes precedence over the capture's current mouse position.
        Point pickPoint = point != null ? point : capture.getMousePosition();

        Hit hit = capture.pick(pickPoint.x, pickPoint.y, PointFormat.STANDARD, true, false, 0, true);
        final DoublePoint3 projected = hit != null ? hit.getShape() : null;
        // The select-here action is offered only when the pick returns a hit with a shape point.
        if (projected != null) {
            // The hit is converted into campaign coordinates once, when the menu is built, so the
            // action searches around the point where the menu was opened.
            final DoublePoint3 target = Options2.toCampaignPoint(projected, campaign);
            final double maxDistance = 0.2;
            final Runnable selectHere = (() -> {
                // The lookup searches within 0.2 of the target inside the selection bounds. When a
                // frame is present and no ready item is found, an information dialog is shown.
                WrapperItem map = Item3.findItem(campaign, bounds, target,
                        maxDistance);
                if (frame != null && (map == null || !map.isReady()))
                    JOptionPane.showMessageDialog(frame, lookupStrings[19], lookupStrings[7],
                            JOptionPane.INFORMATION_MESSAGE);
            });
            items.add(new ActionProperty(new Message2(lookupStrings[6]), lookupStrings[13], selectHere));
        }

        items.add(new SeparatorProperty());
        // Only a SceneView supplies the canvas camera that the align action reads.
        if (capture instanceof SceneView)
            addAlignItems((SceneView) capture, items, AppContext4.current().getOptions());
        items.add(new SeparatorProperty());

        addDeselectItem(items);

        if (CollectionUtil.isEmpty(items))
            return;

        Menu subMenu = MenuFactory.createMenu(new Message2(lookupStrings[9]), lookupStrings[13]);
        subMenu.addEntries(items);
        list.add(subMenu);
        list.add(new SeparatorProperty());
    }

    /**
     * Adds the 'isolate' and 'exclude' controls to the right-click menu.
     *
     * @param file    The file that was right-clicked.
     * @param list    A list for menu items.
     * @return true if a menu item was added.
     */
    public static boolean addSetItems(@NotNull Node7 file, List<MenuEntry> list) {
        // The file must be selectable and the app context must be active before any set item is
        // offered.
        if (!file.isSelectable() || !AppContext4.current().isActive(true))
            return false;

        Helpers helpers = Item3.getHelpers();
        AbstractMapFeature filter = helpers.lookupFeature(file);
        // A registered feature of another kind blocks the set items. A null feature still allows
        // them, and the current mode is then treated as NONE.
        boolean missing = filter != null && !(filter instanceof IsolationFilter);
        if (missing)
            return false;

        IsolationFilter isolationFilter = (filter instanceof IsolationFilter) ? (IsolationFilter) filter : null;

        List<MenuEntry> items = new ArrayList<>();
        addIsolateItem(file, items, helpers, isolationFilter);
        addExcludeItem(file, items, helpers, isolationFilter);
        // Inverting the set operator is offered only once an IsolationFilter exists for the file.
        if (filter instanceof IsolationFilter) {
            addInvertItem(items, helpers);
        }

        if (items.isEmpty())
            return false;

        Iterator<MenuEntry> iterator = items.iterator();

        // Every collected item is enabled, however it was created.
        while (iterator.hasNext()) {
            MenuEntry menuEntry = iterator.next();
            menuEntry.withEnabled(true);
        }

        MenuFactory.addEntries(list, items);
        return true;
    }

    private static void addIsolateItem(Node7 file, List<MenuEntry> items, Helpers helpers, IsolationFilter filter) {

        // Wrappers already in EXCLUDE mode get no isolate item.
        if (file instanceof WrapperItem && (((WrapperItem) file)).getMode() == IsolationMode.EXCLUDE)
            return;

        IsolationMode mode = (filter != null ? filter.getIsolationMode() : IsolationMode.NONE);

        // Toggle rule: when the current mode is ISOLATE the item resets to NONE, and any other
        // mode switches to ISOLATE. The title and description are chosen by the same test.
        IsolationMode newMode = (mode != IsolationMode.ISOLATE) ? IsolationMode.ISOLATE : IsolationMode.NONE;
        BundledMessage.lookupOrDefault(lookupStrings[12]);
        String itemTitle = (mode != IsolationMode.ISOLATE) ? lookupStrings[1] : lookupStrings[18];
        String desc = (mode != IsolationMode.ISOLATE) ? lookupStrings[3] : lookupStrings[14];
        items.add(new ActionProperty(new Message2(itemTitle), desc, () -> {
            Item3.applyMode(file, newMode);
        }));
    }

    private static void addExcludeItem(Node7 file, List<MenuEntry> items, Helpers helpers, IsolationFilter filter) {

        // Wrappers already in ISOLATE mode get no exclude item.
        if (file instanceof WrapperItem && (((WrapperItem) file)).getMode() == IsolationMode.ISOLATE)
            return;

        IsolationMode mode = (filter != null ? filter.getIsolationMode() : IsolationMode.NONE);

        // Same toggle as isolate: EXCLUDE resets to NONE, and any other mode switches to EXCLUDE.
        IsolationMode newMode = (mode != IsolationMode.EXCLUDE) ? IsolationMode.EXCLUDE : IsolationMode.NONE;
        String itemTitle = (mode != IsolationMode.EXCLUDE) ? lookupStrings[2] : lookupStrings[15];
        String desc = (mode != IsolationMode.EXCLUDE) ? lookupStrings[0] : lookupStrings[16];
        items.add(new ActionProperty(new Message2(itemTitle), desc, () ->
                Item3.applyMode(file, newMode)
        ));
    }

    /**
     * Adds a two-state setting. Its state reports whether the shared operator is UNION, and its
     * handler sets UNION for true and INTERSECTION for false or null.
     */
    private static void addOperatorToggle(List<MenuEntry> list) {

        Helpers helpers = Item3.getHelpers();
        Consumer<Boolean> handler = (union) ->
                helpers.setOperator(Boolean.TRUE.equals(union)
                        ? SetOperator.UNION
                        : SetOperator.INTERSECTION);
        Supplier<Boolean> state = () -> (helpers.getOperator() == SetOperator.UNION);
        // Both labels embed the operator names through string concatenation. toFalse lists UNION
        // then INTERSECTION, and toTrue lists them in reverse.
        String toFalse = Message2.format(lookupStrings[17]) + SetOperator.UNION
                + BundledMessage.lookupOrDefault(lookupStrings[21])
                + SetOperator.INTERSECTION;
        String toTrue = Message2.format(lookupStrings[10]) + SetOperator.INTERSECTION
                + BundledMessage.lookupOrDefault(lookupStrings[8])
                + SetOperator.UNION;
        Setting<Boolean> setting = Setting.create(new LiteralMessage(toFalse),
                new LiteralMessage(toTrue), handler, state);

        list.add(setting.withScope(Scope.NONE));
    }


    private static void addAlignItems(SceneView view, List<MenuEntry> list, Options2 options) {
        list.add(createAlignItem(view, options));
    }

    private static void addDeselectItem(List<MenuEntry> items) {
        String title = lookupStrings[5];
        String desc = lookupStrings[13];
        // Helpers are fetched when the action runs, not when the menu is built.
        Runnable deselect = () -> Item3.getHelpers().deselectAll();
        ActionProperty item = new ActionProperty(new Message2(title), false, desc, deselect);
        items.add(item);
    }

    /**
     * Returns null when the CloudSegmentation feature is off.
     */
    private static ActionProperty createAlignItem(SceneView view, Options2 options) {

        if (!Feature2.CloudSegmentation.isEnabled())
            return null;

        Helpers helpers = Item3.getHelpers();
        Runnable align = () -> {
                try {
                    DoubleVector3 normal = new DoubleVector3();
                    DoublePoint3 current = new DoublePoint3();
                    // Fills normal with the camera direction and current with the camera position.
                    view.getCanvas().getCamera(normal, current, null, options);
                    // Moves 10.0 along the view direction. Negating the normal afterwards makes
                    // the plane at that point face back toward the camera position.
                    DoublePoint3 newLoc = Distances.offsetPoint(current, normal, 10.0);
                    normal.negate();
                    ImplicitRegion plane = new ImplicitRegion(newLoc, normal);
                    helpers.addFilter(new IsolationFilter(plane, options));
                } catch (Exception ex) {
                    Log.logger.error(Log.describe(ex));
                    Log.logger.error(lookupStrings[20]);
                }
        };
        return new ActionProperty(new Message2(lookupStrings[4]), lookupStrings[22], align);
    }

    private static void addInvertItem(List<MenuEntry> items, Helpers helpers) {
        // The operator is read when the menu is built. INTERSECTION flips to UNION, and any other
        // value flips to INTERSECTION. The label names the current operator, then the new one.
        SetOperator operator = helpers.getOperator();
        SetOperator inverse = (operator == SetOperator.INTERSECTION)
                ? SetOperator.UNION : SetOperator.INTERSECTION;
        String name = operator + BundledMessage.lookupOrDefault(lookupStrings[11]) + inverse;
        Runnable run = () -> helpers.setOperator(inverse);
        items.add(new ActionProperty(new Message2(name), "", run));
    }

    private static final String[] lookupStrings;

    static {
        // Twenty-three slots, filled in order from the first block and then from the second.
        String[] decoded = new String[23];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // each chunk is preceded by its length; the first length is given here
        char chunkLength = '"';
        int offset = -1;
        // key is combined with the seven cycling masks for each character. The second block
        // replaces both key and the first chunk length.
        int key = 28;
        boolean secondBlock = false;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 122;
                        break;
                    case 1:
                        mask = 46;
                        break;
                    case 2:
                        mask = 69;
                        break;
                    case 3:
                        mask = 15;
                        break;
                    case 4:
                        mask = 95;
                        break;
                    case 5:
                        mask = 106;
                        break;
                    default:
                        mask = 68;
                        break;
                }
                // Each character is XORed with key ^ mask, where the mask is chosen by the
                // character's index within the chunk, modulo 7.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // The character after a chunk gives the next chunk's length. When a block ends,
            // decoding stops if it was the second block; otherwise it switches to the second
            // block.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // the remaining strings come from a second block with its own key
            packed = "";
            // Resetting offset to -1 and setting the flag lets the loop keep writing into the
            // following slots of decoded, because count is not reset.
            packedLength = "".length();
            chunkLength = '\u001d';
            offset = -1;
            key = 35;
            secondBlock = true;
        }

        lookupStrings = decoded;
    }
}
