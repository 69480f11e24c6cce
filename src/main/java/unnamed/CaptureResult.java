package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.Objects;

public record CaptureResult(@Nullable BufferedImage irgb, @Nullable BufferedImage depth, @Nullable BufferedImage mask, @Nullable BufferedImage aux1, @Nullable BufferedImage aux2, @Nullable BufferedImage aux3, @NotNull Context2 code) {

    /**
     * Compact constructor: requires a non-null code.
     *
     * @throws NullPointerException if code is null
     */
    public CaptureResult {
        Objects.requireNonNull(code);
    }

    /**
     * Constructor without the auxiliary images.
     */
    public CaptureResult(@Nullable BufferedImage irgb, @Nullable BufferedImage depth, @Nullable BufferedImage mask, @NotNull Context2 code) {
        this(irgb, depth, mask, null, null, null, code);
    }

    public static CaptureResult ofCode(@NotNull Context2 code) {
        return new CaptureResult(null, null, null, null, null, null, code);
    }

    /**
     * Wither for code.
     */
    @NotNull
    public CaptureResult withCode(@NotNull Context2 code) {
        return new CaptureResult(this.irgb, this.depth, this.mask, this.aux1, this.aux2, this.aux3, code);
    }

    /**
     * Wither for mask. The mask may be null.
     */
    public CaptureResult withMask(@Nullable BufferedImage newMask) {
        return new CaptureResult(this.irgb, this.depth, newMask, this.aux1, this.aux2, this.aux3, this.code);
    }

    /**
     * Wither for irgb
     */
    public CaptureResult withIrgb(@Nullable BufferedImage newIrgb) {
        return new CaptureResult(newIrgb, this.depth, this.mask, this.aux1, this.aux2, this.aux3, this.code);
    }

    /**
     * Wither for depth. The depth may be null.
     */
    public CaptureResult withDepth(@Nullable BufferedImage newDepth) {
        return new CaptureResult(this.irgb, newDepth, this.mask, this.aux1, this.aux2, this.aux3, this.code);
    }

    public CaptureResult withAux(@Nullable BufferedImage aux1, @Nullable BufferedImage aux2, @Nullable BufferedImage aux3) {
        return new CaptureResult(this.irgb, this.depth, this.mask, aux1, aux2, aux3, this.code);
    }

    public boolean isSuccess() { return hasCode(Context2.SUCCESS); }

    public boolean hasCode(@Nullable Context2 code) { return this.code == code; }

    /**
     * True when both irgb and depth are present.
     */
    public boolean hasImages() { return irgb != null && depth != null; }

    public BufferedImage getIrgb() { return irgb; }

    public BufferedImage getDepth() { return depth; }

    public Context2 getCode() { return code; }

    /** Whether the result holds the images a render draws into. */
    public boolean isValid() { return hasImages(); }

    @NotNull
    public Dimension depthSize() {
        if (depth == null) return new Dimension(0, 0);
        return new Dimension(depth.getWidth(), depth.getHeight());
    }
}
