/*
 * Changes the view's zoom by a fixed step on the plus and minus keys, and translates the camera
 * either from arrow-key vectors or from a mouse drag between focus points. handleKeyEvent changes
 * the zoom directly through transformer, whereas computeCameraMotion returns a translation matrix
 * applied after a basis matrix. zoomBinding (left or middle button) selects the drag path and also
 * decides canHandleTouch. handleTouchZoom divides the zoom by a camera-supplied scale, and render
 * draws nothing.
 */
package unnamed;

import app.keys.KeyBinding;
import app.keys.Modifiers;

import geom.DoublePoint3;
import geom.DoubleVector2;
import geom.DoubleVector3;
import geom.Matrix4;

import annotations.NotNull;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Navigation that zooms with the plus and minus keys.
 */
public class KeyboardZoomNavigation extends AbstractNavigation {
    /**
     * Multiplies duration for key-driven moves; a 0.1 duration scales the key vector by 1.0.
     */
    private static final double SCALE_FACTOR = 10;
    /**
     * Plus multiplies the zoom by this and minus divides by it, so zoom 2.0 becomes 2.1 or about
     * 1.905, and one step each way returns to 2.0.
     */
    private static final double ZOOM_STEP = 1.05;

    private static final String[] lookupStrings;

    static {
        // Unpacks the encoded string table.
        int[] masks = {88, 90, 116, 22, 65, 25, 94};
        String[] strings = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0019';
        int offset = -1;
        int key = 96;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] ^= key ^ masks[index % 7];
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        lookupStrings = strings;
    }
    
    /**
     * Keys that handleKeyEvent reports as consumed even when they do not change the zoom,
     * including the arrows, Shift and Ctrl.
     */
    static final Set<Integer> zoomKeyCodes = createKeyCodes();
    
    /**
     * Built with two Modifiers, one for the left button and one for the middle button.
     */
    @NotNull
    public static final KeyBinding zoomBinding = new KeyBinding(ControlId.BIND_MOUSE_PAN_2D, new Message2(lookupStrings[2]), 
        new Modifiers(MouseEvent.BUTTON1_DOWN_MASK), new Modifiers(MouseEvent.BUTTON2_DOWN_MASK));

    public static Map<ControlId, String> getBindingLabels() {
        Map<ControlId, String> labels = new EnumMap<ControlId, String>(ControlId.class);
        labels.put(ControlId.BIND_MOUSE_PAN_2D, lookupStrings[1]);
        return labels;
    }

    public static List<KeyBinding> getBindings() {
        return CollectionUtil.asList(zoomBinding);
    }

    @NotNull
    public static Message2 getDescription() {
        return new Message2(lookupStrings[0]);
    }
    
    static Set<Integer> createKeyCodes() {
        return new TreeSet<Integer>(CollectionUtil.asList(
            KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_UP,
            KeyEvent.VK_ADD, KeyEvent.VK_SUBTRACT, KeyEvent.VK_PLUS, KeyEvent.VK_MINUS,
            KeyEvent.VK_SHIFT, KeyEvent.VK_CONTROL));
    }

    /**
     * Creates the new navigation.
     * 
     * @param state    mouse state
     */
    KeyboardZoomNavigation(CaptureSource state) {
        super(state);
        // Up and down map to vertical UP and DOWN vectors here, not to the front and back used by
        // the 3D navigations.
        bindAxisKey(KeyEvent.VK_UP, MoveDirection.UP.toVector());
        bindAxisKey(KeyEvent.VK_KP_UP, MoveDirection.UP.toVector());
        bindAxisKey(KeyEvent.VK_DOWN, MoveDirection.DOWN.toVector());
        bindAxisKey(KeyEvent.VK_KP_DOWN, MoveDirection.DOWN.toVector());
        bindAxisKey(KeyEvent.VK_LEFT, MoveDirection.LEFT.toAxisVector());
        bindAxisKey(KeyEvent.VK_KP_LEFT, MoveDirection.LEFT.toAxisVector());
        bindAxisKey(KeyEvent.VK_RIGHT, MoveDirection.RIGHT.toAxisVector());
        bindAxisKey(KeyEvent.VK_KP_RIGHT, MoveDirection.RIGHT.toAxisVector());
    }

    @Override
    protected boolean handleKeyEvent(KeyEvent event) {
        // The zoom is read once before either branch, so each event scales from the same starting
        // value. When the capture state is non-null, the plus branch returns early with the same
        // result the final line would give.
        String[] simpleString = CaptureSource.getState();
        double accumulated = transformer.getZoom();
        if (event.getKeyCode() == KeyEvent.VK_PLUS || event.getKeyCode() == KeyEvent.VK_ADD) {
            transformer.zoomAround(input.getTarget(), accumulated * ZOOM_STEP, false);
            if (simpleString != null) {
                return zoomKeyCodes.contains(event.getKeyCode()) || super.handleKeyEvent(event);
            }
        }
        if (event.getKeyCode() == KeyEvent.VK_MINUS || event.getKeyCode() == KeyEvent.VK_SUBTRACT) {
            transformer.zoomAround(input.getTarget(), accumulated / ZOOM_STEP, false);
        }
        // Zoom keys are always claimed; any other key is left to the superclass.
        return zoomKeyCodes.contains(event.getKeyCode()) || super.handleKeyEvent(event);
    }

    @Override
    public boolean render(Graphics2D paint, Measure2 measure, CaptureSource state) {
        // Always false: this navigation draws no feedback.
        return false;
    }

    @Override
    protected Matrix4 computeCameraMotion(Matrix4 transform, double duration) {
        // With no drag delta or zoomBinding released, the key vector is scaled by
        // duration·SCALE_FACTOR on the passed transform. That result is kept only when the capture
        // state is non-null; otherwise control falls through to the drag path, which overwrites
        // both direction and basis. The drag path takes the direction between the target's focus
        // point (or the pivot's, if there is no target) and the pivot's, using baseMatrix as the
        // basis.
        String[] simpleString = CaptureSource.getState();
        DoubleVector2 delta = input.getDelta();
        DoubleVector3 direction;
        Matrix4 basis;
        motion: {
            if (delta == null || !isPressed(zoomBinding)) {
                basis = transform;
                direction = extractVector(transform);
                direction.scale(duration * SCALE_FACTOR);
                if (simpleString != null) {
                    break motion;
                }
            }
            DoublePoint3 pivot = transformer.getFocusPoint(input.pivot);
            direction = Distances.directionBetween(input.target.map(transformer::getFocusPoint).orElse(pivot), pivot);
            basis = baseMatrix;
        }
        // A null basis means there is no motion this step.
        if (basis == null) {
            return null;
        }
        Matrix4 resultant = Transforms.identity();
        Transforms.applyTranslation(resultant, direction);
        return Transforms.multiplyAll(resultant, basis);
    }

    /**
     * Handles a touch event.
     * 
     * @param candidate    event to evaluate
     * 
     * @return true iff event handled
     */
    @Override
    protected boolean handleTouchZoom(Candidate2 candidate) {
        if (!Feature2.TOUCH_SCREEN.isSupported()) {
            return false;
        }
        // Works only when touch screens are supported; the zoom is divided by the camera's scale
        // for 4.0, and the candidate's own handled state is returned.
        double reduction = camera.getScale(4.0);
        transformer.setZoom(transformer.getZoom() / reduction);
        return candidate.isHandled();
    }
    
    /**
     * Evaluates whether this operation can handle a touch event.
     * 
     * @param candidate    event to evaluate
     * 
     * @return true iff event can be handled
     */
    @Override
    protected boolean canHandleTouch(Candidate2 candidate) {
        // Touch is accepted only while zoomBinding is pressed.
        return isPressed(zoomBinding);
    }
}
