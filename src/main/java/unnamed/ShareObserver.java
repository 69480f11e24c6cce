package unnamed;

/**
 * Marks what the sharing code keeps up to date with the shared projects (the user's project book).
 */
public interface ShareObserver {
}
