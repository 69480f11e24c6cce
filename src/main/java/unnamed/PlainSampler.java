package unnamed;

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

    public static Function<BoundingBox2, OctreeNode> factory() {
        return PlainSampler::new;
    }
}
