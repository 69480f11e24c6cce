/*
 * Checks the triangle meshes built for parametric shapes: a torus-arc elbow, a loft, a spherical
 * cap and a prism. Each test builds a mesh and checks that it is valid. It then checks vertex or
 * face counts, or geometry: points on the tube or on the sphere, normals pointing out from the
 * sphere's centre, and the prism's height.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geom.DoublePoint3;

import org.junit.jupiter.api.Test;

/** The triangle-mesh generators of the parametric shapes, as Elbow, ElbowCylinder, SphereRegion and PrismShape use them. */
class MeshGeneratorsTest {

    @Test
    void elbowMeshIsATorusArcWithCapsAndQuads() {
        // A quarter turn in steps of pi/24 gives 12 steps and 13 rings of 8 vertices, 104 in all;
        // the check below puts the centre circle at radius 3 and the tube at radius 1, the mean
        // and half-difference of 2 and 4.
        Input mesh = ElbowBuilder.build((float) (Math.PI / 2), 2f, 4f, 8, (float) (Math.PI / 24)).toMesh(true);
        assertTrue(mesh.isValid());
        assertEquals(13 * 8, mesh.vertices.length);
        // two caps and one quad per side between consecutive rings
        assertEquals(2 + 12 * 8, mesh.getPrimitiveCount());
        for (DoublePoint3 p : mesh.vertices) {
            double ring = Math.hypot(p.x, p.y) - 3;
            assertEquals(1, Math.hypot(ring, p.z), 1e-5, "on the tube of radius 1 about the centre circle");
        }
    }

    @Test
    void loftAndCapMeshesHaveValidFaces() {
        // A half turn in steps of pi/8 gives 8 steps of 4 faces each, plus two caps: 34.
        Input loft = LoftBuilder.build((float) Math.PI, 1f, 2f, (float) (Math.PI / 8), 0.5f).toMeshData(true);
        assertTrue(loft.isValid());
        assertEquals(2 + 8 * 4, loft.getPrimitiveCount());

        SphericalCap cap = new SphericalCap(3f, 1f, 16, false);
        Input capMesh = cap.toMeshData();
        assertTrue(capMesh.isValid());
        for (DoublePoint3 p : capMesh.vertices) {
            // The sphere's centre is at (0, 0, -offset), so each point's distance is measured from
            // there.
            double r = Math.sqrt(p.x * p.x + p.y * p.y + (p.z + cap.getOffset()) * (p.z + cap.getOffset()));
            // The only point left out is one on the axis with z not above zero, that is, at the
            // origin.
            if (p.z > 1e-6 || Math.hypot(p.x, p.y) > 1e-6)
                assertEquals(cap.getRadius(), r, 1e-4, "ring points lie on the sphere");
        }
    }

    @Test
    void capNormalsPointOutOfItsSphere() {
        SphericalCap cap = new SphericalCap(3f, 1f, 16, false);
        // Index 0 is read from both arrays, so the coordinates and the normals share one order.
        geom.FloatPoint3 p = cap.getCoordinates()[0];
        geom.FloatVector3 n = cap.getNormals()[0];
        double r = cap.getRadius();
        // the base ring's point seen from the sphere's centre (0, 0, -offset)
        assertEquals(p.x / r, n.x, 1e-5);
        assertEquals(p.y / r, n.y, 1e-5);
        assertEquals((p.z + cap.getOffset()) / r, n.z, 1e-5);
    }

    @Test
    void prismMeshCoversBothCapsAndItsSides() {
        Prism prism = Prism.create(1f, 1f, 2f, 2f, 3f, 0f, 0f, 0f, 0f, 6);
        Input mesh = prism.toMesh(null);
        assertTrue(mesh.isValid());
        // maxZ starts at -MAX_VALUE, not MIN_VALUE, which is positive, so the first vertex sets
        // both bounds; all the vertices must span 3 in z.
        double minZ = Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        for (DoublePoint3 p : mesh.vertices) {
            minZ = Math.min(minZ, p.z);
            maxZ = Math.max(maxZ, p.z);
        }
        assertEquals(3, maxZ - minZ, 1e-5);
    }
}
