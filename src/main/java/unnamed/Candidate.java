package unnamed;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;
import javax.json.JsonValue;
import javax.json.JsonWriter;

import geom.ClickEvent;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix4;
import geom.Point2;

/**
 * A located item of a project: an image or scan position (a "locator") with its file, its place and
 * viewing direction in a campaign, its transform, its properties and the links to the locators it is
 * paired with. Candidates are also the entries that the fitting and search tools rank.
 */
public class Candidate implements EvalContext {
	/** Names the files and folders of candidates: a folder is the plain (safe) name, a file adds the extension. */
	public static final class Naming {
		private final FileExtension extension;

		Naming(String extension) {
			this.extension = new FileExtension(extension);
		}

		public String fileName(String title, boolean folder) {
			// Each of \ / : * ? " < > | becomes "_", and the result is trimmed. "a/b " gives
			// "a_b". A null, empty or all-blank title gives "unnamed".
			String safe = (title == null ? "" : title).replaceAll("[\\\\/:*?\"<>|]", "_").trim();
			if (safe.isEmpty())
				safe = "unnamed";
			return folder ? safe : safe + extension.getDotted();
		}

		public FileExtension getExtension() {
			return extension;
		}
	}

	/** The file format of a candidate pack: the folder or file that holds it ends with its suffix. */
	public static final class Format {
		private final FileExtension extension;

		Format(String extension) {
			this.extension = new FileExtension(extension);
		}

		public String suffix() {
			return extension.getDotted();
		}

		public String getExtension() {
			return extension.getDotted();
		}

		public boolean accepts(File file) {
			// The name is lower-cased before the test, so "X.PACK" passes whenever the suffix is
			// lower case.
			return file != null && file.getName().toLowerCase().endsWith(suffix());
		}
	}

	public static final Naming FILE_NAMES = new Naming("cand");
	/**
	 * The same object as FILE_NAMES, not a second naming.
	 */
	public static final Naming NAMING = FILE_NAMES;
	public static final Format FORMAT = new Format("pack");

	/** The data of the candidate's image (sizes, tile grid; ImageTiler fills it). */
	private final Math2 imageInfo = new Math2();

	public Math2 getImageInfo() {
		return imageInfo;
	}

	/**
	 * getImageInfo, getMath and getLayout return one object, so a change through any of them shows
	 * in all three.
	 */
	public Math2 getMath() {
		return imageInfo;
	}

	/** How the candidate's images lie under its root (its image data names them). */
	public Math2 getLayout() {
		return imageInfo;
	}
	public static final Format FILE_TYPE = new Format("cand");

	/**
	 * Shared by every candidate. Ids start at 1 and are never reused.
	 */
	private static int nextId = 1;

	private final int id;
	private Path path;
	private String name;
	private String label;
	private String description;
	private String baseName;
	private DoublePoint3 position = new DoublePoint3();
	private DoubleVector3 direction = new DoubleVector3(0, 0, 1);
	private DoubleVector3 upDirection = new DoubleVector3(0, 1, 0);
	/**
	 * Four zero vectors. parse fills at most four, and save always writes all four.
	 */
	private DoubleVector3[] vectors = { new DoubleVector3(), new DoubleVector3(), new DoubleVector3(), new DoubleVector3() };
	private Matrix4 transform;
	private Campaign campaign;
	private Options2 options;
	private TreeNode11 node;
	private Object item;
	private double angle;
	private double spread = Math.PI / 4;
	private boolean mirrored;
	private boolean flipped;
	private boolean synset;
	private boolean imported;
	private boolean modified;
	private boolean persistent = true;
	private boolean blocked;
	private boolean stitchedUhd;
	private int minValue;
	private int maxValue;
	private int step = 1;
	private Date created = new Date();
	private ChangeSource changeSource;
	private BufferedImage image;
	private ImageProvider imageProvider;
	private ImageProvider viewpointProvider;
	private Candidate companion;
	private Candidate baseLocator;
	private Candidate partner;
	private Candidate parent;
	private Candidate synsetOf;
	private final Map<String, Object> properties = new LinkedHashMap<>();
	private final java.util.Set<Object> references = new java.util.LinkedHashSet<>();

	public Candidate() {
		// Locked on the class so that candidates built on different threads never get the same id.
		synchronized (Candidate.class) {
			this.id = nextId++;
		}
	}

	/** The candidate of a point class (see {@link ClassTable}): its id is the class id. */
	Candidate(int classId) {
		// Does not take from nextId. Because equals and hashCode go by id alone, this candidate
		// equals any other with the same id.
		this.id = classId;
	}

	public Candidate(Path path) {
		this(path, null, true);
	}

	public Candidate(String fileName) {
		this(fileName == null ? null : Paths.get(fileName));
	}

