/*
 * Holds two tasks and runs either one on request, each call running it once more.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.util.Objects;

public class RunnablePair {
    @NotNull
    protected Runnable firstTask;
    @NotNull
    protected Runnable secondTask;

    RunnablePair(@Nullable Runnable firstTask, @Nullable Runnable secondTask) {
        // A null task throws NullPointerException here, so runFirst and runSecond never see null.
        this.firstTask = Objects.requireNonNull(firstTask, "");
        this.secondTask = Objects.requireNonNull(secondTask, "");
    }

    public void runFirst() {
        this.firstTask.run();
    }

    public void runSecond() {
        this.secondTask.run();
    }
}
