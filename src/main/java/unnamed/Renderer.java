package unnamed;

import java.awt.Graphics2D;

/**
 * Strategy interface responsible for rendering content into a view using a {@link Graphics2D}
 * context.
 */
public interface Renderer {

    /**
     * Performs rendering operations onto the provided 2D context.
     *
     * @param g2       the 2D graphics context used for drawing
     * @param renderer the measurement renderer
     * @param capture  capture source containing rendering state
     * @return {@code true} if rendering was applied; {@code false} if it was skipped
     */
    boolean paint(Graphics2D g2, Measure2 renderer, CaptureSource capture);

    /**
     * Determines whether rendering should occur under the current capture conditions.
     *
     * @param capture capture source providing visibility and mode context
     * @return {@code true} if this renderer should paint; {@code false} otherwise
     */
    boolean shouldPaint(CaptureSource capture);

    /**
     * Optionally handles input events. Defaults to {@code false}.
     *
     * @param input user input or event triggering potential interaction
     * @return {@code true} if the input was handled; {@code false} otherwise
     */
    public default boolean handleInput(Input input) {
        return false;
    }

}
