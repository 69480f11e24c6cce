package unnamed;

/**
 * Value type of a property. It decides which editor shows the property ({@link NodeEditorUtils#createEditor}),
 * its unit, and which values it accepts.
 */
public enum PropertyType {
    LENGTH(Unit.LENGTH, Number.class),
    SURFACE(Unit.LENGTH, Number.class),
    VOLUME(Unit.LENGTH, Number.class),
    ANGLE(Unit.ANGLE, Number.class),
    TIME(Unit.NONE, Number.class),
    INTEGER(Unit.NONE, Number.class),
    SCALE(Unit.NONE, Number.class),
    PERCENTAGE(Unit.NONE, Number.class),
    PERCENTAGE_SIMPLE(Unit.NONE, Number.class),
    PIPE_DIAM(Unit.LENGTH, Number.class),
    LENGTH_SMALL(Unit.LENGTH, Number.class),
    ENUMERATION(Unit.NONE, Object.class),
    POSITION(Unit.LENGTH, org.jogamp.vecmath.Tuple3d.class),
    POSITION3(Unit.LENGTH, org.jogamp.vecmath.Tuple3d.class),
    DISPLACEMENT3(Unit.LENGTH, org.jogamp.vecmath.Tuple3d.class),
    DIRECTION3(Unit.NONE, org.jogamp.vecmath.Tuple3d.class),
    ANGLE3(Unit.ANGLE, org.jogamp.vecmath.Tuple3d.class),
    POSITION3_INVARIANT(Unit.LENGTH, org.jogamp.vecmath.Tuple3d.class),
    DISPLACEMENT3_INVARIANT(Unit.LENGTH, org.jogamp.vecmath.Tuple3d.class),
    DIRECTION3_INVARIANT(Unit.NONE, org.jogamp.vecmath.Tuple3d.class),
    ANGLE3_INVARIANT(Unit.ANGLE, org.jogamp.vecmath.Tuple3d.class),
    DISPLACEMENT3_LITERAL(Unit.LENGTH, org.jogamp.vecmath.Tuple3d.class),
    TUPLE3_LITERAL(Unit.NONE, org.jogamp.vecmath.Tuple3d.class),
    DISPLACEMENT2_LITERAL(Unit.LENGTH, org.jogamp.vecmath.Tuple2d.class),
    TUPLE2_LITERAL(Unit.NONE, org.jogamp.vecmath.Tuple2d.class),
    TUPLE2_INT(Unit.NONE, org.jogamp.vecmath.Tuple2d.class),
    QUATERNION(Unit.NONE, org.jogamp.vecmath.Tuple4d.class),
    VERTEX_LIST(Unit.NONE, java.util.Collection.class),
    PROVIDER_LIST(Unit.NONE, java.util.Collection.class),
    CAMPAIGN_LIST(Unit.NONE, java.util.Collection.class),
    GENERIC_LIST(Unit.NONE, java.util.Collection.class),
    SCALAR_LIST(Unit.NONE, java.util.Collection.class),
    MATRIX3(Unit.NONE, Object.class),
    MATRIX4(Unit.NONE, Object.class),
    COLOR(Unit.NONE, Object.class),
    STRING(Unit.NONE, CharSequence.class),
    STRING_MULTILINE(Unit.NONE, CharSequence.class),
    STRING_LOG(Unit.NONE, CharSequence.class),
    HYPERPATH(Unit.NONE, Object.class),
    PATH(Unit.NONE, Object.class),
    FOLDER_PATH(Unit.NONE, Object.class),
    BOOLEAN(Unit.NONE, Boolean.class),
    BUTTON(Unit.NONE, Object.class),
    MOUSE_BUTTON(Unit.NONE, Object.class),
    EMPTY(Unit.NONE, Object.class),
    NONE(Unit.NONE, Object.class),
    UNKNOWN(Unit.NONE, Object.class);

    private final Unit unit;
    private final Class<?> valueClass;

    PropertyType(Unit unit, Class<?> valueClass) {
        this.unit = unit;
        this.valueClass = valueClass;
    }

    /** @return the dimension of values of this type (lengths, angles, surfaces, volumes, or none) */
    public Dimension2 getCategory() {
        // SURFACE and VOLUME carry Unit.LENGTH but have their own dimension. Every other type maps
        // by unit alone, e.g. PIPE_DIAM gives LENGTH and TIME gives NONE.
        switch (this) {
            case SURFACE: return Dimension2.SURFACE;
            case VOLUME: return Dimension2.VOLUME;
            default: return unit == Unit.LENGTH ? Dimension2.LENGTH : unit == Unit.ANGLE ? Dimension2.ANGLE : Dimension2.NONE;
        }
    }

