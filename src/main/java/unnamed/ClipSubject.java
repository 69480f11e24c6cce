package unnamed;

/**
 * A scene shape that acts as a layer: a timeline node switches it on and off ({@link SceneNode4#setTargetActive}),
 * its item menu shows its card, build/extract/export progress and whether it holds an extracted point layer.
 * The scene items ({@link Node7}) are such shapes.
 */
public interface ClipSubject extends ImplicitFunction {

    /** Switches the layer on (the timeline reached its node). */
    void enable();

    /** Switches the layer off. */
    void disable();

    String getName();

    /**
     * The flag notify says whether the change is to be reported.
     */
    void setName(String name, boolean notify);

    /**
     * Takes any key and value; notify as for setName.
     */
    void setProperty(String key, Object value, boolean notify);

    /** The card whose values and texts the item menu looks up, or null. */
    Card getCard();

    /** The application the item is shown in. */
    AppContext3 getApp();

    /** Whether the layer's state bit is set (the bits of {@link Node7#hasState}: 4, ready). */
    boolean hasState(byte bit);

    /** Whether a point layer can be extracted from the item. */
    boolean hasLayer();

    /** The item's size; scaled: in the scene's units instead of the item's own. */
    double getSize(boolean scaled);

    /** Progress of the running build, 0..1, or -1 when none runs. */
    double getBuildProgress();

    /** Progress of the running load, 0..1, or -1 when none runs. */
    double getProgress();

    /** Progress of the running export, 0..1, or -1 when none runs. */
    double getExportProgress();

    /** The value of a variable the item menu doesn't know itself. */
    Object evaluate(String variable, String... parameters);
}
