package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** A document's action panel ends with its export and share buttons; sharing is off for a document outside a campaign. */
class SharingActionProviderTest {

    @Test
    void documentGetsExportAndShareButtonsAndALockToggle() {
        SharingActionProvider provider = new SharingActionProvider();
        Document3 document = new Document3(null);

        List<Item6> primary = provider.createPrimaryActions(document, EditMode.ENABLED, EditMode.ENABLED,
                EditMode.ENABLED, EditMode.ENABLED);
        ControlGroup footer = (ControlGroup) primary.get(primary.size() - 1);
        List<Item6> buttons = footer.getItems();
        ActionItem export = (ActionItem) buttons.get(1);
        ActionItem share = (ActionItem) buttons.get(2);
        assertSame(ActionKind.EXPORT, export.getKey());
        assertTrue(export.buttonFactory.action instanceof ShareAction);
        assertSame(ActionKind.SHARE, share.getKey());
        assertEquals(EditMode.DISABLED, share.buttonFactory.editMode);

        ButtonItem lock = provider.createDefaultAction(document, EditMode.ENABLED);
        assertSame(ActionKind.LOCK, lock.getKey());

        // a context that is no document gets no footer
        GraphViewSettings other = new GraphViewSettings();
        assertEquals(provider.createPrimaryActions(other, EditMode.ENABLED, EditMode.ENABLED, EditMode.ENABLED,
                EditMode.ENABLED).size(), primary.size() - 1);
    }
}
