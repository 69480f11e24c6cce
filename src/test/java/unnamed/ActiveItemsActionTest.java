package unnamed;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The pause-all button does nothing, and fails on nothing, while the batch holds no tasks. */
class ActiveItemsActionTest {

    @Test
    void pausingAnEmptyBatchWithNoRegistryDoesNothing() {
        Flags4[] registry = ProgressWorker.getRegistry();
        ProgressWorker.setRegistry(null);
        try {
            TaskManager batch = new TaskManager(List.of(), List.of("stage"), 1);
            ActiveItemsAction action = new ActiveItemsAction(null, "pause", batch);
            assertDoesNotThrow(() -> action.actionPerformed(null));
        } finally {
            ProgressWorker.setRegistry(registry);
        }
    }
}
