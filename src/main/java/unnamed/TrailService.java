package unnamed;

/**
 * The animation trails of a project ({@link Project#getTrailService()}): the store their keyframes are kept in while
 * the project is open ({@link Trail} reads its segments from it).
 */
public class TrailService {

    /**
     * One store per service, made with it and never replaced.
     */
    private final TrailStore store = new TrailStore();

    public TrailStore getStore() {
        return store;
    }
}
