/*
 * Uses a reflection proxy as the layer: it implements ClipSubject and Renderer, records the name
 * of each method called on it, and answers true for boolean methods and null otherwise. The layer
 * is switched on and off through the static AppContext4 registry, and the recorded names show
 * whether the delegate passed shouldPaint and paint through.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The delegate paints the overlay of the layer switched on last, and nothing once that layer is switched off. */
class ActiveHandlerDelegateTest {

    @Test
    void paintsTheActiveLayersOverlayUntilItIsSwitchedOff() {
        List<String> calls = new ArrayList<>();
        ClipSubject layer = (ClipSubject) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ClipSubject.class, Renderer.class }, (proxy, method, args) -> {
                    calls.add(method.getName());
                    // Answering TRUE lets shouldPaint pass; a null answer cannot be unboxed to a
                    // primitive boolean.
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        ActiveHandlerDelegate delegate = new ActiveHandlerDelegate(null);
        Graphics2D g = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB).createGraphics();

        AppContext4.setHandlerActive(layer, true);
        assertTrue(delegate.shouldPaint(null));
        delegate.paint(g, null, null);
        assertEquals(List.of("shouldPaint", "paint"), calls);

        AppContext4.setHandlerActive(layer, false);
        assertFalse(delegate.shouldPaint(null));
        delegate.paint(g, null, null);
        // Still two calls: once the layer is off, neither shouldPaint nor paint reaches it.
        assertEquals(2, calls.size());
    }
}
