package unnamed;

import java.nio.file.Path;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix4;

/**
 * A coordinate frame the program shows and edits coordinates in (a campaign's, a view's, a user's frame): its matrix
 * maps local (displayed) coordinates to world coordinates. The static helpers convert points and vectors between the
 * world and a frame; a null frame, or one that is not enabled, is the world itself.
 */
public interface Options2 extends LibraryHolder {

	// ---- the frame ----

	/** The local-to-world matrix, or with inverse the world-to-local one. The default frame is the world. */
	default Matrix4 getMatrix(boolean inverse) {
		// A new identity on every call, so callers may transform the returned matrix in place.
		Matrix4 identity = new Matrix4();
		identity.setIdentity();
		return identity;
	}

	/** The autoload settings of the profile; a frame that keeps none has no autoload folders. */
	default AutoloadSettings getAutoloadSettings() {
		return new AutoloadSettings();
	}

	/** Puts built or imported items into the frame's document tree; a frame that is no campaign has none. */
	default ItemPlacer getPlacer() {
		return null;
	}

	/** Whether the frame differs from the world and its matrix is to be applied. */
	default boolean isEnabled() {
		// With this false the static helpers treat the frame as the world, whatever its getMatrix
		// returns.
		return false;
	}

	/** The document of the frame's converted point cloud; a frame that is no campaign has none. */
	default ProjectDocument getProjectDocument() {
		return null;
	}

	/** Whether this frame is the one in use. */
	default boolean isActive() {
		return false;
	}

	default String getName() {
		return getClass().getSimpleName();
	}

	/** The access entry of the frame's project (its owner and its setting); a frame keeps none of its own. */
	default ConfigEntry getConfig() {
		return new ConfigEntry(getOwner(), null);
	}

	/** Who made the frame's project. */
	String getAuthor();

	/** The file the frame's project is kept in. */
	Path getPath();

	/** The folder of the frame's project as text (the project folder of the options dialog); "" when it has none. */
	default String getBaseDirectory() {
		Path path = getPath();
		// A frame with no file gives "", never null.
		return path == null ? "" : path.toString();
	}

	/** The name of the frame's project book (the project list it is booked in). */
	default String getBookName() {
		return getName();
	}

	/** The converted point cloud of the frame; a frame that is no campaign has none. */
	default ConverterBase getConverter() {
		return null;
	}

	default String getDisplayName() {
		return getName();
	}

	/** The operation (project) the frame belongs to, as the about box names it. */
	default String getOperation() {
		return getDisplayName();
	}

	/** The licence edition the program runs under, as the about box shows it. */
	default String getLicense() {
		// String.valueOf gives "null" for a null licence type.
		return String.valueOf(FeatureSettings.getLicenseType());
	}

	/** Who owns the frame's project: its author. */
	default String getOwner() {
		return getAuthor();
	}

	/** Where the frame's project is: its folder. */
	default String getAddress() {
		return getBaseDirectory();
	}

	/** The context (the node tree and its selection) of the frame's project. */
	Context3 getContext();

	/** The documents of the frame's project: those of its entries in the shared-file list. */
	default DocumentList getDocuments() {
		return new DocumentList(this);
	}

	/** The name a view shows for the frame. */
	default String getLabel() {
		return getDisplayName();
	}

	/** The frame as the header of an exported file names it. */
	default String getOptionsText() {
		return getDisplayName();
	}

	/** Who made the frame's project and, in full, the folder it is kept in. */
	default String getDetails(boolean full) {
		String author = getAuthor() == null ? "" : getAuthor();
		// With full and no author the result starts with a blank.
		return full ? author + " " + getBaseDirectory() : author;
	}

	/** The item of this frame chosen last: the last of the session's items that the frame owns, or null. */
	default Item2 getLatestItem() {
		Item2 latest = null;
		if (AppContext5.getInstance() == null) return null;
		for (Item2 item : Session.getAllComboItems(true)) {
			// Owners are compared by identity, and the last match in the session's order wins.
			if (item != null && item.getOwner() == this) latest = item;
		}
		return latest;
	}

	/** The item taken where the frame has none of its own: the program's original global settings. */
	default Item2 getDefaultItem() {
		AppContext5 context = AppContext5.getInstance();
		return context == null ? null : context.getDefaultComboItem();
	}

	/** The text put before keys and names made in this frame. */
	default String getPrefix() {
		return "";
	}

	/** The text put after file names made in this frame; with separator a leading "_". */
	default String getSuffix(boolean separator) {
		String name = getName();
		// A frame named "North" gives "_North" with separator and "North" without; a null or empty
		// name gives "".
		return name == null || name.isEmpty() ? "" : (separator ? "_" : "") + name;
	}

	// ---- instance conversions ----

