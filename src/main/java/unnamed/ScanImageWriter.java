package unnamed;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.function.IntConsumer;

import annotations.Nullable;

/**
 * Writes the scan image of a rendered panorama ({@link RenderBuffer}): each pixel averages the cells of its
 * {@code scale} x {@code scale} block that a ray hit (their colour, their shade as alpha); pixels no ray hit take the
 * background. Rows are placed by their elevation, so the image spans half a turn from its start angle.
 */
public class ScanImageWriter {

	public ScanImageWriter() {
	}

	/**
	 * @param progress told the percent of the rows written
	 * @param yaw turns the panorama: its columns start this many radians later
	 * @param pitch raises the panorama by this many radians
	 * @param background the colour of pixels no ray hit; null: transparent (black without alpha)
	 * @param exposure brightens (or darkens, below 0) the colours by 2^exposure
	 * @param buffer the rendered cells
	 * @param scale the cells a pixel covers along each side (the image is that much smaller than the buffer)
	 * @param startAngle the elevation of the top of the image, in radians
	 * @param folder where the image goes (made when missing)
	 * @param baseName the image's name, without extension
	 * @param gray whether the image is written in gray
	 * @param rotation quarter turns the image is turned by, clockwise
	 * @param withAlpha whether the image keeps the shade as alpha
	 * @param flip whether the image is mirrored left-right
	 * @param maxAlpha the alpha of a fully shaded pixel (0..255)
	 * @param writeDepth whether the cells' depths are written too, as a 16-bit gray image named baseName_depth
	 * @param format the image format; null: PNG
	 * @return the file of the scan image, null when it could not be written
	 */
	@Nullable
	public static Path write(IntConsumer progress, double yaw, double pitch, @Nullable Color background, float exposure,
			RenderBuffer buffer, int scale, double startAngle, Path folder, String baseName, boolean gray, int rotation,
			boolean withAlpha, boolean flip, int maxAlpha, boolean writeDepth, @Nullable ImageFormat format) {
		// A scale below 1 is taken as 1. A buffer smaller than one block still gives a one-pixel
		// image.
		int step = Math.max(1, scale);
		int width = Math.max(1, buffer.width / step), height = Math.max(1, buffer.height / step);
		// Four sums per pixel: red, green, blue, then shade.
		long[] sums = new long[width * height * 4];
		long[] depthSums = new long[width * height];
		int[] counts = new int[width * height];
		// Yaw becomes a column shift: a quarter turn (PI / 2) on a 360-wide image shifts by 90
		// columns.
		int shift = (int) Math.round(yaw / (2 * Math.PI) * width);
		double gain = Math.pow(2, exposure);
		for (int cell = 0; cell < buffer.width * buffer.height; cell++) {
			if (!buffer.hit[cell])
				continue;
			int cx = cell % buffer.width, cy = cell / buffer.width;
			// Without an elevation table, each row's centre is spread evenly over half a turn from
			// startAngle. The pitch is added to it either way.
			double elevation = (buffer.table != null ? buffer.table[cy] : startAngle + Math.PI * (cy + 0.5) / buffer.height)
					+ pitch;
			// Rows the pitch pushes outside the half turn are dropped.
			int y = (int) Math.floor((elevation - startAngle) / Math.PI * height);
			if (y < 0 || y >= height)
				continue;
			// floorMod wraps the shifted column into 0..width-1, even for a negative yaw. Cells
			// past the last full block wrap the same way.
			int x = Math.floorMod(cx / step + shift, width);
			int pixel = x + width * y;
			int color = buffer.colorsCopy[cell];
			sums[4 * pixel] += (color >> 16) & 0xff;
			sums[4 * pixel + 1] += (color >> 8) & 0xff;
			sums[4 * pixel + 2] += color & 0xff;
			sums[4 * pixel + 3] += buffer.shadeBytes[cell] & 0xff;
			if (buffer.depths != null)
				depthSums[pixel] += buffer.depths[cell];
			counts[pixel]++;
		}
		BufferedImage image = new BufferedImage(width, height,
				withAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		BufferedImage depth = writeDepth ? new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY) : null;
		int none = background == null ? 0 : background.getRGB();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = x + width * y;
				int n = counts[pixel];
				int argb = none;
				if (n > 0) {
					// The gain applies to the mean. With exposure 1 a mean of 200 doubles to 400
					// and clamps to 255.
					int r = clamp(gain * sums[4 * pixel] / n), g = clamp(gain * sums[4 * pixel + 1] / n),
							b = clamp(gain * sums[4 * pixel + 2] / n);
					if (gray)
						r = g = b = clamp(0.299 * r + 0.587 * g + 0.114 * b);
					// The mean shade is scaled to maxAlpha: a mean of 200 with maxAlpha 128 gives
					// 100. An RGB image drops this alpha.
					int alpha = (int) (sums[4 * pixel + 3] / n * Math.max(0, Math.min(255, maxAlpha)) / 255);
					argb = alpha << 24 | r << 16 | g << 8 | b;
					if (depth != null)
						depth.getRaster().setSample(flip ? width - 1 - x : x, y, 0, (int) Math.min(0xffff, depthSums[pixel] / n));
				}
				// The flip happens only on write, so the shift and the sums need no change.
				image.setRGB(flip ? width - 1 - x : x, y, argb);
			}
			// Percent after each row: with 4 rows it reports 25, 50, 75, 100.
			progress.accept(100 * (y + 1) / height);
		}
		ImageFormat type = format == null ? ImageFormat.PNG : format;
		Path file = type.resolve(folder.resolve(baseName), false);
		// The folder is made before either image is written.
		Checks.ensureDirectory(folder);
		// If the scan image fails, null is returned before any depth image is written. The depth
		// write's result does not change the return value.
		if (!ImageWriter.write(rotate(image, rotation), file, type))
			return null;
		if (depth != null)
			ImageWriter.write(rotate(depth, rotation), ImageFormat.PNG.resolve(folder.resolve(baseName + "_depth"), false),
					ImageFormat.PNG);
		return file;
	}

	private static int clamp(double value) {
		return (int) Math.max(0, Math.min(255, Math.round(value)));
	}

	/** The image turned by quarter turns, clockwise. */
	private static BufferedImage rotate(BufferedImage image, int quarterTurns) {
		// floorMod takes -1 to 3, so a negative count turns anticlockwise.
		int turns = Math.floorMod(quarterTurns, 4);
		if (turns == 0)
			return image;
		int w = image.getWidth(), h = image.getHeight();
		// An odd number of turns swaps width and height.
		BufferedImage turned = new BufferedImage(turns % 2 == 0 ? w : h, turns % 2 == 0 ? h : w, image.getType());
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				// For one turn, pixel (x, y) goes to (h-1-y, x); for three turns, to (y, w-1-x).
				int tx = turns == 1 ? h - 1 - y : turns == 2 ? w - 1 - x : y;
				int ty = turns == 1 ? x : turns == 2 ? h - 1 - y : w - 1 - x;
				// Raw data elements are copied as stored, so a 16-bit gray depth value survives
				// the turn unchanged.
				turned.getRaster().setDataElements(tx, ty, image.getRaster().getDataElements(x, y, null));
			}
		return turned;
	}
}
