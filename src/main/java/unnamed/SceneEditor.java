/*
 * Static helpers add and remove a choice source's scene nodes and push the capture camera's view
 * into a campaign. A group node is rebuilt from the data its source key resolves to before it is
 * added; any other node is added as given. A group node is detached from the group manager before
 * removal. A null source or node, or a null context or capture source, makes the call do nothing.
 */
package unnamed;

import java.util.List;

import org.jogamp.java3d.Transform3D;

import geom.TransformMatrix;

public class SceneEditor
{
    public static void attachNode(ChoiceSource cs, SceneNode3 node)
    {
        if (cs != null && node != null)
        {
            SceneNode3 toAttach;
            if (node instanceof GroupNode group)
            {
                boolean enabled = true;
                AbstractSceneLoader loader = null;
                NodeData data = cs.resolve(group.getSourceKey()).getData();
                // A reference node is rebuilt by createReference; any other group is rebuilt from
                // its model with the enabled flag set to true and no loader.
                if (group instanceof ReferenceNode)
                {
                    toAttach = NodeFactory.createReference((ReferenceNode) group, data, node.getMode());
                }
                else
                {
                    toAttach = NodeFactory.createFromModel(group.getModel(), data, true, node.getMode(), enabled, loader);
                }
            }
            else
            {
                toAttach = node;
            }
            cs.add(toAttach);
        }
    }
    
    public static void removeNode(ChoiceSource cs, SceneNode3 node)
    {
        if (cs != null && node != null)
        {
            List<?> nodes = cs.getNodes();
            // The membership check ensures only a node the source holds is detached and removed.
            if (nodes != null && nodes.contains(node))
            {
                if (node instanceof GroupNode)
                {
                    cs.getGroupManager().detach((GroupNode) node);
                }
                cs.remove(node);
            }
        }
    }
    
    public static void applyProjection(AppContext cl, CaptureSource cs, Campaign cd)
    {
        if (cl != null && cs != null)
        {
            Scene scene = cl.getScene();
            // Without both a document and a scene, nothing is applied.
            if (cl.getDocument() != null && scene != null)
            {
                Viewpoint viewpoint = cs.getCameraViewpoint();
                Transform3D transform3d = viewpoint.getTransform();
                TransformMatrix matrix = new TransformMatrix();
                // The camera transform is copied into a matrix and passed to
                // ChoiceSource.applyTransform, with the viewpoint scale narrowed to float.
                transform3d.get(matrix);
                ChoiceSource.applyTransform(matrix, (float) viewpoint.getScale(), cd);
            }
        }
    }
}
