package unnamed;

/**
 * The navigation preset built into the program: the standard speeds, a person's eye height, and no inverted
 * controls. It stands after the user's own settings and before the presets read from the plug-in folder.
 */
public class PluginB extends NavigationPreset {

    public PluginB() {
        // Values are stored as text. Speed factors of 1.0 are the standard speeds and 1.7 is the
        // eye height in metres.
        super("Standard");
        getSettings().put(ControlId.HEIGHT_HUMAN_METERS, "1.7");
        getSettings().put(ControlId.LINEAR_SPEED_3D, "1.0");
        getSettings().put(ControlId.MOUSE_ROTATION_DIRECTION_SPEED, "1.0");
        getSettings().put(ControlId.MOUSE_ROTATION_DIRECTION_SPEED_IN_3D, "1.0");
        // "false" leaves panel-mode rotation and zoom inversion off.
        getSettings().put(ControlId.MOUSE_ROTATION_IN_PANEL_MODE, "false");
        getSettings().put(ControlId.MOUSE_ZOOM_CONTROL_INVERT, "false");
        getSettings().put(ControlId.MOUSE_ZOOM_CONTROL_INVERT_IN_3D, "false");
        getSettings().put(ControlId.MOUSE_ZOOM_SPEED, "1.0");
        getSettings().put(ControlId.MOUSE_ZOOM_SPEED_IN_3D, "1.0");
    }
}