    /** @return the unit setting values of this type are shown with: the widget of its name, else its dimension's */
    public Widget getWidget() {
        // A widget constant with the same name as this type wins. Otherwise the dimension's
        // default is used, and SCALE if that is null.
        for (Widget widget : Widget.values())
            if (widget.name().equals(name()))
                return widget;
        Widget widget = getCategory().getDefaultWidget();
        return widget != null ? widget : Widget.SCALE;
    }

    /** @return the physical unit of values of this type */
    public Unit getUnit() {
        return unit;
    }

    /**
     * @param type a value class
     * @return whether values of this type are of that class (a 2- or 3-tuple, for example)
     */
    public boolean supports(Class<?> type) {
        // Types held as Object never claim a class. Otherwise a supertype of the value class
        // matches, e.g. Tuple3d.class holds for POSITION but not for TUPLE2_LITERAL.
        return type != null && valueClass != Object.class && type.isAssignableFrom(valueClass);
    }

    /**
     * @param value candidate value, may be null (a cleared value)
     * @return whether a property of this type can hold the value (a list takes a table editor's row too)
     */
    public boolean accepts(Object value) {
        // Null always passes. A table editor's row passes for the list types only.
        if (value == null || valueClass == java.util.Collection.class && value instanceof TableRow) {
            return true;
        }
        // Numbers may arrive as text: " 12.5 " is accepted after trimming, while "abc" is not.
        if (valueClass == Number.class && value instanceof CharSequence s) {
            try {
                Double.parseDouble(s.toString().trim());
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        // Only these four value classes are checked by instance. Tuples, matrices and the
        // Object-typed kinds accept any value.
        if (valueClass == Number.class || valueClass == CharSequence.class || valueClass == Boolean.class
                || valueClass == java.util.Collection.class) {
            return valueClass.isInstance(value);
        }
        return true;
    }

    /**
     * Creates one editor item ({@code ButtonItem}) per key, bound to the context.
     * @param keys property keys
     * @param context context that holds the values
     * @return the items, in the order of the keys
     */
    public static Item6[] createProperties(PropertyKey[] keys, EvalContext context) {
        Item6[] items = new Item6[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // The constructor is looked up by these exact parameter types, so ButtonItem needs a
            // public (Message2, PropertyKey, EvalContext) constructor. Otherwise newItem throws
            // IllegalStateException.
            items[i] = newItem("ButtonItem", new Class<?>[] {Message2.class, PropertyKey.class, EvalContext.class},
                    keys[i].getLabel(), keys[i], context);
        }
        return items;
    }

    /**
     * Creates the item of a link property: a button ({@code ActionItem}) that shows the link and follows it when
     * pressed.
     * @param label label of the item
     * @param key link property
     * @param action the action key of the button
     * @param context context that holds the link
     * @param listener follows the link
     * @return the item
     */
    public static Item6 createLinkItem(Message2 label, PropertyKey key, PropertyKey action, EvalContext context,
                                       javax.swing.Action listener) {
        // The button shows the link's current value text and follows the key's edit mode.
        ButtonFactory button = new ButtonFactory(new LiteralMessage(context.getValueText(key)), label, null,
                (java.util.List<String>) null, 0, context.getEditMode(key), Boolean.FALSE, javax.swing.JButton.class,
                null, key.name(), listener);
        // The item is bound to the action key, not to the link key, and gets no callback.
        return newItem("ActionItem", new Class<?>[] {Message2.class, PropertyKey.class, EvalContext.class,
                ButtonFactory.class, Callback.class}, label, action, context, button, null);
    }

    // The item classes sit on top of the editors, which use this type; they are made by name so that this type
    // does not depend on them when it is compiled.
    private static Item6 newItem(String simpleName, Class<?>[] types, Object... args) {
        try {
            // The class is looked up in this type's own package, e.g. unnamed.ActionItem. A
            // missing class or constructor, or a failing constructor, becomes
            // IllegalStateException with the cause kept.
            return (Item6) Class.forName(PropertyType.class.getPackageName() + "." + simpleName)
                    .getConstructor(types).newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + simpleName, e);
        }
    }
}
