/*
 * Keeps one named item of a node tree: its parent node, owning options, value, comment, tracks,
 * flags and observers, with its placement held by the inherited Transform. Attribute reads and
 * writes take a PropertyKey and test it, through asType, against each key kind in turn, and the
 * first kind that matches decides the result. Geometry writes end in setOrigin, setCenterDouble or
 * setTransform. Euler angles reach the matrix only through the MATRIX case, so its dry-run check
 * covers them too.
 */
package unnamed;

import java.util.stream.Stream;

import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Tuple3f;

import geom.DoubleTuple3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.TransformMatrix;

public class ItemNode extends Transform implements Item2 {
	private Node4 parent;
	private Options2 owner;
	private String name = "";
	private String commentText = "";
	private Object value;
	private PropertyBag properties = new PropertyBag();
	/**
	 * CopyOnWriteArrayList lets copyFrom iterate a snapshot, so an observer that adds or removes
	 * observers during update does not disturb the current round.
	 */
	private final java.util.List<java.util.Observer> observers = new java.util.concurrent.CopyOnWriteArrayList<>();
	/**
	 * Six entries made by the static block; setAttribute and getAttribute join entries 0 to 5 with
	 * the class name and key in their error logs.
	 */
	private static final String[] MESSAGES;

	// Decodes the texts used in the log messages
	static {
		String[] decoded = new String[6];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char chunkLength = '\n';
		int index = -1;
		int key = 27;
		boolean secondPart = false;
		while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
			index++;
			char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 61;
					break;
				case 1:
					mask = 118;
					break;
				case 2:
					mask = 91;
					break;
				case 3:
					mask = 66;
					break;
				case 4:
					mask = 114;
					break;
				case 5:
					mask = 87;
					break;
				default:
					mask = 42;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((index += chunkLength) < length) {
				chunkLength = encoded.charAt(index);
				continue;
			}
			if (secondPart)
				break;
			encoded = "";
			length = encoded.length();
			chunkLength = '\n';
			index = -1;
			key = 41;
			secondPart = true;
		}
		MESSAGES = decoded;
	}

	@Override
	public Node4 getParent() {
		return parent;
	}
	@Override
	public void setParent(Node4 parent) {
		this.parent = parent;
	}

	@Override
	public Object getValue() {
		return value;
	}
	@Override
	public void setValue(Object value) {
		this.value = value;
	}
	@Override
	public PropertyBag getProperties() {
		return properties;
	}
	@Override
	public void setOwner(Options2 owner) {
		this.owner = owner;
	}
	@Override
	public String getName() {
		return name;
	}
	@Override
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public Options2 getOwner() {
		return owner;
	}

	@Override
	public void setComment(String comment) {
		// Stores through setAttribute with dryRun false, so the text lands in commentText and not
		// in name or the property bag.
		setAttribute(CommonProperty.COMMENT, comment, false);
	}

	@Override
	public String getComment() {
		return (String)getAttribute(CommonProperty.COMMENT);
	}


	private boolean enabled = true;
	private boolean modified;
	/** the item's tracks by name (the rows PanelFactory.populateTable lists); none until a track is put */
	private final java.util.Map<String, Track> tracks = new java.util.LinkedHashMap<>();

	/** @return the item's tracks by name, in the order they were put */
	public java.util.Map<String, Track> getTracks() {
		return tracks;
	}

	@Override
	public void setEnabled(boolean enabled, boolean notify) {
		this.enabled = enabled;
	}

	/** Whether the item is switched on (see {@link #setEnabled}). */
	public boolean isEnabled() {
		return enabled;
	}

	/** The document the item stands for (its value, when that is one), or null. */
	public Document3 getDocument() {
		return value instanceof Document3 document ? document : null;
	}

	/** Marks the item as changed since it was last saved. */
	public void setModified(boolean modified) {
		this.modified = modified;
	}

	@Override
	public EditMode checkAccess(PropertyKey name, Object value) {
		// Returns READ_ONLY for every key and value, whatever the item's state.
		return EditMode.READ_ONLY;
	}

	public ItemNode(Transform transform, Options2 owner, Node4 p_parent, String name, Object value)
	{
		super.setTransform(transform);
		this.owner = owner;
		parent = p_parent;
		this.name = name;
		this.value = value;
	}
	public ItemNode(Options2 owner, Node4 node)
	{
		// Wraps an existing node: it becomes the parent and its label becomes the name, while the
		// value starts null and the transform stays as the Transform constructor made it.
		this.owner = owner;
		this.name = node.getLabel();
		parent = node;
		this.value = null;
	}
	public ItemNode(Item2 source)
	{
		// Field initializers have already run, so observers exists but is empty: nothing is
		// notified, yet the copy still marks the item modified.
		copyFrom(source);
	}
	@Override
	public boolean equals(Object obj) {
		// Equality looks only at the name's text and the identity of parent and owner, so two
		// items named "a" under the same parent and owner are equal even with different values.
		if(!(obj instanceof Item2))
			return false;
		Item2 type = (Item2)obj;
		if(!getName().equals(type.getName()))
			return false;
		if(getParent()!=type.getParent())
			return false;
		if(getOwner()!=type.getOwner())
			return false;
		return true;
	}
	@Override
	public void copyFrom(Item2 source) {
		Item2.super.copyFrom(source);
		setModified(true);
		// Passes null as the Observable and this item as the argument.
		observers.forEach(observer -> observer.update(null, this));
	}

	/** Tells the observer whenever the item takes the settings of another (see {@link #copyFrom}). */
	public void addObserver(java.util.Observer observer) {
		// Null and an observer already in the list are ignored, so each observer is notified at
		// most once per copy.
		if (observer != null && !observers.contains(observer))
			observers.add(observer);
	}

	public void deleteObserver(java.util.Observer observer) {
		observers.remove(observer);
	}
	@Override
	public Stream<PropertyKey> getPropertyKeys() {
		// Lists the DocumentFormat constants only, not the common, action or geometry keys that
		// the attribute methods also handle.
		return Stream.of(DocumentFormat.values());
	}
	@Override
	public boolean setAttribute(PropertyKey propDef, Object value, boolean dryRun) {
		// Each asType result is checked for null before use, so the branches below act as a chain
		// of kind tests on the same key.
		CommonProperty common = propDef.asType(CommonProperty.class);
		if(common != null) {
			switch(common) {
			case COMMENT:
				// Any value returns true; a non-String leaves the earlier comment unchanged.
				if(value instanceof String)
					commentText = (String)value;
				return true;
			default:
				break;
			}
			Log.logger.error(MESSAGES[5]+getClass().getSimpleName()+MESSAGES[0]+propDef+"");
			return false;
		}
		DocumentFormat format = propDef.asType(DocumentFormat.class);
		if(format != null) {
			switch(format) {
			case CS_XML:
				return true;
			default:
				break;
			}
			Log.logger.error(MESSAGES[4]+getClass().getSimpleName()+MESSAGES[3]+propDef+"");
			return false;
		}
		GeometryProperty geometry = propDef.asType(GeometryProperty.class);
		if(geometry == null) {
			Log.logger.error(MESSAGES[4]+getClass().getSimpleName()+MESSAGES[3]+propDef+"");
			return false;
		}
		switch(geometry) {
		case CENTER:
			// A float point goes through setOrigin and a double tuple through setCenterDouble;
			// other value types fall through to the logged error below.
			if((value instanceof FloatPoint3)) {
				setOrigin((Tuple3f)value);
				return true;
			}
			if((value instanceof DoubleTuple3)) {
				setCenterDouble((DoubleTuple3)value);
				return true;
			}
			break;
		case EULER_ANGLES:
			if((value instanceof DoubleVector3)) {
				// Copies the angles and the current matrix so that only the rotation of the copy
				// is replaced. The result goes through the MATRIX case, so a dry run leaves the
				// transform alone.
				DoubleVector3 euler = new DoubleVector3((DoubleVector3) value);
				TransformMatrix matrix = getMatrixCopy();
				matrix.setRotation(Transforms.toRotation(euler));
				setAttribute(GeometryProperty.MATRIX, matrix, dryRun);	
				return true;
			}
			break;
		case MATRIX:
			if((value instanceof TransformMatrix)) {
				if(!dryRun)
					setTransform(new Transform(new Matrix4d((TransformMatrix)value)));
				return true;
			}
			break;
		default:
			// Other geometry keys, such as the axes, are read-only here and return false without a
			// log entry.
			return false;
		}
		Log.logger.error(MESSAGES[4]+getClass().getSimpleName()+MESSAGES[3]+propDef+"");
		return false;
	}
	@Override
	public Object getAttribute(PropertyKey propDef) {
		ItemAction action = propDef.asType(ItemAction.class);
		if(action != null) {
			switch(action) {
			case SHOWNAME:
				// Other action keys are logged and then still tried as common, format and geometry
				// keys below, since this branch does not return.
				return false;
			default:
				break;
			}
			Log.logger.error(MESSAGES[4]+getClass().getSimpleName()+MESSAGES[2]+propDef+"");
		}
		CommonProperty common = propDef.asType(CommonProperty.class);
		if(common != null) {
			switch(common) {
			case NAME:
				return getName();
			case COMMENT:
				return commentText;
			case SHOWCOMMENT:
				return false;
			default:
				break;
			}
			Log.logger.error(MESSAGES[4]+getClass().getSimpleName()+MESSAGES[1]+propDef+"");
		}
		DocumentFormat format = propDef.asType(DocumentFormat.class);
		if(format != null) {
			switch(format) {
			case CS_XML:
				return Item2.toCsXml(this);
			default:
				break;
			}
			Log.logger.error(MESSAGES[4]+getClass().getSimpleName()+MESSAGES[1]+propDef+"");
			return null;
		}
		GeometryProperty geometry = propDef.asType(GeometryProperty.class);
		if(geometry == null) {
			Log.logger.error(MESSAGES[4]+getClass().getSimpleName()+MESSAGES[1]+propDef+"");
			return null;
		}
		switch(geometry) {
		case CENTER:
			return getCenter();
		case EULER_ANGLES:
			return getEulerAngles();
		case AXISX:
			return getAxisX();
		case AXISY:
			return getAxisY();
		case AXISZ:
			return getAxisZ();
		case MATRIX:
			return getMatrix();
		default:
			break;
		}
		Log.logger.error(MESSAGES[4]+getClass().getSimpleName()+MESSAGES[1]+propDef+"");
		return null;
	}
}
