/*
 * A marker on a map with a name, tag, weight, ItemType kind, flags and a float position. The
 * position can be mapped through a matrix: the model matrix applies unless the object is in world
 * space, and the flipped variants apply the world matrix only when it is. Factory methods build
 * default, structure and point markers whose names and tags come from Message2 constants set in
 * the static initializer from the LOOKUP table. key joins the fields into one string, parse reads
 * fields back from text, and drawBounded chooses a colour, projects the position and fills a
 * circle when it falls inside the view.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import geom.ClickEvent;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.Matrix42;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;

/**
 * The object on the map.
 */
public class MapObject {
	public static final long KIND_DEFAULT = 1;
	public static final long KIND_STRUCTURE = 2;
	public static final long KIND_POINT = 3;

	/**
	 * Weight given by the no-argument constructor.
	 */
	public static final long DEFAULT_WEIGHT = 100L;

	// assigned in the static block below, once the lookup strings are decoded
	public static final Message2 DEFAULT_NAME,
			DEFAULT_TAG,
			STRUCTURE_NAME,
			STRUCTURE_TAG,
			POINT_NAME,
			POINT_TAG;
	public static final boolean SHOW_LABEL = false;

	//===== colors =====
	public static final Color USER_COLOR = Color.DARK_GRAY;

	/**
	 * Circle size passed to fillCircle for an unselected marker; SELECTED_SIZE doubles it to 12.
	 */
	public static final int NORMAL_SIZE = 6;
	public static final Color NORMAL_FILL = Color.WHITE;
	public static final Color ACTIVE_COLOR = Color.CYAN;
	public static final Composite NORMAL_COMPOSITE = AppearanceStyles.halfComposite;

	public static final int SELECTED_SIZE = 12;
	public static final Color SELECTED_FILL = Color.WHITE;
	public static final Color SELECTED_COLOR = Color.RED;
	public static final Composite SELECTED_COMPOSITE = AppearanceStyles.fifthComposite;


	//============== legacy ==============

