package unnamed;

import app.keys.KeyBinding;
import app.keys.KeyPart;
import app.keys.Modifiers;

import geom.DoubleVector3;
import geom.Matrix4;
import geom.Point2;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the navigations of a 3D view ({@link CaptureSource}): it holds the view's camera, the mouse drag and the
 * keys that are held, maps navigation keys to motion directions and turns the held keys into a motion vector. A
 * subclass computes the camera motion of one step from them; while keys are held, the steps move the camera.
 */
public abstract class AbstractNavigation {
    /** Longest time (seconds) a held key keeps speeding the motion up. */
    private static final double MAX_ACCELERATION_SECONDS = 4.0;

    /** The view's camera, which a motion moves and zooms. */
    protected final AppearanceFactory transformer;
    /** The view's camera, read for positions and speeds. */
    protected final AppearanceFactory camera;
    /** The mouse drag of the view. */
    protected final MouseDragState input = new MouseDragState();
    /** The keys held now. */
    protected final KeySet modifiers = new KeySet();
    /** The camera transform a motion starts from, set when a drag starts; null before. */
    protected Matrix4 baseMatrix;

    /**
     * Both maps add to the motion vector. Only axis keys start the acceleration clock, while
     * either kind keeps the step timer running.
     */
    private final Map<Integer, DoubleVector3> axisKeys = new HashMap<>();
    private final Map<Integer, DoubleVector3> modifierKeys = new HashMap<>();
    private Modifiers buttons = new Modifiers();
    private long motionStart;
    /** Steps the camera (every 40 ms) while keys of this navigation are held. */
    private final javax.swing.Timer stepTimer = new javax.swing.Timer(40, e -> step());
    private long lastStep;

    protected AbstractNavigation(CaptureSource state) {
        transformer = state.getCanvas();
        camera = state.getCamera();
    }

    /** Makes the key move the camera along the direction (camera frame) while it is held. */
    protected void bindAxisKey(int keyCode, DoubleVector3 direction) {
        axisKeys.put(keyCode, direction);
    }

    /** Makes the key a modifier that adds the direction (a zero vector adds none) while it is held. */
    protected void bindModifierKey(int keyCode, DoubleVector3 direction) {
        modifierKeys.put(keyCode, direction);
    }

    /** @return true iff the key is one of this navigation's axis or modifier keys */
    protected boolean isKeyBound(int keyCode) {
        return axisKeys.containsKey(keyCode) || modifierKeys.containsKey(keyCode);
    }

    /**
     * @return the sum of the directions of the held keys, turned from the camera frame into the frame of the
     *         transform (when one is given)
     */
    protected DoubleVector3 extractVector(Matrix4 transform) {
        DoubleVector3 sum = new DoubleVector3();
        // A key bound in both maps adds both directions.
        for (Map<Integer, DoubleVector3> keys : java.util.List.of(axisKeys, modifierKeys)) {
            for (Map.Entry<Integer, DoubleVector3> entry : keys.entrySet()) {
                if (modifiers.isKeyDown(entry.getKey())) {
                    sum.add(entry.getValue());
                }
            }
        }
        // With no transform, the sum stays in the camera frame.
        return transform != null ? Transforms.transformVector(sum, transform) : sum;
    }

    /** @return the speed, growing with the time the navigation keys have been held (up to five times) */
    protected double applyAcceleration(double speed) {
        // 0 means no axis key is held, so the speed is left unchanged.
        if (motionStart == 0) {
            return speed;
        }
        double held = (System.currentTimeMillis() - motionStart) / 1000.0;
        // Factor 1 + held seconds, capped at 4: after 2 s the speed triples, and from 4 s on it is
        // five times.
        return speed * (1.0 + Math.min(held, MAX_ACCELERATION_SECONDS));
    }

    /** @return the speed of one motion step: slower the further the camera is zoomed in */
    protected double computeBaseSpeed(AppearanceFactory view) {
        double zoom = view.getZoom();
        // A zoom of zero or less falls back to 1 and avoids dividing by zero; zoom 4 gives 0.25.
        return zoom > 0 ? 1.0 / zoom : 1.0;
    }

    /**
     * @return the camera's turn (its transform without the position, which the motions put back) a drag motion starts
     *         from: the one at the drag's start, else the current one
     */
    protected Matrix4 getMode() {
        Matrix4 turn = baseMatrix != null ? new Matrix4(baseMatrix) : transformer.getViewMatrix();
        // Clearing the translation column leaves only the turn.
        turn.m03 = turn.m13 = turn.m23 = 0;
        return turn;
    }

