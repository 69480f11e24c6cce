package unnamed;

/**
 * The named scale profiles (radius, blur, spread) that the colour/scale panel offers next to the user's own
 * {@link Preset}; a Preset with the same three values stands for its named profile ({@link Preset#self()}). The
 * render settings file keeps each profile's three values (as width, height and depth).
 */
public enum ScaleSize implements IntTriple2 {
    SMALL(1, 5, 10),
    MEDIUM(2, 10, 20),
    POWERFUL(4, 20, 40);

    /**
     * The constants are shared by the whole program, so a setter changes the profile for every
     * user of it until the process ends.
     */
    private String label;
    private int width;
    private int height;
    private int depth;

    ScaleSize(int width, int height, int depth) {
        // The label starts as the constant's name, such as SMALL, until setLabel replaces it.
        this.label = name();
        this.width = width;
        this.height = height;
        this.depth = depth;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * First, second and third are width, height and depth: the radius, blur and spread of the
     * profile.
     */
    @Override
    public int getFirst() {
        return getWidth();
    }

    @Override
    public int getSecond() {
        return getHeight();
    }

    @Override
    public int getThird() {
        return getDepth();
    }

    @Override
    public void setFirst(int first) {
        setWidth(first);
    }

    @Override
    public void setSecond(int second) {
        setHeight(second);
    }

    @Override
    public void setThird(int third) {
        setDepth(third);
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }
}
