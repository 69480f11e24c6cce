/*
 * Builds the UI action items for a document as Item6 lists, extending what the ActionProvider base
 * returns for primary, secondary, state, hidden, default and detail actions. Primary actions
 * append an export and share group, and secondary actions add a list-assembly picker whose columns
 * are three fixed properties, every non-hidden property, then rule-set sublist columns. Most
 * labels, tooltips and log texts are read from the strings array, which the static initializer
 * fills before building the shared buttonFactory, so it must run before any item is made. Two
 * static flags are shared by every instance and bound to group visibility.
 */
package unnamed;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToggleButton;

public class SharingActionProvider extends ActionProvider {

    static ResourceLocator locator;
    /**
     * Created once in the static initializer; addShareButton uses it both as the item's key and to
     * create a fresh button for each document.
     */
    private static final ActionFactory<Document3, ButtonFactory> buttonFactory;
    /**
     * Static, so one flag drives the pivot group's visibility for every instance and document; it
     * starts visible.
     */
    private static AtomicBoolean pivotsVisible = new AtomicBoolean(true);
    /**
     * Shared visibility flag for the list-assembly group, starting visible.
     */
    private static AtomicBoolean listAssemblyVisible = new AtomicBoolean(true);


    @Override
    public List<Item6> createPrimaryActions(EvalContext context,
                                            EditMode l1, EditMode l2, EditMode l3, EditMode l4) {
        // Starts from the base items, so the export and share group is appended after them, and
        // contexts that are not Document3 get only the base items.
        List<Item6> items = super.createPrimaryActions(context, l1, l2, l3, l4);

        if (!(context instanceof Document3)) {
            return items;
        }

        final Document3 archive = (Document3) context;
        final LayoutConfig footer = SwingHelper.footerDescriptor();

        // The share action and both button factories are new on every call and bound to this
        // archive.
        final ShareAction SHARE_ACTION = new ShareAction(this, "", archive);
        final Message2 exportLabel = new Message2(strings[14]);
        // The export button has width 32, is always ENABLED whatever the document's state, and
        // runs SHARE_ACTION.
        final ButtonFactory exportButtonFactory = new ButtonFactory(
                exportLabel,
                Message2.EMPTY,
                (String) null,
                (String) null,
                Integer.valueOf(32),
                EditMode.ENABLED,
                Boolean.valueOf(true),
                JButton.class,
                (Cursor) null,
                (String) null,
                (Action) SHARE_ACTION);
        final Message2 sharingLabel = new Message2(strings[2]);
        // Unlike export, the sharing button's enablement follows archive.isShareable().
        final ButtonFactory sharingButtonFactory = createSharingButton(archive);
        // Both items go into one unlabelled group laid out with the footer descriptor, with
        // Actions as its default item.
        items.add(new ControlGroup((Message2) null, 0, footer, Actions,
                        new ActionItem(exportLabel,
                                ActionKind.EXPORT, context, exportButtonFactory, (LayoutConfig) null),
                        new ActionItem(sharingLabel,
                                ActionKind.SHARE, context, sharingButtonFactory, (LayoutConfig) null)
                )
        );

        return items;
    }


    // Add secondary options to the list
    @Override
    public List<Item6> createSecondaryActions(EvalContext context) {
        // A context that is not Document3 gets an empty list here, without the base items, unlike
        // createPrimaryActions, which keeps them.
        List<Item6> items = new ArrayList<Item6>();

        if (!(context instanceof Document3)) {
            return items;
        }

        Document3 archive = (Document3) context;
        items.addAll(super.createSecondaryActions(context));
        // List assembly is appended last, after all base secondary items.
        addListAssemblyAction(context, items, archive);

        return items;
    }

