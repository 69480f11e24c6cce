/*
 * Passes progress and results to two consumers, but only for result events outside curve mode.
 * Ongoing progress is reported only on entering a new twentieth, and an updated result resets the
 * tracked progress to zero.
 */
package unnamed;

import annotations.NotNull;

import java.util.function.Consumer;

public class SolverProgressListener implements StatusListener2
{
    private double progress;
    private double lastProgress;

    private Consumer<Double> progressConsumer;
    private Consumer<Analysis> resultConsumer;

    public double getProgress()
    {
        return progress;
    }

    public SolverProgressListener(@NotNull Consumer<Double> progressConsumer, @NotNull Consumer<Analysis> resultConsumer)
    {
        this.progressConsumer = progressConsumer;
        this.resultConsumer = resultConsumer;
    }

    @Override
    public void onEvent(@NotNull ProgressEvent e)
    {
        boolean curve = ProgressScheduler.isCurveMode();

        if ((e instanceof ResultEvent) && !curve)
        {
            ResultEvent tmp = (ResultEvent)e;
            switch (tmp.getState())
            {
                case ON_GOING:
                {
                    progress = e.getValue();
                    // Going from 0.04 to 0.07 moves (int)(20 * p) from 0 to 1 and is reported,
                    // while going from 0.06 to 0.09 stays at 1 and is not.
                    if ((int)(20 * progress) != (int)(20 * lastProgress))
                        progressConsumer.accept(progress);

                    lastProgress = progress;


                    return;
                }
                case RESULT_UPDATED: // Trigger generation
                {
                    resultConsumer.accept(tmp.getResult());

                    // After the reset, values below 0.05 stay unreported until progress reaches
                    // the next twentieth.
                    lastProgress = 0;
                    progress = 0;

                    break;
                }
            }
        }

    }
}
