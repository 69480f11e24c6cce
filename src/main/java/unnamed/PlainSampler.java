package unnamed;

import java.util.function.Consumer;
import java.util.function.Function;

@Deprecated
public class PlainSampler extends OctreeNode {

    @Override
    public BoundingBox2 getSource(boolean divide) {
        return super.getBoundingBox();
    }

    public PlainSampler(BoundingBox2 boundingBox) {
        super(boundingBox);
    }

    /** The side of the node's cube. */
    public double getSize() {
        BoundingBox2 box = getBoundingBox();
        return BoundingBox2.isValid(box) ? box.getLargestSide() : 0;
    }

    public void setState(byte state) {
        setFlag(state);
    }

    /** Makes the node a fresh root: without children. */
    public void init() {
        children = null;
    }

    /** Runs the action on this node and every node below it. */
    public void forEachNode(Consumer<OctreeNode> action) {
        visit(node -> {
            action.accept(node);
            return true;
        });
    }

    public void visitNodes(Consumer<OctreeNode> action) {
        forEachNode(action);
    }

    public static Function<BoundingBox2, OctreeNode> factory() {
        return PlainSampler::new;
    }
}
