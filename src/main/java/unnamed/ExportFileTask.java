/*
 * Writes every node of a document to a file as a background progress task, then offers to export
 * that file to cloud storage. doInBackground builds the output path from the document's base path
 * and name, and streams each node through a ResultWriter while checking for a cancel request.
 * Message dialogs report an empty document, a cancelled write and the cloud result, and a confirm
 * dialog decides whether the cloud step runs at all. Whichever way the method exits, it sets
 * progress to 100 and hides the reporter content.
 */
package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;

import javax.swing.JOptionPane;

class ExportFileTask extends ProgressWorker
{
    private final String uploadId;
    final Application owner;
    private final Document3 document;
    private final Message2 title;
    private final double minSize;
    private final double maxSize;
    private final boolean compress;
    private static final String[] STRINGS;
    
    ExportFileTask(final Application owner, final ProgressPanel panel, final String uploadId, final Document3 document, final Message2 title, final double minSize, final double maxSize, final boolean compress) {
        super(panel);
        this.owner = owner;
        this.uploadId = uploadId;
        this.document = document;
        this.title = title;
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.compress = compress;
    }

    @Override
    public Integer doInBackground() {
        super.doInBackground();
        this.publish(0);
        if (this.reporter != null) {
            // The uploadId text becomes the reporter's state message.
            this.reporter.setState(true, true, true, Message2.format(this.uploadId, new Object[0]), 0);
            final SaveAction action = new SaveAction(this, "");
            this.reporter.setAction(action);
        }
        // Leaving this block early still runs the final progress update below
        work:
        try {
            final Path export = Paths.get(this.document.getSettings().getBasePath(), new String[0]);
            final OutputFormat format = OutputFormat.XYZ;
            final String storageName;
            // A blank document name falls back to a fixed name from the message table.
            if (!CollectionUtil.isBlank(this.document.getName())) {
                storageName = this.document.getName();
            }
            else {
                storageName = STRINGS[7];
            }
            // The file name is the storage name plus the file extension given by the XYZ format's
            // descriptor.
            final Path output = export.resolve(storageName + format.getDescriptor().getExtension());
            final int nodeCount = this.document.getCount();
            // An empty document only gets a message dialog. Leaving here also keeps the next line
            // from dividing by zero.
            if (nodeCount == 0) {
                JOptionPane.showMessageDialog(this.owner.getContext().getWindow(), this.title.toString(), STRINGS[2], 1);
                break work;
            }
            // Each node's share of the 100-point progress span. With 4 nodes this is 25; because
            // 100 / nodeCount is integer division, 3 nodes give 33.
            final double docCount = 100 / nodeCount;
            final ResultWriter writer = new ResultWriter(output, format, this.minSize, this.maxSize, this.compress, new Random());
            // The lambda below cannot assign a local variable, so the cancel state goes through a
            // mutable holder.
            final BooleanHolder cancelRequested = new BooleanHolder(false);
            // After a cancel request is seen, every remaining node is still visited but not
            // written, and the task is marked cancellable.
            this.document.forEachNode(node -> {
                if (this.isCancelRequested()) {
                    this.setCancellable(true);
                    cancelRequested.setFlag(true);
                }
                else {
                    node.writeTo(writer, this.reporter, docCount);
                }
            });
            // The writer is finished even after a cancel, before the partial file is removed.
            writer.finish();
            // A cancelled write shows a message, deletes the output file through Checks.remove and
            // skips the cloud step.
            if (cancelRequested.getFlag()) {
                JOptionPane.showMessageDialog(this.owner.getContext().getWindow(), STRINGS[8], this.title.toString(), 1);
                Checks.remove(output);
                break work;
            }
            // Option type 0 is YES_NO, and only a result of 0 (YES) continues to the cloud export.
            // Any other answer, including closing the dialog, ends the work.
            if (JOptionPane.showConfirmDialog(this.owner.getContext().getWindow(), STRINGS[5] + output.toString() + STRINGS[4], this.title.toString(), 0) != 0) {
                break work;
            }
            // Progress drops to 0 so the cloud export can report its own progress over a span of
            // 100.
            this.updateProgress(Math.min(0, 100));
            // The destination is the storage name inside a fixed folder under the base path.
            final Path dest = export.resolve(STRINGS[6]).resolve(storageName);
            // The boolean result chooses between a success message, which shows the destination
            // path, and a failure message.
            if (CloudUtils.exportCloud(export.resolve(STRINGS[1]), output, dest, this, 100)) {
                JOptionPane.showMessageDialog(this.owner.getContext().getWindow(), STRINGS[3] + dest.toString(), this.title.toString(), 1);
            }
            else {
                JOptionPane.showMessageDialog(this.owner.getContext().getWindow(), STRINGS[0], this.title.toString(), 1);
            }
        }
        catch (Exception error4) {
            error4.printStackTrace();
        }
        // This point is reached after every early exit and after any caught exception, so the bar
        // always ends at 100.
        this.updateProgress(Math.min(100, 100));
        this.publish(Math.min(100, 100));
        if (this.reporter != null) {
            this.reporter.setContentVisible(false);
        }
        return null;
    }
    
    /**
     * Nothing happens on completion; all cleanup is done at the end of doInBackground.
     */
    @Override
    public void afterDone() {
    }
    
    static {
        // Decodes the message table; every chunk after the first is prefixed by its length
        final String[] strings = new String[9];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 30;
        int position = -1;
        int key = 109;
        boolean lastPart = false;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 113;
                        break;
                    case 1:
                        mask = 50;
                        break;
                    case 2:
                        mask = 29;
                        break;
                    case 3:
                        mask = 81;
                        break;
                    case 4:
                        mask = 23;
                        break;
                    case 5:
                        mask = 103;
                        break;
                    default:
                        mask = 23;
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
            chunkLength = 7;
            position = -1;
            key = 118;
            lastPart = true;
        }
        STRINGS = strings;
    }
}
