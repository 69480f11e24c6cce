package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The path field's check: a path that must exist, a new path in a writable folder, a path with no folder. */
class PathChooserPanel2Test {

    /**
     * A fresh folder for each run, so "cache" is sure not to exist.
     */
    @TempDir
    Path dir;

    /**
     * Sets the text and runs the check with a fresh label. The result is TRUE, FALSE or null, and
     * the field's colour tells an error from a warning.
     */
    private static Boolean check(JTextField field, String text, boolean mustExist) {
        field.setText(text);
        return PathChooserPanel2.validatePath(field, new JLabel(), "", "", mustExist, false);
    }

    @Test
    void pathsAreCheckedAsTheFieldRequires() throws Exception {
        JTextField field = new JTextField();
        Path existing = Files.createDirectory(dir.resolve("data"));
        String missing = dir.resolve("cache").toString();

        assertEquals(Boolean.TRUE, check(field, existing.toString(), true));
        // A missing path that must exist is an error, shown in red.
        assertEquals(Boolean.FALSE, check(field, missing, true));
        assertEquals(Color.RED, field.getForeground());

        assertEquals(Boolean.TRUE, check(field, existing.toString(), false));
        assertEquals(Boolean.FALSE, check(field, missing, false)); // may be made: a warning, not an error
        assertEquals(Palette.ORANGE, field.getForeground());
        // A bare name has no folder, so the result is null rather than FALSE.
        assertNull(check(field, "cache", false)); // no folder to make it in
        assertEquals(Color.RED, field.getForeground());
    }
}
