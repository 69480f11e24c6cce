package unnamed;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The cancel-all button does nothing, and fails on nothing, while the batch holds no tasks. */
class ToggleItemsActionTest {

    @Test
    void cancellingAnEmptyBatchWithNoRegistryDoesNothing() {
        Flags4[] registry = ProgressWorker.getRegistry();
        ProgressWorker.setRegistry(null);
        try {
            TaskManager batch = new TaskManager(List.of(), List.of("stage"), 1);
            ToggleItemsAction action = new ToggleItemsAction(null, "cancel", batch);
            assertDoesNotThrow(() -> action.actionPerformed(null));
        } finally {
            ProgressWorker.setRegistry(registry);
        }
    }
}
