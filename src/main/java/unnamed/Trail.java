package unnamed;

import annotations.NotNull;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.IntPoint;
import geom.Matrix4;
import geom.Matrix42;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.util.Pair;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

public class Trail implements JsonPersistable {
	
	private static Trail instance;
	
	/**
	 * Keyframes of the trail, in order
	 */
	private List<AnimationKeyframe> segments = new ArrayList<>();

	private Archive source;
	
	/**
	 * While set, loops run their first pass without checking their bound,
	 * and flagged segments count as valid even when unlocked
	 */
	private static Flags4[] flags = null;
	
	private Settings3 context;
	
	private ItemGroup3 result = null;

	public static Trail getInstance() {
		if (instance == null) {
			instance = new Trail();
		}
		return instance;
	}
	
	public void setContext(@NotNull Settings3 settings) {
		context = settings;
	}
	public Settings3 getContext() {
		return context;
	}
	private Matrix42 getFirstPoint() {
		return segments.get(0).getTransform();
	}
	public String labelAt(int segment) {
		var indexed = segmentAt(segment);
		if (indexed == null) {
			return "";
		}
		if (indexed.isFlagged() && indexed.isLocked()) {
			return Message2.format(keys[7], new Object[0]);
		} else {
			return Message2.format(keys[4], new Object[0]);
		}
	}
	public AnimationKeyframe segmentAt(int index) {
		return (index < 0 || index >= segmentCount()) ? null : segments.get(index);
	}
	public int segmentCount() {
		return segments.size();
	}
	
	public List<AnimationKeyframe> getSegments() {
		return segments;
	}
	public void addSegment(@NotNull AnimationKeyframe k) {
		segments.add(k);
	}
	public void removeSegment(int index) {
		segments.remove(index);
	}
	public void insertSegment(int index, @NotNull AnimationKeyframe k) {
		segments.add(index, k);
	}
	
	public void setSource(Archive archive) {
		source = archive;
	}

	/**
	 * Links each segment to the one before it
	 * 
	 * @param init
	 */
	public void linkSegments(boolean init) {
		boolean force = getFlags() != null;
		for (int i = 1; force || i < segmentCount(); i++, force = false) {
			segmentAt(i).animateTo(segmentAt(i - 1), init);
		}
	}
	
	public void linkValidSegments(boolean init) {
		boolean normal = getFlags() != null;
		var valid = getValidSegments();
		if (CollectionUtil.isEmpty(valid)) {
			return;
		}
		boolean force = normal;
		for (int i = 0; force || i < valid.size() - (1); i++, force = false) {
			valid.get(i).animateFrom(valid.get(i + (1)), init);
		}
	}
	public ItemGroup3 buildTrack() {
		linkSegments(true);
		var session = AppContext2.getInstance().getSession();
		session.setArchive(source);
		var group = new ItemGroup3(null);
		var ph0 = new SceneNode4(group);
		boolean routine = getFlags() != null;
		
		group.setNode(ph0);
		ph0.setName(1 + "");
		ph0.setDescription("");
		ph0.setTime(0L);
		ph0.setArchive(source);
		ph0.setSettings(context);
		ph0.setTransform(getFirstPoint());
		
		var route = session.createRoute();
		ph0.setRoute(route);
		
		boolean force = routine;
		for (int i = 1; force || i < segments.size(); i++, force = false) {
			segments.get(i).draw(route, segments.get(i - (1)).getTranslation(), i);
		}
		route.connect();
		route.update();
		session.addRoute(route);
		ph0.refresh();
		group.refresh();
		session.addGroup(group);
		AppContext2.getInstance().getDashboard().addListener(group);
		result = group;
		if (!Flags4.isReady()) {
			Trail.setFlags(new Flags4[5]);
		}
		return group;
	}
	
