package unnamed;

/**
 * Provides access to a shared {@link AppearanceFactory}.
 *
 * @see AppearanceFactory
 */
public interface SceneProvider {

    /**
     * Returns the appearance factory.
     *
     * @return shared scene graphics provider
     */
    AppearanceFactory getScene();
}
