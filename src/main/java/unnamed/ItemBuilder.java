/*
 * Assembles a Swing property-editor panel for one evaluation context from nested item groups: a
 * main panel of color, visibility and name rows, a group of entries supplied by rules, and a
 * creator row. buildChildren drives all of it; buildComponent turns its three groups into a panel,
 * and describe flattens the same groups into newline-joined text. Each control's state comes from
 * an EditMode argument, and a HIDDEN mode mostly yields a placeholder item so grid positions stay
 * aligned. The static initializer sets the layout configs, the button width, the two AtomicBoolean
 * flags and the string table once, and every instance shares them.
 */
package unnamed;

import annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.apache.logging.log4j.Logger;

/**
 * Subclasses can reshape the panel by overriding the builder methods that every row is produced
 * through, such as buildEmptyItems, buildColorItems or the choicesFor methods.
 */
public abstract class ItemBuilder implements ItemSource {

    /**
     * Placeholder returned wherever a control is hidden or a draw mode has no case, so a group
     * still gets an entry in that slot and its layout columns stay aligned.
     */
    public static final ButtonItem EMPTY_ITEM;
    /**
     * These values are passed as the layout argument of ControlGroup; only SINGLE and DOUBLE are
     * used in this class.
     */
    public static final int LAYOUT_SINGLE = 1;
    public static final int LAYOUT_DOUBLE = 2;
    public static final int LAYOUT_TRIPLE = 3;
    /**
     * Layout config attached to every localize action item, shared by all builders.
     */
    protected static LayoutConfig localizeLabel;
    /**
     * Width passed to each toggle factory and to the localize button factory.
     */
    protected static int buttonWidth;
    /**
     * Layout config for the outermost group returned by buildPanel.
     */
    static Callback rootGroup;
    /**
     * Flag bound to the defaults group in buildPanel; it starts false, and the same object is
     * passed for every panel built by any instance.
     */
    private static AtomicBoolean rootEnabled;
    /**
     * Flag bound to the rule-entry group in buildGroupList; it starts true and is likewise one
     * object for all panels.
     */
    private static AtomicBoolean rootVisible;
    /**
     * Lazily filled cache for enumOrdinalMap; volatile, so a thread that reads a non-null array
     * also sees every slot written before it was stored.
     */
    private static volatile int[] drawModeOrdinals;

    //implements the method from the ItemSource interface for creating the UI component
    @Override
    public JComponent buildComponent(EvalContext evalContext)
    {
        // Items are rebuilt from scratch on each call through buildChildren, so nothing is cached
        // between components.
        return NodeEditorUtils.createPanel(buildChildren(evalContext));
    }

    //builds the three top-level groups:
    @Override
    public Item6[] buildChildren(EvalContext evalContext) {
        // describe walks these children by index, so the order main panel, rule entries, creator
        // row is also the order of the text output.
        return new Item6[]{
                new ControlGroup(null, new Item6[]{buildPanel(evalContext)}),
                new ControlGroup(null, buildGroupList(evalContext)),
                new ControlGroup(null, new Item6[]{buildCreatorRow(evalContext)})
        };
    }

    //method used to describe and return the ItemBuilder content:
    @Override
    public String describe(@NotNull EvalContext evalContext)
    {
        List<String> description = new ArrayList<>();
        // Output is five fixed header lines, then one line with the context identifier, then each
        // child's lines, joined by "\n" with no trailing newline.
        addHeaders(description);
        int[] arr = Callback.flags();
        String key = evalContext.getIdentifier();
        description.add(strings[10] + key);
        // Children are rebuilt here rather than reused, so describing runs the same rule lookups
        // and debug logging as building the component.
        Item6[] children = buildChildren(evalContext);
        int index = 0;
        if (arr != null) {
            // the first child is described before any bounds check
            children[index++].appendDescription(description, 0);
        }
        // Starts at the index the block above left, 1 if the first child was already described and
        // 0 otherwise, so each child is described once.
        for (; index < children.length; index++) {
            children[index].appendDescription(description, 0);
        }
        return String.join("\n", description);
    }

