package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A document's action panel ends with its export and share buttons; sharing is off for a document outside a campaign. */
class SharingActionProviderTest {

    @Test
    void documentGetsExportAndShareButtonsAndALockToggle() {
        SharingActionProvider provider = new SharingActionProvider();
        Document3 document = new Document3(null);

        List<Item6> primary = provider.createPrimaryActions(document, EditMode.ENABLED, EditMode.ENABLED,
                EditMode.ENABLED, EditMode.ENABLED);
        // The export and share footer is the last primary item.
        ControlGroup footer = (ControlGroup) primary.get(primary.size() - 1);
        List<Item6> buttons = footer.getItems();
        // Export and share sit at indexes 1 and 2 of the footer; index 0 is not checked here.
        ActionItem export = (ActionItem) buttons.get(1);
        ActionItem share = (ActionItem) buttons.get(2);
        assertSame(ActionKind.EXPORT, export.getKey());
        assertTrue(export.buttonFactory.action instanceof ShareAction);
        assertSame(ActionKind.SHARE, share.getKey());
        // The document has no campaign, so sharing is disabled.
        assertEquals(EditMode.DISABLED, share.buttonFactory.editMode);

        ButtonItem lock = provider.createDefaultAction(document, EditMode.ENABLED);
        assertSame(ActionKind.LOCK, lock.getKey());

        // a context that is no document gets no footer
        GraphViewSettings other = new GraphViewSettings();
        // A context that is no document yields exactly one item fewer, the missing footer.
        assertEquals(provider.createPrimaryActions(other, EditMode.ENABLED, EditMode.ENABLED, EditMode.ENABLED,
                EditMode.ENABLED).size(), primary.size() - 1);
    }

    /**
     * The document needs at least one attached item to offer the list. The list item is the first
     * entry of the last secondary group.
     */
    private static ListItem listAssembly() {
        Document3 document = new Document3(null);
        new SphereObject(null, null).attach(document, null, true, false, false, false);
        List<Item6> items = new SharingActionProvider().createSecondaryActions(document);
        return (ListItem) ((ControlGroup) items.get(items.size() - 1)).getItems().get(0);
    }

    /** The list-assembly item of a document with items builds the list editor over the document's (empty) list. */
    @Test
    void theListAssemblyItemBuildsTheListEditor() {
        ComponentBinding<?> editor = listAssembly().build();
        assertTrue(editor instanceof ArrayPropertyPanel);
        assertSame(ActionKind.LIST_ASSEMBLY, editor.getKey());
        // the editor reads the document's list (an empty one) and stops at its title, the item's hidden label
        NullPointerException stop = assertThrows(NullPointerException.class, editor::getComponent);
        // The stack-trace check ties the exception to getEffectiveValue, so a NullPointerException
        // thrown anywhere else fails the test.
        assertTrue(Stream.of(stop.getStackTrace()).anyMatch(frame -> frame.getMethodName().equals("getEffectiveValue")));

        // a document without items offers no list
        List<Item6> items = new SharingActionProvider().createSecondaryActions(new Document3(null));
        assertTrue(items.stream().noneMatch(i -> i instanceof ControlGroup g && g.getItems().stream().anyMatch(ListItem.class::isInstance)));
    }

    /** A list with entries edits each entry with a text editor of its own (then stops at the hidden title). */
    @Test
    void theListAssemblyEditsEachEntryAsText() {
        ListItem item = listAssembly();
        ((Document3) item.getStore()).setProperty(ActionKind.LIST_ASSEMBLY, new IndexedArrayList<>(List.of("tank", "pump"), 0));
        ArrayPropertyPanel<?> editor = (ArrayPropertyPanel<?>) item.build();
        assertThrows(NullPointerException.class, editor::getComponent); // the rows are built, the title is hidden
        assertEquals("pump", ((JTextComponent) editor.getListCellRendererComponent(null, null, 1, false, false)).getText());
    }

    /** A SUBLIST_COLUMN rule adds its property to the list's columns. */
    @Test
    void aSublistColumnRuleAddsItsColumn(@TempDir Path dir) throws Exception {
        // The custom-rules feature is global, so it is switched off again in finally whatever the
        // outcome.
        Feature2.CUSTOM_RULES.setEnabled(true);
        try {
            assertTrue(RuleSetManager.getInstance()
                    .loadRules(Files.writeString(dir.resolve("rules.txt"), "SUBLIST_COLUMN name\n").toFile()));
            // NAME appears twice, once among the default columns and once appended by the rule, so
            // the rule adds its column without removing an existing one.
            assertEquals(List.of(CommonProperty.NAME, GeometryProperty.DIAMETER, GeometryProperty.LENGTH,
                    CommonProperty.NAME), listAssembly().getPropertyKeys());
        } finally {
            Feature2.CUSTOM_RULES.setEnabled(false);
        }
    }
}
