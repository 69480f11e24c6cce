/*
 * Plain data holder grouping an edit's items, start and end nodes, parent node, three matrices and
 * a value.
 */
package unnamed;

import geom.Matrix4;

import java.util.List;

public class EditRecord
{
	public List<Child> items;
	
	public SceneNode4 start;
	public SceneNode4 end;
	
	public Child parentNode;
	
	public Matrix4 startBounds;
	public Matrix4 endBounds;
	public Matrix4 bounds;
	
	public Object value;
	
}
