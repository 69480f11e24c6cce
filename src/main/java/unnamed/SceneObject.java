/*
 * Holds the pick and drag state of one scene object: its node, the hit it came from, the grabbed
 * and picked nodes, transform data, flags and two mutable pick-state holders. Setters for node and
 * parent log through the logger when debug mode is on. describe and toString render chosen fields
 * as text, looking up keys and fallbacks in a static string table that the static block fills once
 * at class load.
 */
package unnamed;

import annotations.Nullable;

import geom.DoublePoint3;
import geom.DoubleVector3;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.java3d.Transform3D;

@Deprecated
public class SceneObject {
	/**
	 * Set at the end of the static block from entry 12 of the string table.
	 */
	public static final String title;
	public int[] indices = null;
	public Object context = null;
	public boolean enabled = false;
	@Nullable
	private Node7 node = null;
	public Object tag = null;
	public LegacyOwner layer = null;
	public Transform3D transform = new Transform3D();
	public DoublePoint3 position = new DoublePoint3();
	@Nullable
	private Hit parent = null;
	public DoublePoint3 viewport = null;
	public String caption = null;
	public Object cache = null;
	public DoubleVector3 style = null;
	public Annotation state = new Annotation(null);
	public double offsetX = 0.0;
	public double offsetY = 0.0;
	public double zoom = 1.0;
	public boolean locked = false;
	public boolean visible = true;
	public boolean selected = false;
	public Node7 pivot;
	public Archive container = null;
	/** the picked point kept fixed while the pick fixates its patch (null otherwise) */
	public DoublePoint3 fixedPoint = null;
	public String mobilitySigma = null;
	public Object originPanel = null;
	/** the node of the last pick, and the node the drag holds (a legacy owner picked with the grab button) */
	public Node7 picked = null;
	public Node7 grabbed = null;
	/**
	 * The getters return these same instances, so callers change the object's pick state in place.
	 */
	private PickState inputs = new PickState();
	private PickState outputs = new PickState();


	public void setPicked(Node7 node) {
		picked = node;
	}


	/**
	 * @return Returns a mutable object.
	 */
	public PickState getInputs() {
		return inputs;
	}


	public PickState getOutputs() {
		return outputs;
	}


	@Nullable
	public Node7 getNode() {
		return node;
	}

	/** @return the 3D view the object was picked in (the panel the pick came from), null when it came from another */
	@Nullable
	public SceneView getView() {
		// The pattern match yields the panel only when it is a SceneView, and null for any other
		// panel type or for null.
		return originPanel instanceof SceneView view ? view : null;
	}


	@Nullable
	public DoublePoint3 getViewport() {
		// The result comes from the parent hit's node position, not from the viewport field, and
		// is null when there is no parent.
		if (getParent() != null) {
			return getParent().getNode().getPosition();
		}
		return null;
	}


	@Nullable
	public Hit getParent() {
		return parent;
	}


	public SceneObject setParent(Hit hit) {
		if (MainFrame.isDebugMode() && hit != null) {
			Log.logger.debug(strings[8] + hit);
		}
		// Stores a new Hit built from the argument rather than the caller's instance, and null
		// clears the parent.
		parent = hit != null ? new Hit(hit) : null;
		return this;
	}


	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		// Nine table keys are described, and each line is prefixed with table entry 23, with no
		// trailing separator.
		for (String key : describe(new String[] {strings[12], strings[6], strings[18], strings[13], strings[11], strings[7], strings[14],
					strings[16], strings[5]})) {
			builder.append(strings[23]).append(key);
		}

