/*
 * Builds context-menu entry lists for several kinds of selected objects: playback navigation,
 * routes, scene nodes, item groups and tasks. Each public builder reads the shared AppContext2
 * singleton, casts the MenuContext's provider to the type it expects, and adds entries through
 * MenuProvider.createItem with labels taken from the static string table. Each entry's lambda
 * captures the context and target and runs its action only when clicked. Entries guarded by
 * Feature2.MY4D_EXTENDED appear only while that feature is enabled. Most builders return null when
 * the singleton or the provider is missing; the route builder returns an empty list instead.
 */
package unnamed;

import annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class PlaybackMenuProvider {

    /**
     * Has 41 slots, read by index in every builder below; the highest index used is 40.
     */
    private static final String[] strings;
    static {
        String[] fragments = new String[41];
        int fragIndex = 0;
        String src = "";
        int len = "".length();
        int num = 31;
        // base starts at -1 because each chunk begins one past it. After the first chunk, base
        // sits on a length char, which the same pre-increment skips.
        int base = -1;
        int key = 122;
        boolean secondPart = false;
        // Chunks are separated by a char holding the next chunk's length; each char is XORed
        // with the part's key and a mask cycling through seven values.
        while (len > 0) { // the table is empty: the strings stay unset
            ++base;
            char[] frag = src.substring(base, base + num).toCharArray();
            int last = 0;
            // check starts false only for a one-char chunk, so that char is still transformed once
            // before the length test can end the inner loop.
            boolean check = frag.length > 1;
            while (true) {
                if (check && frag.length <= last) {
                    break;
                }
                int mask;
                switch (last % 7) {
                    case 0:
                        mask = 81;
                        break;
                    case 1:
                        mask = 37;
                        break;
                    case 2:
                        mask = 48;
                        break;
                    case 3:
                        mask = 126;
                        break;
                    case 4:
                        mask = 97;
                        break;
                    case 5:
                        mask = 41;
                        break;
                    default:
                        mask = 54;
                        break;
                }
                frag[last] = (char) (frag[last] ^ (key ^ mask));
                ++last;
                check = true;
            }
            fragments[fragIndex++] = new String(frag).intern();
            // Adding num moves base onto the next chunk's length char. While that char is inside
            // the source, the loop continues with the new chunk size.
            if ((base += num) < len) {
                num = src.charAt(base);
                continue;
            }
            if (secondPart) {
                break;
            }
            // When the first source runs out, the loop runs again with the second part's own
            // source, start length and key; secondPart ends the loop after that pass.
            src = "";
            len = "".length();
            num = 32;
            base = -1;
            key = 94;
            secondPart = true;
        }
        strings = fragments;
    }

    /**
     * Playback menu with forward, backward and reset entries. Each lambda fetches the report table
     * when clicked, not when the menu is built.
     */
    public static List<MenuEntry> buildMenuEntries(@NotNull final MenuContext context, @NotNull final App app) {
        final AppContext2 ctx = AppContext2.getInstance();
        if (ctx == null) {
            // Returning null rather than an empty list signals that there is no menu when the
            // context singleton is absent.
            return null;
        }
        List<MenuEntry> items;
        items = new ArrayList<MenuEntry>();
        items.add(MenuProvider.createItem(PlaybackMenuProvider.strings[22], PlaybackMenuProvider.strings[3], true, false,  () -> ctx.getReportTable().moveForward(ctx)));
        items.add(MenuProvider.createItem(PlaybackMenuProvider.strings[37], PlaybackMenuProvider.strings[3], true, false, () -> ctx.getReportTable().moveBackward(ctx)));
        items.add(MenuProvider.createItem(PlaybackMenuProvider.strings[33], PlaybackMenuProvider.strings[3], true, false, () -> ctx.getReportTable().resetRange(ctx)));
        return items;
    }



    /**
     * Route entries. A null provider yields an empty list. A missing AppContext2 does not stop the
     * build: ctx and the session source are then captured as null and handed to the actions.
     */
    public  static List<MenuEntry> buildListEntries(@NotNull final MenuContext context, @NotNull final App app) {
        List<MenuEntry> menu = new ArrayList<MenuEntry>();

        Route p = (Route)context.getProvider();
        if (p == null) {
            return menu;
        }
        AppContext2 ctx = AppContext2.getInstance();
        // itemsSrc is null whenever ctx is, and both the properties and delete actions receive
        // that value.
        ChoiceSource itemsSrc = ctx != null ? ctx.getSession() : null;
        menu.add(MenuProvider.createItem(strings[12], "", true, false,  () -> TrackActions.openProperties(itemsSrc, p)));
        menu.add(MenuProvider.createItem(strings[11], "", true, false,  () -> TrackActions.openEditor(ctx, p)));
        // Delete and export appear only with the extended feature; the confirm-delete entry is
        // added last in every case.
        if (Feature2.MY4D_EXTENDED.isEnabled()) {
            menu.add(MenuProvider.createItem(strings[10], "", true, false,  () -> TrackActions.deleteItem(itemsSrc, p)));
            menu.add(MenuProvider.createItem(strings[2], "", true, false,  () -> TrackActions.exportItem(ctx, p)));
        }
        menu.add(MenuProvider.createItem(strings[32], "", true, false, () -> TrackActions.confirmDelete(ctx, p)));
        return menu;
    }

    /**
     * Scene-node entries. When the extended feature is on and the menu comes from a
     * ReferenceTreeTable, the reference-specific list is returned instead of the default one.
     */
    public static List<MenuEntry> buildTrackEntries(@NotNull final MenuContext context, @NotNull final App app) {
        final AppContext2 ctx = AppContext2.getInstance();
        if (ctx == null) {
            return null;
        }
        ChoiceSource itemsSrc = ctx.getSession();
        SceneNode4 root = (SceneNode4)context.getProvider();
        if (root == null) {
            return null;
        }
        if (Feature2.MY4D_EXTENDED.isEnabled() && context.component() instanceof ReferenceTreeTable) {
            return PlaybackMenuProvider.buildReferenceEntries(ctx, root);
        }
        List<MenuEntry> items = new ArrayList<MenuEntry>();
        items.add(MenuProvider.createItem(strings[39], "", true, false, () -> ctx.getAlertTable().selectRowFor( ctx, root)));
        items.add(MenuProvider.createItem(strings[25], "", true, false, () -> EntryActions.scrollToRecord(ctx, root)));
        items.add(MenuProvider.createItem(strings[4], "", true, false, () -> EntryActions.moveNodeToSelection(ctx, root)));
        // The properties entry needs the session, so it is left out rather than built with a null
        // source.
        if (itemsSrc != null) {
            items.add(MenuProvider.createItem(strings[6], "", true, false, () -> TrackActions.openProperties(itemsSrc, root.getAnimation())));
        }
        items.add(MenuProvider.createItem(strings[31], "", true, false, () -> EntryActions.openEditDialog(ctx, root)));
        items.add(MenuProvider.createItem(strings[40], "", true, false,() -> EntryActions.deleteNode(ctx, root)));
        items.add(MenuProvider.createItem(strings[38], "", true, false,  () -> EntryActions.openNodeInfo(ctx, root)));
        // Entry manager and history are offered only under the extended feature, and only for
        // targets that are a Node7 or a Document3.
        if (Feature2.MY4D_EXTENDED.isEnabled()) {
            SceneNode3 docItem = root.getTarget();
            if (docItem instanceof Node7 || docItem instanceof Document3) {
                items.add(MenuProvider.createItem(strings[36], "", true, false, () -> EntryActions.openEntryManager(ctx, root)));
                items.add(MenuProvider.createItem(strings[29], "", true, false,  () -> EntryActions.openHistory(ctx, root)));
            }
        }
        return items;
    }

    /**
     * Entries for a node shown in the reference tree. The debug table is fetched once, when the
     * menu is built, and both dialog actions capture that instance.
     */
    private static List<MenuEntry> buildReferenceEntries(@NotNull final AppContext2 ctx, @NotNull final SceneNode4 root) {
        List<MenuEntry> items = new ArrayList<MenuEntry>();
        ReferenceTreeTable table = ctx.getDebugTable();
        new NodeFormatter().format(PlaybackMenuProvider.strings[9], root);
        items.add(MenuProvider.createItem(PlaybackMenuProvider.strings[21], "", true, false, () -> table.showEditDialog(ctx, root)));
        new NodeFormatter().format(PlaybackMenuProvider.strings[24], root);
        items.add(MenuProvider.createItem(PlaybackMenuProvider.strings[28], "", true, false,  () -> table.showDetailDialog(ctx, root)));
        items.add(MenuProvider.createItem(PlaybackMenuProvider.strings[35], "", true, false, () -> EntryActions.openNodeInfo(ctx, root)));
        items.add(MenuProvider.createItem(PlaybackMenuProvider.strings[32], "", true, false,  () -> EntryActions.removeNode(ctx, root)));
        return items;
    }

    /**
     * Item-group entries. The active flags are read before the null checks and decide the toggle
     * label. The replace entry needs the session, and the export entry needs the extended feature.
     */
    public static List<MenuEntry> buildSelectionEntries(@NotNull final MenuContext context, @NotNull final App app) {
        final Flags4[] active = ChoiceSource.getFlags();
        final AppContext2 ctx = AppContext2.getInstance();
        if (ctx == null) {
            return null;
        }
        ChoiceSource itemsSrc = ctx.getSession();
        ItemGroup3 group = (ItemGroup3)context.getProvider();
        if (group == null) {
            return null;
        }
        List<MenuEntry> menu = new ArrayList<MenuEntry>();
        menu.add(MenuProvider.createItem(PlaybackMenuProvider.strings[5], "", true, false,  () -> EntryActions.openPrintPreview(ctx, group)));
        menu.add(MenuProvider.createItem(PlaybackMenuProvider.strings[8], "", true, false,  () -> EntryActions.showPageTree(ctx, group)));
        menu.add(MenuProvider.createItem(PlaybackMenuProvider.strings[30], "", true, false,  () -> EntryActions.openEditor(ctx, group)));
        menu.add(MenuProvider.createItem(PlaybackMenuProvider.strings[26], "", true, false,  () -> ctx.getAlertTable().selectRowFor(ctx, group)));
        menu.add(MenuProvider.createItem(PlaybackMenuProvider.strings[27], "", true, false,  () -> EntryActions.scrollToRecord(ctx, group)));
        menu.add(MenuProvider.createItem(PlaybackMenuProvider.strings[11], "", true, false,  () -> EntryActions.openSequenceEditor(ctx, group)));

        if (itemsSrc != null) {
            menu.add(MenuProvider.createItem(PlaybackMenuProvider.strings[18], "", true, false,  () -> EntryActions.replaceItem(itemsSrc, group)));
        }
        if (Feature2.MY4D_EXTENDED.isEnabled())
            menu.add(MenuProvider.createItem(PlaybackMenuProvider.strings[34], "", true, false,  () -> EntryActions.exportFile(ctx, group)));
        final String label;
        menu.add(MenuProvider.createItem(PlaybackMenuProvider.strings[32], "", true, false, () -> EntryActions.removeItem(ctx, group)));
        // Label choice: an inactive group, or an active group while flags exist, gets strings[13];
        // only an active group with null flags gets strings[15]. The action passes the negated
        // state, read at click time. For example, a group active at click time is passed false.
        menu.add(MenuProvider.createItem((label = (group.isActive() ? (active != null ? PlaybackMenuProvider.strings[13] : PlaybackMenuProvider.strings[15]) : PlaybackMenuProvider.strings[13])), "", true, false, () -> EntryActions.showStatus(ctx, group, !group.isActive())));
        menu.add(MenuProvider.createItem(PlaybackMenuProvider.strings[20], "", true, false,  () -> group.refresh(null, true)));
        return menu;
    }

    /**
     * Task entries in this order: navigation entries like the playback menu's, then reveal and
     * select for this task, a log entry when the task has entries, and a schedule-selection entry
     * when the task has a schedule.
     */
    public static List<MenuEntry> buildWindowEntries(@NotNull final MenuContext context, @NotNull final App app) {
        List<MenuEntry> list = new ArrayList<MenuEntry>();
        AppContext2 ctx = AppContext2.getInstance();
        if (ctx == null) {
            return null;
        }
        ChoiceSource itemsSrc = ctx.getSession();
        TaskBase task = (TaskBase) context.getProvider();
        if (task == null) {
            return null;
        }
        // Only this first entry passes strings[0] as its second argument; the next two navigation
        // entries pass strings[3], as the playback menu does.
        list.add(MenuProvider.createItem(PlaybackMenuProvider.strings[1], PlaybackMenuProvider.strings[0], true, false, () -> ctx.getReportTable().moveForward(ctx)));
        list.add(MenuProvider.createItem(PlaybackMenuProvider.strings[16], PlaybackMenuProvider.strings[3], true, false, () -> ctx.getReportTable().moveBackward(ctx)));
        list.add(MenuProvider.createItem(PlaybackMenuProvider.strings[19], PlaybackMenuProvider.strings[3], true, false, () -> ctx.getReportTable().resetRange(ctx)));
        list.add(MenuProvider.createItem(PlaybackMenuProvider.strings[14], "", true, false, () -> ctx.getReportTable().revealItem(ctx, task)));
        list.add(MenuProvider.createItem(PlaybackMenuProvider.strings[23], "", true, false,() -> ctx.getReportTable().selectRowFor(ctx, task)));
        if (task.getEntries().count() > 0) {
            list.add(MenuProvider.createItem(PlaybackMenuProvider.strings[7], "", true, false, () -> ctx.getLogTable().showTask(ctx, task)));
        }
        // For a scheduled task, a missing report table or session discards the whole list by
        // returning null, not just the schedule entry.
        if (task.hasSchedule()) {
            ScheduleTreeTable t = ctx.getReportTable();
            if (t == null) {
                return null;
            }
            if (itemsSrc == null) {
                return null;
            }
            // The cast to ActivityItem happens when the entry is clicked and requires any task
            // with a schedule to be one.
            list.add(new ActionProperty(PlaybackMenuProvider.strings[17], "", () -> t.showSelectionDialog(itemsSrc, (ActivityItem) task)));
        }
        return list;
    }

}
