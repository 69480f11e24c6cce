package unnamed;

import geom.Matrix4;
import geom.Matrix42;

import java.util.List;

/**
 * What an animation node ({@link SceneNode4}) drives and an options entry lists: an object of the project with a key
 * and an id, the items and map objects it holds, its parent, and a transform state that animations read and set.
 */
public interface Account {

    /** The name the object is saved and shown under. */
    String getKey();

    long getId();

    /** The object holding this one, or null at the top. */
    Account getParent();

    /** The settings items of the object (options entries). */
    List<Item2> getItems();

    /** The map objects the object holds. */
    List<MapObject> getObjects();

    /** The state (settings holding its transform) the object is in now. */
    Settings3 getCurrentState();

    /** The transform the object has now. */
    Matrix42 getCurrentTransform();

    /**
     * Moves the object by a matrix, starting from a state (the current one when null).
     * @param relative whether the matrix is applied on top of the state's transform
     * @param notify whether listeners are told
     * @return the transform the object has then
     */
    Matrix42 applyMatrix(Matrix4 matrix, Settings3 state, boolean relative, boolean notify);

    /**
     * Sets the object's transform, starting from a state (the current one when null).
     * @param relative whether the transform is applied on top of the state's transform
     * @param notify whether listeners are told
     * @param updateChildren whether held objects follow
     * @return the transform the object has then
     */
    Matrix42 applyTransform(Matrix4 transform, Settings3 state, boolean relative, boolean notify, boolean updateChildren);
}
