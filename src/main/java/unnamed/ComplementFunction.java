/*
 * Wraps another implicit function and reports its complement: point tests are inverted, the signed
 * value is negated, and box classifications swap INCLUDED and EXCLUDED. Building surfaces and
 * meshes throws, and the tree-node methods answer as a childless node.
 */
package unnamed;

import annotations.NotNull;
import geometry.Mesh;
import geometry.Ray;
import geometry.Surface;

public class ComplementFunction implements ImplicitFunction {

	public ImplicitFunction getDelegate() {
		return delegate;
	}

	public ComplementFunction(ImplicitFunction f) {
		delegate = f;
	}

	@Override
	public boolean excludes(double x, double y, double z) {
		// A point the delegate excludes is kept here and the reverse, so wrapping a complement
		// again gives back the delegate's answers.
		return !delegate.excludes(x, y, z);
	}

	@Override
	public double clampedNegation(double x, double y, double z) {
		// Negates the delegate's value and bounds it below by 0: a delegate value of 2.5 gives
		// 0.0, while -1.5 gives 1.5.
		return CollectionUtil.clamp(-delegate.negatedValue(x, y, z),
				0.0, Double.POSITIVE_INFINITY);
	}

	@Override
	public double negatedValue(double x, double y, double z) {
		return -delegate.negatedValue(x, y, z);
	}

	@Override
	public double evaluate(double x, double y, double z) {
		// The clamped form, so unlike negatedValue it does not go below zero.
		return clampedNegation(x, y, z);
	}

	@Override
	public Containment classify(BoundingBox2 b) {
		// A box wholly inside the delegate is wholly outside the complement; any other result,
		// including a mixed one, maps to PARTIALLY.
		Containment c = delegate.classify(b);
		if(c == Containment.INCLUDED) return Containment.EXCLUDED;
		if(c == Containment.EXCLUDED) return Containment.INCLUDED;
		return Containment.PARTIALLY;
	}

	@Override
	public void setSurface(Surface surface) {
		// The complement holds no surface of its own, so every surface, mesh and point-containment
		// call here throws.
		throw new UnsupportedOperationException();

	}

	@Override
	public Surface buildSurfaceBasic(Ray ray, Settings3 settings,
			boolean coarserToFiner, boolean statistics) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Surface buildSurface(Ray ray, Settings3 settings,
			boolean coarserToFiner, boolean statistics, boolean rebuild) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Surface getSurface() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Mesh getMesh() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean containsPoint(float x, float y, float z, boolean worldSpace) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MapObject findChild(int index) {
		// Behaves as a node without children: lookups give null and counts and depth give 0.
		return null;
	}

	@Override
	public MapObject findLeaf(int index) {
		return null;
	}

	@Override
	public int getDepth() {
		return 0;
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public boolean hasChild(int index) {
		return false;
	}

	@Override
	public int getIndex() {
		return 0;
	}

	/**
	 * The node is ignored.
	 */
	@Override
	public void setNode(int index, @NotNull MapObject node) {

	}

	@Override
	public boolean logAndTest(BoundingBox2 bounds) {
		// Logs the tag, then returns the containment test's result as is.
		Log.verbose.debug(debugTag);
		return contains(bounds);
	}

	/**
	 * Set once by the constructor; every value and classification here comes from it.
	 */
	private ImplicitFunction delegate;

	private static final String debugTag;

	// Decodes the tag by XOR-ing each character with a rotating key
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		while (index < chars.length) { // the table is empty: the strings stay unset
			int key;
			switch (index % 7) {
				case 0:
					key = 56;
					break;
				case 1:
					key = 61;
					break;
				case 2:
					key = 28;
					break;
				case 3:
					key = 83;
					break;
				case 4:
					key = 84;
					break;
				case 5:
					key = 60;
					break;
				default:
					key = 93;
					break;
			}
			chars[index] = (char) (chars[index] ^ (123 ^ key));
			index++;
		}
		debugTag = new String(chars).intern();
	}
}
