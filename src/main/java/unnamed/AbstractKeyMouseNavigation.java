/*
 * Supplies the shared key-and-mouse camera navigation for 3D views. The constructor binds arrow
 * and keypad keys to movement vectors. computeCameraMotion combines a mouse-driven matrix from
 * computeCurrentMotion with a key-driven translation from the subclass's computeTargetVector. Four
 * mouse KeyBindings (pivot rotate, pick-pivot rotate, station rotate, pan) choose which motion
 * computeMotionForMode builds when the enabled flag is off; when it is on, only the pivot bindings
 * act, through a drag transform. Static fields hold speed, rotation, zoom and height settings that
 * all instances share, read and written through applySetting and saveSettings.
 */
package unnamed;

import app.keys.KeyBinding;
import app.keys.Modifiers;

import geom.DoublePoint3;
import geom.DoubleVector2;
import geom.DoubleVector3;
import geom.Matrix4;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Base class for navigation techniques that are activated by key and mouse events.
 */
public abstract class AbstractKeyMouseNavigation extends AbstractNavigation {
    private static final boolean UNUSED_FLAG = false;
    private static final double DEFAULT_SCALE = 1.0;

    /**
     * Starting value of speed; setSpeed and applySetting can replace it later.
     */
    public static final double HALF_SPEED = 0.5;

    private static final String[] lookupStrings;