		return builder.toString();
	}


	public List<String> describe(String[] fields) {
		List<String> list = new ArrayList<>();
		for (String field : fields) {
			// The fallback is entry 0, which is kept when no key matches or the referenced object
			// is null.
			String value = strings[0];
			// Keys are tested with equals in this order, and the first match picks the value.
			if (field.equals(strings[24])) {
				Node7 currentNode = getNode();
				if (currentNode != null) {
					value = currentNode.getName();
				}
			} else if (field.equals(strings[25])) {
				if (layer != null) {
					value = layer.getOwner().getName();
				}
			} else if (field.equals(strings[1])) {
				if (container != null) {
					value = container.getName();
				}
			} else if (field.equals(strings[3])) {
				value = Boolean.toString(locked);
			} else if (field.equals(strings[2])) {
				value = Boolean.toString(selected);
			} else if (field.equals(strings[9])) {
				if (pivot != null) {
					value = pivot.getName();
				}
			} else if (field.equals(strings[22])) {
				if (getParent() != null) {
					value = getParent().toString();
				}
			} else if (field.equals(strings[19])) {
				if (inputs != null) {
					value = inputs.toString();
				}
			} else if (field.equals(strings[20])) {
				if (outputs != null) {
					value = outputs.toString();
				}
			} else if (field.equals(strings[15])) {
				if (state != null) {
					value = state.toString();
				}
			} else if (field.equals(strings[21])) {
				value = position.toString();
			}
			// The empty middle part gives two spaces between key and value, so joining "a" and "b"
			// yields "a  b".
			list.add(String.join(" ", field, "", value));
		}
		return list;
	}


	public boolean hasActiveState() {
		return (state != null && state.hasAnyData());
	}


	public boolean hasNode() {
		return (node != null);
	}


	public void setNode(@Nullable Node7 newNode) {
		node = newNode;
		// In debug mode this logs at error level the owner's name for a LegacyOwner, the label for
		// other nodes, or a separate message for null.
		if (MainFrame.isDebugMode()) {
			if (node != null) {
				if (node instanceof LegacyOwner) {
					LegacyOwner owner = (LegacyOwner)node;
					Log.logger.error(strings[4] + owner.getOwner().getName());
				} else
					Log.logger.error(strings[10] + node.getLabel());
			} else
				Log.logger.error(strings[17]);
		}
	}


	public boolean isTopView(Measure2 viewType) {
		try {
			// A null anywhere in the state, scene, camera or view-type chain throws
			// NullPointerException, which is caught so the method returns false.
			return state.scene.getCamera().getViewType().equals(Measure2.TOP_VIEW);
		} catch (NullPointerException ignored) {

		}
		return false;
	}


	static {
		// Runs once at class initialisation and fills the 26-slot table before title reads from
		// it.
		String[] stringsArray = new String[26];
		int stringsIndex = 0;
		String decryptionSource = "";
		int decryptionSourceLength = decryptionSource.length();
		int cueIndex = 4;
		int trackerIndex = -1;


		decryptionLoop:
		while (!decryptionSource.isEmpty()) { // the table is empty: the strings stay unset
			int key = 114;
			trackerIndex++;
			// Each segment's length comes from cueIndex, and the next length is read as the char
			// just past the segment.
			String decryptionString = decryptionSource.substring(trackerIndex, trackerIndex + cueIndex);
			int decryptionState = -1;
			while (true) {
				char[] chars = decryptionString.toCharArray();
				int charIndex = 0;
				// The first character is decoded before the length is checked
				do {
					int mask;
					// The mask cycles by position modulo 7, and each char is XORed with key^mask,
					// where key is 114 for the first segment and 29 for later ones.
					switch (charIndex % 7) {
						case 0:
							mask = 79;
							break;
						case 1:
							mask = 104;
							break;
						case 2:
							mask = 44;
							break;
						case 3:
							mask = 8;
							break;
						case 4:
							mask = 26;
							break;
						case 5:
							mask = 99;
							break;
						default:
							mask = 123;
							break;
					}
					chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
					charIndex++;
				} while (charIndex < chars.length);
				String decrypted = new String(chars).intern();
				switch (decryptionState) {
					case 0:
						stringsArray[stringsIndex++] = decrypted;
						trackerIndex = trackerIndex + cueIndex;
						if (trackerIndex < decryptionSourceLength) {
							cueIndex = decryptionSource.charAt(trackerIndex);
							break;
						}
						break decryptionLoop;
					default:
						stringsArray[stringsIndex++] = decrypted;
						trackerIndex = trackerIndex + cueIndex;
						if (trackerIndex < decryptionSourceLength) {
							cueIndex = decryptionSource.charAt(trackerIndex);
							continue decryptionLoop;
						}
						// Once no length follows the last segment, the source is cleared so the
						// outer loop's condition ends it.
						decryptionSource = "";
						decryptionSourceLength = decryptionSource.length();
						cueIndex = 11;
						trackerIndex = -1;
						break;
				}
				key = 29;
				trackerIndex++;
				decryptionString = decryptionSource.substring(trackerIndex, trackerIndex + cueIndex);
				decryptionState = 0;
			}
		}
		strings = stringsArray;
		// The qualified name is needed because a simple-name read of strings before its
		// declaration would not compile.
		title = SceneObject.strings[12];
	}

	private static final String[] strings;
}
