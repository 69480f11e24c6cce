/*
 * Runs an archive export as a background progress task. doInBackground publishes 0, gives the
 * reporter (when present) a state text and an ArchiveAction bound to this task, and then calls
 * ArchiveExporter.export with the source, ratio, coordinates and this task as the progress target.
 * Afterwards it forces progress to 100 and hides the reporter content.
 */
package unnamed;

class ArchiveTask extends ProgressWorker
{
    private final float ratio;
    private final Archive source;
    private final double x;
    private final double y;
    private static final String STATE_TEXT;
    
    ArchiveTask(final ProgressPanel panel, final Archive source, final float ratio, final double x, final double y) {
        super(panel);
        this.source = source;
        this.ratio = ratio;
        this.x = x;
        this.y = y;
    }

    @Override
    public Integer doInBackground() {
        super.doInBackground();
        this.publish(0);
        // The reporter is optional; without it the export still runs and only the published values
        // report progress.
        if (this.reporter != null) {
            this.reporter.setState(true, true, true, Message2.format(STATE_TEXT, new Object[0]), 0);
            final ArchiveAction action = new ArchiveAction(this, "");
            this.reporter.setAction(action);
        }
        try {
            // This task is the progress target with a span of 100, so the exporter's updates fill
            // the whole bar. An exception is only printed, and the finishing steps below still
            // run.
            ArchiveExporter.export(this.source, this.ratio, this.x, this.y, this, 100.0f, true);
        }
        catch (Exception error) {
            error.printStackTrace();
        }
        // Progress ends at 100 whether the export succeeded or failed.
        this.updateProgress(Math.min(100, 100));
        this.publish(Math.min(100, 100));
        if (this.reporter != null) {
            this.reporter.setContentVisible(false);
        }
        return null;
    }

    static {
        // Decodes the progress text
        final char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            final int mask;
            switch (index % 7) {
                case 0:
                    mask = 39;
                    break;
                case 1:
                    mask = 125;
                    break;
                case 2:
                    mask = 74;
                    break;
                case 3:
                    mask = 124;
                    break;
                case 4:
                    mask = 8;
                    break;
                case 5:
                    mask = 47;
                    break;
                default:
                    mask = 24;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (53 ^ mask));
            index++;
        }
        STATE_TEXT = new String(chars).intern();
    }
}
