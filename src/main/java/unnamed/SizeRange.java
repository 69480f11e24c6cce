package unnamed;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;

/**
 * The rendering range of a scene of the point-of-view panel: its shadow map switch and size, the largest preview
 * size, whether the scene is ready to be drawn, and the life cycle of its scene graph ({@link #group}): attached
 * and drawn while it is active, mirrored while flipped, released when the view lets it go.
 */
public class SizeRange {
    /** The largest size, in pixels, of a cached preview. */
    public static final int MAX = 8192;
    /** Whether scenes are drawn again after the main rendering pass. */
    public static final boolean POST_RENDER_ENABLED = true;
    /** Whether a view without a scene counts as ready. */
    public static final boolean READY_DEFAULT = true;
    /** Whether shadow maps are used. */
    public static boolean enabled = true;
    /** The size of the shadow map, in pixels. */
    public static int value = 1024;

    /** The scene graph of the scene; a view puts it under its root (or camera) group while the scene is shown. */
    public final BranchGroup group = new BranchGroup();
    /** Holds the scene's content under {@link #group}; mirrors it left-right while the scene is flipped. */
    private final TransformGroup flipGroup = new TransformGroup();

    /** The request the scene loaded (configured for that load), the one its view shows now, and the loaded image. */
    private ImageRequest request;
    private ImageRequest viewpoint;
    private java.awt.image.BufferedImage image;

    /**
     * These flags are volatile, so a write from one thread is seen by the next read on another,
     * such as the rendering thread.
     */
    private volatile boolean ready;
    private volatile boolean active;
    private volatile boolean flipped;
    /**
     * This is the mirror state last written to flipGroup. preRender compares it with flipped, so
     * the transform is written only when it changes.
     */
    private volatile boolean flipApplied;

    public SizeRange() {
        // Capabilities must be set before the graph goes live. Detach serves releaseNow, and the
        // children rights let content change while it is shown.
        group.setCapability(BranchGroup.ALLOW_DETACH);
        group.setCapability(Group.ALLOW_CHILDREN_READ);
        group.setCapability(Group.ALLOW_CHILDREN_WRITE);
        group.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        // Transform write lets preRender mirror the content while the scene is live.
        flipGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        flipGroup.setCapability(Group.ALLOW_CHILDREN_READ);
        flipGroup.setCapability(Group.ALLOW_CHILDREN_WRITE);
        flipGroup.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        // The group holds only flipGroup. Content goes under flipGroup, so the mirror applies to
        // all of it.
        group.addChild(flipGroup);
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /** Whether the scene's content is attached, so that the view renders it. */
    public boolean isActive() {
        return active;
    }

    /** Attaches the scene's content: the view renders it from the next frame on. */
    public void attachContent() {
        active = true;
        // Clearing ready makes the next render call draw the newly attached content.
        ready = false;
    }

    /** Marks the scene to be drawn again at the next frame. */
    public void update() {
        ready = false;
    }

    /** Shows the content mirrored left-right (the flipped image) or as it is; applied before the next frame. */
    public void setFlip(boolean flipped) {
        // Setting the same flip again does not force a redraw.
        if (this.flipped != flipped) {
            this.flipped = flipped;
            ready = false;
        }
    }

    public boolean isFlipped() {
        return flipped;
    }

    /** Before a frame: applies a pending flip to the content. */
    public void preRender() {
        if (flipApplied == flipped) {
            return;
        }
        // A new Transform3D is the identity, so unflipping removes the mirror.
        final Transform3D transform = new Transform3D();
        if (flipped) {
            // Scaling x by -1 mirrors left-right about flipGroup's origin.
            transform.setScale(new org.jogamp.vecmath.Vector3d(-1.0, 1.0, 1.0));
        }
        flipGroup.setTransform(transform);
        flipApplied = flipped;
    }

    /**
     * After the main pass of a frame of the canvas: an active scene that was not drawn yet (or every time when
     * forced, as after a resize or a zoom) counts as drawn and ready. True when it drew.
     */
    public boolean render(Canvas3D canvas, boolean force) {
        // An inactive scene, or one with no canvas, never draws. A ready scene draws only when
        // forced.
        if (!active || canvas == null || (ready && !force)) {
            return false;
        }
        ready = true;
        return true;
    }

    /**
     * Loads the entry's located image into the scene for the configured request and has the entry's view show the
     * scene (fading the old one out). Returns the time it took, in milliseconds.
     */
    public long load(LocatedHolder entry, ImageRequest request, boolean outerDisplay, FadeFuture fadeOut) {
        final long start = System.currentTimeMillis();
        // The request is set before the image is taken in, so imageLoaded marks this request as
        // loaded.
        this.request = request;
        imageLoaded(null, entry.locator().getImage(), true);
        // The content is attached before the view shows the scene, so its first frame renders it.
        attachContent();
        entry.parent().showLocator(entry, request, this, fadeOut);
        // Wall-clock milliseconds, including the view's showLocator call.
        return System.currentTimeMillis() - start;
    }

    /** The request the view shows; when it is not the one the scene loaded, the scene is drawn again. */
    public void setViewpoint(ImageRequest viewpoint) {
        this.viewpoint = viewpoint;
        // A null viewpoint, or the request already loaded, keeps the drawn frame.
        if (viewpoint != null && !viewpoint.equals(request)) {
            update();
        }
    }

    public ImageRequest getViewpoint() {
        return viewpoint;
    }

    /**
     * The image of the scene's request arrived (from the document that holds it, or none): the scene keeps it, its
     * request counts as loaded while it has an image, and with regenerate the scene is drawn again.
     */
    public void imageLoaded(ProjectDocument document, java.awt.image.BufferedImage image, boolean regenerate) {
        this.image = image;
        if (request != null) {
            // The loaded flag follows the image: a null image marks the request not loaded.
            request.setLoaded(image != null);
        }
        if (regenerate) {
            update();
        }
    }

    /** The image the scene shows, or null while none is loaded. */
    public java.awt.image.BufferedImage getImage() {
        return image;
    }

    /** Lets the content go when the view releases its scene; the scene is attached again on the next refresh. */
    public void release() {
        active = false;
        ready = false;
    }

    /** Releases the content and takes the scene graph out of the view at once. */
    public void releaseNow() {
        release();
        // Detaching relies on ALLOW_DETACH, which the constructor set.
        group.detach();
    }

    /** Ends the scene: releases it and drops its content. */
    public void dispose() {
        releaseNow();
        // flipGroup itself stays under group; only the content is dropped.
        flipGroup.removeAllChildren();
    }
}
