package unnamed;

import java.util.List;

import geom.Matrix4;
import geom.Matrix42;

/**
 * An object of the scene that a timeline node animates or a dialog edits: its name, transform and settings.
 * Scene items ({@link Node7}) are such objects.
 */
public interface SceneNode3 extends ActionHandler {

    String getName();

    /** The name a list shows for the object. */
    default String getTitle() {
        // Defaults to the name, so an object that overrides nothing is listed under getName().
        return getName();
    }

    Settings3 getSettings();

    String getSettingsKey();

    Settings3 getAttributes();

    BoundingBox2 getBounds();

    int getMode();

    List<MapObject> getPoints();

    Matrix42 getTransform();

    Matrix42 getMatrix();

    Matrix42 getLocalTransform();

    void setTransform(Matrix4 transform, Settings3 settings, boolean sendEvent, boolean markModified);

    Matrix42 applyTransform(Matrix4 transform, Settings3 settings, boolean sendEvent, boolean markModified,
            boolean relative);

    /**
     * Returns the resulting settings, where applyTransform returns the resulting matrix; both take
     * the same sendEvent and markModified flags.
     */
    Settings3 apply(Matrix4 transform, Settings3 settings, boolean sendEvent, boolean markModified);

    Settings3 apply(Matrix4 transform, Settings3 settings, boolean sendEvent, boolean markModified,
            boolean relative);

    /** The name the object is saved and shown under in a timeline. */
    String getKey();

    long getId();

    /** The object holding this one, or null at the top. */
    SceneNode3 getParent();

    /** The settings items of the object (options entries). */
    List<Item2> getItems();

    /** The map objects the object holds. */
    List<MapObject> getObjects();

    /** The state (settings holding its transform) the object is in now. */
    Settings3 getCurrentState();

    /** The scene node at the top of the chain that places the object in the scene (its position is the object's). */
    SceneNode4 getRoot();

    /** The transform the object has now. */
    Matrix42 getCurrentTransform();

    /**
     * Moves the object by a matrix, starting from a state (the current one when null).
     * @param relative whether the matrix is applied on top of the state's transform
     * @param notify whether listeners are told
     * @return the transform the object has then
     */
    Matrix42 applyMatrix(Matrix4 matrix, Settings3 state, boolean relative, boolean notify);

    /** Sets a named attribute (as text). */
    void a(String key, String value, boolean notify);

    /** A named attribute, or null. */
    Object b(String key);

    /** The object's id key. */
    String an();
}
