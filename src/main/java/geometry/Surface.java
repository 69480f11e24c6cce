package geometry;

import org.jogamp.vecmath.Matrix4d;

import geom.Matrix42;

// The 4x4 transformation that places a surface (a node's shape) in the scene; read and written as any Matrix42.
public class Surface extends Matrix42
{
    public Surface()
    {
        // Starts as the identity, through Matrix42.
        super();
    }

    public Surface(final Matrix4d other)
    {
        super(other);
    }
}
