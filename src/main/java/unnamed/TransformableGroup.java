/*
 * Java 3D subtree in which one transform group holds two branch groups, one for PointShape parts
 * and one for auxiliary groups. setTransform replaces the transform from a Ray or a Surface, or
 * sets identity when given null, and so moves both branches together. addPart places a shape and
 * an auxiliary group into those branches. removePart detaches whichever of its arguments are not
 * null. getChildData reads back the CachedShape user data of the PointShape parts.
 */
package unnamed;

import geometry.Ray;
import geometry.Surface;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;

// Branch group with a transform that holds part shapes and an auxiliary group
public class TransformableGroup extends BranchGroup
{
	private TransformGroup transformGroup;
	private BranchGroup childrenGroup;
	private BranchGroup auxGroup;

	public TransformableGroup()
	{
		setPickable(false);

		// Allows the group to be changed while live
		setCapability(17);
		setCapability(12);
		setCapability(13);
		setCapability(14);
		setCapability(3);
		setCapability(4);
		setUserData("");

		transformGroup = SceneGraphFactory.createTransformGroup("", false);
		// This capability lets setTransform change the transform once the group is live.
		transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);

		addChild(transformGroup);

		childrenGroup = SceneGraphFactory.createBranchGroup("", false);

		transformGroup.addChild(childrenGroup);

		// Auxiliary group
		auxGroup = SceneGraphFactory.createBranchGroup("", false);

		transformGroup.addChild(auxGroup);
	}

	public void setTransform(Ray ray)
	{
		Transform3D rotation = new Transform3D();
		// Identity when no transform is given
		if (ray != null)
			rotation.set(ray);
		transformGroup.setTransform(rotation);

	}

	public void setTransform(Surface surface)
	{
		Transform3D rotation = new Transform3D();
		// Identity when no transform is given
		if (surface != null)
			rotation.set(surface);
		transformGroup.setTransform(rotation);

	}


	public List<CachedShape> getChildData()
	{
		List<CachedShape> list = new ArrayList<>();

		for (int i = 0; i < childrenGroup.numChildren(); i++)
		{
			Node child = childrenGroup.getChild(i);

			if (child instanceof PointShape)
			{
				// Children other than PointShape are skipped; the cast expects each PointShape's
				// user data to be a CachedShape.
				list.add((CachedShape)((PointShape)child).getUserData());
			}
		}
		return list;
	}

	/**
	 * The auxGroup parameter shadows the field, so the body must write this.auxGroup to reach the
	 * target branch.
	 */
	public void addPart(PointShape addShape, BranchGroup auxGroup)
	{
		if (addShape != null)
			childrenGroup.addChild(addShape);
		if (auxGroup != null)
			this.auxGroup.addChild(auxGroup);

	}

	public void removePart(PointShape removeShape, BranchGroup group)
	{
		if (removeShape != null)
			removeShape.detach();
		if (group != null)
			group.detach();

	}

}
