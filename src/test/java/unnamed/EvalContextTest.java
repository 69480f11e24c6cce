/*
 * Exercises EvalContext through three implementations. A ValueSetting is read and written through
 * the editor names. A context overrides only getAllKeys, getValueFor, setValueFor and getState,
 * yet answers getPropertyKeys, getValue, setValue and getEditMode. A Dialog's single key is built
 * with EvalContext.create from a getter, a setter and a mode function. PropertyKey.resolve and
 * PropertyKey.setValue are also tried by name, with known and unknown names.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** How editors reach the properties of a context, whichever method names the context implements. */
class EvalContextTest {

    @Test
    void valueSettingIsReadAndWrittenThroughTheEditorNames() {
        ValueSetting<String> setting = new ValueSetting<>();

        // put reports success, and the value is then read back both as the object and as display
        // text.
        assertTrue(setting.put(CommonProperty.NAME, "north wall", true));

        assertEquals("north wall", setting.get(CommonProperty.NAME));
        assertEquals("north wall", setting.getValueText(CommonProperty.NAME));
        // The value is stored and read even though getPropertyKeys lists no keys.
        assertEquals(0, setting.getPropertyKeys().count());
    }

    /** A context that implements the names AxisSelectionPanel uses. */
    static final class AxisNamedContext implements EvalContext {
        /**
         * Shared by every key: setValueFor stores a value for any key, but only reading CS_AXISX
         * returns it.
         */
        Object stored;

        @Override
        public Stream<PropertyKey> getAllKeys() {
            return Stream.of(CoordinateSystem.values());
        }

        @Override
        public Object getValueFor(PropertyKey key) {
            return key == CoordinateSystem.CS_AXISX ? stored : null;
        }

        @Override
        public boolean setValueFor(PropertyKey key, Object value, boolean notify) {
            stored = value;
            // Success is reported only for CS_AXISX, although the value was stored whatever the
            // key.
            return key == CoordinateSystem.CS_AXISX;
        }

        @Override
        public EditMode getState(PropertyKey key, Object value) {
            // CS_AXISZ is the only disabled key, which gives getEditMode a non-default answer to
            // check.
            return key == CoordinateSystem.CS_AXISZ ? EditMode.DISABLED : EditMode.ENABLED;
        }
    }

    @Test
    void firstNamesReachTheOnesAnImplementationOverrides() {
        AxisNamedContext context = new AxisNamedContext();

        assertEquals(List.of(CoordinateSystem.values()), context.getPropertyKeys().toList());
        assertTrue(context.setValue(CoordinateSystem.CS_AXISX, "u", true));
        assertEquals("u", context.getValue(CoordinateSystem.CS_AXISX));
        assertEquals(EditMode.DISABLED, context.getEditMode(CoordinateSystem.CS_AXISZ));
        // Lower-case "cs_axisy" resolves to CS_AXISY among the context's keys, and an unknown name
        // resolves to null.
        assertEquals(CoordinateSystem.CS_AXISY, PropertyKey.resolve("cs_axisy", context));
        assertNull(PropertyKey.resolve("nothing", context));
    }

    /** A dialog-like context whose properties are made with {@link EvalContext#create}, as the export dialog does. */
    static final class Dialog implements EvalContext {
        String folder = "/tmp";
        boolean locked;

        /**
         * The getter and setter work on the Dialog's folder field, and the setter always reports
         * success; the mode function returns READ_ONLY while locked is set and ENABLED otherwise.
         */
        static final PropertyKey FOLDER = EvalContext.create(PropertyType.FOLDER_PATH, "folder",
                (Dialog d) -> d.folder, (d, value) -> {
                    d.folder = value;
                    return true;
                }, d -> d.locked ? EditMode.READ_ONLY : EditMode.ENABLED);
    }

    @Test
    void keysMadeWithCreateReadWriteAndCheckTheirContext() {
        Dialog dialog = new Dialog();

        assertEquals("/tmp", dialog.getValue(Dialog.FOLDER));
        // Setting a value through PropertyKey.setValue under an unknown name returns false.
        assertFalse(PropertyKey.setValue(dialog, "nothing", "x"), "an unknown name is no property");
        assertTrue(dialog.setValue(Dialog.FOLDER, "/data", true));
        assertEquals("/data", dialog.folder);

        dialog.locked = true;
        assertEquals(EditMode.READ_ONLY, dialog.getEditMode(Dialog.FOLDER));
        assertFalse(dialog.matches(Dialog.FOLDER, "/other", true));
        assertTrue(dialog.matches(Dialog.FOLDER, "/data", false));
    }
}