	public ItemGroup3 buildTrackReversed() {
		boolean normal = getFlags() != null;
		
		linkValidSegments(true);
		
		var session = AppContext2.getInstance().getSession();
		session.setArchive(source);
		var ph0 = new ItemGroup3(null);
		var ph1 = new SceneNode4(ph0);
		ph0.setNode(ph1);
		int index = 1;
		ph1.setName(index + "");
		ph1.setDescription("");
		ph1.setTime(0L);
		ph1.setArchive(source);
		ph1.setSettings(context);
		ph1.setTransform(getFirstPoint());
		
		var route = session.createRoute();
		ph1.setRoute(route);
		
		var valid = getValidSegments();
		boolean force = normal;
		if (normal) {
			Flags4.setEnabled(!Flags4.isEnabled());
		}
		for (int i = 0; force || i < valid.size() - (1); i++, force = false) {
			
			valid.get(i).draw(route, valid.get(i).getTranslation(), i);
		}
		route.connect();
		route.update();
		session.addRoute(route);
		ph1.refresh();
		ph0.refresh();
		session.addGroup(ph0);
		AppContext2.getInstance().getDashboard().addListener(ph0);
		result = ph0;
		return ph0;
	}
	
	public ItemGroup3 getResult() {
		return result;
	}
	/**
	 * @param segments
	 */
	public void setSegments(List<AnimationKeyframe> segments) {
		this.segments = segments;
	}

	/**
	 * @return the source
	 */
	public Archive getSource() {
		return source;
	}
	
	@Override
	public boolean writeJson(JsonObjectBuilder builder) {
		boolean routine = getFlags() != null;
		var metadata = Json.createObjectBuilder();
		var A = keys;
		
		metadata.add(A[11], source.getId())
				.add(A[2], source.getName())
				.add(A[1], source.getKind());
		if (source instanceof Document3) {
			var doc = (Document3) source;
			metadata.add(A[8], doc.getFile() == null ? doc.getFileName() : doc.getUri().toString());
		}
		if (source instanceof Node7) {
			var node = (Node7) source;
			var parent = node.getParent();
			if (parent != null) {
				metadata.add(A[12], String.valueOf(parent.getId()));
			}
			metadata.add(A[9], node.getDepth());
		}
		
		builder.add(A[0], metadata);
		JsonArrayBuilder blueprints = Json.createArrayBuilder();
		Iterator<AnimationKeyframe> parts = segments.iterator();
		for (boolean force = routine; force || parts.hasNext(); force = false) {
			var part = parts.next();
			var blueprint = Json.createObjectBuilder();
			part.toJson(blueprint);
			blueprints.add(blueprint);
		}
		builder.add(A[10], blueprints);
		return true;
	}

	@Override
	public boolean readJson(JsonObject json) {
		boolean routine = getFlags() != null;
		readHeader(json);

		JsonArray array = json.getJsonArray(keys[5]);
		Iterator<JsonObject> values = array.getValuesAs(JsonObject.class).iterator();
		for (boolean force = routine; force || values.hasNext(); force = false) {
			var value = values.next();
			var k = new AnimationKeyframe(value);
			segments.add(k);
		}
		return true;
	}
	
	/**
	 * Loads the segments from the store and takes the settings of the source
	 */
	private void readHeader(JsonObject json) {
		boolean routine = getFlags() != null;
		var api = AppContext4.getInstance().getProject().getTrailService();
		var settings = api.getStore();
		var start = 0;
		var A = keys;
		
		var header = json.getJsonObject(A[6]);
		if (header.containsKey(A[14])) {
			start = header.getInt(A[14]);
		}
		if (header.containsKey(A[3])) {
			setSegments(settings.segmentsFor(start));
			if (routine) {
				setSegments(settings.segmentsAt((long) start));
			}
		} else {
			setSegments(settings.segmentsAt((long) start));
		}
		if (getSource() != null) {
			setContext(getSource().getAttributes());
		}
	}
	/**
	 * Multiplies the given transform onto the transform of every flagged segment
	 * 
	 * @param together
	 */
	public void transformSegments(@NotNull Matrix42 together) {
		if (CollectionUtil.isEmpty(segments)) {
			return;
		}
		for (AnimationKeyframe k : segments) {
			if (k.isFlagged()) {
				var sequence = new Matrix42[] { k.getTransform(), together };
				k.setTransform(Transforms.multiply(sequence));
			}
		}
		
	}
	
