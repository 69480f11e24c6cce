/*
 * A map panel that sets a direction value, either from two points the user picks in the scene or
 * from a picked face, and offers buttons to center the view and invert the direction. activate()
 * installs a PointTool and starts it in the current Session. handlePress feeds each clicked shape
 * to that tool, and handlePointerUpdate previews the direction while the second point is still
 * open. startFaceSelection runs a FaceTool the same way, and its FloatVector3 result is converted
 * before use. The tool field is the shared state: it is non-null while an action runs, setActive
 * sets it back to null, and deactivate must run before a new tool is installed. Every stored
 * direction goes through setDirection, which transforms and normalizes it.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;
import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatVector3;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

public class PointToolPanel extends MapPanel {
    /**
     * Optional presenter, null-checked at every use. After the first click it receives the target
     * and the clicked point, during pointer moves it receives previews, and setActive clears it.
     */
    protected ValuePresenter callback;
    /**
     * Each button is created by addButtons only when its mode is not HIDDEN, so any of the four
     * may stay null.
     */
    private AbstractButton primaryButton;
    private AbstractButton secondaryButton;
    private AbstractButton thirdButton;
    private AbstractButton fourthButton;
    /**
     * The running picking tool: a PointTool from activate or a FaceTool from startFaceSelection.
     * Null when nothing runs, which hasAnchor reports and the input handlers check first.
     */
    @Nullable
    protected ToolbarAction tool;
    /**
     * Handed to the session as the start of a PointTool action; this class only ever sets it to
     * null, in setActive.
     */
    protected DoublePoint3 startPoint;
    protected AxisKind target;
    /**
     * Text table built by the static block and read by index for format patterns, icon names,
     * messages and log prefixes.
     */
    private static final String[] strings;

    static {
        String[] str = new String[19];
        int idx = 0;
        String data = "";
        int len = data.length();
        int blockLen = 34;
        int offset = -1;
        int key = 31;
        boolean lastPart = false;

        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            offset++;
            String block = data.substring(offset, offset + blockLen);
            // Each block is XOR-encoded with the part key and a repeating pattern of seven values
            char[] chars = block.toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 94;
                        break;
                    case 1:
                        mask = 110;
                        break;
                    case 2:
                        mask = 41;
                        break;
                    case 3:
                        mask = 84;
                        break;
                    case 4:
                        mask = 84;
                        break;
                    case 5:
                        mask = 120;
                        break;
                    default:
                        mask = 125;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            str[idx++] = new String(chars).intern();
            offset += blockLen;
            // The character after a block gives the length of the next block. When the data runs
            // out, a second part with its own key and block length is read, and the loop stops
            // after that part.
            if (offset < len) {
                blockLen = data.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            data = "";
            len = data.length();
            blockLen = 2;
            offset = -1;
            key = 80;
        }

        strings = str;
    }

    public void setCallback(ValuePresenter valuePresenter) {
        callback = valuePresenter;
    }

    @Override
    public boolean hasAnchor() {
        return tool != null;
    }

    public PointToolPanel(@NotNull Message2 messages, boolean flag, boolean flag1, PropertyType propertyType, EditMode editMode, JPanel jPanel) {
        // The superclass flag is true only when editMode is ENABLED.
        super(messages, editMode == EditMode.ENABLED, propertyType, editMode, jPanel);
    }

    @Override
    protected void buildComponentLayout() {
        // Each column gets an equal share of 100 by integer division, for example 33 each for 3
        // dimensions; dimensions must be non-zero.
        String column = String.format(strings[11], Integer.valueOf(100 / dimensions));
        int mode = ComponentBinder.getMode();
        StringBuilder builder = new StringBuilder();
        int count = 0;
        // With mode 0 the first copy is appended here and the loop adds the rest, so for any
        // positive dimensions the builder ends with exactly dimensions copies either way.
        if (mode == 0) {
            builder.append(column);
            count++;
        }
        while (count < dimensions) {
            builder.append(column);
            count++;
        }
        layout = new LayoutConfig(strings[13], builder.toString(), strings[17]);
        setLayout(layout.createLayout());
    }

    @Override
    public void build() {
        super.build();
        // All four modes are ENABLED, so every button is built and added after the superclass has
        // built the panel.
        addButtons(panel, EditMode.ENABLED, EditMode.ENABLED, EditMode.ENABLED, EditMode.ENABLED);
    }

    @Override
    public void updateEnabled() {
        super.updateEnabled();
        // The buttons follow editState and are enabled only in ENABLED; the null checks cover
        // buttons skipped as HIDDEN.
        boolean enabled = editState == EditMode.ENABLED;
        if (primaryButton != null) {
            primaryButton.setEnabled(enabled);
        }
        if (secondaryButton != null) {
            secondaryButton.setEnabled(enabled);
        }
        if (thirdButton != null) {
            thirdButton.setEnabled(enabled);
        }
        if (fourthButton != null) {
            fourthButton.setEnabled(enabled);
        }
    }

    /**
     * Each non-HIDDEN mode creates one size-16 button with the shared style and adds it to the
     * target panel. In order they center the view, start point picking, start face picking and
     * invert the direction.
     */
    private void addButtons(JPanel panel, EditMode firstMode, EditMode secondMode, EditMode thirdMode, EditMode fourthMode) {
        if (panel == null) {
            // A null target falls back to this panel itself.
            panel = this;
        }
        String style = strings[6];
        int size = 16;
        boolean flag = true;
        if (firstMode != EditMode.HIDDEN) {
            List icons = ButtonBuilder.iconNames(strings[9], strings[1], strings[15]);
            CenterViewAction panelAction = new CenterViewAction(this, "");
            primaryButton = ((ButtonBuilder) new ButtonBuilder(Message2.EMPTY, new Message2(strings[16]), icons, Integer.valueOf(size), firstMode, Boolean.valueOf(flag), JButton.class)
                    .style(style).action(panelAction)).build();
            panel.add(primaryButton);
        }
        if (secondMode != EditMode.HIDDEN) {
            List icons = ButtonBuilder.iconNames(new String[] { strings[5] });
            Action action = ButtonBuilder.createAction(this::activate);
            secondaryButton = ((ButtonBuilder) new ButtonBuilder(Message2.EMPTY, new Message2(strings[3]), icons, Integer.valueOf(size), secondMode, Boolean.valueOf(flag), JButton.class)
                    .style(style).action(action)).build();
            panel.add(secondaryButton);
        }
        if (thirdMode != EditMode.HIDDEN) {
            List icons = ButtonBuilder.iconNames(new String[] { strings[2] });
            Action action = ButtonBuilder.createAction(this::startFaceSelection);
            thirdButton = ((ButtonBuilder) new ButtonBuilder(Message2.EMPTY, new Message2(strings[14]), icons, Integer.valueOf(size), thirdMode, Boolean.valueOf(flag), JButton.class)
                    .style(style).action(action)).build();
            panel.add(thirdButton);
        }
        if (fourthMode != EditMode.HIDDEN) {
            List icons = ButtonBuilder.iconNames(new String[] { strings[7] });
            Action action = ButtonBuilder.createAction(this::invertDirection);
            fourthButton = ((ButtonBuilder) new ButtonBuilder(Message2.EMPTY, new Message2(strings[8]), icons, Integer.valueOf(size), fourthMode, Boolean.valueOf(flag), JButton.class)
                    .style(style).action(action)).build();
            panel.add(fourthButton);
        }
    }

    /**
     * With a tool present, cancelEdit(flag) runs and the session action is stopped; when getState
     * is 0 the method ends there. Otherwise any still-active session action is stopped too, so a
     * new tool never starts over a running one.
     */
    protected void deactivate(boolean flag) {
        int state = ComponentBinder.getState();
        Session session = Session.current();
        if (tool != null) {
            cancelEdit(flag);
            session.stopAction(true);
            if (state == 0) {
                return;
            }
        }
        if (session.getActiveAction() != null) {
            session.stopAction(true);
        }
    }

    @Override
    public void activate() {
        // deactivate must run before tool is replaced so that cancelEdit still sees the old tool.
        deactivate(false);
        super.activate();
        tool = new PointTool();
        // A DoubleVector3 result is stored through setDirection and reports SUCCESS when getState
        // is 0. Any other result, including a vector when the state is non-zero, is logged with
        // its simple class name (or strings[18] for null) and reports FAILED. Both paths call
        // reset.
        Session.current().startAction(tool, startPoint, object -> {
            int state = ComponentBinder.getState();
            Outcome outcome;
            if (object instanceof DoubleVector3) {
                setDirection((DoubleVector3) object);
                outcome = Outcome.SUCCESS;
                if (state == 0) {
                    reset();
                    return outcome;
                }
            }
            String string = object == null ? strings[18] : object.getClass().getSimpleName();
            Log.logger.error(strings[0] + string);
            outcome = Outcome.FAILED;
            reset();
            return outcome;
        });
    }

    @Override
    protected synchronized void setActive(boolean flag) {
        super.setActive(flag);
        startPoint = null;
        Session.current().stopAction(flag);
        tool = null;
        if (callback != null) {
            callback.clear();
        }
    }

    protected void invertDirection() {
        // Works on a copy of position, negates it and stores it as DIR3, so (0,0,1) becomes
        // (0,0,-1).
        DoublePoint3 point = new DoublePoint3(position);
        point.negate();
        setValue(Axis2.DIR3, point, true);
    }

    /** @return the direction shown, in the scene's axes (the z flip of {@link #setDirection} undone) */
    public DoubleVector3 getVector() {
        return TransformUtils.applyLeftDirection(new DoubleVector3(getPoint()));
    }

    protected void setDirection(DoubleVector3 vector) {
        // A zero-length vector is ignored, so normalize never runs on it and the previous
        // direction stays.
        if (vector.lengthSquared() == 0.0) {
            return;
        }
        // The input is copied, transformed, then scaled to unit length; an input of length 5 is
        // stored with length 1.
        DoubleVector3 normalized = new DoubleVector3(vector);
        TransformUtils.applyLeftDirection(normalized);
        normalized.normalize();
        setValue(Axis2.DIR3, normalized, true);
    }

    @Override
    protected synchronized boolean handlePress(@Nullable SceneObject sceneObject) {
        int state = ComponentBinder.getState();
        if (tool == null) {
            Log.logger.error(strings[10]);
            if (state == 0) {
                return false;
            }
        }
        if (sceneObject != null && sceneObject.getParent() != null) {
            DoublePoint3 point = sceneObject.getParent().getShape();
            PointInput input = new PointInput(point, InputType.MOUSE_CLICK);
            tool.addInput((ToolInput) input);
            if (tool.isComplete()) {
                reset();
                if (state == 0) {
                    return true;
                }
            }
            if (tool.getIndex() == 1 && callback != null) {
                callback.present(target);
                callback.present(point);
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean handlePointerUpdate(@Nullable SceneObject sceneObject) {
        if (tool == null) {
            Log.logger.error(strings[12]);
            return false;
        }
        // Acts only between the first and second point. It previews the hovered shape and sets the
        // direction from the difference between the first recorded point and that shape, so the
        // value follows the pointer.
        if (tool.getIndex() == 1) {
            if (sceneObject != null && sceneObject.getParent() != null) {
                DoublePoint3 first = ((PointTool) tool).getPoint(0);
                DoublePoint3 current = sceneObject.getParent().getShape();
                if (callback != null) {
                    callback.preview(current);
                }
                setDirection(VectorMath.difference((Coordinate) first, (Coordinate) current));
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * No start point is passed. A FloatVector3 result is widened to DoubleVector3 and returns
     * SUCCESS only when getMode is non-zero. With mode 0, or for any other result type, it logs
     * the class name and reports FAILED.
     */
    protected void startFaceSelection() {
        deactivate(false);
        tool = new FaceTool();
        Session.current().startAction(tool, null, object -> {
            int mode = ComponentBinder.getMode();
            Outcome outcome;
            if (object instanceof FloatVector3) {
                setDirection(new DoubleVector3((FloatVector3) object));
                outcome = Outcome.SUCCESS;
                if (mode != 0) {
                    reset();
                    return outcome;
                }
            }
            Log.logger.error(strings[4] + object.getClass().getSimpleName());
            outcome = Outcome.FAILED;
            reset();
            return outcome;
        });
    }

    public AxisKind getTarget() {
        return target;
    }

    public void setTarget(AxisKind value) {
        target = value;
    }
}