    /** @return true iff the mouse buttons and modifier keys held now are one of the binding's combinations */
    protected boolean isPressed(KeyBinding binding) {
        for (KeyPart part : binding.getParts()) {
            // Only Modifiers parts can match; other kinds of key parts never count here.
            if (part instanceof Modifiers combination && combination.isEqualTo(buttons)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Computes the camera motion of one step.
     *
     * @param transform the camera transform
     * @param duration  seconds since the last step
     * @return the new camera transform, or null for none
     */
    protected abstract Matrix4 computeCameraMotion(Matrix4 transform, double duration);

    /** Draws this navigation's feedback over the view; draws none. @return true iff something was drawn */
    public boolean render(Graphics2D paint, Measure2 measure, CaptureSource state) {
        return false;
    }

    /**
     * Takes a key event of the view: records the key as held or released and the mouse buttons and modifiers held
     * with it (the state {@link #extractVector}, {@link #isPressed} and {@link #applyAcceleration} read), then hands
     * a press to {@link #handleKeyEvent} (a key stroke acts once, on its press).
     *
     * @return true iff the navigation consumed the event
     */
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // The held keys and buttons are recorded before handling, so the handler and the motion
        // see this event.
        modifiers.matches(event);
        buttons = new Modifiers(event.getModifiersEx());
        // The clock restarts whenever every axis key is up; modifier keys alone never start it.
        if (!modifiers.anyKeyDown(axisKeys.keySet().toArray(new Integer[0]))) {
            motionStart = 0;
        } else if (motionStart == 0) {
            motionStart = System.currentTimeMillis();
        }
        // Releases and typed events skip handleKeyEvent but still report bound keys as consumed.
        boolean consumed = event.getID() == KeyEvent.KEY_PRESSED ? handleKeyEvent(event) : isKeyBound(event.getKeyCode());
        if (!modifiers.anyKeyDown(axisKeys.keySet().toArray(new Integer[0]))
                && !modifiers.anyKeyDown(modifierKeys.keySet().toArray(new Integer[0]))) {
            stepTimer.stop();
        } else if (!stepTimer.isRunning()) {
            // Reset before starting, so the first step's duration counts from now, not from an old
            // step or drag.
            lastStep = System.currentTimeMillis();
            stepTimer.start();
        }
        return consumed;
    }

    /** Moves the camera by one step: the motion computed from its view matrix over the time since the last step. */
    private void step() {
        long now = System.currentTimeMillis();
        // The duration is in seconds: one 40 ms tick gives about 0.04.
        Matrix4 motion = computeCameraMotion(transformer.getViewMatrix(), (now - lastStep) / 1000.0);
        lastStep = now;
        if (motion != null) {
            transformer.applyViewMatrix(motion, null, true);
        }
    }

    /**
     * Takes a mouse event of the view: records the buttons and modifiers held and follows the drag (press, drag,
     * release) and the camera transform at its start; each drag moves the camera by one step.
     */
    public final void dispatchMouseEvent(MouseEvent e) {
        buttons = new Modifiers(e.getModifiersEx());
        Point2 point = new Point2(e.getX(), e.getY());
        switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            input.press(point);
            // The start transform of the drag; getMode turns from it until release.
            baseMatrix = transformer.getViewMatrix();
            // The first drag step's duration is measured from the press.
            lastStep = System.currentTimeMillis();
            break;
        case MouseEvent.MOUSE_DRAGGED:
            input.moveTo(point);
            // Each drag event steps once, apart from the key timer.
            step();
            break;
        case MouseEvent.MOUSE_RELEASED:
            input.release();
            // Once cleared, getMode falls back to the current view matrix.
            baseMatrix = null;
            break;
        default:
            break;
        }
    }

    /** @return true iff the key is one of this navigation's keys */
    protected boolean handleKeyEvent(KeyEvent event) {
        return isKeyBound(event.getKeyCode());
    }

    /** @return true iff this navigation takes the touch gesture; none by default */
    protected boolean canHandleTouch(Candidate2 candidate) {
        return false;
    }

    /** Zooms by the touch gesture; none by default. @return true iff the gesture was handled */
    protected boolean handleTouchZoom(Candidate2 candidate) {
        return false;
    }
}