    //builds and adds description headers:
    private static void addHeaders(List<String> destinationList)
    {
        // Header lines are fixed table entries, added in this order on every call.
        destinationList.add(strings[16]);
        destinationList.add(strings[51]);
        destinationList.add(strings[12]);
        destinationList.add(strings[37]);
        destinationList.add(strings[31]);
    }

    //creates the main object, putting together all other components:
    @Override
    public ControlGroup buildPanel(EvalContext evalContext)
    {
        // The capacity is only an initial size; the list grows as option rows and the defaults
        // group are appended.
        List<Item6> items = new ArrayList(25);
        Message2 headerText = new Message2(strings[23]);
        // Layout options go in first so they come before the titled defaults group.
        items.addAll(buildLayoutOptions(evalContext));

        List<Item6> defaults = buildDefaultItems(evalContext);
        items.add(new ControlGroup(headerText, defaults)
                .bindState(rootEnabled));

        Item6[] finalItems = items.toArray(new Item6[items.size()]);
        // Everything ends up in one untitled group using the shared rootGroup layout and layout
        // value 0.
        return new ControlGroup(null, 0, rootGroup, finalItems);
    }

    //sets editing mode and options:
    public List<Item6> buildLayoutOptions(EvalContext evalContext)
    {
        // Arguments follow buildOptions order: draw, hyperlink and transparency are hidden; color,
        // drawn, 3D, map and centre are enabled, so the name row gets its text field.
        return buildOptions(evalContext, EditMode.HIDDEN, EditMode.HIDDEN,
                EditMode.ENABLED, EditMode.ENABLED, EditMode.ENABLED,
                EditMode.ENABLED, EditMode.HIDDEN, EditMode.ENABLED);
    }

    //method used for building the different options:
    public List<Item6> buildOptions(EvalContext evalContext,
                                             EditMode draw,
                                             EditMode hyperlink,
                                             EditMode color,
                                             EditMode drawn,
                                             EditMode drawnIn3D,
                                             EditMode drawnInMap,
                                             EditMode transparency,
                                             EditMode drawCentre)
    {
        // Six modes go into the set used by the color group and two into the pair used by the
        // visibility group; the accessors called later return them in the order these types
        // define.
        AccessModeSet modeSetTwo = new AccessModeSet(hyperlink, color, drawn, drawnIn3D, drawnInMap, drawCentre);
        AccessModePair modePairOne = new AccessModePair(draw, transparency);
        List<Item6> modeProp = new ArrayList<>();
        // The color group is always added first, so a selection group gets a list with exactly
        // this one entry.
        addColorGroup(evalContext, modeSetTwo, modeProp);

        // A selection group stops here, with no visibility group and no name row.
        if( evalContext instanceof SelectionGroup) {
            return modeProp;
        }
        addVisibilityGroup(evalContext, modePairOne, modeProp);
        // The name row goes last; with drawCentre HIDDEN it may add only a null entry.
        addNameRow(evalContext, drawCentre, modeProp);
        return modeProp;
    }

    /**
     * Wraps the visibility items in a single-layout group that uses the secondary descriptor with
     * its component constraints set to empty.
     */
    private void addVisibilityGroup(EvalContext evalContext, AccessModePair modePair, List<Item6> finalItems)
    {
        List<Item6> loopItems = buildVisibilityItems(evalContext, modePair );
        Item6[] arrayItems = loopItems.toArray(new Item6[loopItems.size()]);
        LayoutConfig descriptor = SwingHelper.secondaryDescriptor();

        descriptor.setComponentConstraints("");
        finalItems.add(new ControlGroup(null, LAYOUT_SINGLE, descriptor, arrayItems));
    }

