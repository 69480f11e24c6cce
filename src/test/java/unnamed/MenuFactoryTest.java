/*
 * Exercises MenuFactory, which turns a context's menu entries into an EntryGroup model and runs
 * the first bold action, and SimplePopupMenu, which renders that model as Swing items. The tests
 * build ActionProperty entries and wrap them in an ActionHandler inside a MenuContext. They then
 * check the labels, the collapsed state, the hidden entry and its toggle, the separators, and
 * which action runs.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import org.junit.jupiter.api.Test;

class MenuFactoryTest {

    @Test
    void contextEntriesBuildThePopupModelAndTheBoldActionRuns() throws Exception {
        // The reference records which action a click ran, and the latch lets the bold action be
        // awaited for up to five seconds, so the check holds whether it runs at once or later on
        // another thread.
        AtomicReference<String> chosen = new AtomicReference<>();
        CountDownLatch boldRan = new CountDownLatch(1);
        MenuEntry open = new ActionProperty("Open", false, (Icon) null, () -> chosen.set("open"));
        MenuEntry edit = new ActionProperty("Edit", true, (Icon) null, boldRan::countDown);
        // More is the one entry flagged withSeparator, and below it is the one entry the popup
        // keeps hidden until the toggle is pressed.
        MenuEntry more = new ActionProperty("More", false, (Icon) null, () -> { }).withSeparator(true);
        // The null in the list is dropped from the model, which holds three labels; this context
        // starts collapsed, while withShiftDown below gives an expanded group.
        MenuContext context = new MenuContext(null, ActionHandler.create(Arrays.asList(open, null, edit, more)), new Point(3, 4), false);

        EntryGroup group = MenuFactory.createDialog(context);
        assertEquals(List.of("Open", "Edit", "More"), group.copyEntries().stream().map(MenuEntry::getLabel).toList());
        assertFalse(group.getExpanded());
        assertTrue(MenuFactory.createDialog(context.withShiftDown()).getExpanded());

        SimplePopupMenu menu = new SimplePopupMenu();
        menu.setMenuModel(group);
        assertEquals(4, menu.getComponentCount()); // three entries and the "show more" toggle
        // Component 2 is More, the third of the three entries that precede the toggle.
        JMenuItem moreItem = (JMenuItem) menu.getComponent(2);
        assertEquals("More", moreItem.getText());
        assertFalse(moreItem.isVisible());
        JMenuItem toggle = (JMenuItem) menu.getComponent(3);
        // A mouse press dispatched straight to the toggle is enough to reveal the hidden entry; no
        // full click is needed.
        toggle.dispatchEvent(new MouseEvent(toggle, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
        assertTrue(moreItem.isVisible());

        ((JMenuItem) menu.getComponent(0)).doClick();
        assertEquals("open", chosen.get());

        // runFirstAction picks the bold entry Edit, not Open, although Open comes first.
        MenuFactory.runFirstAction(context);
        assertTrue(boldRan.await(5, TimeUnit.SECONDS));
    }

    @Test
    void entriesOfDifferentElementsAreSeparatedNullsSkippedAndOnlyEnabledBoldRuns() throws Exception {
        Configurable first = element(), second = element();
        List<MenuEntry> list = new ArrayList<>();
        // A lone null entry adds nothing at all, not even a separator.
        MenuFactory.addEntries(list, (MenuEntry) null);
        assertTrue(list.isEmpty()); // nothing added: no separator either
        // Two entries keyed to different elements, with a null between them that is skipped, give
        // three list entries, the third being a SeparatorProperty.
        MenuFactory.addEntries(list, new ActionProperty("A", false, (Icon) null, null).withKey(first), null,
                new ActionProperty("B", false, (Icon) null, null).withKey(second));
        assertEquals(3, list.size());
        assertInstanceOf(SeparatorProperty.class, list.get(2));

        EntryGroup group = new EntryGroup();
        // Only the first two list entries are put in the model, yet the popup renders three
        // components with a separator in the middle.
        group.addEntries(list.subList(0, 2));
        SimplePopupMenu menu = new SimplePopupMenu();
        menu.setMenuModel(group);
        assertEquals(3, menu.getComponentCount());
        assertInstanceOf(JSeparator.class, menu.getComponent(1)); // a line between the two elements' entries

        CountDownLatch ran = new CountDownLatch(1);
        AtomicReference<String> which = new AtomicReference<>();
        // The first bold entry is disabled, so runFirstAction must pass over it and run the next
        // bold entry that is enabled.
        MenuEntry disabledBold = new ActionProperty("X", true, (Icon) null, () -> which.set("disabled")).withEnabled(false);
        MenuEntry bold = new ActionProperty("Y", true, (Icon) null, () -> { which.set("enabled"); ran.countDown(); });
        MenuFactory.runFirstAction(new MenuContext(ActionHandler.create(List.of(disabledBold, bold)), new Point()));
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertEquals("enabled", which.get());
    }

    /**
     * Each call returns a new Configurable with no property keys, so two calls give two distinct
     * keys with the same label.
     */
    private static Configurable element() {
        return new Configurable() {
            public Stream<PropertyKey> getPropertyKeys() { return Stream.empty(); }
            public String getLabel() { return "element"; }
        };
    }
}
