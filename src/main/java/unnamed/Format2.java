package unnamed;

// How loaded or placed elements are laid out and merged: edge alignment, mirrored Y axis, smoothed edges, and
// whether existing elements are replaced, the new ones attached to the current document, and locked.
public class Format2
{
    private boolean alignEdges;
    private boolean mirrorY;
    private boolean smoothEdges;
    /**
     * Replacing existing elements is on by default; attaching and locking stay off until set.
     */
    private boolean replaceExisting = true;
    private boolean attach;
    private boolean locked;

    public Format2(final boolean alignEdges, final boolean mirrorY, final boolean smoothEdges)
    {
        this.alignEdges = alignEdges;
        this.mirrorY = mirrorY;
        this.smoothEdges = smoothEdges;
    }

    /**
     * Copies all six settings. The three the other constructor does not take are set one by one
     * below.
     */
    public Format2(final Format2 other)
    {
        this(other.alignEdges, other.mirrorY, other.smoothEdges);
        // A new setting has to be copied here too, or copies fall back to its default.
        this.replaceExisting = other.replaceExisting;
        this.attach = other.attach;
        this.locked = other.locked;
    }

    public boolean isAlignEdges() { return alignEdges; }
    public void setAlignEdges(final boolean alignEdges) { this.alignEdges = alignEdges; }
    public boolean isMirrorY() { return mirrorY; }
    public void setMirrorY(final boolean mirrorY) { this.mirrorY = mirrorY; }
    public boolean isSmoothEdges() { return smoothEdges; }
    public void setSmoothEdges(final boolean smoothEdges) { this.smoothEdges = smoothEdges; }
    public boolean isReplaceExisting() { return replaceExisting; }
    public void setReplaceExisting(final boolean replaceExisting) { this.replaceExisting = replaceExisting; }
    public boolean isAttach() { return attach; }
    public void setAttach(final boolean attach) { this.attach = attach; }
    public boolean isLocked() { return locked; }
    public void setLocked(final boolean locked) { this.locked = locked; }
}
