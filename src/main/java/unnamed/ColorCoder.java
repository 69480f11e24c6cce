/*
 * Turns a double into three base-256 digits and a fractional position into a tenths pair, packs
 * them into one ARGB int, can write that int into a BufferedImage, and reads such an int back.
 * Encoding runs setValue, then setValueWithSize, then computeAt or drawPoint, then computeCode;
 * decoding runs through setFromCode. Results are kept in instance fields, so an instance reflects
 * only its last call, while the static render helpers build a new instance each time.
 */
package unnamed;

import annotations.NotNull;

import app.resource.CodedImage;
import app.resource.ColorFormat;
import app.resource.ImageCodec;
import app.resource.PointFormat;

import geom.FloatPoint3;

import java.awt.image.BufferedImage;

/**
 * ColorCoder packs a value and a fractional position into an ARGB color code
 * and reads it back.
 * 
 * The value times 1000 is split into base-256 digits major, middle and minor.
 * Red holds major * 100 plus the tenths of the two fractional terms, green
 * holds middle, blue holds minor and alpha comes from the point format.
 */
public class ColorCoder
{
	/**
	 * Base-256 place values for the middle and major digits.
	 */
	private static final int SHIFT_8 = 256;
	private static final int SHIFT_16 = 65536;

	// highest base-256 digit of value * 1000
	private int major;

	// middle base-256 digit, stored in green
	private int middle;

	// lowest base-256 digit, stored in blue
	private int minor;

	/**
	 * Width and height stay -1 until a size is set, and drawPoint returns 0 while width is below
	 * 1, so a coder built with setValue alone never yields a code.
	 */
	private int width = -1;
	private int height = -1;
	private int code = 0;
	private double hue = 0D;
	private double chroma = 0D;
	private double intensity = 0D;
	private ColorFormat format;
	private PointFormat mode;

	public int getMajor()
	{
		return major;
	}

	public int getMiddle()
	{
		return middle;
	}

