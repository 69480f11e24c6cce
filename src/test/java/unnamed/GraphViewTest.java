package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** The histogram of the points drawn per refresh on the renderer's developer page. */
class GraphViewTest {

    @Test
    void theWholeSpikeCutDrawsEveryFilledBinFullHeight() {
        GraphView.Plot plot = new GraphView.Plot();
        plot.setValues(new long[] { 100, 500, 500 });
        BufferedImage image = plot.createImage(50, null, false, 3, 1.0, 0, 1000, false);
        // the bin of 100 points, at full height
        int x = 100 * image.getWidth() / 1000 / 3 * 3 + 1;
        // A non-zero alpha means the pixel was painted.
        assertTrue((image.getRGB(x, 1) >>> 24) != 0, "bar drawn to the top");
    }
}
