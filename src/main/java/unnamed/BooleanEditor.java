package unnamed;

/** Editor of a boolean property: a check box (or the item's button). */
public class BooleanEditor extends CheckBoxEditor {

    public BooleanEditor(ButtonItem item) {
        // The check box comes from the item's own button factory.
        super(item, item.getButtonFactory());
    }
}
