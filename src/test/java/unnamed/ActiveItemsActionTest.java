/*
 * Checks that the pause and cancel actions do not throw when fired with a null event on a
 * TaskManager that holds no tasks, while ProgressWorker has no registry.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The pause-all and cancel-all buttons do nothing, and fail on nothing, while the batch holds no tasks. */
class ActiveItemsActionTest {

    @Test
    void pausingOrCancellingAnEmptyBatchWithNoRegistryDoesNothing() {
        // The registry is static state shared with other tests, so the current value is saved here
        // and put back in finally even when an assertion fails.
        Flags4[] registry = ProgressWorker.getRegistry();
        ProgressWorker.setRegistry(null);
        try {
            TaskManager batch = new TaskManager(List.of(), List.of("stage"), 1);
            ActiveItemsAction pause = new ActiveItemsAction(null, "pause", batch);
            ToggleItemsAction cancel = new ToggleItemsAction(null, "cancel", batch);
            assertDoesNotThrow(() -> pause.actionPerformed(null));
            assertDoesNotThrow(() -> cancel.actionPerformed(null));
        } finally {
            ProgressWorker.setRegistry(registry);
        }
    }
}
