package unnamed;

import geom.ClickEvent;
import geom.DoublePoint3;
import geom.ScenePoint;
import geom.Point2;

import annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A hit against a point or a PointPairMapping, with the mode it was made in and optional
 * payload, tag and owner.
 */
public class Hit implements Entity {
	@Nullable private final PointState node;
	public final long timestamp;
	public EventType4 mode;

	/** Optional tag recorded here. */
	public Object tag;

	/** Optional path recorded here. */
	@Nullable private PointPairMapping path;

	/** Optional source associated with this event. */
	private Object source;

	/** Optional payload info describing the source. */
	private Payload payloadInfo;

	/** Optional owner of this event. */
	public CaptureSource owner;

	/** The point of the locator's image under a pick in a point-of-view panel (pixels), or null. */
	public Point2 imagePoint;

	/** The vertex of the hit item picked for editing (its edit handle), -1 if none. */
	public int handle = -1;

	/** The first and last vertex index of the hit item, -1 if none. */
	private int first = -1;
	private int second = -1;

	public void setRange(int first, int second) {
		this.first = first;
		this.second = second;
	}

	public int getFirst() {
		return first;
	}

	public int getSecond() {
		return second;
	}

	public PointPairMapping getPath() {
		return path;
	}

	@Nullable
	public PointState getNode() {
		return node;
	}

	public void setPayload(Object o, Payload info) {
		payloadInfo = info;
		source = o;
	}

	public Object getSource() {
		return source;
	}

	public Payload getPayload() {
		return payloadInfo;
	}

	@Nullable
	public DoublePoint3 getShape() {
		return node == null ? null : node.getPoint3d();
	}

	public Hit(Hit a, EventType4 mode) {
		this.mode = mode;
		node = a.getNode();
		source = a.source;
		owner = a.owner;
		payloadInfo = a.payloadInfo;
		tag = a.tag;
		path = a.path;
		timestamp = System.currentTimeMillis();
	}

	public Hit(Hit a, PointState point) {
		mode = a.mode;
		this.node = point;
		source = a.source;
		owner = a.owner;
		payloadInfo = a.payloadInfo;
		tag = a.tag;
		path = a.path;
		timestamp = System.currentTimeMillis();
	}

	public Hit(Hit a) {
		this(a, a.node);
	}

	public Hit(PointState point) {
		this(point, EventType4.DEFAULT);
	}

	public Hit(ClickEvent point, EventType4 mode) {
		this(new SamplePoint(point), mode);
	}

	public Hit(PointState point, EventType4 mode) {
		this.node = point;
		timestamp = System.currentTimeMillis();
		this.mode = mode;
	}

	public Hit(PointPairMapping path, EventType4 mode) {
		this((PointState) null, mode);
		this.path = path;
	}

	@Override
	public String toString() {
		String s = strings[4];
		String retval = s;
		if (node != null && node.getPoint3d() != null) {
			retval += FeatureFlags2.format((ClickEvent) node.getPoint3d(), (FormatOptions) null, (FormatContext) null) + strings[8] + node.getFlags();
		}

		if (tag instanceof Archive) {
			retval += strings[7] + ((Archive) tag).getName() + strings[1] + tag.getClass().getSimpleName();
		}

		if (source != null) {
			retval += strings[0] + payloadInfo.toString() + strings[3] + source.getClass().getSimpleName();
			if (source instanceof Archive) {
				retval += strings[2] + ((Archive) source).getName() + strings[5] + ((Archive) source).getId();
			}
		}

		if (owner != null) {
			retval += strings[6] + owner.getLabel() + strings[3] + owner.getClass().getSimpleName();
		}

		return retval;
	}

	//sorts the hits by distance to ref, nearest first.
	//	Returns false without sorting if the list is empty or ref is null.
	public static boolean sortByDistance(@Nullable List<Hit> nodes, ScenePoint ref) {
		if (!CollectionUtil.isEmpty((Collection<?>) nodes) && ref != null) {
			List<Double> distances = new ArrayList<Double>();
			List<Hit> sorted = new ArrayList<Hit>();

			for (Hit h : nodes) {
				double dist = Distances.distance((ClickEvent) h.getShape(), (ClickEvent) ref);

				int insert = -1;
				for (int i = 0; i < distances.size(); ++i) {
					if (dist < distances.get(i)) {
						insert = i;
						break;
					}
				}

				if (insert != -1) {
					sorted.add(insert, h);
					distances.add(insert, dist);
				}
				else {
					sorted.add(h);
					distances.add(dist);
				}
			}
			nodes.clear();
			nodes.addAll(sorted);
			return true;
		}
		return false;
	}

	public static void setStringTable(String[] stringTable0) {
		stringTable = stringTable0;
	}

	public static String[] getStringTable() {
		return stringTable;
	}

	private static String[] stringTable;

	private static final String[] strings;

	// Decodes the string table from two packed groups.
	static {
		String[] table = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int segmentLength = 20;
		setStringTable(new String[2]);
		int base = 98;
		int offset = -1;
		boolean secondGroup = false;
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			offset++;
			char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			int pos = 0;
			do {
				int key;
				switch (pos % 7) {
					case 0:
						key = 34;
						break;
					case 1:
						key = 2;
						break;
					case 2:
						key = 113;
						break;
					case 3:
						key = 100;
						break;
					case 4:
						key = 102;
						break;
					case 5:
						key = 96;
						break;
					default:
						key = 13;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (base ^ key));
				pos++;
			} while (pos < chars.length);
			table[count++] = new String(chars).intern();
			if ((offset += segmentLength) < packedLength) {
				segmentLength = packed.charAt(offset);
				continue;
			}
			if (secondGroup) {
				break;
			}
			packed = "";
			packedLength = "".length();
			segmentLength = 18;
			offset = -1;
			base = 72;
			secondGroup = true;
		}
		strings = table;
	}
}