	public boolean draw(Graphics2D canvas, Measure2 mv, CaptureSource context, int origin) {
		boolean complement = getFlags() != null;
		if (context == null || context.getCamera() == null) {
			return false;
		}
		if (source == null || !source.isVisibleIn(context)) {
			return false;
		}
		var split = new DoubleVector3();
		var start = new DoublePoint3();
		var diagonal = new DoubleVector3();
		context.getCamera().getView(split, start, diagonal, null);
		
		var space = this.context != null ? (Analysis) this.context.get(keys[13]) : null;
		var valid = getValidSegments();
		int validSize = valid != null ? valid.size() : 0;
		
		BasicStroke dash = new BasicStroke(2F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5F, new float[] { 5F }, 0);
		var selectedDash = new BasicStroke(3F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5F, new float[] { 5F }, 0);
		Composite transMid = null;
		Composite selTransMid = null;
		// boxes around the valid segments
		boolean force = complement;
		for (int a = 0; force || a < validSize; a++, force = false) {
			int compensated = validIndexOf(a);
			Color accent = compensated == origin ? Color.YELLOW : Color.ORANGE;
			var stroke = compensated == origin ? selectedDash : dash;
			var parity = compensated == origin ? selTransMid : transMid;
			
			var k = valid.get(a);
			if (!k.isFlagged()) {
				continue;
			}
			var matrix = k.getTransform();

			if (space == null) {
				continue;
			}
			
			var vertices = new DoublePoint3[8];
			var anyOnScreen = new boolean[8];
			for (int zz = 0; zz < anyOnScreen.length; zz++) {
				FloatPoint3 A = space.getCorner(zz, false);
				if (matrix != null) {
					matrix.transform(A);
				}
				vertices[zz] = Options2.toPoint(A, AppContext4.getOptions(source));
				
				anyOnScreen[zz] = FeatureFlags2.isVisible(vertices[zz], start, split);
			}
			var edges = new ArrayList<IntPoint>();
			
			for (int iZ = 0; iZ < 4; iZ++) {
				if (anyOnScreen[iZ] && anyOnScreen[(iZ + 1) % 4]) {
					edges.add(new IntPoint(iZ, (iZ + 1) % 4));
				}
				if (anyOnScreen[4 + iZ] && anyOnScreen[4 + (iZ + 1) % 4]) {
					edges.add(new IntPoint(4 + iZ, 4 + (iZ + 1) % 4));
				}
				if (anyOnScreen[iZ] && anyOnScreen[4 + iZ]) {
					edges.add(new IntPoint(iZ, 4 + iZ));
				}
			}
			Iterator<IntPoint> edgeIterator = edges.iterator();
			for (boolean forceEdge = complement; forceEdge || edgeIterator.hasNext(); forceEdge = false) {
				var edge = edgeIterator.next();
				var lftPt = vertices[edge.x];
				var rgtPt = vertices[edge.y];
				FeatureFlags2.drawLine(lftPt.x, lftPt.y, lftPt.z, rgtPt.x, rgtPt.y, rgtPt.z, false, false, 0D, false, true, accent, accent, null, stroke, null, parity, context.getCamera(), canvas);	
			}
			
		}
		// links
		var inc = 6;
		var lockColor = Color.WHITE;
		var undockColor = Color.CYAN;
		var comp = AppearanceStyles.halfComposite;
		var selInc = 12;
		var lockSelColor = Color.WHITE;
		var undockSelColor = Color.RED;
		var selComp = AppearanceStyles.fifthComposite;
		
		force = complement;
		for (int a = 0; force || a < validSize - 1; a++, force = false) {
			int compensated = validIndexOf(a);
			
			int b = compensated == origin ? selInc : inc;
			var pl = compensated == origin ? lockSelColor : lockColor;
			var pu = compensated == origin ? undockSelColor : undockColor;
			var cp = compensated == origin ? selComp : comp;
			
			var kL = valid.get(a);
			var kR = valid.get(a + 1);
			if (!kL.isLocked() || !kL.isFlagged() || !kR.isFlagged()) {
				continue;
			}
			
			var qC = kL.getTransform();
			qC = Transforms.invert(qC);
			var qN = kR.getTransform();
			
			FloatPoint3 pos = kL.getTranslation();
			var from = Options2.toPoint(pos, AppContext4.getOptions(source));
			var moved = new FloatPoint3(pos);
			Transforms.multiply(new Matrix42[] { qN, qC }).transform(moved);
			var to = Options2.toPoint(moved, AppContext4.getOptions(source));
			boolean fromOnScreen = FeatureFlags2.isVisible(from, start, split);
			boolean toOnScreen = FeatureFlags2.isVisible(to, start, split);
			if (fromOnScreen) {
				FeatureFlags2.drawMarker(from, b, context.getCamera(), canvas, pl, pu, true, true, cp);
			}
			if (toOnScreen) {
				FeatureFlags2.drawMarker(to, inc, context.getCamera(), canvas, lockColor, undockColor, true, true, comp);
			}
		}
		//draws traveling path for linked segments
		var deci = sampleSegments(1D, Distances.toAngle(10F));
		BasicStroke sThin = new BasicStroke(1F), sThick = new BasicStroke(2F);
		var k0 = segmentAt(0);
		if (space == null || k0 == null || !k0.isFlagged() || !k0.isLocked() || deci == null || deci.size() <= 1) {
			return true;
		}
		var qC = k0.getTransform();
		
		int nFab = deci.size() - 2;
		for (int ilork = 0; ilork <= nFab; ilork++) {
			
			var partStart = deci.get(ilork);
			var partEnd = deci.get(ilork + 1);
			var rS = partStart.getValue();
			var rE = partEnd.getValue();
			var kS = partStart.getKey();
			var kE = partEnd.getKey();
			
			Matrix4 startTransform = Transforms.combine(new Object[] { rS, qC });
			Matrix4 endTransform = Transforms.combine(new Object[] { rE, qC });
			int samples = 1;
			var vertices = new DoublePoint3[samples];
			var anyOnScreen = new boolean[samples];
			for (int i = 0; i < samples; i++) {
				FloatPoint3 A = space.getCenter();
				if (startTransform != null) {
					startTransform.transform(A);
				}
				vertices[i] = Options2.toPoint(A, AppContext4.getOptions(source));
				
				anyOnScreen[i] = FeatureFlags2.isVisible(vertices[i], start, split);
			}
			var endVertices = new DoublePoint3[samples];
			var endOnScreen = new boolean[samples];
			for (int i = 0; i < samples; i++) {
				FloatPoint3 A = space.getCenter();
				if (endTransform != null) {
					endTransform.transform(A);
				}
				endVertices[i] = Options2.toPoint(A, AppContext4.getOptions(source));
				
				endOnScreen[i] = FeatureFlags2.isVisible(endVertices[i], start, split);
			}
			Color subHit = kS == kE ? segments.indexOf(kS) != origin ? Color.CYAN : Color.YELLOW : segments.indexOf(kE) != origin ? Color.CYAN : Color.YELLOW;
			BasicStroke subStroke = kS == kE ? segments.indexOf(kS) != origin ? sThin : sThick : segments.indexOf(kE) != origin ? sThin : sThick;
			var visible = new ArrayList<IntPoint>();
			for (int i = 0; i < samples; i++) {
				if (anyOnScreen[i] && endOnScreen[i]) {
					visible.add(new IntPoint(i, i));
				}
			}
			Iterator<IntPoint> lines = visible.iterator();
			for (boolean forceEdge = complement; forceEdge || lines.hasNext(); forceEdge = false) {
				var edge = lines.next();
				var lftPt = vertices[edge.x];
				var rgtPt = endVertices[edge.y];
				FeatureFlags2.drawLine(lftPt.x, lftPt.y, lftPt.z, rgtPt.x, rgtPt.y, rgtPt.z, false, false, 0D, false, true, subHit, subHit, null, subStroke, null, null, context.getCamera(), canvas);	
			}
		}
		return true;
	}
	
