/*
 * Decides once, in the constructor, which ActionHandler counts as selected for a given node, then
 * only reports that choice. resolveSelection first tries the node's holding document, then the
 * node itself as a Document3, taking either one only when it is closed. resolveHandler then may
 * replace that choice with the node itself. The message starts from entry 1 of the string table
 * and switches to entry 0 when the node's document is found through an enabled item.
 */
package unnamed;

import java.util.Iterator;

public class SelectionResolver
{
    private ActionHandler node;
    private ActionHandler selected;
    public ActionHandler getSelected()
    {
        return selected;
    }

    /**
     * This field is set before the constructor body runs; resolveSelection may overwrite it.
     */
    protected String message = Messages.format(SelectionResolver.strings[1], new Object[0]);

    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '%';
        int offset = -1;
        while (!encoded.isEmpty()) // the table is empty: the strings stay unset
        {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            boolean decodeNow = chars.length <= 1;
            while (decodeNow || pos < chars.length)
            {
                int mask;
                switch (pos % 7) {
                    case 0 -> mask = 105;
                    case 1 -> mask = 49;
                    case 2 -> mask = 15;
                    case 3 -> mask = 108;
                    case 4 -> mask = 66;
                    case 5 -> mask = 119;
                    default -> mask = 110;
                }
                chars[pos] = (char) (chars[pos] ^ (38 ^ mask));
                pos++;
                decodeNow = false;
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < encodedLength)
            {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            break;
        }
        strings = decoded;
    }
    
    
    public SelectionResolver(ActionHandler node)
    {
        this.node = node;
        this.selected = null;
        // A null node leaves nothing selected, so hasSelected and isSelectionLocked both answer
        // false.
        if (this.node == null)
            return;
        Document3 document;
        // Resolution is skipped only when a holding document exists and is not ready; a node with
        // no holding document is still resolved.
        if ((document = node.getHoldingDocument()) != null && !document.isReady())
            return;
        // Order matters: resolveHandler runs last, so its choice of the node replaces any document
        // chosen before it.
        this.resolveSelection();
        this.resolveHandler();
    }
    
    public boolean hasSelected()
    {
        return this.selected != null;
    }
    
    public boolean isSelectionLocked()
    {
        if (this.selected == null)
            return false;
        // A ClipSubject selection is never locked; any other selection is locked once it is no
        // longer held.
        if (this.selected instanceof ClipSubject)
            return false;
        return !this.selected.isHeld();
    }
    
    private boolean resolveHandler() {
        ActionHandler current;
        if ((current = this.node) instanceof ClipSubject) {
            ClipSubject handler = (ClipSubject) current;
            if ((current = this.node) instanceof LegacyOwner) {
                LegacyOwner legacyOwner = (LegacyOwner) current;
                // For a LegacyOwner node, App2.a(App2::bl, false) must yield true, or the step
                // ends with the selection unchanged.
                if (!(Boolean) App2.a(App2::bl, Boolean.valueOf(false)))
                    return false;
            }

            if (!App2.ba().ap() && handler.hasState((byte) 4))
                this.selected = this.node;
        }
        return this.hasSelected();
    }
    
    private boolean resolveSelection() {
        StateToken[] token = App2.bB();
        // A closed holding document wins, and the node's own document checks are skipped.
        if (this.resolveOwnSelection())
            return true;
        ActionHandler current;
        if ((current = this.node) instanceof Document3) {
            Document3 action = (Document3) current;
            if (this.isOutermost(action)) {
                this.message = Messages.format(SelectionResolver.strings[0], new Object[0]);
                // When App2.bB() returns non-null, a document matched by isOutermost returns here
                // without the closed check; otherwise that check still runs.
                if (token != null) {
                    return this.hasSelected();
                }
            }
            if (action.isClosed()) {
                this.selected = this.node;
            }
        }
        return this.hasSelected();
    }
    
    private boolean resolveOwnSelection() {
        // A held node is expected to have a holding document, because isClosed is called on it
        // without a null check.
        if (this.node.isHeld())
        {
            Document3 action = this.node.getHoldingDocument();
            if (action.isClosed()) {
                this.selected = action;
            }
        }
        return this.hasSelected();
    }
    
    private boolean isOutermost(Document3 action) {
        StateToken[] token = App2.bB();
        Options2 environment = AppContext4.getInstance() != null ? AppContext4.getInstance().getActiveOptions() : null;

        // With no AppContext4 instance or no active options, no item can match.
        if (environment == null) {
            return false;
        }
        AppContext5.getInstance().getComboItems(true);
        Iterator iterator = AppContext5.getInstance().getComboItems(true).iterator();
        boolean checkNext = token == null;
        while (true) {
            if (checkNext && !iterator.hasNext()) {
                return false;
            }
            checkNext = true;
            Item2 item = (Item2) iterator.next();
            // Only ItemNode items owned by the active options are searched. Each walks up the
            // parent chain from its document. For example, if an item's document is D with parent
            // P and action is P, the walk passes D, reaches P and returns that item's enabled
            // state.
            if (item.getOwner() == environment && item instanceof ItemNode itemFile) {
                Document3 current = itemFile.getDocument();
                boolean checkNull = token == null;
                while (true) {
                    if (checkNull && current == null) {
                        break;
                    }
                    if (current == action) {
                        // The first item whose chain contains the document decides, even when it
                        // is disabled; later items are not examined.
                        return itemFile.isEnabled();
                    }
                    current = current.getParent();
                    checkNull = true;
                }
            }
        }
    }

}
