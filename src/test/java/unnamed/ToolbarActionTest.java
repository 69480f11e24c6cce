/*
 * Subclasses ToolbarAction with two steps that each take a Picked entity, clicks its toolbar
 * button, feeds entities through select and waits on the tool's future to confirm the computation
 * saw both picks in order. DEFER_REFRESH_CALL is a static switch, turned off for the test and
 * restored in finally, where the tool is also cleared.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

import org.junit.jupiter.api.Test;

/** Multi-step pick tools: the toolbar button starts the tool, each step takes one entity of its kind, then the tool computes. */
class ToolbarActionTest {

    /**
     * Two bare Entity kinds: Picked matches both steps, Other matches neither.
     */
    static final class Picked implements Entity { }
    static final class Other implements Entity { }

    @Test
    void theToolAsksForEachStepInTurnThenComputesFromThePickedEntities() throws Exception {
        AtomicReference<List<Entity>> computedFrom = new AtomicReference<>();
        JToolBar bar = new JToolBar();
        ToolbarAction tool = new ToolbarAction(bar, 16) {
            @Override protected List<ClassBinding> buildOptions() {
                return new ArrayList<>(List.of(new ClassBinding(Picked.class, new Message2("first"), null),
                        new ClassBinding(Picked.class, new Message2("second"), null)));
            }
            @Override public Message2 getIcon() { return Message2.EMPTY; }
            @Override public String getLabel() { return "tool"; }
            @Override public Object fetchValue() {
                // the program's pick steps take longer than load() needs to keep its future; wait for it the same way
                while (getFuture() == null) Thread.yield();
                // items holds the entities picked so far; it is copied so that clearing the tool
                // later cannot change what the test checks.
                computedFrom.set(new ArrayList<>(items));
                return null;
            }
        };
        boolean deferred = ToolbarAction.DEFER_REFRESH_CALL;
        ToolbarAction.DEFER_REFRESH_CALL = false;
        try {
            // Constructing the tool added exactly one button to the bar.
            assertEquals(1, bar.getComponentCount());
            ((AbstractButton) bar.getComponent(0)).doClick();
            assertTrue(tool.isActive());
            assertSame(tool.getOptions().get(0), tool.getCurrentOption());

            Picked first = new Picked();
            Picked second = new Picked();
            // Other matches neither step, so it is refused and the step does not advance.
            assertFalse(tool.select(new Other()));
            assertTrue(tool.select(first));
            // The same entity offered again is refused, since the tool has already moved on to the
            // second step.
            assertFalse(tool.select(first));
            assertSame(tool.getOptions().get(1), tool.getCurrentOption());
            assertTrue(tool.select(second));

            assertTrue(tool.isAtEnd());
            tool.getFuture().get(10, TimeUnit.SECONDS);
            assertEquals(List.of(first, second), computedFrom.get());
        } finally {
            ToolbarAction.DEFER_REFRESH_CALL = deferred;
            tool.clear();
        }
    }
}
