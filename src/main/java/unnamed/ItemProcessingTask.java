/*
 * For each item, doInBackground logs the item, moves the current context's progress panel to that
 * item's share of the list, and skips items that have no document. For the other items it calls
 * prepare and then process on the Campaign, and a true result from process leads to commit and
 * sets the changed flag. afterDone hides the panel and dispatches LOAD_TRANSIENT_DATA_READY with
 * the campaign. It then reads the changed flag to decide whether to fire a STRUCTURE_MODIFIED
 * change on the model.
 */
package unnamed;

import java.util.List;

/**
 * A background task that runs each item of a list through the model,
 * reporting progress and marking the model changed when an item was processed.
 */
class ItemProcessingTask extends ProgressWorker {
    
    final Campaign model7;
    private final List<Item4> items3;
    private final double scale;
    private final boolean recursive;
    /**
     * Set by doInBackground when any item was committed. afterDone reads it to decide whether to
     * fire a structure change.
     */
    private boolean changed;
    private static final String[] STRINGS;
    
    ItemProcessingTask(final Campaign model7, final List<Item4> items3, final double scale, final boolean recursive) {
        super();
        this.model7 = model7;
        this.items3 = items3;
        this.scale = scale;
        this.recursive = recursive;
    }
    
    @Override
    public Integer doInBackground() {
        super.doInBackground();
        try {
            // Reset first so that the flag reflects only commits made in this run.
            this.changed = false;
            final int size = items3.size();
            // The index starts at -1 and is incremented at the top of the loop, so the first item
            // reports 0 percent.
            int index = -1;
            for (final Item4 item : items3) {
                index++;
                final Document3 doc = item.getDocument();
                Log.logger.info(STRINGS[1], item.getName());
                final AppContext3 context = AppContext3.current();
                if (context != null) {
                    final ProgressPanel panel = context.getProgressPanel();
                    if (panel != null) {
                        panel.setIndeterminate(false);
                        ProgressPanel.start(panel, new Message2(STRINGS[4]).toString(), 0.0);
                        // Progress is the share of items started so far: index 2 of 8 items gives
                        // 100 * 2 / 8 = 25, and min caps it at 100. An empty list never enters the
                        // loop, so size is not zero here.
                        panel.setProgressValue(Math.min(100 * index / size, 100));
                    }
                }
                // Items without a document are logged and skipped. They never reach the model and
                // do not set changed.
                if (doc == null) {
                    Log.logger.error(STRINGS[3], item.getName());
                    continue;
                }
                this.model7.prepare(item, doc);
                // process gets this task as its progress target along with scale and recursive.
                // Only a true result leads to commit.
                if (this.model7.process(item, doc, this, this.scale, this.recursive)) {
                    // A document whose type is not this same item object is logged as an error but
                    // is still committed.
                    if (doc.getType() != item) {
                        Log.logger.error(STRINGS[5], item.getName());
                    }
                    this.model7.commit(item, doc);
                    this.changed = true;
                }
            }
        }
        catch (Exception error) {
            // An exception ends the whole loop, so items after the failing one are not processed.
            // changed keeps whatever value it had reached.
            Log.logger.error(STRINGS[2], Log.describe(error));
        }
        return null;
    }
    
    @Override
    public void afterDone() {
        final AppContext3 context = AppContext3.current();
        if (context != null) {
            ProgressPanel.hide(context.getProgressPanel());
            context.dispatch(ActionType.LOAD_TRANSIENT_DATA_READY, this.model7);
        }
        // Recursive runs skip the structure change notification even when items changed.
        if (this.changed && !this.recursive) {
            this.model7.getModel().fireChange(ChangeKind.STRUCTURE_MODIFIED, false);
        }
        Log.logger.info(STRINGS[0]);
    }
    
    static {
        // Decodes the message table; every chunk after the first is prefixed by its length
        final String[] strings = new String[6];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 40;
        int position = -1;
        int key = 48;
        boolean lastPart = false;
        while (!data.isEmpty()) {
            position++;
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 80;
                        break;
                    case 1:
                        mask = 45;
                        break;
                    case 2:
                        mask = 7;
                        break;
                    case 3:
                        mask = 14;
                        break;
                    case 4:
                        mask = 29;
                        break;
                    case 5:
                        mask = 56;
                        break;
                    default:
                        mask = 90;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 22;
            position = -1;
            key = 20;
            lastPart = true;
        }
        STRINGS = strings;
    }
}
