/*
 * Builds context-menu entries for a selection group. When the menu context's provider is a
 * SelectionGroup, it may add the shared menus that ContextMenu builds for the group's nodes. It
 * may also add an action that runs NodeEditorUtils.confirmAndApply on the group. Labels come from
 * a static string table filled when the class loads.
 */
package unnamed;

import annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class MenuBuilder {

    /**
     * Returns a new list on each call, and it stays empty when the provider is not a
     * SelectionGroup.
     */
    public static List<MenuEntry> buildContextMenu(@NotNull MenuContext menuContext, @NotNull App app) {
        List<MenuEntry> menuItems = new ArrayList<>();
        ActionHandler provider;
        if ((provider = menuContext.getProvider()) instanceof SelectionGroup) {
            SelectionGroup group = (SelectionGroup) provider;
            List<Archive> files = group.getNodes();

            // Shared menus are built only when every node is a non-leaf and no node is a Document3
            // that matches the recycle bin. For an empty node list allMatch is true, so buildMenus
            // still runs with no files.
            if (files.stream().allMatch(f -> !f.isLeaf() && (!(f instanceof Document3) || !ItemKind.RecycleBin.matches((Document3) f))))
                ContextMenu.buildMenus(menuItems, files, menuContext, null);

            // The removal action shows as soon as one node qualifies, even if the others do not.
            if (anyRemovable(files)) {
                menuItems.add(new ActionProperty(new Message2(lookupStrings[0]), false,
                        lookupStrings[1], () -> NodeEditorUtils.confirmAndApply(group)));
            }
        }
        return menuItems;
    }

    /**
     * True if at least one non-null node meets any of the tests below. An empty list or a list of
     * nulls gives false.
     */
    private static boolean anyRemovable(List<Archive> files) {
        return files.stream().anyMatch(f -> {
            if (f == null) return false;
            boolean editable = false, recycled = false, group = false;
            if (f instanceof Document3) {
                Document3 doc = (Document3) f;
                editable = doc.isReadOnly();
                group = ItemKind.ImportedFiles.matches(doc);
                recycled = ItemKind.RecycleBin.matches(doc);
            }
            // For example, a non-container Document3 whose isReadOnly returns false passes the
            // third test. A container that is also a leaf passes the fourth, whatever kind it is.
            return f.countOf(ItemKind.ImportedFiles) == 1 || group
                    || (!f.isContainer() && !editable)
                    || f.isContainer() && f.isLeaf()
                    || recycled;
        });
    }

    private static final String[] lookupStrings;

    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // each chunk is preceded by its length; the first length is given here
        char chunkLength = ' ';
        int offset = -1;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            offset++;
            // The offset is advanced before the substring, so the chunk starts one past its length
            // character.
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 52;
                        break;
                    case 1:
                        mask = 89;
                        break;
                    case 2:
                        mask = 32;
                        break;
                    case 3:
                        mask = 97;
                        break;
                    case 4:
                        mask = 80;
                        break;
                    case 5:
                        mask = 100;
                        break;
                    default:
                        mask = 90;
                        break;
                }
                // Each character is XORed with 104 combined with a mask that cycles every seven
                // positions of its index within the chunk.
                chars[index] = (char) (chars[index] ^ (104 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // The character after a chunk, if any remains, gives the next chunk's length.
            // Otherwise decoding stops.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }

        lookupStrings = decoded;
    }
}