	private boolean highlighted;
	/**
	 * Chooses which matrix applies: false means the model matrix in worldPosition, true means the
	 * world matrix in worldPositionFlipped.
	 */
	private boolean worldSpace;
	public boolean isHighlighted() {
		return highlighted;
	}
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}
	public boolean isWorldSpace() {
		return worldSpace;
	}
	public void setWorldSpace(boolean worldSpace) {
		this.worldSpace = worldSpace;
	}


	//============== internal ==============

	private boolean selectable = false;

	public boolean isSelectable() {
		return selectable;
	}
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	/** @return true if this is a User-defined object (notably, NOT a 'default' object) */
	public boolean isUserDefined() {
		// Tests the ItemType kind, not the long KIND_ constants used by nameOf and the factories.
		return kind == ItemType.USER_DEFINED;
	}


	/** exact position, relative to world space. */
	private FloatPoint3 position = new FloatPoint3();

	/**
	 * Returns the stored point itself, so changing it changes this object's position.
	 */
	public FloatPoint3 getPosition() { return position; }

	public void setPosition(float x, float y, float z) {
		position.set(x, y, z);
	}

	public void setPositionExact(double x, double y, double z) {
		// Doubles are narrowed to float, so precision beyond float is lost.
		position.set((float)x, (float)y, (float)z);
	}

	public void setPositionFrom(ClickEvent event) {
		// A null event leaves the position unchanged.
		if(event != null) {
			position.set(event.getFloatX(), event.getFloatY(), event.getFloatZ());
		}
	}

	/**
	 * Returns the position, transformed by the model matrix of the given transformable
	 * unless this object is in world space.
	 */
	public FloatPoint3 worldPosition(Transformable c) {
		// A null transformable yields a null matrix, which gives an untransformed copy.
		return transformedPosition(c != null ? c.getModelMatrix() : null);
	}

	/** Returns a copy of the position, transformed by the matrix unless this object is in world space. */
	public FloatPoint3 transformedPosition(Matrix42 mtrx) {
		// Works on a copy so the transform never alters the stored position.
		FloatPoint3 worldPos = new FloatPoint3(getPosition());
		if(!isWorldSpace() && mtrx != null) {
			mtrx.transform(worldPos);
		}
		return worldPos;
	}

	/**
	 * Returns the position, transformed by the world matrix of the given transformable
	 * only if this object is in world space.
	 */
	public FloatPoint3 worldPositionFlipped(Transformable c) {
		return transformedPositionFlipped(c != null ? c.getWorldMatrix() : null);
	}
	/** Returns a copy of the position, transformed by the matrix only if this object is in world space. */
	public FloatPoint3 transformedPositionFlipped(Matrix42 mtrx) {
		FloatPoint3 worldPos = new FloatPoint3(getPosition());
		if(isWorldSpace() && mtrx != null) {
			mtrx.transform(worldPos);
		}
		return worldPos;
	}


	@Nullable
	private Boolean flag;
	private long weight;
	private String tag;
	private ItemType kind;
	@NotNull
	private String description = "";
	@NotNull
	private String name = "";

	/** @return the name for this type of object. */
	public static String nameOf(long kind) {
		// Any value other than 1, 2 or 3 gives null.
		if(kind == KIND_DEFAULT) { return DEFAULT_NAME.toString(); }
		else if(kind == KIND_STRUCTURE) { return STRUCTURE_NAME.toString(); }
		else if(kind == KIND_POINT) { return POINT_NAME.toString(); }
		else return null;
	}

	//============== constructors ==============

	public MapObject() {
		// A user-defined marker with empty name and tag, weight 100, at the origin, not in world
		// space and not selectable.
		this(ItemType.USER_DEFINED, "", DEFAULT_WEIGHT, 0, 0, 0, false, "",
				false);
	}

	public MapObject(
		ItemType kind,
		String name,
		long weight,
		double x, double y, double z,
		boolean worldSpace, String tag, boolean selectable) {
		this.name = name;
		this.weight = weight;
		// The flag always starts as false rather than null; the copy constructor keeps whatever
		// the source holds.
		this.flag = false;
		this.tag = tag;
		this.selectable = selectable;
		this.kind = kind;
		this.worldSpace = worldSpace;
		setPosition((float)x, (float)y, (float)z);
	}

	public static MapObject createDefault() {
		// The weight argument receives KIND_DEFAULT, so a default marker has weight 1 and kind
		// ItemType.DEFAULT.
		return new MapObject(ItemType.DEFAULT, MapObject.DEFAULT_NAME.toString(),
			MapObject.KIND_DEFAULT,
			0, 0, 0, false, MapObject.DEFAULT_TAG.toString(),
			true);
	}
	/** create a new custom structure from a point in the world space. */
	public static MapObject createStructure(DoublePoint3 point) {
		return new MapObject(ItemType.STRUCTURE, MapObject.STRUCTURE_NAME.toString(),
			MapObject.KIND_STRUCTURE,
			point.x, point.y, point.z, false, MapObject.STRUCTURE_TAG.toString(),
			true);
	}
	public static MapObject createPoint(FloatPoint3 point) {
		// Uses ItemType.STRUCTURE with the point name and tag, and weight KIND_POINT, which is 3.
		return new MapObject(ItemType.STRUCTURE, MapObject.POINT_NAME.toString(),
			MapObject.KIND_POINT,
			point.x, point.y, point.z, false, MapObject.POINT_TAG.toString(),
			true);
	}

	/**
	 * All fields, highlight and world-space flags included, are taken from the source through
	 * copyFrom.
	 */
	public MapObject(@NotNull MapObject other) {
		copyFrom(other);
	}

	/**
	 * Returns a copy of this object with its position scaled by the given factors.
	 */
	public MapObject scaled(double x, double y, double z) {
		MapObject rtn = new MapObject(this);
		rtn.setPositionExact(position.x * x, position.y * y, position.z * z);
		// The values written by setPositionExact are replaced by these float products; e.g. x 2.0
		// scaled by 3 gives 6.0.
		rtn.setPosition((float)x * position.x, (float)y * position.y, (float)z * position.z);
		return rtn;
	}


	//============== java overrides ===============

	@Override
	public String toString() { return this.getName(); }


	public String key() {
		// Fields are joined with no separator; e.g. name "A", weight 100, position 1, 2, 3 and tag
		// "t" give "A1001.02.03.0t", with the LOOKUP markers appended after that.
		String rky = (name != null ? name : "") + "" + weight + ""
				+ position.x + ""
				+ position.y + ""
				+ position.z + "" + (tag != null ? tag : "");
		if(isHighlighted()) { rky += LOOKUP[5]; }
		if(isWorldSpace()) { rky += LOOKUP[7]; }
		return rky;
	}

	public static MapObject parse(String s) {
		MapObject rtn = new MapObject();
		rtn.parseFields(s);
		return rtn;
	}

	/** @see #parse(String) */
	private void parseFields(String s) {
		// Debug mode changes how the trailing markers below are read.
		boolean TEST_ENV = ContextHolder.isDebug();

		// The first five tokens are required: fewer throw ArrayIndexOutOfBoundsException, and
		// non-numeric weight or coordinates throw NumberFormatException.
		String[] vals = s.split("");
		int i = 0;

		name = vals[i++];
		weight = Long.parseLong(vals[i++]);
		position.x = Float.parseFloat(vals[i++]);
		position.y = Float.parseFloat(vals[i++]);
		position.z = Float.parseFloat(vals[i++]);
		// With only five tokens the tag keeps the empty value set by the no-argument constructor.
		if(i >= vals.length) { return; }
		tag = vals[i++];
		// Outside debug checkEnd starts true, so the end is tested before every read; in debug the
		// first pass reads one token without that test.
		for(boolean checkEnd = !TEST_ENV;; checkEnd = true) {
			if(checkEnd && i >= vals.length) { break; }
			String val = vals[i++];
			// The LOOKUP[2] token sets highlighted; outside debug it moves straight to the next
			// token, in debug it is also compared with LOOKUP[1].
			if(LOOKUP[2].equals(val)) {
				setHighlighted(true);
				if(!TEST_ENV) { continue; }
			}
			// The LOOKUP[1] token sets world space; any other token is skipped.
			if(LOOKUP[1].equals(val)) {
				setWorldSpace(true);
				continue;
			}
		}
	}


	public long getWeight() {
		return weight;
	}
	public void setWeight(long weight) {
		this.weight = weight;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public ItemType getKind() {
		return kind;
	}
	public void setKind(ItemType kind) {
		this.kind = kind;
	}

	public double getX() {
		return position.x;
	}
	public void setX(double xp) {
		position.x = (float)xp;
	}
	public double getY() {
		return position.y;
	}
	public void setY(double y) {
		position.y = (float)y;
	}
	public double getZ() {
		return position.z;
	}
	public void setZ(double z) { position.z = (float)z; }

	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}

	public Boolean getFlag() {
		return flag;
	}
	public void setFlag(Boolean dirty) {
		this.flag = dirty;
	}

	/** @return whether this object is a default object. */
	public boolean isDefault() {
		return kind == ItemType.DEFAULT;
	}

	public void copyFrom(MapObject other) {
		name = other.name;
		weight = other.weight;
		kind = other.kind;
		flag = other.flag;
		tag = other.tag;
		selectable = other.selectable;

		highlighted = other.highlighted;
		worldSpace = other.worldSpace;

		setPositionFrom(other.position);
	}

	public MapObject copy() {
		return new MapObject(this);
	}


	public boolean sameAs(@NotNull MapObject other) {
		// Compares every stored field; flag is a Boolean compared by reference, while name and tag
		// go through CollectionUtil.textEquals.
		if(this.weight != other.weight) { return false; }
		if(this.kind != other.kind) { return false; }
		if(this.flag != other.flag) { return false; }
		if(!CollectionUtil.textEquals(this.name, other.name, false)) { return false; }
		if(!CollectionUtil.textEquals(this.tag, other.tag, false)) { return false; }
		if(this.selectable != other.selectable) { return false; }

		if(this.highlighted != other.highlighted) { return false; }
		if(this.worldSpace != other.worldSpace) { return false; }

		if(this.worldSpace != other.worldSpace) { return false; }
		// Position is compared with FloatPoint3.equals, so coordinates count, not the point
		// instance.
		if(!this.position.equals(other.position)) { return false; }

		return true;
	}


	//=============== legacy ===============

	/** draw this map object.
	 * @see #drawAt
	 */
	public void draw(@NotNull Graphics2D g2, @NotNull AppearanceFactory appearanceStyle, @Nullable Transformable rts, Options2 pan2, boolean selected) {
		// Draws at the model-transformed position, using this object's own kind for the colour.
		FloatPoint3 worldPos = this.worldPosition(rts);
		if(worldPos == null) { return; }

		this.drawAt(g2, appearanceStyle, worldPos, pan2, selected, this.getKind());
	}

	/** draw this map object inside the given bounds.
	 * @see #drawBounded
	 */
	public void drawWithin(@NotNull Graphics2D g2, @NotNull AppearanceFactory appearanceStyle, @NotNull DoublePoint3 worldBounds, @NotNull DoubleVector3 worldSize, @Nullable Transformable rts, Options2 pan2, boolean selected) {
		FloatPoint3 worldPos = this.worldPosition(rts);
		if(worldPos == null) { return; }

		drawBounded(g2, appearanceStyle, worldBounds, worldSize, worldPos, pan2, selected, this.getKind());
	}

	/** draws a marker at the given position, inside the view of the appearance. */
	public static void drawAt(@NotNull Graphics2D g2, @NotNull AppearanceFactory appearanceStyle, @NotNull FloatPoint3 worldPos, Options2 pan2, boolean selected, ItemType kind) {
		// A null Graphics2D draws nothing.
		if(g2 == null) { return; }
		DoubleVector3 worldSize = new DoubleVector3();
		DoublePoint3 worldBounds = new DoublePoint3();
		// Fills worldSize and worldBounds from the appearance, so the marker is clipped to its
		// whole view.
		appearanceStyle.getViewport(worldSize, worldBounds, new DoubleVector3(), null);
		drawBounded(g2, appearanceStyle, worldBounds, worldSize, worldPos, pan2, selected, kind);
	}

	/** draws a marker at the given position if it lies inside the given bounds.
	 * @see #draw
	 */
	public static void drawBounded(@NotNull Graphics2D g2, @NotNull AppearanceFactory appearanceStyle, @NotNull DoublePoint3 worldBounds, @NotNull DoubleVector3 worldSize, @NotNull FloatPoint3 worldPos, Options2 pan2, boolean selected, ItemType kind) {
		Color color = null;
		boolean TEST_ENV = ContextHolder.isDebug();

		// Selected markers are red outside debug; otherwise user-defined ones are dark gray (cyan
		// in debug) and all others cyan. In debug a selected marker keeps the selected size, fill
		// and composite but not red.
		if(selected && !TEST_ENV) {
			color = SELECTED_COLOR;
		} else if(kind == ItemType.USER_DEFINED) {
			color = USER_COLOR;
			if(TEST_ENV) {
				color = ACTIVE_COLOR;
			}
		} else {
			color = ACTIVE_COLOR;
		}

		// The position is projected through pan2, and the circle is drawn only when the projected
		// point lies inside the bounds.
		DoublePoint3 pos3d = Options2.project(worldPos, pan2);
		if(FeatureFlags2.isInside(pos3d, worldBounds, worldSize)) {
			FeatureFlags2.fillCircle(pos3d, (selected ? SELECTED_SIZE : NORMAL_SIZE), appearanceStyle, g2,
				(selected ? SELECTED_FILL : NORMAL_FILL), color, true, true, (selected ? SELECTED_COMPOSITE : NORMAL_COMPOSITE));
		}
	}

	/**
	 * Ten strings read by key, parseFields and the Message2 constants.
	 */
	private static final String[] LOOKUP;

	static {
		String[] strings = new String[10];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 35;
		int key = 90;
		boolean lastPart = false;
		int pos = -1;
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			// Each chunk is XORed char by char with key ^ a mask picked by index mod 7.
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:mask=83;break;
					case 1:mask=75;break;
					case 2:mask=124;break;
					case 3:mask=14;break;
					case 4:mask=33;break;
					case 5:mask=97;break;
					default:mask=101;break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				// After the first chunk, each next chunk's length is the char that follows the
				// previous chunk.
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			// the second part is decoded with another key
			lastPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 27;
			key = 107;
			pos = -1;
		}
		LOOKUP = strings;
		// The Message2 constants must be built after LOOKUP is assigned; being final without an
		// initializer, they are set only here.
		DEFAULT_NAME = new Message2(LOOKUP[6]);
		DEFAULT_TAG = new Message2(LOOKUP[3]);
		STRUCTURE_NAME = new Message2(LOOKUP[4]);
		STRUCTURE_TAG = new Message2(LOOKUP[0]);
		POINT_NAME = new Message2(LOOKUP[8]);
		POINT_TAG = new Message2(LOOKUP[9]);
	}
}