    /**
     * Same wrapping as the visibility group, but with the primary descriptor, holding the color,
     * draw and localize items.
     */
    private void addColorGroup(EvalContext evalContext, AccessModeSet modeSetTwo, List<Item6> modeProp)
    {
        List<Item6> itemsFromModeSet = buildColorItems(evalContext, modeSetTwo);
        Item6[] arrayItems = itemsFromModeSet.toArray(new Item6[itemsFromModeSet.size()]);
        LayoutConfig descriptor1 = SwingHelper.primaryDescriptor();

        descriptor1.setComponentConstraints("");
        modeProp.add(new ControlGroup(null, LAYOUT_SINGLE, descriptor1, arrayItems));
    }

    private void addNameRow(EvalContext evalContext, EditMode drawCentre, List<Item6> finalItems)
    {
        int[] arr = Callback.flags();
        // A HIDDEN centre mode adds a null slot; the method returns there when Callback.flags()
        // gives null and otherwise goes on to add the text item after that null.
        if (drawCentre == EditMode.HIDDEN) {
            finalItems.add(null);
            if (arr == null) {
                return;
            }
        }

        Message2 emptyMsg = Message2.EMPTY;

        List<String> nameValues = ButtonFactory.optionList(
                strings[52],
                strings[26],
                strings[28],
                strings[5]
        );
        // Toggle bar of four choices, width 16, with no listener; the text field itself is bound
        // through the ComponentBinder below.
        ButtonFactory buttonFactory = new ButtonFactory(
                emptyMsg,
                emptyMsg,
                null,
                nameValues,
                Integer.valueOf(16),
                EditMode.ENABLED,
                Boolean.valueOf(false),
                JToggleButton.class,
                null,
                null,
                ComponentBinder.NO_LISTENER
        );

        // The text field takes drawCentre as its edit mode, so the caller's mode passes straight
        // through to it.
        ComponentBinder componentBinder = new ComponentBinder(emptyMsg, emptyMsg, drawCentre, JTextField.class, Integer.valueOf(0), Boolean.valueOf(true));
        LayoutConfig descriptorTwo = SwingHelper.tertiaryDescriptor();
        // One row tied to CommonProperty.NAME and the SHOWNAME action, combining the text field
        // and the toggle bar.
        TextItem textItem = new TextItem(new Message2(strings[11]), CommonProperty.NAME, ItemAction.SHOWNAME, evalContext, descriptorTwo, componentBinder, buttonFactory);
        finalItems.add(textItem);
    }

    //builds the color settings panel:
    protected List<Item6> buildColorItems(EvalContext evalContext, AccessModeSet modeSetTwo)
    {
        int[] arr = Callback.flags();
        List<Item6> modeItems = new ArrayList<>();
        // For a selection group the first slot gets null, and the COLOR option follows it only
        // when Callback.flags() is non-null; other contexts get the COLOR option directly.
        if (evalContext instanceof SelectionGroup) {
            modeItems.add(null);
            if (arr != null) {
                ButtonItem buttonItem = createOption(evalContext, DrawMode.COLOR, modeSetTwo.readMode());
                modeItems.add(buttonItem);
            }
        } else {
            ButtonItem buttonItem = createOption(evalContext, DrawMode.COLOR, modeSetTwo.readMode());
            modeItems.add(buttonItem);
        }

        // The next three options are always added in the order DRAWN, DRAWN_IN_MAP, DRAWN_IN_3D,
        // and each comes back as EMPTY_ITEM when its mode is HIDDEN.
        ButtonItem buttonItem = createOption(evalContext, DrawMode.DRAWN, modeSetTwo.writeMode());
        modeItems.add(buttonItem);
        buttonItem = createOption(evalContext, DrawMode.DRAWN_IN_MAP, modeSetTwo.execMode());
        modeItems.add(buttonItem);
        buttonItem = createOption(evalContext, DrawMode.DRAWN_IN_3D, modeSetTwo.adminMode());
        modeItems.add(buttonItem);

        // A HIDDEN share mode adds EMPTY_ITEM, and the localize button is then skipped when
        // Callback.flags() is null.
        if (modeSetTwo.shareMode() == EditMode.HIDDEN) {
            modeItems.add(EMPTY_ITEM);
            if (arr == null) {
                return modeItems;
            }
        }
        // In the other cases the localize button takes the share mode as its enabled mode.
        buttonItem = createLocalizeButton(evalContext, modeSetTwo.shareMode());
        modeItems.add(buttonItem);
        return modeItems;
    }

