/*
 * Defines a Sample with one boolean and one string property, each a PropertyKey built from a
 * getter, a setter and an edit mode that is always ENABLED. Checks that ButtonItem builds a
 * BooleanEditor for the boolean and a TextEditor for the string. The check box shows the stored
 * value and writes a click back to the Sample.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.stream.Stream;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;

class NodeEditorUtilsTest {
    /** An object with one boolean and one text property, as the options panels edit them. */
    static class Sample implements EvalContext {
        /**
         * Starts true so that the box is selected at first and a click must flip the field to
         * false.
         */
        boolean visible = true;
        String title = "first";

        public Stream<PropertyKey> getPropertyKeys() { return Stream.of(VISIBLE, TITLE); }

        public String getLabel() { return "sample"; }
    }

    /**
     * The getter and setter lambdas are typed on Sample, and the last lambda gives every Sample
     * the ENABLED mode.
     */
    static final PropertyKey VISIBLE = EvalContext.create(PropertyType.BOOLEAN, "visible", (Sample s) -> s.visible,
            (Sample s, Boolean v) -> { s.visible = v; return true; }, s -> EditMode.ENABLED);
    static final PropertyKey TITLE = EvalContext.create(PropertyType.STRING, "title", (Sample s) -> s.title,
            (Sample s, String v) -> { s.title = v; return true; }, s -> EditMode.ENABLED);

    @Test
    void picksAnEditorPerPropertyTypeThatShowsAndWritesTheValue() {
        Sample sample = new Sample();
        ComponentBinding<?> check = new ButtonItem(new Message2("Visible"), VISIBLE, sample).build();
        assertTrue(check instanceof BooleanEditor);
        JCheckBox box = (JCheckBox) check.getComponent();
        assertTrue(box.isSelected(), "the stored value is shown");
        box.doClick();
        assertFalse(sample.visible, "a click writes the value back");

        assertTrue(new ButtonItem(new Message2("Title"), TITLE, sample).build() instanceof TextEditor);
    }
}