	/**
	 * A candidate for a file, read from its description file ({@link #getJsonPath()}) when there is one; name defaults
	 * to the described name, else the file name; persistent keeps it in the project.
	 */
	public Candidate(Path path, String name, boolean persistent) {
		// this() gives the id first. path must be set before getJsonPath, which is derived from
		// it.
		this();
		this.path = path;
		Path json = getJsonPath();
		if (json != null && Files.isRegularFile(json))
			parse(json);
		// Name precedence: the argument, then the name read from the description file, then the
		// file name. "scans/p1.jpg" with neither gives "p1.jpg".
		this.name = name != null ? name : this.name != null ? this.name
				: path != null && path.getFileName() != null ? path.getFileName().toString() : null;
		this.persistent = persistent;
	}

	// ---------------------------------------------------------------- static helpers

	/** Whether a path names an existing, readable file or folder. */
	public static boolean isUsable(Path path) {
		return path != null && Files.exists(path) && Files.isReadable(path);
	}

	/** A one-line note about a candidate: its label (or name) and description. */
	public static String getNote(Candidate c) {
		if (c == null)
			return "";
		// A label that is set wins even when empty; getDisplayName falls back to the name instead.
		// Example: "Lobby - north side".
		String head = c.getLabel() != null ? c.getLabel() : Objects.toString(c.getName(), "");
		return c.getDescription() == null || c.getDescription().isEmpty() ? head : head + " - " + c.getDescription();
	}

	/** For a panoramic view the locator the candidate is based on, else the candidate itself. */
	public static Candidate resolve(Candidate c, boolean panoramic) {
		if (c == null)
			return null;
		return panoramic && c.getBaseLocator() != null ? c.getBaseLocator() : c;
	}

	// ---------------------------------------------------------------- identity and names

	public int getId() {
		return id;
	}

	public Object getKey() {
		// The key is a String when there is a name and an Integer otherwise, so keys of the two
		// kinds never equal each other.
		return name != null ? name : Integer.valueOf(id);
	}