    //builds the visibility settings panel:
    private List<Item6> buildVisibilityItems(EvalContext evalContext, AccessModePair modePair )
    {
        int[] arr = Callback.flags();
        List<Item6> visibilityItems = new ArrayList<>();

        // The transparency slot comes first, then propagate; a HIDDEN mode puts EMPTY_ITEM in its
        // place, and transparency is still added after that placeholder when Callback.flags() is
        // non-null.
        if (modePair.second() == EditMode.HIDDEN) {
            visibilityItems.add(EMPTY_ITEM);
            if (arr != null) {
                addTransparencyItem(evalContext, modePair.second(), visibilityItems);
            }
        } else {
            addTransparencyItem(evalContext, modePair.second(), visibilityItems);
        }
        // A HIDDEN first mode adds EMPTY_ITEM and returns when flags are null, leaving exactly two
        // entries.
        if (modePair.first() == EditMode.HIDDEN) {
            visibilityItems.add(EMPTY_ITEM);
            if (arr == null) {
                return visibilityItems;
            }
        }
        addPropagateItem(evalContext, modePair.first(), visibilityItems);
        return visibilityItems;
    }

    private void addTransparencyItem(EvalContext evalContext, EditMode mode, List<Item6> visibilityItems)
    {
        Message2 transparencyMsg = new Message2(strings[25]);
        // The transparency control gets its own layout config from table strings instead of a
        // SwingHelper descriptor, with row constraints left empty.
        Callback descriptor = new LayoutConfig()
                .setLayoutConstraints(strings[3])
                .setColumnConstraints(strings[7])
                .setRowConstraints("")
                .setComponentConstraints(strings[40]);

        ControlModel controlModel = new ControlModel(transparencyMsg, DrawMode.TRANSPARENCY, evalContext, descriptor);
        visibilityItems.add(controlModel);
    }

    private void addPropagateItem(EvalContext evalContext, EditMode mode, List<Item6> visibilityItems)
    {
        // A checkbox whose enabled state follows mode, width 0, with no option list.
        ButtonFactory buttonFactory = new ButtonFactory(new Message2(strings[49]), Message2.EMPTY, (String) null, Integer.valueOf(0), mode, Boolean.valueOf(false), JCheckBox.class);
        // Bound to the PROPAGATE action kind rather than to a property.
        ActionItem actionItem = new ActionItem(new Message2(strings[34]), ActionKind.PROPAGATE, evalContext, buttonFactory, null);
        visibilityItems.add(actionItem);
    }

