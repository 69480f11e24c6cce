package unnamed;

import geom.DoublePoint3;

/** An input handed to a pick tool directly (not picked from the selection). */
public interface ToolInput extends Entity {

    /** @return the point the input gives */
    DoublePoint3 getPoint();

    /** @return how the input was given */
    InputType getInputType();
}
