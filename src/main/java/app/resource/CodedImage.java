package app.resource;

import java.awt.image.BufferedImage;
import java.util.Objects;

import annotations.NotNull;
import annotations.Nullable;
import geom.Point2;
import unnamed.ColorCoder;
import unnamed.EquirectProjection;

/**
 * An image whose pixels code values (a distance in metres, see {@link ColorCoder}) rather than colours: an
 * equirectangular depth panorama. A pixel whose value is 0 holds no point.
 */
public class CodedImage {

	@NotNull
	private final BufferedImage image;

	@NotNull
	private final ColorFormat format;

	protected CodedImage(@NotNull final BufferedImage image, @NotNull final ColorFormat format) {
		this.image = Objects.requireNonNull(image);
		this.format = Objects.requireNonNull(format);
	}

	/** The coded view of {@code image}, read and written in {@code format}; null when there is no image. */
	@Nullable
	public static CodedImage of(@Nullable final BufferedImage image, @NotNull final ColorFormat format) {
		return image == null ? null : new CodedImage(image, format);
	}

	/** As {@link #of}. */
	@Nullable
	public static CodedImage from(@Nullable final BufferedImage image, @NotNull final ColorFormat format) {
		return of(image, format);
	}

	/** As {@link #of}. */
	@Nullable
	public static CodedImage fromImage(@Nullable final BufferedImage image, @NotNull final ColorFormat format) {
		return of(image, format);
	}

	/** The kind of point a colour code of {@code format} stands for: none where it codes no value. */
	@NotNull
	public static PointFormat pointFormatOf(final int colorCode, @NotNull final ColorFormat format) {
		if (format.hasAlpha()) {
			// With alpha, the top byte of the code (bits 24 to 31) gives the kind of point; >>>
			// keeps it in 0 to 255.
			return PointFormat.ofAlpha(colorCode >>> 24);
		}
		// Without alpha, any code whose red, green and blue are not all zero is a point; the alpha
		// bits are ignored.
		return (colorCode & 0xFFFFFF) == 0 ? PointFormat.NOPOINT : PointFormat.STANDARD;
	}

	/**
	 * {@code image} resampled to {@code width} pixels across (the height keeps the ratio); each new pixel codes
	 * the mean ({@code average}) or the nearest (smallest) of the values of the pixels it covers, pixels with no
	 * value left out.
	 */
	@NotNull
	public static CodedImage resample(@NotNull final CodedImage image, final int width, final boolean average) {
		return image.scaled(width, average);
	}

	/** This image resampled to {@code width} pixels across (see {@link #resample}). */
	@NotNull
	public CodedImage scaled(final int width, final boolean average) {
		// Keeps the aspect ratio, with at least one row: a 4096x2048 image resampled to 1024
		// across gets 512 rows.
		final int height = Math.max(1, (int) Math.round((double) width * getHeight() / getWidth()));
		// BufferedImage cannot be created with TYPE_CUSTOM, so such images are resampled into
		// ARGB.
		final BufferedImage result = new BufferedImage(width, height, image.getType() == BufferedImage.TYPE_CUSTOM
				? BufferedImage.TYPE_INT_ARGB : image.getType());
		final double sx = (double) getWidth() / width;
		final double sy = (double) getHeight() / height;
		for (int y = 0; y < height; y++) {
			final int y0 = (int) (y * sy);
			// Each new pixel covers at least one source pixel, also when enlarging. Shrinking 4096
			// to 1024 across gives sx 4, so new column 3 covers source columns 12 to 15.
			final int y1 = Math.max(y0 + 1, (int) ((y + 1) * sy));
			for (int x = 0; x < width; x++) {
				final int x0 = (int) (x * sx);
				final int x1 = Math.max(x0 + 1, (int) ((x + 1) * sx));
				double sum = 0;
				double nearest = Double.MAX_VALUE;
				int count = 0;
				PointFormat kind = PointFormat.STANDARD;
				// Clipped to the source so that rounding at the last row or column never reads
				// outside it.
				for (int v = y0; v < Math.min(y1, getHeight()); v++) {
					for (int u = x0; u < Math.min(x1, getWidth()); u++) {
						final double value = valueAt(u, v);
						if (value != 0) {
							sum += value;
							count++;
							if (value < nearest) {
								nearest = value;
								// The kind comes from the nearest pixel, also when the value
								// written is the mean.
								kind = formatAt(u, v);
							}
						}
					}
				}
				// A pixel that covers no value is left unwritten, as 0, which codes no point.
				if (count > 0) {
					ColorCoder.renderImagePixel(result, average ? sum / count : nearest, x + 0.5, y + 0.5, format,
							kind);
				}
			}
		}
		return new CodedImage(result, format);
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	/** The image that holds the codes. */
	@NotNull
	public BufferedImage getImage() {
		return image;
	}

	/** Whether the image holds pixels to read. */
	public boolean isReady() {
		return image != null && image.getWidth() > 0 && image.getHeight() > 0;
	}

	/** As {@link #getImage()}. */
	@NotNull
	public BufferedImage toImage() {
		return image;
	}

	@NotNull
	public ColorFormat getColorFormat() {
		return format;
	}

	/** The value coded at pixel (x, y); 0 where there is none. */
	public double valueAt(final int x, final int y) {
		// x and y must lie inside the image.
		return ColorCoder.toDecimal(image.getRGB(x, y), format);
	}

	/** As {@link #valueAt}. */
	public double getValue(final int x, final int y) {
		return valueAt(x, y);
	}

	/** The distance coded at pixel (x, y); 0 where there is none. */
	public double getDepth(final int x, final int y) {
		return valueAt(x, y);
	}

	/**
	 * Sets {@code point} to the point that pixel (x, y) codes: its direction in the panorama times the distance coded
	 * there, moved by {@code transform} when there is one. False (the point left as it was) where the pixel codes no
	 * distance. The palette the point is drawn in does not change where it lies.
	 */
	public boolean project(@Nullable final geom.Matrix4 transform, final int x, final int y,
			@Nullable final unnamed.Palette palette, @NotNull final geom.DoublePoint3 point) {
		final double distance = valueAt(x, y);
		if (distance == 0) {
			return false;
		}
		final geom.FloatVector3 ray = new geom.FloatVector3();
		// Half a pixel in, so the ray goes through the centre of the pixel.
		EquirectProjection.pixelToVectorInto(x + 0.5, y + 0.5, getWidth(), getHeight(), ray);
		point.set(ray.x * distance, ray.y * distance, ray.z * distance);
		// The transform moves the scaled point in space, not the unit ray.
		if (transform != null) {
			transform.transform(point);
		}
		return true;
	}

	/** The kind of point at pixel (x, y). */
	@NotNull
	public PointFormat formatAt(final int x, final int y) {
		return pointFormatOf(image.getRGB(x, y), format);
	}

	/**
	 * Codes the point (x, y, z), seen from the centre of the panorama, into the pixel its direction falls on: the
	 * value is its distance.
	 */
	public void drawPoint(final double x, final double y, final double z, @Nullable final PointFormat kind) {
		// The distance from the centre: the point (3, 4, 0) codes 5.
		final double distance = Math.sqrt(x * x + y * y + z * z);
		final Point2 pixel = EquirectProjection.sphereToPlane(x, y, z, getWidth(), getHeight());
		ColorCoder.renderImagePixel(image, distance, pixel.x, pixel.y, format, kind);
	}

	@Override
	public String toString() {
		return "CodedImage[" + getWidth() + "x" + getHeight() + ", " + format + "]";
	}
}
