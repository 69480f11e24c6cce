/*
 * Writes a blank 64 by 64 ARGB PNG into a temporary folder and checks that a spec built from its
 * URL carries its label and a cursor of the custom type. A null image URL instead yields no cursor
 * and an empty label, not the name passed in.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The program's custom mouse cursors: an image with its hot spot, made into a cursor under its name. */
class CursorSpecTest {
    /**
     * JUnit injects a fresh temporary directory for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    @Test
    void imageBecomesANamedCustomCursor() throws IOException {
        Path image = dir.resolve("pen.png");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", image.toFile());

        // The hot spot (2, 30) lies inside the 64 by 64 image.
        CursorSpec spec = new CursorSpec(image.toUri().toURL(), new Point(2, 30), "pen");

        assertEquals("pen", spec.getLabel());
        assertNotNull(spec.getCursor());
        assertEquals(Cursor.CUSTOM_CURSOR, spec.getCursor().getType());
    }

    @Test
    void missingImageGivesNoCursor() {
        CursorSpec spec = new CursorSpec(null, new Point(0, 0), "none");
        assertNull(spec.getCursor());
        assertEquals("", spec.getLabel());
    }
}