    // Add the list assembly item with its selectable columns
    private void addListAssemblyAction(EvalContext context, List<Item6> items, Document3 archive) {
        // Documents without list-assembly support get no group, and items is left unchanged.
        if (!archive.supportsListAssembly()) return;

        final LayoutConfig layoutConfig = new LayoutConfig();
        final List<PropertyKey> properties = collectColumns(archive);
        final Message2 message2 = new Message2(strings[7]);
        final Item6 listItem =
                new ListItem(message2, ActionKind.LIST_ASSEMBLY, context, properties, layoutConfig);
        // Binding to the static listAssemblyVisible flag means toggling it affects this group in
        // every document at once.
        items.add(new ControlGroup(message2, new Item6[]{listItem}).bindVisibility(listAssemblyVisible));
    }

    private List<PropertyKey> collectColumns(Document3 archive) {
        // Column order is name, diameter and length first, then each property from Property.all()
        // whose visibility is not HIDE, then sublist columns; the raw List lets enum constants and
        // PropertyKey values share one list.
        List ret = new ArrayList<>(Arrays.asList(new Enum[]{
                CommonProperty.NAME, GeometryProperty.DIAMETER, GeometryProperty.LENGTH}));
        Property.all()
                .forEach(
                        p -> {
                            if (p.getVisibility() != BubbleState.HIDE) ret.add(p);
                        });
        // The boolean from addSublistColumns is ignored, and columns added before it returns are
        // kept.
        addSublistColumns(archive, ret);
        return ret;
    }

    // Add the sublist columns reported by the rule set manager
    private boolean addSublistColumns(Document3 archive, List<PropertyKey> ret) {
        final RuleSetManager mgr = RuleSetManager.getInstance();
        // When the archive is null or the rule set manager is disabled nothing is added and false
        // is returned.
        if (archive != null && mgr.isEnabled()) {
            Consumer<ContainerNode> consumer = sublistColumn -> {
                EntityNode sublist = (EntityNode) sublistColumn;
                // Only SUBLIST_COLUMN nodes contribute; every node is cast to EntityNode before
                // its type is checked.
                if (sublist.getType() != ActionType3.SUBLIST_COLUMN) return;
                List innerChildren = sublist.getChildren();
                // A sublist column with no children is logged as an error with the document's name
                // and skipped.
                if (CollectionUtil.isEmpty((Collection) innerChildren)) {
                    Log.logger.error(strings[15] + archive.getDisplayName());
                    return;
                }
                // Only the first child's value is resolved; a null result is skipped silently,
                // otherwise the key is appended and logged at debug level.
                PropertyKey pk = mgr.resolveItem(((Node2) innerChildren.get(0)).getValue(), archive);
                if (pk == null) return;
                ret.add(pk);
                Log.logger.debug(strings[10] + pk.name());
            };
            // This extra debug line is written only for revisions above 1.
            if (mgr.getRevision() > 1)
                Log.logger.debug(strings[17] + archive.getDisplayName());
            // The result reported to the caller is whatever consumeRules returns.
            return mgr.consumeRules(consumer, archive);
        }
        return false;
    }


    // Create the sharing button
    public static ButtonFactory createSharingButton(Document3 archive) {
        final Feature2 flag = Feature2.Sharing;
        // A shareable archive gets an empty label and an ENABLED button; otherwise the Sharing
        // feature's label is shown and the button is DISABLED.
        final String label = archive.isShareable() ? "" : flag.getLabel();
        final Message2 message2 = new Message2(null, label);
        final SharingHandler sharingAction = new SharingHandler("", archive);
        final EditMode access = archive.isShareable() ? EditMode.ENABLED : EditMode.DISABLED;
        // Width 15, with the access chosen above.
        final ButtonFactory button =
                new ButtonFactory(
                        new Message2(strings[0]),
                        message2,
                        strings[13],
                        Integer.valueOf(15),
                        access,
                        Boolean.valueOf(true),
                        JButton.class);
        // The handler is attached after construction rather than passed to the constructor.
        button.attach(sharingAction);

        return button;
    }


