/*
 * Waits for a batch of render jobs on JobScheduler to reach a completion status while it drives a
 * progress panel. The constructor registers this task as a scheduler listener and enqueues each
 * job as ONGOING. Scheduler calls to onUpdate record completion statuses, recompute progress and
 * forward the base job. doInBackground only polls once a second until nothing is unfinished, and
 * then finish unregisters. requestCancel marks unfinished jobs finished and remembers them, so
 * their output is deleted when they complete.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Point;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import geom.DoublePoint3;

public class DownloadTask extends ProgressWorker implements TaskListener {

    /**
     * Only the constructor and onUpdate write entries, and onUpdate writes only DONE_SUCCESS or
     * DONE_FAIL, which is what lets polling end.
     */
    private Map<RenderJob, Status> statuses = new HashMap<RenderJob, Status>();

    private Set<RenderJob> cancelled = new HashSet<RenderJob>();

    private String title;

    private Consumer<BaseJob> progressListener;

    private static final String[] strings;

    // Decodes the string table
    static {
        // Each chunk after the first is preceded by one char holding its length, so offset steps
        // past that char. Each char is XORed with 88 combined with a key chosen by its position
        // modulo 7.
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u001b';
        int offset = -1;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mix;
                switch (pos % 7) {
                    case 0:
                        mix = 8;
                        break;
                    case 1:
                        mix = 75;
                        break;
                    case 2:
                        mix = 20;
                        break;
                    case 3:
                        mix = 111;
                        break;
                    case 4:
                        mix = 121;
                        break;
                    case 5:
                        mix = 37;
                        break;
                    default:
                        mix = 86;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (88 ^ mix));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        strings = decoded;
    }

    public DownloadTask(final @NotNull List<RenderJob> jobs,
                        final String title,
                        final @Nullable ProgressPanel reporter,
                        final Consumer<BaseJob> progressListener) {
        super(reporter);
        
        // Registering before enqueuing means an update fired during enqueue already reaches
        // onUpdate.
        register();

        // A null title falls back to a string-table entry.
        this.title = title != null ? title : strings[2];

        for (RenderJob job : jobs) {
            statuses.put(job, Status.ONGOING);
            JobScheduler.enqueue(job);
        }

        this.progressListener = progressListener;
    }

    @Override
    public Integer doInBackground() {
        super.doInBackground();

        ProgressPanel reporter = getReporter();
        if (reporter != null) {
            reporter.setAction(new PanelAction(this, ""));
        }

        ProgressPanel.start(reporter, title, 0.0);

        if (reporter != null) {
            // With one job, progress can only jump from 0 to 100, so an indeterminate bar is shown
            // instead.
            reporter.setIndeterminate(statuses.size() == 1);
        }

        // The loop polls rather than doing work, and an interrupt is only logged, so polling goes
        // on. With no jobs the count is already 0, so the loop ends after one second.
        for (; ; ) {

            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                AppLog.volumetrics.debug(AppLog.describe(ex));
            }

            if (countUnfinished() == 0) {
                ProgressPanel.hide(getReporter());
                break;
            }
        }

        // Clean up
        finish();

        return null;
    }


    private int countUnfinished() {
        int count = 0;

        for (Map.Entry<RenderJob, Status> item : statuses.entrySet()) {
            switch (item.getValue()) {
                case PENDING:
                case ONGOING:
                    count++;
                    break;
            }
        }

        return count;
    }


    private void register() {
        JobScheduler.addListener(this);
    }


    private void unregister() {
        JobScheduler.removeListener(this);
    }


    /**
     * Statuses are left as they are, so the polling loop keeps waiting until the scheduler reports
     * each cancelled job done.
     */
    @Override
    public void requestCancel() {
        cancelRequested = true;


        for (Map.Entry<RenderJob, Status> item : statuses.entrySet()) {
            RenderJob job = item.getKey();

            switch (item.getValue()) {
                case PENDING:
                case ONGOING:
                    job.markFinished();
                    cancelled.add(job);
                    break;
                default:
                    break;
            }
        }

        if (getReporter() != null) {
            getReporter().setIndeterminate(true);
            String message = Message2.format(strings[0], new Object[0]);
            getReporter().setLabelText(message);
            getReporter().setPartsVisible(true, false, true);
        }
    }


    /**
     * Resets the bar and stops listening, then calls the base requestCancel, bypassing this
     * class's override so no job is marked again.
     */
    public void finish() {
        if (getReporter() != null) {
            getReporter().setIndeterminate(false);
        }
        unregister();
        super.requestCancel();
    }


    @Override
    public void done() {
        // Unregisters here as well, which also covers a run where doInBackground threw before it
        // reached finish.
        super.done();
        unregister();
    }


    @Override
    public void onUpdate(Job job) {

        // Updates without a base job are ignored, including the progress recalculation.
        BaseJob baseJob = job != null ? job.getBaseJob() : null;
        if (baseJob == null) {
            return;
        }

        RenderJob renderJob = baseJob.getRenderJob();

        if (renderJob != null) {
            boolean requested = cancelled.contains(renderJob);

            // Update internal bookkeeping
            Status status = baseJob.getStatus();
            switch (status) {
                case DONE_SUCCESS:
                case DONE_FAIL:
                    // This applies on both success and failure. A job cancelled through
                    // requestCancel has its output deleted. Otherwise, when the job has an output
                    // path, a string-table entry resolved against that path becomes the output of
                    // the next step's shadowSoftness.
                    if (requested) {
                        renderJob.deleteOutput();
                    }
                    else if (renderJob.outputPath != null) {
                        Path output = renderJob.outputPath.resolve(strings[1]);
                        renderJob.nextStep.shadowSoftness.setOutput(output.toString());
                    }

                    statuses.put(renderJob, status);
            }
        }

        // Update progress bar
        double pct = Math.min((double) (100 * (statuses.size() - countUnfinished())) / statuses.size(), 100.0);
        setProgress((int) pct);

        if (progressListener != null) {
            progressListener.accept(baseJob);
        }
    }


    /**
     * If createJob returns null, the task is given an empty list, so its polling loop ends on its
     * first check.
     */
    public static ProgressWorker launch(int quality,
                                        String scale,
                                        AppearanceFactory af,
                                        DoublePoint3 origin,
                                        Campaign camp,
                                        List<SettingsBase> group,
                                        Object visibility,
                                        Point pixelSize,
                                        Candidate neighbor,
                                        ElementBuilder lights,
                                        Path outputPath,
                                        ProgressPanel reporter,
                                        String name,
                                        double aperture,
                                        double focusRadius,
                                        Consumer<BaseJob> showOnResult) {

        List<RenderJob> list = new ArrayList<>();
        RenderJob renderJob = JobScheduler.createJob(quality, scale, af, origin, camp, visibility, pixelSize, neighbor,
                                                     lights, outputPath, reporter, name, aperture, focusRadius);

        if (renderJob != null) {
            list.add(renderJob);
        }

        ProgressWorker task = new DownloadTask(list, name, reporter, showOnResult);

        task.execute();

        return task;
    }
}
