/*
 * Java 3D branch group carrying a fixed id and a separate settable object; getNodeData casts the
 * inherited user data, not that object, to Node7.
 */
package unnamed;

import org.jogamp.java3d.BranchGroup;

public class IdentifiedBranchGroup extends BranchGroup
{
	private Object userObject;
	private final long id;

	public long getId()
	{
		return id;
	}

	// Container object
	public void setUserObject(Object userObject)
	{
		this.userObject = userObject;
	}

	public Object getUserObject()
	{
		return userObject;
	}

	public IdentifiedBranchGroup(long id)
	{
		super();

		this.id = id;
	}

	public Node7 getNodeData()
	{
		return (Node7)getUserData();
	}
}
