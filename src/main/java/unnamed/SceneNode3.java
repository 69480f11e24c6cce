package unnamed;

import java.util.List;

import geom.Matrix4;
import geom.Matrix42;

/**
 * An object of the scene that a timeline node animates or a dialog edits: its name, transform and settings.
 * Scene items ({@link Node7}) are such objects.
 */
public interface SceneNode3 {

    String getName();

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

    Settings3 applyTransform(Matrix4 transform, Settings3 settings, boolean sendEvent, boolean markModified,
            boolean relative);

    Settings3 apply(Matrix4 transform, Settings3 settings, boolean sendEvent, boolean markModified);

    Settings3 apply(Matrix4 transform, Settings3 settings, boolean sendEvent, boolean markModified,
            boolean relative);

    /** Sets a named attribute (as text). */
    void a(String key, String value, boolean notify);

    /** A named attribute, or null. */
    Object b(String key);

    /** The object's id key. */
    String an();
}