    //creates the toggle or label item for a draw mode:
    private ButtonItem createToggle(EvalContext evalContext, DrawMode drawMode, EditMode enabledMode, Message2 layoutCon, Message2 rowCons)
    {
        ButtonFactory buttonFactory;
        // HIDDEN wins over the draw mode: no control is built at all.
        if (enabledMode == EditMode.HIDDEN) {
            return EMPTY_ITEM;
        }
        // enumOrdinalMap turns the ordinal into the case numbers below; for example DRAWN maps to
        // 1 and builds the toggle with choicesForPivot, while modes mapped to 4 or 6 to 11, or
        // left at 0, fall through to EMPTY_ITEM.
        switch (enumOrdinalMap()[drawMode.ordinal()]) {
            case 1:
                buttonFactory = new ButtonFactory(
                        layoutCon, rowCons, choicesForPivot(), Integer.valueOf(buttonWidth),
                        enabledMode, Boolean.valueOf(false),
                        JToggleButton.class
                );
                return new ActionItem(new Message2(strings[38]), drawMode, evalContext, buttonFactory, null);
            case 2:
                buttonFactory = new ButtonFactory(
                        layoutCon, rowCons, choicesForDrawn(), Integer.valueOf(buttonWidth),
                        enabledMode, Boolean.valueOf(false),
                        JToggleButton.class
                );
                return new ActionItem(new Message2(strings[32]), drawMode, evalContext, buttonFactory, null);
            case 3:
                buttonFactory = new ButtonFactory(
                        layoutCon, rowCons, choicesForTranslate(), Integer.valueOf(buttonWidth),
                        enabledMode, Boolean.valueOf(false),
                        JToggleButton.class
                );
                return new ActionItem(new Message2(strings[21]), drawMode, evalContext, buttonFactory, null);
            // COLOR, the only mode mapped to 5, gets a plain button item instead of a toggle, and
            // its label text switches when the context is a Document3.
            case 5:
                String buttonValue = strings[30];
                if (evalContext instanceof Document3) {
                    buttonValue = strings[27];
                }
                return new ButtonItem(new Message2(buttonValue), DrawMode.COLOR, evalContext, null);
        }

        return EMPTY_ITEM;
    }

    protected ButtonItem createOption(EvalContext evalContext, DrawMode drawMode, EditMode enabledMode)
    {
        // Every option row goes through here with empty layout and row messages.
        return createToggle(evalContext, drawMode, enabledMode, Message2.EMPTY, Message2.EMPTY);
    }

    //choices for the DRAWN toggle:
    protected List<String> choicesForPivot()
    {
        // The order of the three strings sets the order of the toggle buttons.
        return ButtonFactory.optionList(
                strings[42],
                strings[44],
                strings[53]
        );
    }

    //choices for the DRAWN_IN_MAP toggle:
    protected List<String> choicesForTranslate()
    {
        return ButtonFactory.optionList(
                strings[13],
                strings[15],
                strings[17]
        );
    }

    //choices for the DRAWN_IN_3D toggle:
    protected List<String> choicesForDrawn()
    {
        return ButtonFactory.optionList(
                strings[45],
                strings[36],
                strings[24]
        );
    }

    //build the localize label and button:
    public ButtonItem createLocalizeButton(EvalContext evalContext, EditMode enabledMode)
    {
        // The listener is built with this builder, so each localize button is tied to the builder
        // that created it.
        LocalizeListener listener = new LocalizeListener(this, "");

        List<String> actionValues = ButtonFactory.optionList(
                strings[2],
                strings[47]
        );

        Message2 emptyMsg = Message2.EMPTY;
        Message2 tooltipMsg = new Message2(strings[20]);
        ButtonFactory buttonFactory = new ButtonFactory(
                emptyMsg, tooltipMsg, null, actionValues, Integer.valueOf(buttonWidth),
                enabledMode, Boolean.valueOf(false), JButton.class, null,
                null, listener
        );

        String textContent = strings[9];
        // Label text depends on whether the context is a LocalizableTarget; localizeLabel supplies
        // the shared layout for the item.
        if( evalContext instanceof LocalizableTarget )
        {
            textContent = strings[14];
        }
        ActionItem actionItem = new ActionItem(new Message2(textContent), ItemAction.LOCALIZE, evalContext, buttonFactory, localizeLabel);
        return actionItem;
    }

    //builds the default values to use:
    public List<Item6> buildDefaultItems(EvalContext evalContext)
    {
        // All four modes are ENABLED, but buildEmptyItems ignores them and returns a fresh empty
        // list, so the defaults group has no items unless a subclass overrides either method.
        return buildEmptyItems(evalContext, EditMode.ENABLED, EditMode.ENABLED, EditMode.ENABLED, EditMode.ENABLED);
    }

