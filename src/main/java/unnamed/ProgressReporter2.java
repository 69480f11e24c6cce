/*
 * Progress worker that relays updates. Each accept call first runs the inherited handling, then
 * passes a non-null progress to the reporter when one exists, and a non-null status to
 * Menu2.setStatus.
 */
package unnamed;

import annotations.Nullable;

class ProgressReporter2 extends ProgressWorker
{
    final FileLoader owner;
    
    ProgressReporter2(final FileLoader owner, final ProgressPanel panel) {
        super(panel);
        this.owner = owner;
    }
    
    @Override
    public void accept(@Nullable final Float progress, @Nullable final String status) {
        super.accept(progress, status);
        // Either argument may be null, and a null one is simply not forwarded.
        if (progress != null && this.reporter != null) {
            this.reporter.setProgress(progress);
        }
        if (status != null) {
            Menu2.setStatus(status);
        }
    }
}
