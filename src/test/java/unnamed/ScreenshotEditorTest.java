/*
 * Drives the screenshot editor through Swing. One test hands a 3D view to the context and grabs
 * the image from the editor window this opens. Two others open the editor on a plain image, draw
 * with mouse events, press the first plain button, and read the saved file back. The circle test
 * also checks that Esc drops one tool from the stack and leaves the circle tool on top. The
 * rectangle test first chooses the rectangle tool through its tool button.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The screenshot editor: a circle dragged on the canvas is saved into the image; Esc drops the unfinished shape. */
class ScreenshotEditorTest {

    static {
        // the AWT robot loads GTK 2 unless told otherwise, and JavaFX (the colour buttons) then cannot load GTK 3
        System.setProperty("jdk.gtk.version", "3");
    }

    /**
     * JUnit gives each test a fresh temporary folder for the saved files.
     */
    @TempDir
    Path dir;

    @Test
    void aViewHandedToTheContextOpensTheEditorOnACaptureOfTheView() throws Exception {
        AppContext3 context = new AppContext3();
        CaptureSource view = new CaptureSource(context, false, false, Measure2.VIEW3D) { };
        JFrame frame = new JFrame();
        frame.add(view.getComponent()); // the view's canvas, which a screenshot captures
        frame.setSize(300, 200);
        frame.setVisible(true);
        AtomicReference<BufferedImage> shot = new AtomicReference<>();
        // select does not return while the modal editor is open, so this timer does the work. It
        // fires every 200 ms on the event thread, takes the screenshot from any showing editor,
        // and disposes the editor so that select can return.
        Timer timer = new Timer(200, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof ScreenshotEditor editor && editor.isShowing()) {
                    shot.set(editor.getScreenshot());
                    editor.dispose();
                }
        });
        timer.start();
        context.select(view); // the SCREENSHOT button's call; returns once the modal editor is closed
        timer.stop();
        frame.dispose();

        // The capture is exactly as wide as the view's canvas.
        assertEquals(view.getComponent().getWidth(), shot.get().getWidth());
    }

    @Test
    void aDraggedCircleIsSavedInTheImageAndEscDropsTheUnfinishedOne() throws Exception {
        // A BufferedImage's graphics start with white paint, so the whole shot becomes white.
        // White is the background the checks below expect.
        BufferedImage shot = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        shot.getGraphics().fillRect(0, 0, 400, 300);
        ScreenshotEditor editor = new ScreenshotEditor(null, shot, null, 1);
        Path out = dir.resolve("shot.png");
        editor.startEditing("label", out, null);
        editor.setStrokeColor(Color.RED);
        editor.setThickness(3);
        editor.canvas.setSize(410, 310); // the image plus the canvas border: no scaling

        // The drag spans the box from (200, 150) to (300, 250), so the circle's centre is (250,
        // 200) and its radius is 50.
        mouse(editor.canvas, MouseEvent.MOUSE_PRESSED, 200, 150);
        mouse(editor.canvas, MouseEvent.MOUSE_DRAGGED, 300, 250);
        mouse(editor.canvas, MouseEvent.MOUSE_RELEASED, 300, 250);
        // After the release the stack holds three tools.
        assertEquals(3, editor.toolStack.size());

        // The Esc press is passed straight to matches rather than dispatched through the window.
        editor.matches(new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
        assertEquals(2, editor.toolStack.size());
        assertInstanceOf(CircleTool.class, editor.toolStack.peek());

        // find returns the first JButton in depth-first order that is not a BasicArrowButton.
        // Clicking it writes the file checked next.
        find(editor.getContentPane(), JButton.class, b -> !(b instanceof javax.swing.plaf.basic.BasicArrowButton)).doClick();
        assertTrue(Files.exists(out));
        BufferedImage saved = ImageIO.read(out.toFile());
        // (200, 200) is the circle's leftmost point, on the red outline, while the centre (250,
        // 200) stays white.
        assertEquals(Color.RED.getRGB(), saved.getRGB(200, 200));
        assertEquals(Color.WHITE.getRGB(), saved.getRGB(250, 200));
        // The label text given to startEditing must leave some non-white pixel in row 60, between
        // x 0 and 199.
        assertTrue(java.util.stream.IntStream.range(0, 200).anyMatch(x -> saved.getRGB(x, 60) != Color.WHITE.getRGB()), "the label");
    }

    @Test
    void theRectangleToolDrawsTheDraggedBoxInTheStrokeColour() throws Exception {
        // A new TYPE_INT_RGB image is all black, the colour expected inside the box.
        BufferedImage shot = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
        ScreenshotEditor editor = new ScreenshotEditor(null, shot, null, 1);
        Path out = dir.resolve("box.png");
        editor.startEditing("x", out, null);
        editor.setStrokeColor(Color.GREEN);
        editor.canvas.setSize(210, 160);
        // The RECTANGLES tool button switches the active tool to a RectSelectTool.
        find(editor.getContentPane(), ToolButton.class, b -> b.getType() == ShapeType.RECTANGLES).doClick();
        assertInstanceOf(RectSelectTool.class, editor.activeTool);

        // Dragged from the lower right to the upper left, the box still spans x 100 to 180 and y
        // 90 to 140.
        mouse(editor.canvas, MouseEvent.MOUSE_PRESSED, 180, 140);
        mouse(editor.canvas, MouseEvent.MOUSE_DRAGGED, 100, 90);
        mouse(editor.canvas, MouseEvent.MOUSE_RELEASED, 100, 90);

        find(editor.getContentPane(), JButton.class, b -> !(b instanceof javax.swing.plaf.basic.BasicArrowButton)).doClick();
        BufferedImage saved = ImageIO.read(out.toFile());
        // (100, 115) lies on the left edge and (140, 140) on the bottom edge. (140, 115) lies
        // inside and stays black, so only the outline is drawn.
        assertEquals(Color.GREEN.getRGB(), saved.getRGB(100, 115));
        assertEquals(Color.GREEN.getRGB(), saved.getRGB(140, 140));
        assertEquals(Color.BLACK.getRGB(), saved.getRGB(140, 115));
    }

    /** A mouse event at the image point (x, y): the canvas shows the image inside a 5 pixel border. */
    private static void mouse(Component c, int id, int x, int y) {
        c.dispatchEvent(new MouseEvent(c, id, 0, 0, x + 5, y + 5, 1, false, MouseEvent.BUTTON1));
    }

    /**
     * Depth-first search over the component tree. A child is tested before its own children, and
     * the first match in component order is returned, or null when nothing matches.
     */
    private static <T> T find(Container c, Class<T> type, java.util.function.Predicate<T> which) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && which.test(type.cast(child)))
                return type.cast(child);
            T inner = child instanceof Container box ? find(box, type, which) : null;
            if (inner != null)
                return inner;
        }
        return null;
    }
}