    public List<Item6> buildEmptyItems(EvalContext evalContext, EditMode noGood, EditMode noValito, EditMode anotherVeg, EditMode reallysBad)
    {
        return new ArrayList<>();
    }

    //builds the group list inserting the items added by the rules:
    @Override
    public List<Item6> buildGroupList(EvalContext evalContext)
    {
        ArrayList<Item6> insertedItems = new ArrayList<>();
        // When rules are disabled this list stays empty and the titled group is still created,
        // with no items.
        addItems(insertedItems, evalContext);
        ArrayList<Item6> newItemsList = new ArrayList<>();

        Message2 msg = new Message2(strings[6]);
        ControlGroup controlGroup = new ControlGroup(msg, 0,
                insertedItems.toArray(new Item6[0])
        );

        // The returned list always holds exactly this one group, bound to the shared rootVisible
        // flag.
        newItemsList.add(controlGroup.bindState(rootVisible));
        return newItemsList;
    }

    //adds the inserted items to the list:
    public boolean addItems(List<Item6> items, EvalContext evalContext)
    {
        RuleSetManager ruleManager = RuleSetManager.getInstance();
        // With the rule manager disabled nothing is added or logged and false is returned.
        if (!ruleManager.isEnabled()) {
            return false;
        }
        // Each rule node is cast to EntityNode, so a node of another type throws
        // ClassCastException while rules are consumed; the boolean from addEntry is dropped.
        Consumer<ContainerNode> consumer =  ruleNode -> addEntry((EntityNode)ruleNode, evalContext, items);

        // The debug line with the context's NAME property is written only at revision 2 or later;
        // String.valueOf turns a null property into "null".
        if (ruleManager.getRevision() > 1) {
            Logger logger = Log.LOGGER;
            String content = String.valueOf(evalContext.getProperty(CommonProperty.NAME));
            logger.debug(strings[43] + content);
        }
        // The return value is whatever consumeRules reports.
        return ruleManager.consumeRules(consumer, evalContext);
    }

    private boolean addEntry(EntityNode entity, EvalContext evalContext, List<Item6> items)
    {
        int[] arr = Callback.flags();
        RuleResult ruleResult = RuleSetManager.createPmResult(entity, evalContext);
        PropertyKey key;

        // A null result or a null value means the rule contributes nothing and false is returned.
        if (ruleResult != null && (key = ruleResult.value) != null) {
            entries:
            {
                // ALL adds one button per property that is editable or whose value text
                // shouldShowPm accepts; with flags null the block ends there, otherwise ALL also
                // goes through the single-key path below.
                if (key == PropertyKey.ALL) {
                    Property.all().forEach(property -> {
                        if (property.getEditMode(evalContext) == EditMode.ENABLED || RuleSetManager.shouldShowPm(evalContext.getValueText(property))) {
                            ButtonItem buttonItem = new ButtonItem(
                                    property.getLabel(),
                                    property,
                                    evalContext,
                                    SwingHelper.tertiaryDescriptor());
                            items.add(buttonItem);
                        }
                    });
                    if (arr == null) {
                        break entries;
                    }
                }
                // A single key gets the same test, using the context's edit mode for that key and
                // its value text.
                EditMode editMode = evalContext.getEditMode(key, (Object) null);
                if (editMode == EditMode.ENABLED || RuleSetManager.shouldShowPm(evalContext.getValueText(key))) {
                    Message2 dataLabel;

                    // A HYPERPATH key gets a link item with FOLLOW_LINK and a LinkListener bound
                    // to this context and key; with flags null the plain button is then skipped,
                    // otherwise a button follows the link.
                    if (key.getType() == PropertyType.HYPERPATH) {
                        LinkListener linkListener = new LinkListener(this, "", evalContext, key);
                        dataLabel = key.getLabel();
                        items.add(PropertyType.createLinkItem(
                                dataLabel, key, ItemAction.FOLLOW_LINK,
                                evalContext,  linkListener
                        ));
                        if (arr == null) {
                            break entries;
                        }
                    }

                    dataLabel = key.getLabel();
                    ButtonItem buttonTwo = new ButtonItem(
                            dataLabel,
                            key,
                            evalContext,
                            SwingHelper.tertiaryDescriptor()
                    );
                    items.add(buttonTwo);
                }
            }
            // Reached for every non-null key even when no item was added, so true means the rule
            // matched, not that the list grew.
            Logger logger = Log.LOGGER;
            String labelName = key.name();
            logger.debug(strings[54] + labelName);
            return true;
        }
        return false;
    }

