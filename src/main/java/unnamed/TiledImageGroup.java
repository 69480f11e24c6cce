/*
 * Builds Java 3D geometry that shows a cached image as a grid of textured quads, at most 2048
 * pixels per tile side, and attaches it under this group. Two flags record whether a build was
 * started in the forward or backward direction; buildTiles consults canStart and then sets the
 * flag for its direction. Each tile's corners are placed through Projection.project with the scale
 * and page. Each tile's texture comes from ImageFactory for that tile's pixel bounds within the
 * future's image.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import app.resource.CacheFuture;
import app.resource.ImageFactory;
import app.resource.TextureValue;
import resource.TileBounds;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.QuadArray;
import org.jogamp.vecmath.TexCoord2f;

// Shows an image as a set of texture mapped tiles
public class TiledImageGroup extends BranchGroup
{
	// Set once tiles were requested for the direction
	protected boolean forwardBusy;

	/**
	 * Counterpart of forwardBusy for builds requested with directionForward false.
	 */
	protected boolean backwardBusy;

	private static final String[] strings;

	static
	{
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\u0011';
		int[] mask = { 45, 20, 68, 123, 39, 105, 10 };
		int pos = -1;
		while (true)
		{
			pos++;
			if (encoded.isEmpty()) break; // the table is empty: the strings stay unset
			char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			// The first character is always decoded
			do
			{
				chars[j] = (char) (chars[j] ^ (10 ^ mask[j % 7]));
				j++;
			}
			while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < encodedLength)
			{
				partLength = encoded.charAt(pos);
				continue;
			}
			break;
		}
		strings = decoded;
	}

	public boolean isForward()
	{
		return forwardBusy;
	}

	public boolean isBackward()
	{
		return backwardBusy;
	}

	/**
	 * Returns false only when the flag for the requested direction is already set.
	 */
	protected boolean canStart(boolean directionForward)
	{
		if ((directionForward && forwardBusy)
			|| ((!directionForward && backwardBusy)))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	// Creates texture mapped quads for the given image
	@Nullable
	public BranchGroup buildTiles(boolean directionForward,
		@NotNull CacheFuture future,
		@NotNull Canvas3D canvas, double scale,
		Page pg,
		@Nullable Dimension size)
	{
		// A repeated request for a busy direction is refused only when the future is done;
		// otherwise building goes ahead again.
		if (!canStart(directionForward))
		{
			if (future.isDone())
			{
				return null;
			}
		}

		if (directionForward)
		{
			forwardBusy = true;
		}
		else
		{
			backwardBusy = true;
		}

		// Tile side in source pixels. For a 5000-pixel-wide image, ceil(5000/2048) gives 3
		// columns, and the last column is 5000-4096=904 wide.
		int tileSize = 2 * 1024;

		// Constructs surface with graphics
		BranchGroup group = new BranchGroup();

		group.setCapability(17);
		group.setCapability(14);

		BufferedImage image = future.getImage();
		if (image == null)
		{
			Log.logger.error(strings[1]);
			return null;
		}

		// A given size overrides only the width; heights are scaled by the same width ratio scw,
		// which keeps the aspect.
		int iWidth = size != null ? size.width :
			image.getWidth();
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();

		// Scale factor
		double scw = (double)iWidth / imageWidth;

		int tileCntX = (int)Math.ceil((double)imageWidth / tileSize);
		int tileCntY = (int)Math.ceil((double)imageHeight / tileSize);

		try
		{
			// Multiple quads for large images
			for (int x = 0; x < tileCntX; x++)
			{
				int tx = x * tileSize;
				// Positions are in scaled units. For a 4096-wide image with size.width 2048, scw
				// is 0.5, so tile x=1 starts at 2048*0.5=1024.
				double startX = tx * scw;
				int tw = x < tileCntX - 1
					? tileSize : imageWidth - tx;
				double spanX = tw * scw;

				for (int y = 0; y < tileCntY; y++)
				{
					int ty = y * tileSize;
					double startY = ty * scw;
					int tileHeight = y < tileCntY - 1 ? tileSize
						: imageHeight - ty;
					double spanY = tileHeight * scw;

					QuadArray array = new QuadArray(4,
						QuadArray.COORDINATES
							| QuadArray.NORMALS
							| QuadArray.TEXTURE_COORDINATE_2);
					// Vertex start from upper-left corner
					array.setCoordinate(3, Projection.project(startX, startY,
						scale, pg));
					// Corners are filled from index 3 down to 0, so texture (0,1) lands on the
					// top-left start point and (0,0) on the bottom-left.
					array.setCoordinate(2, Projection.project(startX + spanX,
						startY,
						scale, pg));
					array.setCoordinate(1, Projection.project(startX + spanX,
						startY + spanY, scale, pg));
					array.setCoordinate(0, Projection.project(startX,
						startY + spanY, scale, pg));

					// Texture coordinates measured from upper-left corner
					array.setTextureCoordinate(0, 3, new TexCoord2f(0f, 1f));
					array.setTextureCoordinate(0, 2, new TexCoord2f(1f, 1f));
					array.setTextureCoordinate(0, 1, new TexCoord2f(1f, 0f));
					array.setTextureCoordinate(0, 0, new TexCoord2f(0f, 0f));

					// The texture covers only this tile's source pixels, which is why each quad's
					// texture coordinates span the full 0 to 1.
					TileBounds bounds = new TileBounds(tx, ty, tw, tileHeight);
					TextureValue texture = ImageFactory.instance.createTexture(
						future, bounds);

					group.addChild(new TexturedShape3D(array, texture,
						canvas));
				}
			}
		}
		catch (Exception ex)
		{
			// A failure partway through keeps the tiles already added, and the group is still
			// attached and returned.
			Log.logger.error(strings[0]);
			Log.logger.error(Log.describe(ex));
		}

		// On the null-image path the method returns before this point, after setting the direction
		// flag and without attaching a group.
		addChild(group);

		return group;
	}

}