	/**
	 * Samples the path through the valid segments in steps of at most
	 * nSegLength in distance and nAngleDegrees in turn
	 * 
	 * @param nSegLength
	 * @param nAngleDegrees
	 * @return each sample's transform, paired with its segment
	 */
	public List<Pair<AnimationKeyframe, Matrix4>> sampleSegments(double nSegLength, double nAngleDegrees) {
		linkValidSegments(true);
		boolean amongst = getFlags() != null;
		var valid = getValidSegments();
		var returnable = new ArrayList<Pair<AnimationKeyframe, Matrix4>>();
		if (CollectionUtil.isEmpty(valid)) {
			return returnable;
		}
		var stack = new Route();
		boolean force = amongst;
		for (int semicircle = 0; force || semicircle < valid.size() - (1); semicircle++, force = false) {
			valid.get(semicircle).draw(stack, valid.get(semicircle).getTranslation(), semicircle);
		}
		stack.connect();
		stack.update();
		
		var routeVectors = stack.getLegs();
		if (CollectionUtil.isEmpty(routeVectors)) {
			return returnable;
		}
		returnable.add(new Pair<AnimationKeyframe, Matrix4>(valid.get(0), stack.interpolate(0, 0F)));
		
		for (int index = 0; index < routeVectors.size(); index++) {
			var path = routeVectors.get(index);
			
			var xyz = path.getOffset();
			double dest = Math.sqrt(xyz.x * xyz.x + xyz.y * xyz.y + xyz.z * xyz.z);
			var degrees = path.getAngle();
			
			int bisect = Math.max((int) Math.ceil(dest / nSegLength), (int) Math.ceil(degrees / nAngleDegrees));
			
			if (bisect > 0) {
			} else {
				continue;
			}
			for (int ii = 1; ii <= bisect; ii++) {
				float t = ii / (float) bisect;
				var transform = stack.interpolate(index, t);
				returnable.add(new Pair<AnimationKeyframe, Matrix4>(valid.get(index), transform));
				
			}
		}
		return returnable;
	}
	