	public String getLocatorId() {
		return String.valueOf(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDisplayName() {
		return label != null && !label.isEmpty() ? label : name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBaseName() {
		return baseName;
	}

	public void setBaseName(String baseName) {
		this.baseName = baseName;
	}

	public Path getPath() {
		return path;
	}

	/** The folder the candidate's work files (the stitch output) are made in: the pack's own folder. */
	public Path getWorkDir() {
		return path;
	}

	/** Whether the candidate may not be processed (a stitch of it is refused). */
	public boolean isBlocked() {
		return blocked;
	}

	/** Whether the pack holds a stitched UHD panorama (a folder of tiles) rather than a single image. */
	public boolean isStitchedUhd() {
		return stitchedUhd;
	}

	/** The candidate's metadata as text: its stored values, and its base name under "baseName" when set. */
	public Map<String, String> getMetadata() {
		Map<String, String> metadata = new LinkedHashMap<>();
		// Unset values stay as null entries. The base name is put last and replaces a property of
		// the same key.
		properties.forEach((key, value) -> metadata.put(key, value == null ? null : String.valueOf(value)));
		if (baseName != null)
			metadata.put(ImageRequest.BASE_NAME, baseName);
		return metadata;
	}

	/** The image store of this candidate's scan pack. */
	public Filter4 getSource() {
		// Each call makes a new store that hands back this candidate.
		return () -> this;
	}

	public void setPath(Path path) {
		this.path = path;
	}

	/** The folder the candidate's files are in. */
	public Path getRoot() {
		// Without a path this is the empty relative path, not null.
		return path == null ? Paths.get("") : path.toAbsolutePath().getParent();
	}

	public TreeNode11 getNode() {
		return node;
	}

	public TreeNode11 getTreeNode() {
		return node;
	}

	/**
	 * The root of the candidate's tree (or its own node when it has no parent); with create a top candidate without
	 * one gets its pack's node, and keeps it: homed in the folder its file is in, as FileUtil makes an index's source's.
	 */
	public TreeNode11 getRoot(boolean create) {
		Candidate top = this;
		// Walks parent links to the top; the node is made only there and kept, so later calls
		// return the same node.
		while (top.parent != null)
			top = top.parent;
		if (create && top.node == null)
			top.node = new TreeNode11(top, top.getRoot(), false);
		return top.node;
	}

	public void setNode(TreeNode11 node) {
		this.node = node;
	}

	/** Whether the candidate's file is where the project expects it. */
	public boolean checkPath(Path location, boolean inPublication) {
		if (path == null)
			return false;
		// A relative path is resolved against location; an absolute path is checked as it is.
		Path p = location != null && !path.isAbsolute() ? location.resolve(path) : path;
		return isUsable(p);
	}

	public boolean isValid() {
		// A candidate without a file counts as valid.
		return path == null || isUsable(path);
	}

	public boolean isReady() {
		return isValid() && position != null;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	public boolean isHandpicked() {
		return false;
	}

	/** Takes its properties from another candidate (its delegate); false when there is none. */
	public boolean applyToDelegate(GroupedLog log) {
		return false;
	}

	/** Copies the place, view and properties of another candidate. */
	public void copyFrom(Candidate other) {
		if (other == null || other == this)
			return;
		name = other.name;
		label = other.label;
		description = other.description;
		path = other.path;
		// Fresh copies, so the two candidates never share a point or vector. mirror relies on this
		// when it negates the direction.
		position = new DoublePoint3(other.position);
		direction = new DoubleVector3(other.direction);
		upDirection = new DoubleVector3(other.upDirection);
		angle = other.angle;
		mirrored = other.mirrored;
		campaign = other.campaign;
		// The property map is replaced as a whole; its values themselves are shared. The id,
		// transform, image and most flags are not copied.
		properties.clear();
		properties.putAll(other.properties);
	}

	public boolean refresh() {
		return true;
	}

	// ---------------------------------------------------------------- place and view

	public DoublePoint3 getPosition() {
		return position;
	}

	public void setPosition(DoublePoint3 position) {
		// The argument is copied, and the transform's translation column is kept equal to the
		// position; setTransform keeps the same rule the other way.
		this.position = new DoublePoint3(position);
		if (transform != null) {
			transform.m03 = this.position.x;
			transform.m13 = this.position.y;
			transform.m23 = this.position.z;
		}
		modified = true;
	}

	public DoublePoint3 getCoordinate() {
		return position;
	}

	public DoublePoint3 getLocation() {
		return position;
	}

	public DoublePoint3 getPoint() {
		return position;
	}

	public DoublePoint3 getHitPoint() {
		return position;
	}

	public DoublePoint3 getCenter() {
		return position;
	}

	/** Loads the position from a picked value; false when there is none. */
	public boolean loadFrom(ClickEvent handle) {
		if (handle == null)
			return false;
		setPosition(new DoublePoint3(handle.x(), handle.y(), handle.z()));
		return true;
	}

	public boolean loadFromHandle(ClickEvent handle, boolean timeCertain) {
		return loadFrom(handle);
	}

	/**
	 * Takes a point picked for the candidate (the session's POV tool hands it the picked value): a hit, a clicked
	 * position or a point moves the candidate there; false when the value holds no point.
	 */
	public boolean accept(Object point) {
		if (point instanceof Hit hit)
			return hit.getShape() != null && accept(hit.getShape());
		if (point instanceof ClickEvent handle)
			return loadFrom(handle);
		if (point instanceof DoublePoint3 position) {
			setPosition(position);
			return true;
		}
		return false;
	}

	/** The place seen from the candidate moved by an offset in its campaign's frame; scope is not needed here. */
	public DoublePoint3 locate(Filter scope, DoubleVector3 offset, boolean inverse) {
		DoublePoint3 p = new DoublePoint3(position);
		if (offset != null) {
			if (inverse)
				p.sub(offset);
			else
				p.add(offset);
		}
		return p;
	}

	public DoubleVector3 getDirection() {
		return direction;
	}

	/**
	 * How far a view ray is from the direction the locator looks along: the angle between the two, in radians
	 * (infinite without a ray or a direction).
	 */
	public double distanceTo(DoubleVector3 ray) {
		// A zero or missing vector gives infinity, so the candidate sorts after any real angle.
		if (ray == null || direction == null || ray.lengthSquared() == 0 || direction.lengthSquared() == 0)
			return Double.POSITIVE_INFINITY;
		return direction.angle(ray);
	}

	public void setDirection(DoubleVector3 direction) {
		this.direction = new DoubleVector3(direction);
	}

	public DoubleVector3 getUpDirection() {
		return upDirection;
	}

	public void setUpDirection(DoubleVector3 up) {
		this.upDirection = new DoubleVector3(up);
	}

	/** The opening (half-angle, radians) of the candidate's view. */
	public double getSpread() {
		return spread;
	}

	public void setSpread(double spread) {
		this.spread = spread;
	}

	public double getAngle() {
		return angle;
	}

	/** Sets the heading angle (radians); notify marks the candidate modified and writes its description file. */
	public void setAngle(double angle, boolean notify) {
		this.angle = angle;
		if (notify) {
			modified = true;
			// modified was just set, so save(false) always writes.
			save(false);
		}
	}

	public DoubleVector3 getVectorA() {
		return vectors[0];
	}

	public DoubleVector3 getVectorB() {
		return vectors[1];
	}

	public DoubleVector3 getVectorC() {
		return vectors[2];
	}

	public DoubleVector3 getVectorD() {
		return vectors[3];
	}

	public Matrix4 getMatrix() {
		return transform;
	}

	public Matrix4 pose() {
		return transform;
	}

	public void setTransform(Matrix4 transform) {
		this.transform = transform;
		if (transform != null)
			position = new DoublePoint3(transform.m03, transform.m13, transform.m23);
	}

	/**
	 * Where a view direction falls on the candidate's panoramic (equirectangular) image of the given
	 * horizontal extent: x is the heading relative to the candidate's angle, y the elevation.
	 */
	public Point2 toImagePoint(DoubleVector3 viewDirection, double extent) {
		// Heading is measured from +z toward +x, less the candidate's angle, then wrapped into
		// [-π, π].
		double heading = Math.atan2(viewDirection.x, viewDirection.z) - angle;
		while (heading > Math.PI)
			heading -= 2 * Math.PI;
		while (heading < -Math.PI)
			heading += 2 * Math.PI;
		double len = Math.sqrt(viewDirection.x * viewDirection.x + viewDirection.z * viewDirection.z);
		double elevation = Math.atan2(viewDirection.y, len);
		// π maps to the extent. With extent 1000 and angle 0, a view along +x gives x = 500 and y
		// = 0; straight up gives y = 500.
		double scale = extent / Math.PI;
		return new Point2(heading * scale, elevation * scale);
	}

	/**
	 * Longitude (x) and latitude (y), in radians, of a pixel of the candidate's panoramic (equirectangular) image, whose
	 * height is half its width.
	 */
	public Point2 toPoint2(int x, int y) {
		// The image must be set. The height is taken as half the width (at least 1), not as the
		// image's own height.
		int width = image.getWidth();
		int height = Math.max(1, width / 2);
		// x runs backwards and y top-down. With width 4096, x = 4095 gives longitude 0, y = 0
		// gives π/2 and y = 1024 gives 0.
		return new Point2((width - x - 1) * 2.0 * Math.PI / width, Math.PI * (0.5 - ((double) y) / height));
	}

	public Campaign getCampaign() {
		return campaign;
	}

	public void setCampaign(Campaign campaign) {
		this.campaign = campaign;
	}

	public Options2 getOptions() {
		return options;
	}

	public void setOptions(Options2 options) {
		this.options = options;
	}

	// ---------------------------------------------------------------- pairing

	public boolean isMirrored() {
		return mirrored;
	}

	/** The mirrored twin of this candidate (the same place seen the other way round). */
	public Candidate mirror() {
		// A non-persistent candidate with a new id; copyFrom then overwrites what the constructor
		// read.
		Candidate m = new Candidate(path, name, false);
		m.copyFrom(this);
		m.mirrored = !mirrored;
		m.direction.negate();
		// Only the twin points back. matches checks both directions, so the link still counts from
		// either side.
		m.companion = this;
		return m;
	}

	public Candidate getCompanion() {
		return companion;
	}

	public void setCompanion(Candidate companion) {
		this.companion = companion;
	}

	public Candidate getBaseLocator() {
		return baseLocator;
	}

	public void setBaseLocator(Candidate baseLocator) {
		this.baseLocator = baseLocator;
	}

	/** The data the tag names, or null: SCORE_DATA is the view's position (held, so there is nothing to load). */
	public Object getProperty(SampleTag tag, boolean load) {
		// The position object itself, not a copy.
		return tag == SampleTag.SCORE_DATA ? position : null;
	}

	/** Whether rays from the view can be cast onto a surface: its campaign's point cloud is loaded. */
	public boolean hasSurface() {
		return campaign != null && position != null && campaign.getConverter() != null;
	}

	public boolean isFlipped() {
		return flipped;
	}

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}

	public Candidate getPartner() {
		return partner;
	}

	public void setPartner(Candidate partner) {
		this.partner = partner;
	}

	public Candidate getParent() {
		return parent;
	}

	public void setParent(Candidate parent) {
		this.parent = parent;
	}

	/** Same place and file: the mirrored twin of a candidate matches it. */
	public boolean matches(Candidate other) {
		if (other == null)
			return false;
		// Twins match in either direction; otherwise path and name must both be equal (two nulls
		// are equal).
		if (other == this || other.companion == this || companion == other)
			return true;
		return Objects.equals(path, other.path) && Objects.equals(name, other.name);
	}

	public boolean isSynset() {
		return synset;
	}

	public void setSynset(boolean synset) {
		this.synset = synset;
	}

	/** The candidate this one is a term of (null when it is a synset itself or has none). */
	public Candidate getSynset() {
		return synsetOf;
	}

	public void setSynset(Candidate synset) {
		this.synsetOf = synset;
	}

	public Object getItem() {
		return item;
	}

	public void setItem(Object item) {
		this.item = item;
	}

	/** A new scene of this candidate for a view: a panorama seen from inside, or (outer display) a plain scene seen from outside. */
	public SizeRange createScene(CaptureSource view, boolean outerDisplay) {
		return outerDisplay ? new SizeRange() : new PanoramaRange();
	}

	/** The localizable target (a node with a place, shown by the panorama view) this candidate belongs to; none when its item is none. */
	public LocalizableTarget getTarget() {
		return item instanceof LocalizableTarget target ? target : null;
	}

	/** Views that show this candidate register here, so that it is known to be in use. */
	public void addReference(Object reference) {
		// A set: adding the same reference twice keeps one entry, and one remove drops it.
		references.add(reference);
	}

	public void removeReference(Object reference) {
		references.remove(reference);
	}

	public boolean hasReference(Object reference) {
		return references.contains(reference);
	}

	public boolean isReferenced() {
		return !references.isEmpty();
	}

	// ---------------------------------------------------------------- image

	/** The bytes the candidate's images of the requests take, as far as their sizes are known; 0 without a node. */
	public long getMemorySize(ImageRequest... requests) {
		long size = 0;
		// With no requests, or without a node, the size is 0.
		if (node != null)
			for (ImageRequest request : requests)
				size += node.request(request).dataSize();
		return size;
	}

	public boolean hasImage() {
		return image != null || imageProvider != null;
	}

	/**
	 * Whether the image of the request is there: the candidate serves it as it is, or it lies under the candidate's
	 * folder (where its image data places it) in one of the image formats.
	 */
	public boolean hasImage(ImageRequest request) {
		// Served as it is without asking for a mirrored image; only then is the folder searched
		// for a file of each image type.
		if (supports(request, false))
			return true;
		if (request == null || path == null)
			return false;
		final Path stored = getRoot().resolve(getLayout().pathOf(request));
		for (ImageFormat type : ImageFormat.LOC_IMAGE_TYPES)
			if (Files.isRegularFile(type.resolve(stored, false)))
				return true;
		return false;
	}

	public BufferedImage getImage() {
		return image;
	}

	/** Sets (or with null drops) the image shown for the candidate; notify marks it modified. */
	public void setImage(BufferedImage image, boolean notify) {
		this.image = image;
		if (notify)
			modified = true;
	}

	public ImageProvider getImageProvider() {
		return imageProvider;
	}

	public void setImageProvider(ImageProvider provider) {
		this.imageProvider = provider;
	}

	/**
	 * Whether the candidate serves the request as it is: it has an image, its provider (if any) keeps the request
	 * rather than swapping it for another, and with mirrored only a mirrored candidate serves it.
	 */
	public boolean supports(ImageRequest request, boolean mirrored) {
		if (request == null || !hasImage() || (mirrored && !isMirrored()))
			return false;
		final ImageProvider provider = getViewpointProvider();
		// The provider must hand back a request equal to the one asked for.
		return provider == null || request.equals(provider.adjust(request));
	}

	public ImageProvider getViewpointProvider() {
		// A viewpoint provider, when set, takes precedence over the image provider.
		return viewpointProvider != null ? viewpointProvider : imageProvider;
	}

	public void setViewpointProvider(ImageProvider provider) {
		this.viewpointProvider = provider;
	}

	// ---------------------------------------------------------------- stored values

	public Map<String, Object> getProperties() {
		return properties;
	}

	public Object getAttribute(String key) {
		return properties.get(key);
	}

	public void setAttribute(String key, Object value) {
		properties.put(key, value);
	}

	/** A stored property as text; null when it is unset. */
	public String getProperty(String key) {
		Object value = properties.get(key);
		return value == null ? null : value.toString();
	}

	/** Stores a text property (null drops it); notify marks the candidate modified. */
	public void setProperty(String key, String value, boolean notify) {
		if (value == null)
			properties.remove(key);
		else
			properties.put(key, value);
		if (notify)
			modified = true;
	}

	public boolean isImported() {
		return imported;
	}

	public void setImported(boolean imported) {
		this.imported = imported;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public int getMinValue() {
		return minValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public ChangeSource getChangeSource() {
		return changeSource;
	}

	public void setChangeSource(ChangeSource changeSource) {
		this.changeSource = changeSource;
	}

	// ---------------------------------------------------------------- scan state (the location table's rows, ScanItem)

	/** Where the candidate's image stands: unconverted, located raw image, published... (null until it is known). */
	protected PageState status;
	/** Whether the candidate differs from the one it was loaded from (ScanItem compares it with its delegate). */
	protected boolean changed;
	/** The image read from the candidate's converted file; dropped when that file changes. */
	protected BufferedImage cache;
	private Path originalPath;
	private Path jsonPath;
	private double northAngle;
	private Color color = Color.WHITE;
	private ColorMode colorMode;
	private RenderMode renderMode;
	private int index;
	private Candidate linked;
	/** The image quality the candidate is shown at (the LEVEL column): its original image until it is set lower. */
	private QualityLevel level = QualityLevel.HIGH;

	/** The resolution the candidate's image is converted at (UNDEFINED until a conversion sets it). */
	private imaging.Resolution resolution = imaging.Resolution.UNDEFINED;

	public imaging.Resolution getResolution() {
		return resolution;
	}

	public void setResolution(imaging.Resolution resolution) {
		this.resolution = resolution;
	}

	/** The resolution the candidate's whole image converts to: 8K for a panorama or a UHD scan, else not set. */
	public imaging.Resolution getFullResolution() {
		return isPanoramic() ? imaging.Resolution._8K : imaging.Resolution.UNDEFINED;
	}

	/** The name of the candidate's folder: its file name without the extension, else its name. */
	public String getFolderName() {
		if (path != null && path.getFileName() != null)
			return FileNames.withoutExtension(path.getFileName()).toString();
		return name;
	}

	/** What keeps the candidate from being converted: no file, or a file that cannot be read; empty when nothing does. */
	public String getError() {
		Path source = getOriginalPath();
		if (source == null)
			return "No file for " + this;
		if (!isUsable(source))
			return "Cannot read " + source;
		return "";
	}

	public QualityLevel getLevel() {
		return level;
	}

	public PageState getStatus() {
		return status;
	}

	/** Whether the candidate stands in one of the given states. */
	public boolean hasStatus(PageState... states) {
		for (PageState state : states)
			if (state == status)
				return true;
		return false;
	}

	/** A panorama (a panoramic image or a UHD scan, both seen from inside): it has a north angle. */
	public boolean isPanoramic() {
		return colorMode == ColorMode.PANO || colorMode == ColorMode.UHD;
	}

	/** A UHD scan (a high-resolution panorama) rather than a plain scan image. */
	public boolean isUhd() {
		return colorMode == ColorMode.UHD;
	}

	/** A secondary position: a point of interest placed beside the scans. */
	public boolean isSecondary() {
		return colorMode == ColorMode.POI;
	}

	/** The file the candidate was made from, before it was converted (its own file until then). */
	public Path getOriginalPath() {
		return originalPath != null ? originalPath : path;
	}

	/** The candidate's image file. */
	public Path getFilePath() {
		return path;
	}

	/** The description file (json) of the candidate, beside its image file. */
	public Path getJsonPath() {
		// Derived from path until parse or relocate sets it; "scans/p1.jpg" gives "scans/p1.json".
		// Once set, it no longer follows path.
		if (jsonPath == null && path != null && path.getFileName() != null)
			return path.resolveSibling(FileNames.withoutExtension(path.getFileName()) + ".json");
		return jsonPath;
	}

	/**
	 * Moves the candidate to another place: a description file (json) names its new description file, anything else
	 * the folder its files go to. Its image file goes beside the description. False without a place.
	 */
	public boolean relocate(Path location) {
		if (location == null)
			return false;
		Path json = getJsonPath();
		// A location counts as a description file when its name ends in ".json" (any case) and it
		// is not an existing folder.
		boolean file = location.getFileName() != null && location.getFileName().toString().toLowerCase().endsWith(".json")
				&& !Files.isDirectory(location);
		Path folder = file ? location.toAbsolutePath().getParent() : location;
		// Kept only the first time, so after several moves originalPath still names the first
		// file. Only the recorded paths change here; no file is moved.
		if (originalPath == null)
			originalPath = path;
		// A folder keeps the old description file name. Example: /a/p1.jpg moved to /b gives
		// /b/p1.json and /b/p1.jpg, and originalPath stays /a/p1.jpg.
		jsonPath = file ? location : json == null ? null : folder.resolve(json.getFileName());
		if (path != null && path.getFileName() != null)
			path = folder.resolve(path.getFileName());
		return true;
	}

	/** The x axis of the candidate's frame: the first column of its transform (the unit x axis without one). */
	public DoubleVector3 getXAxis() {
		return axis(0);
	}

	public DoubleVector3 getYAxis() {
		return axis(1);
	}

	public DoubleVector3 getZAxis() {
		return axis(2);
	}

	private DoubleVector3 axis(int column) {
		if (transform == null)
			return new DoubleVector3(column == 0 ? 1 : 0, column == 1 ? 1 : 0, column == 2 ? 1 : 0);
		return new DoubleVector3(transform.getElement(0, column), transform.getElement(1, column), transform.getElement(2, column));
	}

	/** The heading of the candidate's panorama to the north (radians). */
	public double getNorthAngle() {
		return northAngle;
	}

	/** Sets the north angle (radians); notify marks the candidate modified. */
	public void setNorthAngle(double northAngle, boolean notify) {
		this.northAngle = northAngle;
		if (notify)
			modified = true;
	}

	/** The transform as text, 16 numbers row by row (TransformUtils.parseVector reads it); null without one. */
	public String getTransform() {
		if (transform == null)
			return null;
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 16; i++)
			text.append(i == 0 ? "" : ", ").append(transform.getElement(i / 4, i % 4));
		return text.toString();
	}

	/** The candidate this one is linked to (the locator a hand-picked point was taken on). */
	public Candidate getLinked() {
		return linked;
	}

	public void setLinked(Candidate linked) {
		this.linked = linked;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
		modified = true;
	}

	/** The candidate's data type (UHD scan, panorama, point of interest...). */
	public ColorMode getColorMode() {
		return colorMode;
	}

	public void setColorMode(ColorMode colorMode) {
		this.colorMode = colorMode;
	}

	/** How the candidate's image is rendered. */
	public RenderMode getRenderMode() {
		return renderMode;
	}

	public void setRenderMode(RenderMode renderMode) {
		this.renderMode = renderMode;
	}

	/** The candidate's index in its file (a scan file may hold several). */
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/** Gives the values a new candidate starts from: no transform is an identity at its position, no color white. */
	public void initDefaults() {
		if (transform == null) {
			Matrix4 identity = new Matrix4();
			identity.setIdentity();
			// The position must be set. setTransform then reads the same values back into a fresh
			// position.
			identity.m03 = position.x;
			identity.m13 = position.y;
			identity.m23 = position.z;
			setTransform(identity);
		}
		if (color == null)
			color = Color.WHITE;
		if (colorMode == null)
			colorMode = ColorMode.UHD;
		// Cleared last, so filling in defaults never counts as an edit.
		modified = false;
	}

	/** Finishes a candidate that is built or read: the defaults for what is still unset, and it counts as unchanged. */
	public void postInit() {
		initDefaults();
		changed = false;
	}

	/** Drops what the candidate keeps in memory of its converted file. */
	public void cleanUp() {
		cache = null;
		image = null;
	}

	/** Same stored values as another candidate: name, description, file, place, heading, color and properties. */
	public boolean sameAs(Candidate other) {
		if (other == null)
			return false;
		// The transform is compared as text, so separate matrices with the same numbers match. A
		// NaN north angle never matches. Label, angle and color mode are not compared.
		return Objects.equals(name, other.name) && Objects.equals(description, other.description)
				&& Objects.equals(path, other.path) && Objects.equals(position, other.position)
				&& Objects.equals(getTransform(), other.getTransform()) && northAngle == other.northAngle
				&& Objects.equals(color, other.color) && status == other.status && properties.equals(other.properties);
	}

	// ---------------------------------------------------------------- library and conversion

	private Library2 container;

	/** The library that holds the candidate (it writes its description file when it commits); null outside one. */
	public Library2 getContainer() {
		return container;
	}

	public void setContainer(Library2 container) {
		this.container = container;
	}

	/**
	 * After the candidate's files moved from one place to another: the stored properties that named the old place name
	 * the new one, and the library (when given) takes the candidate again, to write it with its next commit.
	 */
	public void updateReferences(Path from, Library2 library, Path to) {
		if (from != null && to != null)
			properties.replaceAll((key, value) -> from.toString().equals(String.valueOf(value)) ? to.toString() : value);
		if (library != null)
			library.update(this);
	}

	/** The working folder of the candidate: the folder of its description file. */
	public Path getWorkspace() {
		Path json = getJsonPath();
		return json == null ? null : json.toAbsolutePath().getParent();
	}

	/** The file a conversion reads: the file the candidate was made from. */
	public Path getInput() {
		return getOriginalPath();
	}

	/** The folder a conversion writes to: the candidate's converted folder in its library, else its working folder. */
	public Path getOutput() {
		return container != null ? container.getPath(this, PageState.DE) : getWorkspace();
	}

	/** Takes the file a conversion made as the candidate's file (nothing when there is none). */
	public void applyResult(Path converted) {
		if (converted == null)
			return;
		// Kept only the first time, as in relocate. The cached image of the old file is dropped.
		if (originalPath == null)
			originalPath = path;
		path = converted;
		cache = null;
		modified = true;
	}

	// ---------------------------------------------------------------- columns of the location table

	/** The columns of the candidate's row: its locator id, name, status and comment. */
	public Stream<PropertyKey> streamColumns() {
		return Stream.of(LocationProperty.LOC_ID, BaseProperty.NAME, LocationProperty.LOC_STATUS, BaseProperty.COMMENT);
	}

	/** The value of a column of the candidate's row; another key reads the text property of its name. */
	public Object valueFor(PropertyKey key) {
		if (key == LocationProperty.LOC_ID)
			return getLocatorId();
		if (key == LocationProperty.LOC_STATUS)
			return status;
		if (key == BaseProperty.NAME)
			return name;
		if (key == BaseProperty.COMMENT)
			return description;
		// Any other key reads the stored property under key.name().
		return key == null ? null : properties.get(key.name());
	}

	/**
	 * Writes a column of the candidate's row (a status as its name); another key stores a text property of its name.
	 * Unless dontAffectRecord, the candidate counts as modified. False when the value was not taken.
	 */
	public boolean setField(PropertyKey key, Object value, boolean dontAffectRecord) {
		// The locator id is read-only.
		if (key == null || key == LocationProperty.LOC_ID)
			return false;
		if (key == LocationProperty.LOC_STATUS) {
			if (value instanceof PageState state)
				status = state;
			else if (value != null && !value.toString().isEmpty())
				try {
					// Trimmed and upper-cased before lookup. An unknown name returns false and
					// leaves the candidate unmodified. A null or empty value leaves the status as
					// it is and still returns true.
					status = PageState.valueOf(value.toString().trim().toUpperCase());
				} catch (IllegalArgumentException e) {
					return false;
				}
		} else if (key == BaseProperty.NAME)
			name = value == null ? null : value.toString();
		else if (key == BaseProperty.COMMENT)
			description = value == null ? null : value.toString();
		else if (value == null)
			properties.remove(key.name());
		else
			properties.put(key.name(), value.toString());
		if (!dontAffectRecord)
			modified = true;
		return true;
	}

	@Override
	public Stream<PropertyKey> getPropertyKeys() {
		return streamColumns();
	}

	@Override
	public Object getValue(PropertyKey key) {
		return valueFor(key);
	}

	@Override
	public boolean setValue(PropertyKey key, Object value, boolean notify) {
		// notify is inverted: true marks the candidate modified.
		return setField(key, value, !notify);
	}

	// ---------------------------------------------------------------- description file

	/**
	 * Reads the candidate's description (json) file: its name, comment, status, headings, color, transform, shape
	 * vectors and properties.
	 */
	public void parse(Path file) {
		try (Reader in = Files.newBufferedReader(file); JsonReader reader = Json.createReader(in)) {
			JsonObject json = reader.readObject();
			// Fields are set one by one after this, so a failure part way leaves the earlier ones
			// read. The error is only logged, not thrown; an unknown status name ends the read the
			// same way.
			jsonPath = file;
			name = json.getString("name", name);
			description = json.getString("comment", description);
			if (json.containsKey("file"))
				path = file.resolveSibling(json.getString("file"));
			if (json.containsKey("status"))
				status = PageState.valueOf(json.getString("status"));
			if (json.containsKey("northAngle"))
				northAngle = json.getJsonNumber("northAngle").doubleValue();
			if (json.containsKey("angle"))
				angle = json.getJsonNumber("angle").doubleValue();
			javax.json.JsonArray shape = json.getJsonArray("vectors");
			for (int i = 0; shape != null && i < vectors.length && i < shape.size(); i++) {
				javax.json.JsonArray v = shape.getJsonArray(i);
				vectors[i] = new DoubleVector3(v.getJsonNumber(0).doubleValue(), v.getJsonNumber(1).doubleValue(),
						v.getJsonNumber(2).doubleValue());
			}
			if (json.containsKey("color"))
				color = new Color(json.getInt("color"), true);
			if (json.containsKey("transform"))
				setTransform(TransformUtils.parseVector(json.getString("transform")));
			JsonObject props = json.getJsonObject("properties");
			if (props != null)
				for (Map.Entry<String, JsonValue> e : props.entrySet())
					properties.put(e.getKey(), props.getString(e.getKey(), e.getValue().toString()));
		} catch (IOException | RuntimeException e) {
			Log.logger.error("Cannot read " + file + ": " + e.getMessage());
		}
	}

	/** The name of the candidate's image of {@code request}: the prefix, the request's kind, the format's extension. */
	public String buildName(ImageRequest request, String prefix, ImageFormat format) {
		// Prefix "p1" and request name "cube" give "p1_cube", which the format turns into a file
		// name, not a folder.
		return format.fileName((prefix == null ? "" : prefix + "_") + request.getName(), false);
	}

	/** Writes the candidate's description (json) file, when it changed or when forced; false when it cannot be written. */
	public boolean save(boolean force) {
		Path file = getJsonPath();
		if (file == null)
			return false;
		// When neither forced nor modified, an existing file is left as it is and counts as
		// written.
		if (!force && !modified && Files.exists(file))
			return true;
		JsonObjectBuilder json = Json.createObjectBuilder();
		if (name != null)
			json.add("name", name);
		if (description != null)
			json.add("comment", description);
		if (path != null && path.getFileName() != null)
			json.add("file", path.getFileName().toString());
		if (status != null)
			json.add("status", status.name());
		json.add("northAngle", northAngle);
		json.add("angle", angle);
		javax.json.JsonArrayBuilder shape = Json.createArrayBuilder();
		for (DoubleVector3 v : vectors)
			shape.add(Json.createArrayBuilder().add(v.x).add(v.y).add(v.z));
		json.add("vectors", shape);
		if (color != null)
			json.add("color", color.getRGB());
		if (transform != null)
			json.add("transform", getTransform());
		JsonObjectBuilder props = Json.createObjectBuilder();
		// Every value is written as text, so values read back are strings.
		properties.forEach((key, value) -> props.add(key, String.valueOf(value)));
		json.add("properties", props);
		try (Writer out = Files.newBufferedWriter(file); JsonWriter writer = Json.createWriter(out)) {
			writer.writeObject(json.build());
			// Cleared only after a successful write; a failed write leaves the candidate modified.
			modified = false;
			return true;
		} catch (IOException e) {
			Log.logger.error("Cannot write " + file + ": " + e.getMessage());
			return false;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Candidate c))
			return false;
		// Only the id counts, matching hashCode; two candidates for the same file with different
		// ids are not equal.
		return id == c.id;
	}

	@Override
	public int hashCode() {
		return Integer.hashCode(id);
	}

	@Override
	public String toString() {
		return getDisplayName() != null ? getDisplayName() : "#" + id;
	}
}
