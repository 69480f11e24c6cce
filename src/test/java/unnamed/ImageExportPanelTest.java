/*
 * Checks the page export. Opening one frame file lets the panel take in the frames of its folder.
 * When the panel is dismissed, those frames are added to the campaign as pages and their images
 * are written to the output folder, with disabled frames left out while hidden ones are excluded.
 * A second export of the same frames into the same campaign is refused.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The page export adds the frames of a folder to the campaign as pages and writes their images to the output folder. */
class ImageExportPanelTest {

    /**
     * Writes a frame file with the given title and enabled flag, and a 4 by 3 PNG of the same name
     * beside it for the export to write out.
     */
    private static void frame(Path folder, String title, boolean enabled) throws Exception {
        FrameWriter.write(0, null, folder.resolve(title + ".frame"), title, null, null, null, 0, 0, 0, 0, enabled,
                null, null, 0, 0, 0, null, null, 1, null, null, null, null, title, null, null);
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", folder.resolve(title + ".png").toFile());
    }

    @Test
    void exportsTheShownPagesAndRefusesClashes(@TempDir Path dir) throws Exception {
        Path folder = Files.createDirectories(dir.resolve("frames"));
        Path out = dir.resolve("out");
        frame(folder, "north", true);
        frame(folder, "south", true);
        frame(folder, "hidden", false);
        Campaign campaign = new Campaign("site", dir.resolve("site"), false);

        ImageExportPanel panel = new ImageExportPanel(campaign);
        // Opening one frame is enough for the panel to take in the other frames of its folder, as
        // the south page below shows.
        panel.openPath(folder.resolve("north.frame"));
        panel.setOutputFolder(out);
        panel.setIncludeHidden(false);
        // The output files are checked only after canDismiss returns true, since that is when they
        // are expected to exist.
        assertTrue(panel.canDismiss());

        BufferedImage written = ImageIO.read(out.resolve("north.png").toFile());
        assertNotNull(written);
        assertEquals(4, written.getWidth());
        assertTrue(Files.exists(out.resolve("south.png")));
        assertFalse(Files.exists(out.resolve("hidden.png")));
        // The south page can be looked up in the campaign's context after the export.
        assertNotNull(campaign.getContext().lookup("south"));

        // the pages are in the campaign now: exporting them again clashes
        ImageExportPanel again = new ImageExportPanel(campaign);
        again.openPath(folder.resolve("north.frame"));
        // The page names are already in the campaign, so canDismiss returns false.
        assertFalse(again.canDismiss());
    }
}