    // Show the dialog for the archive
    public static void showDialog(Archive archive) {

        // A null archive is logged as an error and no dialog is created.
        if (archive == null) {
            Log.logger.error(strings[16]);
            return;
        }

        Log.logger.info(strings[12] + archive.getName() + "");

        // Any exception from creating or showing the dialog is logged and not propagated.
        try {
            final Dialog2 dialog = new Dialog2(App.getInstance().getMainWindow(), archive);
            dialog.setVisible(true);
        } catch (Exception e) {
            Log.logger.error(strings[8] + Log.format(e));
        }
    }


    @Override
    public java.util.List<Item6> createStateActions(EvalContext context) {

        // Contexts that are not Document3 pass READ_ONLY as the last level; a document passes
        // DISABLED when locked or protected, otherwise ENABLED.
        EditMode access = EditMode.READ_ONLY;
        if (context instanceof Document3) {
            Document3 doc = (Document3) context;
            access = (doc.isLocked() || doc.isProtected()) ? EditMode.DISABLED : EditMode.ENABLED;
        }

        // The third, fourth and sixth levels become DISABLED while any AppContext3 is active; the
        // check is evaluated separately for each of them.
        final java.util.List<Item6> items = buildOptions(context,
                EditMode.ENABLED, EditMode.ENABLED, AppContext3.anyMatch((Predicate<AppContext3>) AppContext3::isActive) ?
                        EditMode.DISABLED : EditMode.ENABLED,
                AppContext3.anyMatch((Predicate<AppContext3>) AppContext3::isActive) ? EditMode.DISABLED : EditMode.ENABLED,
                EditMode.ENABLED, AppContext3.anyMatch((Predicate<AppContext3>) AppContext3::isActive) ? EditMode.DISABLED
                : EditMode.ENABLED, EditMode.ENABLED, access);

        // Add the ID button when the flag is set
        if (FeatureFlags.isEnabled()) {
            // The ID button is appended after all the built options.
            Item6 guidButton = new ButtonItem(
                    new Message2(strings[4]),
                    CommonProperty.ID,
                    context,
                    SwingHelper.tertiaryDescriptor()
            );
            items.add(guidButton);
        }

        return items;
    }

    @Override
    public ButtonItem createDefaultAction(EvalContext context, EditMode accessLevel) {
        // Every default action is the lock toggle built from the same context and access level.
        return createLockToggle(context, accessLevel);
    }


    // Create the lock toggle
    public ButtonItem createLockToggle(EvalContext context, EditMode accessLevel) {
        // The action stays null, so the toggle factory gets no Action.
        Action action = null;
        // Two labels are passed as a list to the toggle button factory.
        final List<String> labels = ButtonFactory.toLabelList(new String[]{strings[1], strings[3]});

        Message2 tooltip = Message2.EMPTY;
        // Documents get a tooltip chosen by lock state; other contexts keep the empty tooltip.
        if (context instanceof Document3) {
            if (((Document3) context).isLocked())
                tooltip = new Message2(
                        strings[9]);
            else
                tooltip = new Message2(
                        strings[18]);
        }

        // A JToggleButton of width buttonWidth, given false where the other buttons in this class
        // get true.
        final ButtonFactory buttonFactory =
                new ButtonFactory(Message2.EMPTY, tooltip, (String) null, labels, Integer.valueOf(buttonWidth),
                        accessLevel, Boolean.valueOf(false), JToggleButton.class, (Cursor) null, (String) null,
                        action);
        // The tooltip also serves as the item's message.
        return new ActionItem(
                tooltip,
                ActionKind.LOCK,
                context,
                buttonFactory,
                localizeLabel);
    }

    @Override
    public List<Item6> createHiddenActions(EvalContext context) {

        // Protected documents pass READ_ONLY as the second and fourth levels; the first level is
        // always HIDDEN.
        EditMode contextAccess = EditMode.ENABLED;
        if (context instanceof Document3) {
            Document3 doc = (Document3) context;
            contextAccess = doc.isProtected() ?
                    EditMode.READ_ONLY : contextAccess;
        }

        // Reuses createPrimaryActions, so for documents the hidden actions also include the export
        // and share group.
        return createPrimaryActions(context, EditMode.HIDDEN, contextAccess,
                EditMode.ENABLED, contextAccess);
    }

