/*
 * Extends the solver progress listener so that, besides the progress and result consumers it
 * passes up, it starts a constraint edit on the stored sphere whenever an axis super constraint is
 * modified.
 */
package unnamed;

import annotations.NotNull;

import java.util.function.Consumer;

class ConstraintProgressListener extends SolverProgressListener implements ConstraintListener
{
    private final SphereObject sphere;

    public ConstraintProgressListener(@NotNull SphereObject instance, @NotNull Consumer<Double> progressConsumer, @NotNull Consumer<Analysis> resultConsumer)
    {
        super(progressConsumer, resultConsumer);

        sphere = instance;
    }

    @Override
    public void onConstraintEvent(ChangeEvent3 e)
    {
        switch (e.getType())
        {
            case SUPER_CONSTRAINT_ON_AXIS_MODIFIED:
                sphere.startConstraintEdit(true);
                break;
        }
    }
}
