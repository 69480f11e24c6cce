/*
 * Holds gradient settings in public fields and, when asked for a render node, builds a
 * GradientLayer, copies every field into it, applies the inherited transformer and rebuilds it
 * only when update is true. The type name passed to the superclass comes from the static block,
 * which runs at class initialization before any constructor can read it.
 */
package unnamed;

public class GradientLayerFactory extends AbstractLayer 
{
	private static final String typeName;

	public double offsetX, offsetY, radius, angle, spread, hueShift;
	public double saturation, brightness, contrast;
	
	public GradientLayerFactory(GroupedLog log) 
	{
		super(typeName, log);
		offsetX = offsetY = radius = angle = spread = hueShift = 0;
		saturation = brightness = contrast = 0;
	}

	@Override
	protected Node7 createRenderLayer(boolean edges, AppContext3 app, Campaign world, boolean update, boolean selected) 
	{
		GradientLayer box = new GradientLayer(app, world);

		//set params
		box.updateCapped(true, false, false);
		
		//set parameters
		box.setOffsetY(offsetY);
		box.setOffsetX(offsetX);
		box.setRadius(radius);
		
		box.setAngle(angle);
		box.setSpread(spread);
		box.setHueShift(hueShift);
		
		box.setBrightness(brightness);
		box.setSaturation(saturation);
		box.setContrast(contrast);
		
		//set transform
		box.setTransform(transformer);

		// Without update the configured layer is returned unbuilt, left for a later rebuild call.
		if (update) 
		{
			box.rebuild(true);
		}
		return box;
	}

	static 
	{
		char[] chars;
		int i;

		//decode the type name
		chars = "".toCharArray();
		i = 0;
		if (chars.length > 0) do
		{
			int mask;

			switch (i % 7)
			{
				case 0: mask = 12; break;
				case 1: mask = 122; break;
				case 2: mask = 97; break;
				case 3: mask = 25; break;
				case 4: mask = 6; break;
				case 5: mask = 48; break;
				default: mask = 10; break;
			}
			// Each char is XORed with the constant combined with a mask that cycles every seven
			// positions by index.
			chars[i] = (char) (chars[i] ^ (109 ^ mask));
			i++;
		}
		while (i < chars.length);
		typeName = new String(chars).intern();
	}
}
