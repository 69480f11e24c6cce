/*
 * Pairs a coded image with the BufferedImage rendered from it and its settings. Size and value
 * queries go to the coded image and getRgb reads the rendered image, while sample encodes through
 * ColorCoder into the coded image's own BufferedImage, using that image's color format.
 */
package unnamed;

import app.resource.CodedImage;
import app.resource.PointFormat;

import java.awt.image.BufferedImage;

// a coded image together with its rendered image and settings
public class ImageEntry
{

	private SettingsKind meta;
	private CodedImage source;
	private BufferedImage image;

	ImageEntry(CodedImage magneticImage, BufferedImage im, SettingsKind mm)
	{
		source = magneticImage;
		image = im;
		meta = mm;
	}

	public SettingsKind getMeta()
	{
		return meta;
	}

	public CodedImage getSource()
	{
		return source;
	}

	public BufferedImage getImage()
	{
		return image;
	}

	public int sample(double amperes, double x, double y, PointFormat pointFormat)
	{
		return ColorCoder.renderImagePixel(source.getImage(), amperes, x, y,
				source.getColorFormat(), pointFormat);
	}

	public int getWidth()
	{
		return source.getWidth();
	}

	public int getHeight()
	{
		return source.getHeight();
	}

	public int getRgb(int x, int y)
	{
		return image.getRGB(x, y);
	}

	public double sampleValue(int x, int y)
	{
		return source.getValue(x, y);
	}

}
