/*
 * Adds a submenu with two actions to a Campaign's context menu: one shows the view manager's label
 * for the campaign, the other shows the sum of its node groups' counts. Both actions look up the
 * view manager through the CaptureSource only when clicked, and show no dialog without a frame.
 * Titles come from a string table built once at class load.
 */
package unnamed;

import annotations.NotNull;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ContextMenuBuilder
{

    /**
     * Builds the entries in a local list, wraps them in one Menu, then appends that menu and a
     * separator to items; the caller's list is only appended to.
     */
    public static void addMenuItems(@NotNull Campaign r, CaptureSource source, Point p,
        List<MenuEntry> items, JFrame frame)
    {
        List<MenuEntry> children = new ArrayList<>();
        Runnable action1 = () ->
        {
            Scene3DView provider = source.getContext().getViewManager();
            String label = provider.getItemLabel(r);
            if (frame != null)
                JOptionPane.showMessageDialog(frame, label, labels[1], JOptionPane.INFORMATION_MESSAGE);
        };
        Message2 t1 = new Message2(labels[3]);
        children.add(new ActionProperty(t1, labels[4], action1));
        Runnable action2 = () ->
        {
            Scene3DView provider = source.getContext().getViewManager();
            NodeView v = provider.getView(r);
            Collector c = new Collector();
            // Each group's count goes into the Collector; for example, groups with counts 2, 5 and
            // 3 give a total of 10, shown as the text "10".
            v.visitGroups(child ->
            {
                c.add(child.getNodeData().getCount());
            }, false);
            int total = c.getTotal();
            String label = String.valueOf(total);
            if (frame != null)
                JOptionPane.showMessageDialog(frame, label, labels[2], JOptionPane.INFORMATION_MESSAGE);
        };
        boolean active = MenuState.isEnabled();
        children.add(new ActionProperty(new Message2(labels[6]), labels[0], action2));
        children.add(new SeparatorProperty());
        if (CollectionUtil.isEmpty(children))
            return;
        Menu m = MenuFactory.createMenu(new Message2(labels[5]), labels[0]);
        m.addEntries(children);
        items.add(m);
        items.add(new SeparatorProperty());
        if (!active)
            Flags4.require(!Flags4.isTestingMode());
    }

    private static final String[] labels;

    /**
     * Walks length-prefixed chunks through two blocks, each with its own first chunk length and
     * key; the char after a chunk gives the next chunk's length, and when the first block runs out
     * the second is loaded once, with lastBlock ending the loop after it.
     */
    static
    {
        // the table is kept in two encoded blocks of length-prefixed chunks
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = '\u0015';
        int key = 85;
        boolean lastBlock = false;
        int pos = -1;
        while (true)
        {
            pos++;
            if (data.isEmpty()) break; // the table is empty: the strings stay unset
            decoded[count++] = decode(data.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            if (pos < length)
            {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastBlock)
                break;
            data = "";
            length = data.length();
            chunkLength = '\u0013';
            key = 113;
            lastBlock = true;
            pos = -1;
        }
        labels = decoded;
    }

    /**
     * XORs each char with key ^ mask, where mask is one of seven fixed values chosen by position
     * modulo 7; for example, with key 85 the char at index 8 uses mask 16 and is XORed with 69.
     * The result is interned.
     */
    private static String decode(String chunk, int key)
    {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do
        {
            int mask;
            switch (i % 7)
            {
                case 0:
                    mask = 117;
                    break;
                case 1:
                    mask = 16;
                    break;
                case 2:
                    mask = 41;
                    break;
                case 3:
                    mask = 78;
                    break;
                case 4:
                    mask = 66;
                    break;
                case 5:
                    mask = 20;
                    break;
                default:
                    mask = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        }
        while (i < chars.length);
        return new String(chars).intern();
    }
}
