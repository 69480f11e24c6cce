/*
 * Pairs a capture source, fixed at construction, with its BranchGroup and with visible and dirty
 * flags; visible starts true.
 */
package unnamed;

import org.jogamp.java3d.BranchGroup;

class SceneSlot {

    public SceneSlot(CaptureSource cs) { owner = cs; }

    final CaptureSource owner;
    BranchGroup group;
    boolean visible = true;
    boolean dirty;

}