    //creates the CommonProperty list entries:
    @Override
    public Item6 buildCreatorRow(EvalContext evalContext)
    {
        // Creator and creation date are read-only, while the remove button is enabled.
        return buildCreatorEntry(evalContext, EditMode.READ_ONLY, EditMode.ENABLED, EditMode.READ_ONLY);
    }

    public Item6 buildCreatorEntry(EvalContext evalContext, EditMode mode, EditMode mode2, EditMode mode3)
    {
        // Layout for the double-column creator group, built from three table strings.
        LayoutConfig layoutConfig = new LayoutConfig(
                strings[46],
                strings[29],
                strings[18]
                );

        LayoutConfig descriptorOne = SwingHelper.tertiaryDescriptor();
        // The remove button gets its own layout config, with row constraints empty and component
        // constraints set separately.
        LayoutConfig descriptorTwo = new LayoutConfig(
                strings[48],
                strings[0],
                "");
        descriptorTwo.setComponentConstraints(strings[33]);

        List<String> iconValues = ButtonFactory.optionList(
                strings[1],
                strings[50]
                );

        ComponentBinder b1 = new ComponentBinder(Message2.EMPTY, Message2.EMPTY, mode, JTextField.class);

        // Remove button with two icon choices, width 32, enabled state taken from mode2.
        ButtonFactory buttonFactory = new ButtonFactory(
                Message2.EMPTY,
                Message2.EMPTY,
                iconValues,
                Integer.valueOf(32),
                mode2,
                Boolean.valueOf(false),
                JButton.class
                );

        ComponentBinder b2 = new ComponentBinder(Message2.EMPTY, Message2.EMPTY, mode3, JTextField.class);
        List<Item6> nameItems = new ArrayList<>(3);
        // Each of the three slots gets EMPTY_ITEM when its mode is null, so the group always holds
        // three entries in the order creator, remove, date created.
        if (mode != null) {
            Message2 msg = new Message2(strings[19]);
            TextItem textItem = new TextItem(msg, CommonProperty.CREATOR, evalContext, b1, descriptorOne);
            nameItems.add(textItem);
        } else {
            nameItems.add(EMPTY_ITEM);
        }
        if (mode2 != null) {
            Message2 msg = new Message2(strings[35]);
            ActionItem actionItem = new ActionItem(msg, ItemAction.REMOVE, evalContext, buttonFactory, descriptorTwo);
            nameItems.add(actionItem);
        } else {
            nameItems.add(EMPTY_ITEM);
        }
        if (mode3 != null) {
            Message2 msg = new Message2(strings[41]);
            TextItem textItem = new TextItem(msg, CommonProperty.DATE_CREATED, evalContext, b2, descriptorOne);
            nameItems.add(textItem);
        } else {
            nameItems.add(EMPTY_ITEM);
        }
        return new ControlGroup(Message2.EMPTY, LAYOUT_DOUBLE,
                layoutConfig,
                nameItems.toArray(new Item6[nameItems.size()])
        );
    }

