/*
 * Reads an XML file into ItemGroup objects, one per element named by tagName, each filling itself
 * through loadFrom. Call load before getEntries, which returns null until a load finds its file;
 * each later load replaces the list.
 */
package unnamed;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EntryFileReader {
    /**
     * Stays as it was when load is given a missing file.
     */
    private List<ItemGroup> entries;

    public List<ItemGroup> getEntries() {

        List<ItemGroup> entries = this.entries;
        // The view wraps the list held now; a later load assigns a new list, which an earlier view
        // does not follow.
        return entries != null ? Collections.unmodifiableList(entries) : null;
    }

    public void load(File file) {
        int[] flags = RuntimeFlags.getFlags();

        if (!file.exists()) return;

        Document doc = XmlUtils.readDocument(file);
        Element root = doc.getDocumentElement();

        // Matches elements at any depth under the root, in document order, not only direct
        // children.
        NodeList childs = root.getElementsByTagName(tagName);

        entries = new LinkedList<>();

        // without flags the first node is read before the bounds check
        for (int i = 0; (flags == null && i == 0) || i < childs.getLength(); i++) {
            Node node = childs.item(i);

            ItemGroup entry = new ItemGroup();
            // The cast holds for matched nodes, since getElementsByTagName returns only elements.
            entry.loadFrom((Element) node);

            entries.add(entry);
        }
    }

    private static final String tagName;

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        // the first char is decoded before the length is checked
        while (i < chars.length) { // the table is empty: the strings stay unset
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 73;
                    break;
                case 1:
                    mask = 41;
                    break;
                case 2:
                    mask = 119;
                    break;
                case 3:
                    mask = 127;
                    break;
                case 4:
                    mask = 98;
                    break;
                case 5:
                    mask = 46;
                    break;
                default:
                    mask = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (82 ^ mask));
            i++;
        }
        tagName = new String(chars).intern();
    }
}
