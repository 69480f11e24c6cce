package geometry;

// The triangle mesh a scene node builds of its shape; the code only hands it on (a node without one gives null).
public class Mesh
{
}
