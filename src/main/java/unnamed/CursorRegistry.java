/*
 * Keeps a table of cursor entries keyed by label, built once per registry from a static list of
 * cursor specs and the owner's cursor loader. The static initializer fills a shared string table
 * that supplies the specs, the default cursor name, the section keys matched while parsing and the
 * name returned when a reverse lookup fails. The constructor stores the owner and then parses each
 * spec into a cursor name and an optional point, loads the cursor through the owner and stores the
 * entry. The default entry is resolved last, so later calls to findEntry can fall back to it for
 * unknown names.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.Point;

public class CursorRegistry
{
    /**
     * Cursor specs parsed one by one in loadCursors; their order is the index order chosen when
     * the array is built in the static block.
     */
    protected static final String[] cursorNames;
    public static String defaultCursor;

    private Settings3 entries = new Settings3();
    private AppContext3 owner = null;
    private CursorSpec defaultEntry = null;

    /**
     * Shared table filled once by the static block. Its slots are used by index: 5 and 8 are the
     * section keys matched while parsing, 4 is the default cursor name and 10 is the name returned
     * by findCursorName when nothing matches.
     */
    private static final String[] lookupKeys;

    // builds the lookup table from two encoded blobs
    static
    {
        // Thirteen slots; count advances once per decoded segment, so the two blobs together may
        // hold at most thirteen segments.
        String[] decoded = new String[13];
        int count = 0;
        String blob = "";
        int blobLength = ""
                .length();
        // Length of the first segment; each later length is read from the blob character that
        // follows the previous segment.
        char segmentLength = '\u001b';
        // Starts at -1 because the loop increments pos before taking the first segment.
        int pos = -1;
        int key = 30;
        boolean lastBlob = false;
        while (!blob.isEmpty()) // the table is empty: the strings stay unset
        {
            pos++;
            char[] chars = blob.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                // The mask cycles through seven values by position within the segment, and each
                // character is XORed with key ^ mask; applying the same pair again restores the
                // character.
                switch(index % 7)
                {
                    case 0:
                        mask = 14;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 2;
                        break;
                    case 3:
                        mask = 115;
                        break;
                    case 4:
                        mask = 100;
                        break;
                    case 5:
                        mask = 6;
                        break;
                    default:
                        mask = 15;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while(index < chars.length);
            decoded[count++] = new String(chars).intern();
            // After a segment, pos points at the next length character; while it lies inside the
            // blob the loop takes another segment, otherwise it switches to the second blob once.
            if((pos += segmentLength) < blobLength)
            {
                segmentLength = blob.charAt(pos);
                continue;
            }
            // lastBlob marks the second blob as the final one, so the loop ends after it is used
            // up.
            if(lastBlob) break;
            blob = "";
            blobLength = ""
                    .length();
            segmentLength = '\u001f';
            pos = -1;
            key = 20;
            lastBlob = true;
        }
        lookupKeys = decoded;
        cursorNames = new String[] {
                lookupKeys[2], lookupKeys[3], lookupKeys[12], lookupKeys[1], lookupKeys[7],
                lookupKeys[9], lookupKeys[11], lookupKeys[0], lookupKeys[6] };
        defaultCursor = lookupKeys[4];
    }

    /**
     * The owner must be set before loadCursors runs, since loading returns early without one.
     */
    public CursorRegistry(AppContext3 view)
    { owner = view; loadCursors(); }

    private void loadCursors()
    {
        String[] records = CaptureSource.fetchStringTable();

        // With no owner nothing is loaded and defaultEntry stays null, so findEntry then answers
        // CursorSpec.instance for every name.
        if(owner == null) return;
        // Used when a spec has no size section; the same Point object is handed to each such
        // entry.
        Point pDefault = new Point(16, 16);
        Point pt = null;
        for(String spec : cursorNames)
        {
            String cursorName = null;
            String sizeName = null;
            for(String section : spec.split(""))
            {
                String[] parts = section.replace("\t", "").trim().split("");
                String key = parts[0].replace("\t", "").trim();
                // keys are matched by hash first, then by value
                switch(key.hashCode())
                {
                    // Keys are matched by hash and then confirmed with equals; a section keyed
                    // like lookupKeys[5] gives the cursor name, one keyed like lookupKeys[8] gives
                    // the size text, and other keys are skipped.
                    case 106079:
                        if(!key.equals(lookupKeys[5])) continue;
                        cursorName = parts[1].replace("\t", "").trim();
                        if(records != null) continue;
                        break;
                    case 1098650351:
                        if(!key.equals(lookupKeys[8])) continue;
                        break;
                    default:
                        continue;
                }
                sizeName = parts[1].replace("\t", "").trim();
            }

            // Specs without a name section are skipped and produce no entry.
            if(cursorName == null) continue;
            pt = pDefault;
            if(sizeName != null)
            {
                // The size text must be two integers split by one space, e.g. "24 24" gives
                // Point(24, 24); other text throws NumberFormatException and a single value throws
                // ArrayIndexOutOfBoundsException.
                String[] vals = sizeName.split(" ");
                pt = new Point(Integer.parseInt(vals[0]), Integer.parseInt(vals[1]));
            }

            CursorSpec entry = new CursorSpec(owner.loadCursor(cursorName), pt, cursorName);
            entries.put(entry.getLabel(), entry);
        }

        // Resolved only after every entry is stored; at this point defaultEntry is still null, so
        // a missing default name yields CursorSpec.instance.
        defaultEntry = findEntry(defaultCursor);
    }

    public String findCursorName(final Cursor c)
    {
        String[] records = CaptureSource.fetchStringTable();
        String out = lookupKeys[10];
        for(int i = 0; i < entries.size(); i++)
        {
            String name = (String) entries.keyAt(i);
            CursorSpec entry = (CursorSpec) entries.get(name);
            // Compares by identity, so only the same Cursor object that was loaded matches, not an
            // equal one.
            if(entry.getCursor() == c) return entry.getLabel();
        }

        return out;
    }

    /**
     * Never returns null: an unknown name gives the default entry, and if that is null too,
     * CursorSpec.instance.
     */
    public CursorSpec findEntry(final String name)
    {
        CursorSpec e = null;
        if(!entries.containsKey(name)) e = defaultEntry;
        else e = (CursorSpec) entries.get(name);

        if(e == null) return CursorSpec.instance;

        return e;
    }
}