    @Override
    public Item6 getDefaultItem(EditMode p, EditMode l, EvalContext context) {
        // The same Actions item is returned whatever the arguments.
        return Actions;
    }

    @Override
    protected void addDetailActions(EvalContext context, List<Item6> actions) {
        // The cast requires every context reaching here to be an Archive, or a ClassCastException
        // is thrown.
        Archive archive = (Archive) context;

        // The pivot group is added only when the archive has a pivot; it pairs a PIVOTS_DRAWN
        // button with the pivot factory's control and follows the shared pivotsVisible flag.
        if (archive.getPivot() != null) {
            final Item6 pivotItems =
                        new ControlGroup(new Message2(strings[5]), 0, new Item6[]{
                                new ButtonItem(
                                        new Message2(strings[19]),
                                        ActionKind.PIVOTS_DRAWN, context),
                                new ActionItem(Message2.EMPTY,
                                        Pivot.factory,
                                        context,
                                        Pivot.factory.create(archive),
                                        (LayoutConfig) null)}
                        ).bindVisibility(pivotsVisible);
            actions.add(pivotItems);
        }

        // Resulting order is pivot group, share button, then the base detail actions.
        addShareButton(context, actions);

        super.addDetailActions(context, actions);
    }


    // Add the button built by the static factory for documents
    private void addShareButton(EvalContext context, List<Item6> actions) {
        // Only Document3 contexts get the button, and the shared factory builds a new
        // ButtonFactory for each call.
        if (context instanceof Document3) {
            Document3 archive = (Document3) context;
            final ButtonFactory sharingButton = SharingActionProvider.buttonFactory.create(archive);
            actions.add(new ActionItem(
                    (Message2) null,
                    SharingActionProvider.buttonFactory,
                    context, sharingButton,
                    (LayoutConfig) null
            ));
        }
    }


    // Strings decoded at class initialisation
    private final static String[] strings = new String[20];

    static {
        // Decoding works in chunks: a chunk's length comes from the character just after the
        // previous chunk, and each character is XORed with key ^ mask, where mask cycles through
        // seven values by position within the chunk.
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u001f';
        int pos = -1;
        int count = 0;
        int key = 72;
        boolean secondPart = false;

        while (true) {
            if (data.isEmpty()) break; // the table is empty: the strings stay unset
            pos++;
            // pos is advanced past the length character before the chunk is sliced.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 57;
                        break;
                    case 1:
                        mask = 28;
                        break;
                    case 2:
                        mask = 106;
                        break;
                    case 3:
                        mask = 110;
                        break;
                    case 4:
                        mask = 118;
                        break;
                    case 5:
                        mask = 102;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Each chunk fills the next slot, so both parts together must yield at most 20 chunks.
            strings[count++] = new String(chars).intern();
            // More data in the current part: read the next chunk's length and continue.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            // After the first part the loop resets position, initial chunk length and key for the
            // second part, and it stops after that part.
            data = "";
            dataLength = "".length();
            chunkLength = '\u001e';
            pos = -1;
            key = 86;
            secondPart = true;
        }

        // The first lambda builds the button, READ_ONLY for read-only documents; the second
        // triggers the UiController and reports true; the third gives DISABLED for read-only
        // documents, otherwise ENABLED.
        buttonFactory = EvalContext.createAction(
                PropertyType.BUTTON,
                strings[11],
                document -> new ButtonFactory(
                        new Message2(strings[6]),
                        (Message2) null,
                        (String) null,
                        Integer.valueOf(32),
                        (document).isReadOnly() ? EditMode.READ_ONLY
                                : EditMode.ENABLED,
                        Boolean.valueOf(true),
                        JButton.class),
                (document, context) -> {
                    UiController.getInstance().trigger();
                    return true;
                },
                document -> (document).isReadOnly() ? EditMode.DISABLED
                        : EditMode.ENABLED);
    }
}
