package unnamed;

/**
 * A shape of the scene whose visibility the display filters follow: when it is shown or hidden, the filter it sets
 * (an isolating wrapper's) is set again ({@code Helpers.registerElement}).
 */
public interface SceneElement {
}
