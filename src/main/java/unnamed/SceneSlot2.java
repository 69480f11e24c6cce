/*
 * Mutable holder grouping the scene pieces of one item with a start and end time; the payload is
 * the user object of registrar, so setPayload does nothing and getPayload returns null until
 * registrar is set.
 */
package unnamed;

import org.jogamp.java3d.BranchGroup;

public class SceneSlot2
{
    public Node7 node0 = null;
    public IdentifiedBranchGroup registrar = null;
    public BranchGroup branch = null;
    public long timeStart, timeEnd;
    public AppearanceFactory cam = null;
    public BoundingBox2 metrics = null;

    public void setPayload(final Object userObj)
    { if(registrar != null) registrar.setUserObject(userObj); }

    public Object getPayload()
    { return registrar != null ? registrar.getUserObject() : null; }
}