	public int getMinor()
	{
		return minor;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public int getCode()
	{
		return code;
	}

	public double getHue()
	{
		return hue;
	}

	public double getChroma()
	{
		return chroma;
	}

	public double getIntensity()
	{
		return intensity;
	}

	public ColorFormat getFormat()
	{
		return format;
	}

	public PointFormat getMode()
	{
		return mode;
	}

	public void setMode(PointFormat pm)
	{
		this.mode = pm;
	}

	ColorCoder(ColorFormat f)
	{
		format = f;
	}

	public ColorCoder(ColorFormat f, double nonFloatingPoint3)
	{
		setValue(f, nonFloatingPoint3);
	}

	public ColorCoder(ColorFormat f, double nonFloatingPoint3, int w, int h)
	{
		setValueWithSize(f, nonFloatingPoint3, w, h);
	}

	public ColorCoder(ColorFormat f, int colorCode, int w, int h)
	{
		setFromCode(f, colorCode, w, h);
	}

	public ColorCoder(ColorFormat f, BufferedImage bi, int x, int y)
	{
		setFromCode(f, bi.getRGB(x, y), bi.getWidth(), bi.getHeight());
	}

	// encode options
	public ColorCoder(double nonFloatingPoint3, double x1, double y1, int w, int h, ColorFormat f, PointFormat mode)
	{
		encode(nonFloatingPoint3, w, h, x1, y1, f, mode);
	}

	public void setValue(ColorFormat f, double nonFloatingPoint3)
	{
		final String[] strings = Hit.getStringTable();

		format = f;
		// Keeps three decimal places by truncation; for example 1.5 gives 1500, so major is 0,
		// middle is 1500 / 256 = 5 and minor is 1500 - 1280 = 220.
		int intVal = (int) (nonFloatingPoint3 * 1000.0D);
		major = intVal / SHIFT_16;

		// Red stores major * 100 plus up to 99, so major must be 0 or 1 for red to fit in eight
		// bits.
		if (major <= 1 || strings == null)
		{
			middle = (intVal - major * SHIFT_16) / SHIFT_8;
			minor = (intVal - major * SHIFT_16 - middle
					* SHIFT_8);
		}
		else
		{
			// Zeroed digits leave major as the only content, and drawPoint returns 0 for such a
			// major anyway.
			middle = minor = 0;
		}
	}

	public void setValueWithSize(ColorFormat f, double nonFloatingPoint3, int w, int h)
	{
		setValue(f, nonFloatingPoint3);
		width = w;
		height = h;
	}

	public int encode(double nonFloatingPoint3, int w, int h, double x1, double y1, ColorFormat f, PointFormat mode)
	{
		setValueWithSize(f, nonFloatingPoint3, w, h);
		return computeAt(x1, y1, f, mode);
	}

	public void setFromCode(ColorFormat f, int colorCode, int w, int h)
	{
		final String[] strings = Hit.getStringTable();

		format = f;

		switch (format)
		{

		default:
			code = colorCode;
			mode = CodedImage.pointFormatOf(colorCode, f);
			int r = ImageWriter.getChannel(colorCode, ColorChannel.RED);
			minor = ImageWriter.getChannel(colorCode, ColorChannel.BLUE);
			middle = ImageWriter.getChannel(colorCode, ColorChannel.GREEN);
			// Red splits as hundreds, tens and units; red 38 gives major 0, hue 0.3 and chroma
			// 0.8, and with green 5 and blue 220 the intensity is (1280 + 220) / 1000 = 1.5.
			major = r / 100;
			int h1 = (r - (major * 100)) / 10;
			int s = (r - (major * 100) - h1 * 10);
			hue = h1 / 10D;
			chroma = s / 10D;
			intensity = (major * SHIFT_16 + middle * SHIFT_8 + minor) / 1000.0;
			// A zero value marks the point as carrying no extra data, overriding the format read
			// from the code.
			if (intensity == 0D) // then mode is no additional 3d info
				mode = PointFormat.NOPOINT;
			width = w;
			height = h;

			if (Flags4.isEnabled())
				Hit.setStringTable(new String[5]);

			break;
		}
	}

	public static int renderPixel(BufferedImage bi, double amperes, double x, double y)
	{
		if (bi == null)
			return 0;
		return renderImagePixel(bi, amperes, x, y,
				ImageCodec.FORMAT, PointFormat.STANDARD);
	}

	public static int renderPixelMode(BufferedImage bi, double amperes, double x, double y, PointFormat vm)
	{
		if (bi == null)
			return 0;
		return renderImagePixel(bi, amperes, x, y,
				ImageCodec.FORMAT, vm);
	}

	/*
	 * encode in file format, write argb as integer to buffered image return new
	 * color code
	 */
	public static int renderImagePixel(@NotNull BufferedImage bi, double nonFloatingPoint3, double x1, double y1, ColorFormat f, PointFormat mode)
	{
		// Sizes the coder from the image so that drawPoint can bounds-check the pixel before
		// writing.
		ColorCoder cc = new ColorCoder(f, nonFloatingPoint3, bi.getWidth(),
				bi.getHeight());
		return cc.drawPoint(bi, x1, y1, f, mode);
	}

	public static int renderCoded(ColorFormat f, double nonFloatingPoint3, double x1, double y1, int w, int h)
	{
		return new ColorCoder(f, nonFloatingPoint3, w, h).computeAt(x1, y1,
				ImageCodec.FORMAT, PointFormat.STANDARD);
	}

	public static int renderWithSize(double nonFloatingPoint3, double x1, double y1, int w, int h, ColorFormat f, PointFormat mode)
	{
		return new ColorCoder(f, nonFloatingPoint3, w, h).computeAt(x1, y1, f,
				mode);
	}

	public int encodeAt(double x1, double y1)
	{
		return computeCode(x1, y1, ImageCodec.FORMAT, PointFormat.STANDARD);
	}

	public int computeCode(double x1, double y1, ColorFormat f, PointFormat mode)
	{
		// sets internal vars, no drawing
		hue = x1;
		chroma = y1;
		// Only the first decimal digit of each fraction survives; 0.37 gives 3 and 0.82 gives 8.
		int hi = (int) (hue * 10D);
		int hc = (int) (chroma * 10D);
		// With major 0 and tenths 3 and 8, red is 38.
		int r = (major * 100 + hi * 10 + hc);
		code = (mode.getAlpha(f) << 24) | (r << 16) | (middle << 8) | minor;
		return code;
	}

	public int computeAt(double x1, double y1, ColorFormat f, PointFormat mode)
	{
		return drawPoint(null, x1, y1, f, mode);
	}

	public void drawAt(BufferedImage bi, double x1, double y1, ColorFormat f, PointFormat mode)
	{
		drawPoint(bi, x1, y1, f, mode);
	}

	private int drawPoint(BufferedImage bi, double x1, double y1, ColorFormat f, PointFormat mode)
	{
		// Returns before code is reset, so an unsized coder keeps its previous code field.
		if (width < 1)
			return 0;
		code = 0;
		if (mode == null)
			mode = PointFormat.STANDARD;
		// Same range guard as in setValue: red would overflow eight bits.
		if (major > 1)
			return 0;
		// Integer parts select the pixel and the fractional parts become hue and chroma; 3.37,
		// 7.82 selects pixel (3, 7) with fractions 0.37 and 0.82.
		int x = (int) x1;
		int y = (int) y1;
		x1 -= x;
		y1 -= y;
		// Out-of-bounds positions return 0 and write nothing.
		if (y >= 0 && y < height)
			if (x >= 0 && x < width)
			{
				// x1 and y1 are the 2 fractional terms
				code = computeCode(x1, y1, f, mode);
				if (bi != null)
					bi.setRGB(x, y, code);
			}
		return code;
	}

	public static float toDecimal(int colorCode, ColorFormat f)
	{
		int r = ImageWriter.getChannel(colorCode, ColorChannel.RED);
		int g = ImageWriter.getChannel(colorCode, ColorChannel.GREEN);
		int b = ImageWriter.getChannel(colorCode, ColorChannel.BLUE);

		switch (f)
		{

		default:

			// Integer division by 100 drops the hue and chroma tenths from red, leaving only
			// major, so this matches the intensity computed in setFromCode.
			return (r / 100 * SHIFT_16 + g * SHIFT_8 + b) / 1000.0F;

		}
	}

	public static FloatPoint3 toVector(float amperes, float hue)
	{
		float cosAmperes = (float) Math.cos(amperes);
		float cosHue = (float) Math.cos(hue);
		float sinAmperes = (float) Math.sin(amperes);
		float sinHue = (float) Math.sin(hue);
		// Treats amperes as azimuth and hue as elevation; the result has unit length because the
		// squares of the first two components add to cos² of hue.
		return new FloatPoint3(cosAmperes * cosHue, sinAmperes * cosHue, sinHue);
	}
}