	/** The local point (x, y, z) in world coordinates; as a vector without the translation. */
	default DoublePoint3 fromPosition(double x, double y, double z, boolean asPoint) {
		DoublePoint3 p = new DoublePoint3(x, y, z);
		// The instance conversions use getMatrix directly and ignore isEnabled, unlike the static
		// ones below.
		if (asPoint) getMatrix(false).transform(p);
		else {
			DoubleVector3 v = new DoubleVector3(x, y, z);
			getMatrix(false).transform(v);
			// A vector transform applies no translation; its result is then copied into the point.
			p.set(v);
		}
		return p;
	}

	/** The local point in world coordinates (as a vector without the translation). */
	default DoublePoint3 toWorld(Tuple3d local, boolean asPoint) {
		return fromPosition(local.x, local.y, local.z, asPoint);
	}

	/** The world point (x, y, z) in this frame's coordinates (as a vector without the translation). */
	default DoublePoint3 toDisplayPoint(double x, double y, double z, boolean asPoint) {
		// The inverse is the world-to-local matrix; as above, isEnabled is not checked.
		Matrix4 inverse = getMatrix(true);
		if (asPoint) {
			DoublePoint3 p = new DoublePoint3(x, y, z);
			inverse.transform(p);
			return p;
		}
		DoubleVector3 v = new DoubleVector3(x, y, z);
		inverse.transform(v);
		return new DoublePoint3(v);
	}

	/** The local vector in world coordinates; with asPoint the translation is applied too. */
	default DoubleVector3 transform(DoubleVector3 local, boolean asPoint) {
		return new DoubleVector3(fromPosition(local.x, local.y, local.z, asPoint));
	}

	// ---- static conversions ----

	/** The matrix to apply for the frame: its own when it is enabled, else (and for null) the identity. */
	static Matrix4 buildMatrix(Options2 frame, boolean toWorld) {
		// getMatrix's flag means world-to-local, so the inverse is asked for only when not going
		// to the world.
		if (frame != null && frame.isEnabled()) return frame.getMatrix(!toWorld);
		Matrix4 identity = new Matrix4();
		identity.setIdentity();
		return identity;
	}

	/**
	 * A transform's local-to-world matrix seen through the frame: with toWorld the frame's local coordinates are
	 * taken into the world after it, else the result is in the frame's coordinates (the session's constraint axes).
	 */
	static geometry.Ray toRay(Transform transform, Options2 frame, boolean toWorld) {
		// The frame's matrix comes first and the transform's is multiplied onto it; swapping the
		// two changes the result.
		geometry.Ray ray = new geometry.Ray(buildMatrix(frame, toWorld));
		ray.mul(transform.getMatrix());
		return ray;
	}

	/**
	 * The matrix of the frame an item's results are given in: the item's own frame (its owner) where that one is
	 * enabled, else the campaign's; local-to-world, or with inverse world-to-local.
	 */
	static Matrix4 getTransform(Campaign campaign, Item2 item, boolean inverse) {
		Options2 frame = AppContext4.merge(item == null ? null : item.getOwner(), AppContext4.getOptions(campaign));
		// buildMatrix's flag means toWorld, so the inverse request is negated.
		return buildMatrix(frame, !inverse);
	}

	private static DoublePoint3 point(double x, double y, double z, Options2 frame, boolean toWorld) {
		DoublePoint3 p = new DoublePoint3(x, y, z);
		// A null or disabled frame returns the coordinates unchanged.
		if (frame != null && frame.isEnabled()) frame.getMatrix(!toWorld).transform(p);
		return p;
	}

	private static DoubleVector3 vector(double x, double y, double z, Options2 frame, boolean toWorld) {
		DoubleVector3 v = new DoubleVector3(x, y, z);
		// Transformed as a direction, without the translation; a null or disabled frame leaves it
		// unchanged.
		if (frame != null && frame.isEnabled()) frame.getMatrix(!toWorld).transform(v);
		return v;
	}

	/** The world point in the frame's coordinates. */
	static DoublePoint3 project(Tuple3d world, Options2 frame) {
		// A null tuple gives null; the forms taking three doubles have no null case.
		return world == null ? null : point(world.x, world.y, world.z, frame, false);
	}

	static DoublePoint3 project(Tuple3f world, Options2 frame) {
		return world == null ? null : point(world.x, world.y, world.z, frame, false);
	}

	static DoublePoint3 project(double x, double y, double z, Options2 frame) {
		return point(x, y, z, frame, false);
	}

	/** The frame's point in world coordinates. */
	static DoublePoint3 unproject(Tuple3d local, Options2 frame) {
		return local == null ? null : point(local.x, local.y, local.z, frame, true);
	}

	static DoublePoint3 unproject(Tuple3f local, Options2 frame) {
		return local == null ? null : point(local.x, local.y, local.z, frame, true);
	}

