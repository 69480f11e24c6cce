/*
 * Builds a Cylinder as its render node with all three updateCapped flags false, using scaleX as
 * the diameter and scaleY as the height. It then applies the inherited transformer and rebuilds
 * only when update is true. The type name passed to the superclass comes from the static block.
 */
package unnamed;

public class StrokeLayerFactory extends AbstractLayer 
{
	private static final String typeName;

	public double scaleX, scaleY, scaleZ;

	public StrokeLayerFactory(GroupedLog log) 
	{
		super(typeName, log);
	}

	@Override
	protected Node7 createRenderLayer(boolean edges, AppContext3 app, Campaign world, boolean update, boolean selected) 
	{
		Cylinder box = new Cylinder(app, world);
		
		//set params
		box.updateCapped(false, false, false);
		box.setDiameter(scaleX);
		box.setHeight(scaleY);
		
		//set transform
		box.setTransform(transformer);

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
				case 0: mask = 55; break;
				case 1: mask = 17; break;
				case 2: mask = 35; break;
				case 3: mask = 37; break;
				case 4: mask = 87; break;
				case 5: mask = 50; break;
				default: mask = 100; break;
			}
			// Restores each char by XOR with the constant and the mask chosen by index modulo 7.
			chars[i] = (char) (chars[i] ^ (24 ^ mask));
			i++;
		}
		while (i < chars.length);
		typeName = new String(chars).intern();
	}
}
