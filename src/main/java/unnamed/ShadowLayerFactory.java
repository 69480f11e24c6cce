/*
 * Builds an open SphereRegion as its render node, using blurX as the diameter and blurY as the
 * height, then applies the inherited transformer and rebuilds only when update is true. The static
 * block prepares the type name handed to the superclass.
 */
package unnamed;

public class ShadowLayerFactory extends AbstractLayer 
{
	private static final String typeName;

	public double blurX, blurY, blurZ;

	public ShadowLayerFactory(GroupedLog log) 
	{
		super(typeName, log);
	}

	@Override
	protected Node7 createRenderLayer(boolean edges, AppContext3 app, Campaign world, boolean update, boolean selected) 
	{
		SphereRegion box = new SphereRegion(app, world);

		box.setClosed(false);
		
		//set params
		box.setDiameter(blurX);
		box.setHeight(blurY);
		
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
				case 0: mask = 80; break;
				case 1: mask = 43; break;
				case 2: mask = 71; break;
				case 3: mask = 98; break;
				case 4: mask = 122; break;
				case 5: mask = 79; break;
				default: mask = 127; break;
			}
			// Same per-index XOR scheme as the other factories, with its own masks and constant.
			chars[i] = (char) (chars[i] ^ (101 ^ mask));
			i++;
		}
		while (i < chars.length);
		typeName = new String(chars).intern();
	}
}