    /**
     * Returns the cached map when present, or else builds one sized to DrawMode.values();
     * concurrent first calls may each build an array, but all fill it the same way, so either
     * stored copy gives the same lookup.
     */
    static int[] enumOrdinalMap() {
        int[] iArr = drawModeOrdinals;
        if (iArr != null) {
            return iArr;
        }
        iArr = new int[DrawMode.values().length];
        try {
            // Each assignment catches NoSuchFieldError, so a constant that cannot be resolved
            // leaves its slot at 0, which has no case in createToggle and yields EMPTY_ITEM.
            iArr[DrawMode.CENTER_PIVOT.ordinal()] = 8;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            iArr[DrawMode.CENTER_TRANSLATE.ordinal()] = 7;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            iArr[DrawMode.COLOR.ordinal()] = 5;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            iArr[DrawMode.DRAWN.ordinal()] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            iArr[DrawMode.DRAWN_IN_3D.ordinal()] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            iArr[DrawMode.DRAWN_IN_MAP.ordinal()] = 3;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            iArr[DrawMode.EULER_ANGLES_PIVOT.ordinal()] = 9;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            iArr[DrawMode.HYPERLINK.ordinal()] = 4;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            iArr[DrawMode.POS_MAX.ordinal()] = 10;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            iArr[DrawMode.POS_MIN.ordinal()] = 11;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            iArr[DrawMode.TRANSPARENCY.ordinal()] = 6;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        // Stored only after every slot is filled, so readers of the volatile field never see a
        // partly built map.
        drawModeOrdinals = iArr;
        return iArr;
    }

    /**
     * Display and layout strings, read by fixed index throughout the class; the table has 55
     * slots.
     */
    private static final String[] strings;

    static {
        // decodes the string table in two parts, each a run of length-prefixed chunks
        String[] decoded = new String[55];
        // Loop state: count is the next output slot, index the read position, and chunkLength and
        // key are reset when the second part begins.
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 10;
        int key = 10;
        boolean secondPart = false;
        int index = -1;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            index++;
            // The first chunk uses the preset length; each later chunk's length is the character
            // just before it, which the increment above skips.
            char[] chars = packed.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                // Each character is XORed with the part's key combined with one of seven masks,
                // chosen by position modulo 7.
                switch (pos % 7) {
                    case 0:
                        mask = 98;
                        break;
                    case 1:
                        mask = 57;
                        break;
                    case 2:
                        mask = 11;
                        break;
                    case 3:
                        mask = 10;
                        break;
                    case 4:
                        mask = 115;
                        break;
                    case 5:
                        mask = 71;
                        break;
                    default:
                        mask = 54;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            // Entries are interned and stored in read order, so table positions follow chunk order
            // across both parts.
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            // When the first part ends, the second part restarts with its own text, initial chunk
            // length 11 and key 82; the loop breaks when the second part ends.
            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "";
            packedLength = "".length();
            chunkLength = 11;
            key = 82;
            index = -1;
        }
        // Assigned before the initializers below, which read entries from it.
        strings = decoded;

        // The placeholder uses NO_PROPERTY and a NullHandler, so it is not bound to a real
        // property.
        EMPTY_ITEM = new ButtonItem(new Message2(strings[8]),
                EvalContext.NO_PROPERTY,
                new NullHandler(null),
                null);

        localizeLabel = new LayoutConfig()
                .setLayoutConstraints(strings[22]);

        // Shared by every toggle and localize button; being protected and not final, subclasses
        // can change it for all builders.
        buttonWidth = 32;

        rootGroup = new LayoutConfig()
                .setLayoutConstraints(strings[39])
                .setColumnConstraints(strings[4])
                .setRowConstraints("")
                .setComponentConstraints("");

        // Both flags are created once for the class, so every panel binds the same two objects.
        rootEnabled = new AtomicBoolean(false);
        rootVisible = new AtomicBoolean(true);
    }
}