    static {
        // Unpacks the encoded string table.
        int[] masks = {63, 75, 52, 11, 126, 61, 121};
        String[] strings = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '"';
        int offset = -1;
        int key = 56;
        boolean lastBlock = false;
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
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = ""
                    .length();
            chunkLength = '\u0018';
            offset = -1;
            key = 81;
            lastBlock = true;
        }
        lookupStrings = strings;
    }

    /**
     * Subclasses bind Page Up to this axis; SIDE_AXIS is derived from it, so UP_AXIS must be
     * initialised first.
     */
    protected static final DoubleVector3 UP_AXIS = Distances.upAxis();
    protected static final DoubleVector3 SIDE_AXIS = Distances.perpendicular(UP_AXIS);
    
    /**
     * Linear key-movement speed shared by every instance; computeCameraMotion scales the key
     * direction by it, after acceleration, and by the elapsed duration.
     */
    static double speed = HALF_SPEED;

    /**
     * Left button alone; pickPivotBinding adds Ctrl, but isBindingActive treats both the same way.
     */
    @NotNull
    public static final KeyBinding pivotRotateBinding = new KeyBinding(ControlId.BIND_MOUSE_PIVOT_ROTATE_3D, 
        new Message2(lookupStrings[6]), new Modifiers(MouseEvent.BUTTON1_DOWN_MASK));
    
    @NotNull
    public static final KeyBinding pickPivotBinding = new KeyBinding(ControlId.BIND_MOUSE_PICK_PIVOT_ROTATE_3D,
        new Message2(lookupStrings[4]), new Modifiers(MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK));
    
    /**
     * Right button starts station rotation, which turns the view about the camera's own position.
     */
    @NotNull
    public static final KeyBinding stationRotateBinding = new KeyBinding(ControlId.BIND_MOUSE_STATION_ROTATE_3D,
        new Message2(lookupStrings[0]), new Modifiers(MouseEvent.BUTTON3_DOWN_MASK));
    
    /**
     * Middle button pans; computeMotionForMode checks it only when neither pivot binding is
     * pressed.
     */
    @NotNull
    public static final KeyBinding pan3dBinding = new KeyBinding(ControlId.BIND_MOUSE_PAN_3D, 
        new Message2(lookupStrings[1]), new Modifiers(MouseEvent.BUTTON2_DOWN_MASK));

    /**
     * Built once, when the class is initialised.
     */
    private static final Set<Integer> keyCodes = createKeyCodes();

    /**
     * EnumMap keeps the labels in ControlId declaration order, with one entry for each of the four
     * mouse bindings.
     */
    public static Map<ControlId, String> getBindingLabels() {
        Map<ControlId, String> labels = new EnumMap<ControlId, String>(ControlId.class);
        labels.put(ControlId.BIND_MOUSE_PIVOT_ROTATE_3D, lookupStrings[3]);
        labels.put(ControlId.BIND_MOUSE_PICK_PIVOT_ROTATE_3D, lookupStrings[5]);
        labels.put(ControlId.BIND_MOUSE_STATION_ROTATE_3D, lookupStrings[2]);
        labels.put(ControlId.BIND_MOUSE_PAN_3D, lookupStrings[8]);
        return labels;
    }

    @NotNull
    public static List<KeyBinding> getBindings() {
        // Fixed order: pivot, pick-pivot, station, pan.
        return CollectionUtil.asList(pivotRotateBinding, pickPivotBinding, stationRotateBinding,
            pan3dBinding);
    }

    @NotNull
    public static Message2 getDescription() {
        return new Message2(lookupStrings[7]);
    }
    
    static Set<Integer> createKeyCodes() {
        // The TreeSet removes duplicates and iterates in ascending key-code order.
        return new TreeSet<Integer>(CollectionUtil.asList(
            KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_UP,
            KeyEvent.VK_ADD, KeyEvent.VK_SUBTRACT, KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_PAGE_UP));
    }
    
    /**
     * Set only by the constructor; computeCurrentMotion uses it to choose between the
     * drag-transform path and the per-mode path.
     */
    private boolean enabledFlag;
    /**
     * Stored as a double but read back through an int getter; its sign is what isRotationReversed
     * tests.
     */
    static double rotationDirectionSpeedIn3d = 5.0;
    private static float heightHumanMeters = 1.75F;
    private static boolean zoomControlInvertIn3d;
    private static int zoomSpeedIn3d = 5;

    boolean isEnabledFlag() {
        return enabledFlag;
    }

    /**
     * Navigation class that uses keys for activation.
     */
    AbstractKeyMouseNavigation(CaptureSource state, boolean enabled) {
        // The superclass is set up first so that the bindAxisKey and bindModifierKey calls act on
        // an initialised base. Up and down, plus their keypad twins, map to front and back, while
        // left and right use axis vectors; Ctrl and Shift are registered with a zero vector.
        super(state);
        enabledFlag = enabled;
        bindAxisKey(KeyEvent.VK_UP, MoveDirection.FRONT.toVector());
        bindAxisKey(KeyEvent.VK_KP_UP, MoveDirection.FRONT.toVector());
        bindAxisKey(KeyEvent.VK_DOWN, MoveDirection.BACK.toVector());
        bindAxisKey(KeyEvent.VK_KP_DOWN, MoveDirection.BACK.toVector());
        bindAxisKey(KeyEvent.VK_LEFT, MoveDirection.LEFT.toAxisVector());
        bindAxisKey(KeyEvent.VK_KP_LEFT, MoveDirection.LEFT.toAxisVector());
        bindAxisKey(KeyEvent.VK_RIGHT, MoveDirection.RIGHT.toAxisVector());
        bindAxisKey(KeyEvent.VK_KP_RIGHT, MoveDirection.RIGHT.toAxisVector());
        bindModifierKey(KeyEvent.VK_CONTROL, DoubleVector3.zero());
        bindModifierKey(KeyEvent.VK_SHIFT, DoubleVector3.zero());
    }

    /**
     * Computes the camera motion for this navigation step.
     * 
     * @param transform accumulated transform
     * @param duration  time since last motion
     * 
     * @return resulting camera motion
     */
    @Override
    protected Matrix4 computeCameraMotion(Matrix4 transform, double duration) {
        // Returns null, meaning no camera change, only when there is no mouse motion and the key
        // vector is zero. When only keys are active, the current view matrix becomes the basis.
        // Example: if applyAcceleration leaves 0.5 unchanged and duration is 0.1, a unit key
        // direction becomes a move of 0.05.
        Matrix4 motion = computeCurrentMotion(duration);
        DoubleVector3 direction = computeTargetVector(transform);
        if (motion == null) {
            if (direction.lengthSquared() == 0.0) {
                return null;
            }
            motion = transformer.getViewMatrix();
        }
        
        direction.scale(applyAcceleration(speed) * duration);
        // When the motion matrix yields a set value, the camera position is added, so the
        // translation is taken from the camera's position rather than from the origin.
        if (CollectionUtil.isSet(Transforms.extract(motion))) {
            DoublePoint3 position = new DoublePoint3();
            transformer.queryGeometry(null, position, null, null);
            direction.add(position);
        }
        // The result is translation times motion, so the translation is applied after the motion
        // matrix.
        Matrix4 resultant = Transforms.identity();
        Transforms.applyTranslation(resultant, direction);
        return Transforms.multiplyAll(resultant, motion);
    }

    /**
     * Computes pressed keys as a movement vector.
     * 
     * @param target transformation to work on
     * 
     * @return computed target vector
     */
    protected abstract DoubleVector3 computeTargetVector(Matrix4 target);

    /**
     * Renders visual feedback for this navigation step.
     * 
     * @param paint    current drawing
     * @param measure  cursor feedback
     * @param state    mouse state
     * 
     * @return result of the base rendering
     */
    @Override
    public boolean render(Graphics2D paint, Measure2 measure, CaptureSource state) {
        isEnabledFlag();
        return super.render(paint, measure, state);
    }

    /**
     * Handles key event that match the configured bindings.
     * 
     * @param event    key event to evaluate
     * 
     * @return true iff event was consumed by this navigation
     */
    @Override
    protected boolean handleKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // The event is consumed if this navigation is enabled and the key is a navigation key, or
        // the key is bound, or the superclass consumes it. Because of short-circuiting, the
        // superclass sees the event only when neither of the first two tests holds.
        if ((!isEnabledFlag() || !MouseNavigationControls.navigationKeyCodes.contains(keyCode)) && 
            !super.isKeyBound(keyCode) && !super.handleKeyEvent(event)) {
            return false;
        }
        return true;
    }
    
    /**
     * Computes the motion transform for the current input.
     * 
     * @param duration time since last drag
     * 
     * @return resulting transform
     */
    @Nullable
    protected final Matrix4 computeCurrentMotion(double duration) {
        // Enabled path: gives no motion unless a pivot binding is pressed. The speed comes from
        // the camera's base speed after acceleration, and duration does not scale it here.
        if (isEnabledFlag()) {
            if (!isBindingActive()) {
                return null;
            }
            double speedValue = applyAcceleration(computeBaseSpeed(camera));
            return MouseNavigationControls.computeDragTransform(transformer, input, getMode(), speedValue);
        }
        // Disabled path: motion is built per mouse mode on top of baseMatrix.
        return computeMotionForMode(duration, baseMatrix);
    }
    
    /**
     * Computes the motion transform for the current mouse mode.
     * 
     * @param duration  time since last drag
     * @param target    transform to use as basis for motion
     * @return resulting transform
     */
    @Nullable
    private Matrix4 computeMotionForMode(double duration, Matrix4 target) {
        // Order sets priority: pivot bindings first, then pan, then station. The first pressed one
        // wins; null when none is pressed or no offset can be computed.
        if (isBindingActive()) {
            RotationMode mode = MouseNavigationControls.getMouseMode();
            DoubleVector2 offset = MouseNavigationControls.computeOffset(transformer, input, mode);
            if (offset == null) {
                return null;
            }
            Matrix4 result = computePivotMotion(duration, target, mode, offset, camera.getPivot());
            return result;
        } else if (isPressed(pan3dBinding)) {
            return computePanMotion(duration, target, input.getDelta());
        } else if (isPressed(stationRotateBinding)) {
            return computeStationMotion(duration);
        }
        return null;
    }
    
    /**
     * Determines whether a pivot rotation binding is pressed.
     *
     * @return true iff a pivot rotation binding is pressed
     */
    private boolean isBindingActive() {
        return isPressed(pivotRotateBinding) || isPressed(pickPivotBinding);
    }

    /**
     * Computes the current mouse motion around the pivot.
     * 
     * @param duration    time since last drag
     * @param target      transform to use as basis for motion
     * @param mode        current rotation mode
     * @param offset      computed offset vector
     * @param pivot       rotation pivot
     * @return resulting transform
     */
    private Matrix4 computePivotMotion(double duration, Matrix4 target, RotationMode mode, DoubleVector2 offset, DoublePoint3 pivot) {
        // In MANUAL mode the offset is scaled by the raw base speed on the given target, unless
        // the capture state is null. In that case, as in every other mode, the scale is the
        // accelerated speed times duration, and the basis is the current view matrix.
        String[] simpleString = CaptureSource.getState();
        double scale;
        if (mode == RotationMode.MANUAL) {
            scale = computeBaseSpeed(camera);
            if (simpleString == null) {
                scale = applyAcceleration(computeBaseSpeed(camera)) * duration;
                target = transformer.getViewMatrix();
            }
        } else {
            scale = applyAcceleration(computeBaseSpeed(camera)) * duration;
            target = transformer.getViewMatrix();
        }
        offset.scale(scale);
        return AppearanceFactory.create(target, offset, pivot);
    }

    /**
     * Computes the current pan motion.
     * 
     * @param duration  time since last drag
     * @param target    transform to use as basis for motion
     * @param delta     mouse movement
     * 
     * @return resulting transform
     */
    private Matrix4 computePanMotion(double duration, Matrix4 target, DoubleVector2 delta) {
        // Scale is about the world length of one pixel at the camera distance. Example: field of
        // view 1.0, width 1000, distance 10 gives tan(0.001)·10 ≈ 0.01, so a 50-pixel drag pans
        // about 0.5. Duration is not used.
        double zoom = transformer.getDistance();
        double scale = Math.tan(transformer.getFieldOfView() / transformer.getWidth()) * zoom;
        DoubleVector2 offset = Distances.scaleVector(delta, scale);
        return AppearanceFactory.createPan(target, offset.getX(), offset.getY(), false);
    }

    /**
     * Computes the current station rotation motion.
     * 
     * @param duration  time since last drag
     */
    private Matrix4 computeStationMotion(double duration) {
        // Builds translation-to-camera-position times drag rotation, so the rotation is applied
        // before the move to the camera position. When no drag transform exists, only the
        // translation is returned.
        double amount = applyAcceleration(computeBaseSpeed(camera)) * duration;
        Matrix4 dragMatrix = MouseNavigationControls.computeDragTransform(transformer, input, getMode(), amount);
        DoublePoint3 position = camera.getCameraPosition(null);
        Matrix4 matrix = Transforms.identity();
        matrix.setTranslation(position.toVector());
        if (dragMatrix != null) {
            return Transforms.multiplyAll(matrix, dragMatrix);
        }
        return matrix;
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
        // True if any of the four mouse bindings is pressed.
        return isPressed(pivotRotateBinding) || isPressed(pickPivotBinding) || 
            isPressed(stationRotateBinding) || isPressed(pan3dBinding);
    }
    
    public static int getRotationDirectionSpeedIn3d() {
        // The cast truncates toward zero, for example -2.7 becomes -2.
        return (int) rotationDirectionSpeedIn3d;
    }

    public static void setRotationDirectionSpeedIn3d(int rotationDirectionSpeed) {
        rotationDirectionSpeedIn3d = rotationDirectionSpeed;
    }
    
    public static boolean isRotationReversed() {
        // Zero counts as not reversed.
        return rotationDirectionSpeedIn3d < 0.0;
    }

    public static boolean isZoomControlInvertIn3d() {
        return zoomControlInvertIn3d;
    }

    public static void setZoomControlInvertIn3d(boolean zoomControlInvertIn3d) {
        AbstractKeyMouseNavigation.zoomControlInvertIn3d = zoomControlInvertIn3d;
    }

    public static int getZoomSpeedIn3d() {
        return zoomSpeedIn3d;
    }

    public static void setZoomSpeedIn3d(int zoomSpeedIn3d) {
        AbstractKeyMouseNavigation.zoomSpeedIn3d = zoomSpeedIn3d;
    }
    
    public static void setSpeed(double speed) {
        AbstractKeyMouseNavigation.speed = speed;
    }

    public static double getSpeed() {
        return speed;
    }

    public static float getHeightHumanMeters() {
        return heightHumanMeters;
    }

    public static void setHeightHumanMeters(float heightHumanMeters) {
        AbstractKeyMouseNavigation.heightHumanMeters = heightHumanMeters;
    }

    public static boolean applySetting(String key, String value) {
        // Returns false for names that ControlId does not recognise and for ControlIds that are
        // not among these five settings. Malformed numbers throw NumberFormatException from the
        // parse calls, and Boolean.parseBoolean yields false for anything but "true" in any letter
        // case.
        ControlId controlId = ControlId.fromName(key);
        if (controlId == null) {
            return false;
        }
        switch (controlId) {
        case HEIGHT_HUMAN_METERS:
            setHeightHumanMeters(Float.parseFloat(value));
            break;
        case MOUSE_ROTATION_DIRECTION_SPEED_IN_3D:
            setRotationDirectionSpeedIn3d(Integer.parseInt(value));
            break;
        case MOUSE_ZOOM_CONTROL_INVERT_IN_3D:
            setZoomControlInvertIn3d(Boolean.parseBoolean(value));
            break;
        case MOUSE_ZOOM_SPEED_IN_3D:
            setZoomSpeedIn3d(Integer.parseInt(value));
            break;
        case LINEAR_SPEED_3D:
            setSpeed(Double.parseDouble(value));
            break;
        default:
            return false;
        }
        return true;
    }

    public static void saveSettings(Dumper dumper, PrintWriter pw) {
        // Numeric settings equal to zero are not written, so after a reload they keep their
        // defaults; for example, a speed of 0 is omitted and comes back as 0.5. The invert flag is
        // always written.
        if (getRotationDirectionSpeedIn3d() != 0) {
            dumper.write(pw, ControlId.MOUSE_ROTATION_DIRECTION_SPEED_IN_3D.name(), Integer.toString(getRotationDirectionSpeedIn3d()));
        }
        if (getZoomSpeedIn3d() != 0) {
            dumper.write(pw, ControlId.MOUSE_ZOOM_SPEED_IN_3D.name(), Integer.toString(getZoomSpeedIn3d()));
        }
        if (getHeightHumanMeters() != 0) {
            dumper.write(pw, ControlId.HEIGHT_HUMAN_METERS.name(), Float.toString(getHeightHumanMeters()));
        }
        if (getSpeed() != 0) {
            dumper.write(pw, ControlId.LINEAR_SPEED_3D.name(), Double.toString(getSpeed()));
        }
        dumper.write(pw, ControlId.MOUSE_ZOOM_CONTROL_INVERT_IN_3D.name(), Boolean.toString(isZoomControlInvertIn3d()));
    }
}
