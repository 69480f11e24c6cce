package unnamed;

import geom.FloatPoint3;

/**
 * A scene object placed by its position alone: a timeline node records its state as the point its matrix takes the
 * origin to ({@link SceneNode4#updateStateFromTransform}) and moves it through {@link ConfigManager#applyItemMatrix}.
 */
public interface SceneItem extends SceneNode3 {

    /** The state {@code state} with the object moved to {@code position}. */
    Settings3 withPosition(Settings3 state, FloatPoint3 position);
}
