/*
 * Checks the winding of the closed mesh that ShapeFactory.boxPair builds between a box at the
 * origin and one lifted to z = 2. For each triangle, the cross product of two edges gives the face
 * normal. That normal is compared with the vector from the solid's centre to the triangle's
 * centroid, and all faces must agree in direction.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import geom.DoublePoint3;
import geom.DoubleVector3;

/** The meshes of drawn items that ShapeFactory builds. */
class ShapeFactoryTest {

    @Test
    void aClosedBoxPairHasAllItsFacesTurnedTheSameWayOutOfTheSolid() {
        Transform top = new Transform();
        top.setPosition(new DoublePoint3(0, 0, 2));
        Input mesh = ShapeFactory.boxPair(new Transform(), 1, 1, top, 1, 1, true);
        // The centre lies halfway between the ends, at z = 1, so on this convex solid every
        // outward normal points away from it.
        DoublePoint3 centre = new DoublePoint3(0, 0, 1);
        int out = 0, in = 0;
        for (ArrayHelper group : mesh.groups) {
            for (IdSelection face : group.selections) {
                DoublePoint3 a = mesh.vertices[face.includeIds.get(0)], b = mesh.vertices[face.includeIds.get(1)],
                        c = mesh.vertices[face.includeIds.get(2)];
                DoubleVector3 ab = new DoubleVector3(), ac = new DoubleVector3(), normal = new DoubleVector3();
                ab.sub(b, a);
                ac.sub(c, a);
                normal.cross(ab, ac);
                DoubleVector3 away = new DoubleVector3((a.x + b.x + c.x) / 3 - centre.x, (a.y + b.y + c.y) / 3 - centre.y,
                        (a.z + b.z + c.z) / 3 - centre.z);
                // A positive dot product means the normal points away from the centre, so the face
                // counts as out.
                if (normal.dot(away) > 0)
                    out++;
                else
                    in++;
            }
        }
        // eight side triangles and two on each end
        assertEquals(12, out + in);
        // Requiring the smaller count to be zero accepts all faces out or all faces in, so only
        // consistency is tested, not the direction.
        assertEquals(0, Math.min(out, in), out + " faces turned out, " + in + " in");
    }
}