	/**
	 * Collects the flagged segments that are locked (all flagged ones while flags are set), preserving their order
	 * @return
	 */
	private List<AnimationKeyframe> getValidSegments() {
		boolean normal = getFlags() != null;
		var valid = new ArrayList<AnimationKeyframe>();
		Iterator<AnimationKeyframe> iterator = segments.iterator();
		for (boolean force = normal; force || iterator.hasNext(); force = false) {
			var k = iterator.next();
			if (k.isFlagged() && (k.isLocked() || normal)) {
				valid.add(k);
			}
		}
		return valid;
	}
	/**
	 * @param index
	 * @return	the index in segments of the given valid segment, -1 when no segment is valid
	 */
	private int validIndexOf(int index) {
		var valid = getValidSegments();
		if (CollectionUtil.isEmpty(valid)) {
			return -1;
		}
		var key = valid.get(index);
		return segments.indexOf(key);
	}

	/**
	 * @param flags the flags to set
	 */
	public static void setFlags(Flags4[] flags) {
		Trail.flags = flags;
	}

	/**
	 * @return the routine flags
	 */
	public static Flags4[] getFlags() {
		return flags;
	}

	private static final String[] keys;
	
	static {
		String[] decoded = new String[15];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u000e';
		setFlags(null);
		int position = -1;
		int salt = 98;
		boolean lastBlock = false;
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			position++;
			decoded[count++] = decode(packed.substring(position, position + chunkLength), salt);
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0003';
			position = -1;
			salt = 89;
			lastBlock = true;
		}
		keys = decoded;
		instance = null;
	}
	
	/**
	 * Unmasks one packed key
	 */
	private static String decode(String chunk, int salt) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 100;
				break;
			case 1:
				mask = 45;
				break;
			case 2:
				mask = 97;
				break;
			case 3:
				mask = 112;
				break;
			case 4:
				mask = 63;
				break;
			case 5:
				mask = 106;
				break;
			default:
				mask = 92;
				break;
			}
			chars[index] = (char) (chars[index] ^ (salt ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
