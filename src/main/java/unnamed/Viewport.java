package unnamed;

class Viewport
{

	private Transform camera;
	private int width, height;

	/*
	 * Field of view angle in radians
	 */
	private double angle;

	/*
	 * How many pixels per unit of view size
	 */
	private double scale;

	/*
	 * Size of the view at unit distance from the camera
	 */
	private double viewSize;

	public double getScale()
	{
		return scale;
	}

	public double getInverseScale()
	{
		return 1.0 / scale;
	}

	public double getViewSize()
	{
		return viewSize;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public int scaleToPixels(double distance)
	{
		return (int) Math.round(scale * distance);
	}

	public double toAngle(double halfdiag)
	{
		return Math.atan(halfdiag / 2);
	}

	/*
	 * Distance of the image plane in pixels (pixels per unit of view size)
	 */
	public double getFocalLength()
	{
		return scale;
	}

	/*
	 * Size of one pixel at unit distance from the camera
	 */
	public double getPixelSize()
	{
		return getInverseScale();
	}

	/*
	 * Largest extent at unit distance that the view shows
	 */
	public double getMaxExtent()
	{
		return viewSize;
	}

	public int toPixelCount(double extent)
	{
		return scaleToPixels(extent);
	}


	public Viewport(Transform camera, int width, int height, double angle)
	{
		this.camera = camera;
		this.width = width;
		this.height = height;
		setAngle(angle);
	}

	public void setAngle(double angle)
	{
		this.angle = angle;
		viewSize = 2.0 * Math.tan(0.5 * this.angle);
		scale = width / viewSize;
	}
}
