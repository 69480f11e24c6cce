package unnamed;

import app.keys.KeyBinding;
import app.keys.KeyPart;
import app.keys.Modifiers;

import geom.DoubleVector2;
import geom.Matrix4;
import geom.Point2;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the mouse and key controls that turn the camera of a view ({@link CaptureSource}) about its own position:
 * it holds the view's canvas, the mouse drag, the keys held and the keys the control handles, and turns view
 * offsets into turning angles. A subclass computes the camera transform of one step from them.
 */
public abstract class MouseControlBase {
    /** Speed level a control starts with (1 slow .. 10 fast). */
    private static final int DEFAULT_SPEED_LEVEL = 5;
    /** Turning speed at the default level, radians per second. */
    private static final double DEFAULT_TURN_SPEED = Math.toRadians(45);

    /** The canvas (camera) of the view. */
    protected final AppearanceFactory appearance;
    /** The mouse drag of the view. */
    protected final MouseDragState dragState = new MouseDragState();
    /** The keys held now. */
    protected final KeySet pressedKeys = new KeySet();
    /** The speed level of this control (1 slow .. 10 fast). */
    protected int speedSetting = DEFAULT_SPEED_LEVEL;

    private final Map<Integer, Runnable> keys = new HashMap<>();
    private Modifiers buttons = new Modifiers();
    /** The camera's turn when the drag started; null while no drag runs. */
    private Matrix4 dragStart;
    /** Steps the camera (every 40 ms) while keys of this control are held. */
    private final javax.swing.Timer stepTimer = new javax.swing.Timer(40, e -> step());
    private long lastStep;

    protected MouseControlBase(CaptureSource view) {
        appearance = view.getCanvas();
    }

    /** Makes the control handle the key; the action, when given, runs when the key is pressed. */
    protected void registerKey(int keyCode, Runnable action) {
        keys.put(keyCode, action);
    }

    /** @return the speed factor of the level, relative to the default level */
    protected static double speedFor(int level) {
        // For example, level 10 gives 2.0, level 5 gives 1.0 and level 1 gives 0.2.
        return level / (double) DEFAULT_SPEED_LEVEL;
    }

    /** @return the turning speed (radians per second) for the speed factor */
    protected static double normalizeStep(double factor) {
        // For example, factor 2.0 gives 90 degrees a second in radians.
        return factor * DEFAULT_TURN_SPEED;
    }

    /** @return the camera's turn (without its position, which computeTransform adds) at the drag's start, else now */
    protected Matrix4 currentTransform() {
        // During a drag, turns are measured from the turn at the press, not from the turn now.
        return dragStart != null ? new Matrix4(dragStart) : appearance.getRotation();
    }

    /** @return true iff the mouse buttons and modifier keys held now are one of the binding's combinations */
    protected boolean isActive(KeyBinding binding) {
        for (KeyPart part : binding.getParts()) {
            // Only Modifiers parts count, and they must equal the held combination exactly.
            if (part instanceof Modifiers combination && combination.isEqualTo(buttons)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes a key event of the view: records the key as held or released and the mouse buttons and modifiers held
     * with it (the state {@link #isActive} and {@link #pressedKeys} give), then hands it to {@link #handleKey}.
     *
     * @return true iff the control consumed the event
     */
    public final boolean dispatchKey(KeyEvent e) {
        pressedKeys.matches(e);
        // The buttons are recorded before handleKey, so isActive sees this event's state.
        buttons = new Modifiers(e.getModifiersEx());
        boolean consumed = handleKey(e);
        // The timer runs only while one of this control's keys is held. lastStep is reset at
        // start, so the first step does not count idle time.
        if (!pressedKeys.anyKeyDown(keys.keySet().toArray(new Integer[0]))) {
            stepTimer.stop();
        } else if (!stepTimer.isRunning()) {
            lastStep = System.currentTimeMillis();
            stepTimer.start();
        }
        return consumed;
    }

    /** Moves the camera by one step, as AbstractNavigation's step does: the transform computed over the time since the last step. */
    private void step() {
        long now = System.currentTimeMillis();
        // The elapsed time is measured per step; at the timer's pace it is about 0.04 seconds.
        Matrix4 next = computeTransform(appearance.getViewMatrix(), (now - lastStep) / 1000.0);
        lastStep = now;
        // A null transform leaves the camera as it is.
        if (next != null) {
            appearance.applyViewMatrix(next, null, true);
        }
    }

    /**
     * Takes a mouse event of the view: records the buttons and modifiers held and follows the drag (press, drag,
     * release) and the camera's turn at its start; each drag moves the camera by one step.
     */
    public final void dispatchMouseEvent(MouseEvent e) {
        buttons = new Modifiers(e.getModifiersEx());
        Point2 point = new Point2(e.getX(), e.getY());
        switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            dragState.press(point);
            // The turn at the press is the base for the drag. lastStep is reset so the first drag
            // step counts from the press.
            dragStart = appearance.getRotation();
            lastStep = System.currentTimeMillis();
            break;
        case MouseEvent.MOUSE_DRAGGED:
            dragState.moveTo(point);
            // Each drag event moves the camera by one step, besides the timer.
            step();
            break;
        case MouseEvent.MOUSE_RELEASED:
            dragState.release();
            dragStart = null;
            break;
        default:
            break;
        }
    }

    /**
     * Runs the key's action when it is pressed.
     *
     * @return true iff the control handles the key
     */
    protected boolean handleKey(KeyEvent e) {
        // Any event of a registered key is consumed, releases included.
        if (!keys.containsKey(e.getKeyCode())) {
            return false;
        }
        Runnable action = keys.get(e.getKeyCode());
        // The action runs on press only, not on release or typed.
        if (action != null && e.getID() == KeyEvent.KEY_PRESSED) {
            action.run();
        }
        return true;
    }

    /** @return true iff the control takes the mouse event; none by default */
    protected boolean acceptsEvent(Candidate2 event) {
        return false;
    }

    /**
     * Computes the camera transform of one step.
     *
     * @param transform the camera transform
     * @param seconds   time since the last step
     * @return the new camera transform, or null for none
     */
    protected abstract Matrix4 computeTransform(Matrix4 transform, double seconds);

    /**
     * @return the transform turned about its own position: by angles.x about the vertical axis and by angles.y about
     *         its side axis
     */
    static Matrix4 rotateBy(Matrix4 transform, DoubleVector2 angles) {
        return AppearanceFactory.create(transform, angles, Transforms.getTranslation(transform));
    }

    /** @return the turning angles (radians) of a view offset in pixels: the field of view spans the view's width */
    static DoubleVector2 pointToAngles(AppearanceFactory view, Point2 offset) {
        // Math.max keeps a zero width from dividing by zero. For example, a field of view of 1.0
        // rad over 1000 px gives 0.001 rad a pixel, so 100 px turns 0.1 rad.
        double perPixel = view.getFieldOfView() / Math.max(1, view.getWidth());
        return new DoubleVector2(offset.x * perPixel, offset.y * perPixel);
    }

    /** @return the turning angles (radians) of an offset in percent of the view: 100 percent turn a field of view */
    static DoubleVector2 offsetToAngles(AppearanceFactory view, DoubleVector2 percent) {
        // For example, 50 percent turns half the field of view.
        double perPercent = view.getFieldOfView() / 100.0;
        return new DoubleVector2(percent.x * perPercent, percent.y * perPercent);
    }
}