	/** The frame's point in world coordinates. */
	static DoublePoint3 apply(DoublePoint3 local, Options2 frame) {
		return local == null ? null : point(local.x, local.y, local.z, frame, true);
	}

	/** The frame's direction in world coordinates. */
	static DoubleVector3 apply(DoubleVector3 local, Options2 frame) {
		return local == null ? null : vector(local.x, local.y, local.z, frame, true);
	}

	static DoublePoint3 toPoint(double x, double y, double z, Options2 frame) {
		return point(x, y, z, frame, true);
	}

	static DoublePoint3 toPoint(Tuple3f local, Options2 frame) {
		return local == null ? null : point(local.x, local.y, local.z, frame, true);
	}

	static DoubleVector3 transform(DoubleVector3 local, Options2 frame) {
		return apply(local, frame);
	}

	static DoublePoint3 toWorld(Tuple3d local, Options2 frame) {
		return local == null ? null : point(local.x, local.y, local.z, frame, true);
	}

	static DoublePoint3 toWorld(Tuple3f local, Options2 frame) {
		return toPoint(local, frame);
	}

	static DoublePoint3 toWorldPoint(Tuple3d local, Options2 frame) {
		return toWorld(local, frame);
	}

	static DoubleVector3 toWorldVector(Tuple3d local, Options2 frame) {
		return local == null ? null : vector(local.x, local.y, local.z, frame, true);
	}

	/** A point of the campaign's model frame as the scene shows it: in the world, seen from the scene's root item (none: the world). */
	static DoublePoint3 toWorldPoint(Tuple3d local, Campaign campaign, ItemNode root) {
		if (local == null)
			return null;
		DoublePoint3 world = new DoublePoint3(local);
		if (campaign != null)
			world = campaign.toGlobal(world, false);
		return root != null ? root.toLocal(world) : world;
	}

	/** A direction of the campaign's model frame as the scene shows it (see the point form). */
	static DoubleVector3 toWorldVector(Tuple3d local, Campaign campaign, ItemNode root) {
		if (local == null)
			return null;
		// The direction is the difference of the origin's image and the tip's image, so any
		// translations cancel: a shift by (10,0,0) maps (1,2,3) to (11,2,3) and the origin to
		// (10,0,0), leaving (1,2,3).
		DoublePoint3 start = toWorldPoint(new DoublePoint3(0, 0, 0), campaign, root);
		DoublePoint3 end = toWorldPoint(local, campaign, root);
		return new DoubleVector3(end.x - start.x, end.y - start.y, end.z - start.z);
	}

	static DoublePoint3 toLocal(Tuple3d world, Options2 frame) {
		return world == null ? null : point(world.x, world.y, world.z, frame, false);
	}

	static DoublePoint3 toLocalPoint(Tuple3d world, Options2 frame) {
		return toLocal(world, frame);
	}

	static DoubleVector3 toLocalVector(Tuple3d world, Options2 frame) {
		return world == null ? null : vector(world.x, world.y, world.z, frame, false);
	}

	/** The world point in the coordinates of the frame's model. */
	static DoublePoint3 toModel(Tuple3d world, Options2 frame) {
		return toLocal(world, frame);
	}

	static DoublePoint3 toCampaignPoint(Tuple3d world, Options2 frame) {
		return toLocal(world, frame);
	}

	/**
	 * The candidate of the frame's project nearest the world position, keyed by its key (the key its item list is
	 * grouped under); the key is null when the project holds no placed candidate.
	 */
	static java.util.Map.Entry<Object, Candidate> resolve(Tuple3d position, Options2 frame) {
		Candidate nearest = null;
		// Squared distances give the same ordering without a square root; the strict '<' keeps the
		// first of equally near candidates.
		double best = Double.MAX_VALUE;
		Context3 context = frame == null ? null : frame.getContext();
		if (context != null && position != null) {
			for (Candidate c : context.getCandidates()) {
				// Candidates without a position are never chosen.
				if (c.getPosition() == null) continue;
				double d = c.getPosition().distanceSquared(new org.jogamp.vecmath.Point3d(position));
				if (d < best) {
					best = d;
					nearest = c;
				}
			}
		}
		// An entry is always returned; with no frame, context, position or placed candidate, its
		// key and value are both null.
		return new java.util.AbstractMap.SimpleEntry<>(nearest == null ? null : nearest.getKey(), nearest);
	}

	/** Moves the world point or vector, in place, into the frame's (displayed) coordinates. */
	static void toDisplay(DoublePoint3 world, Options2 frame) {
		// The point is changed in place; a null point or a null or disabled frame leaves it as it
		// is.
		if (world != null && frame != null && frame.isEnabled()) frame.getMatrix(true).transform(world);
	}

	static void toDisplay(DoubleVector3 world, Options2 frame) {
		if (world != null && frame != null && frame.isEnabled()) frame.getMatrix(true).transform(world);
	}
}
