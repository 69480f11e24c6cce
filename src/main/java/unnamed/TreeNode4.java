/*
 * Represents one node in a tree of file-backed elements. Each node holds a title, a file path,
 * display settings and a property bag, and links to its parent and to a child list that is created
 * on first use. It loads its file into a Document3 on first request and caches the result.
 * configure notifies the loader context's listeners, exportTree copies the subtree into SceneNode
 * objects, and render and getGeometry work from the bounds of the loaded document. A static debug
 * flag, switched on when the class loads, decides how several methods branch, so its value at call
 * time matters.
 */
package unnamed;

import annotations.Exported;
import annotations.NotNull;
import geom.DoublePoint3;
import geom.Matrix4;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.Logger;

public class TreeNode4 implements TreeElement {
	private FileTreeLoader context;
	private TreeNode4 parent;
	private List<TreeNode4> children;
	private String name;
	private String title;
	private String category;
	private String filePath;
	private boolean enabled = true;
	private LengthUnit unit = LengthUnit.METRE;
	private long precision = 3;
	/**
	 * Set by the first load attempt and never cleared, so getResult tries to load at most once,
	 * even when that attempt fails.
	 */
	private boolean resolving;
	private PropertyBag properties = new PropertyBag();
	private boolean locked = false;
	private boolean ready;
	private static boolean debugMode;
	private Document3 cachedResult;
	/**
	 * Filled by the static block below; because the packed table is empty, every one of its five
	 * entries stays null.
	 */
	private static final String[] strings;
	
	static {
		String[] tmp;
		tmp = new String[5];
		int idx=0;
		// Debug mode is on as soon as the class loads, before any node is built.
		setDebugMode(true);
		// decodes the packed string table, chunk by chunk
		String packed = "";
		int packedLength = "".length();
		int count = 15;
		int key = 30;
		boolean lastPart = false;
		int pos = -1;
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			char[] chars = packed.substring(pos, pos + count).toCharArray();
			int j = 0;
			// Each chunk is XORed char by char with the key combined with one of seven masks
			// chosen by position; the char after a chunk gives the length of the next chunk.
			do {
				int mask;
				switch (j % 7) {
				case 0: mask = 9; break;
				case 1: mask = 6; break;
				case 2: mask = 81; break;
				case 3: mask = 33; break;
				case 4: mask = 39; break;
				case 5: mask = 47; break;
				default: mask = 102; break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			tmp[idx++] = new String(chars).intern();
			if ((pos += count) < packedLength) {
				count = packed.charAt(pos);
			} else if (!lastPart) {
				packed = "";
				packedLength = "".length();
				count = 9;
				pos = -1;
				key = 81;
				lastPart = true;
			} else {
				break;
			}
		}
		strings=tmp;
	}
	public PropertyBag getProperties() {
		return this.properties;
	}
	public Object getProperty(String name) {
		return this.properties.getObject(name);
	}
	public String getString(String name) {
		return this.properties.getValue(name);
	}
	public void setProperty(String name, Object value) {
		this.properties.put(name, value);
	}
	public boolean isEnabled() {
		return this.enabled;
	}
	public void setEnabled(boolean param) {
		this.enabled = param;
	}
	public void setUnit(LengthUnit param) {
		this.unit = param;
	}
	public LengthUnit getUnit() {
		return this.unit;
	}
	public double getUnitFactor() {
		return this.unit.getFactor();
	}
	public long getPrecision() {
		return this.precision;
	}
	public void setPrecision(long param) {
		this.precision = param;
	}
	public boolean isLocked() {
		return this.locked;
	}
	public boolean isReady() {
		return this.ready;
	}
	public FileTreeLoader getContext() {
		return this.context;
	}
	/**
	 * Concatenates titles from the root down, with no separator. A null title counts as empty, and
	 * the root's title is never included. For root "R", child "A" and grandchild "B", the
	 * grandchild gives "AB" with postfix true and "A" with postfix false.
	 */
	public String getFullName(boolean postfix) {
		String result = postfix ? (this.title != null ? this.title
				: "") : "";
		return this.parent == null ? result
				: this.parent.getFullName(true)
						+ (postfix ? "" + result
								: "");
	}
	public Object resolveValue(String name) {
		return Cache.resolve(name, this);
	}
	@Exported
	public String getKind() {
		return strings[3];
	}
	public String getName2() {
		return this.name;
	}
	@Exported
	public String getTitle() {
		return this.title;
	}
	public String getCategory() {
		return this.category;
	}
	public String getFilePath() {
		return this.filePath;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setCategory(String text) {
		this.category = text;
	}
	public void setParent(TreeNode4 parent) {
		boolean debug = isDebugMode();
		this.parent = parent;
		// The category follows the parent's name only in debug mode; otherwise, and also for a
		// null parent, it becomes an empty string.
		this.category = this.parent != null && debug ? this.parent.name : "";
	}
	public boolean isLeaf() {
		// True both when no child list exists yet and when the list is empty.
		return !(this.children != null && this.children.size() > 0);
	}
	public void configure(String title, String filePath, boolean propagate) {
		this.title = title;
		boolean notDebug = isNotDebugMode();
		this.filePath = filePath;
		NodeData nd = new NodeData(this, null);
		// Every listener of the context given to the constructor receives the same NodeData for
		// this node.
		TreeListener[] tmp = this.context.getListeners();
		int i = 0;
		// outside debug mode the first listener is called without a length check
		if (notDebug) {
			tmp[i++].nodeChanged(nd);
		}
		for (; i < tmp.length; i++) {
			tmp[i].nodeChanged(nd);
		}
		if (Flags4.isActive()) {
			// Restores the debug mode read at the start of the call, undoing any change a listener
			// made, but only while Flags4 is active.
			setDebugMode(!notDebug);
		}
	}
	/**
	 * {@link #setParent(TreeNode4)} called by {@link #addChild(TreeNode4)}
	 */
	public TreeNode4(FileTreeLoader context) {
		boolean debug = isDebugMode();
		this.ready = true; this.children = null; this.parent = null;
		this.context = context;
		// Outside debug mode, each new node flips the shared Flags4 state, so creating two nodes
		// restores it.
		if (!debug) {
			Flags4.setActive(!Flags4.isActive());
		}
	}

	public void clearChildren() {
		this.children = null;
	}

	public List<TreeNode4> getChildren() {
		// Returns a read-only view; children must be added through addChild so that their parent
		// and category get set.
		return this.children == null ? java.util.Collections.emptyList() : java.util.Collections.unmodifiableList(this.children);
	}
	public void addChild(TreeNode4 node) {
		if (this.children == null) {
			this.children = new ArrayList<TreeNode4>();
		}
		this.children.add(node);
		// Linking the parent after the add also resets the child's category through setParent.
		node.setParent(this);
	}
	public boolean nameEquals(String s) {
		if (this.name == null) {
			return false;
		}
		// A null argument matches only a node whose name is the empty string.
		if (s == null) {
			return this.name.equals("");
		}
		return this.name.equals(s);
		}
	@Override
	public SceneNode exportTree(boolean nullSafe) {
		SceneNode blob = new SceneNode();
		boolean debug = isDebugMode();
		NodeOwner owner = new NodeOwner(this);
		blob.setOwner(owner);
		if (this.children != null) {
			Iterator<TreeNode4> it = this.children.iterator();
			// outside debug mode the first child is taken without a hasNext check
			boolean checkNext = debug;
			while (!checkNext || it.hasNext()) {
				checkNext = true;
				TreeNode4 kid = it.next();
				try {
					// A child that fails to export is logged and skipped, and its later siblings
					// are still exported.
					SceneNode blob2 = kid.exportTree(false);
					blob.addChild(blob2);
				} catch (Exception e) {Log.logger.error(strings[4]);Log.logger.error(Log.describe(e));}
			}
		}
		if (nullSafe) {
			blob.size();
		}
		return blob;
	}
	@Override
	public boolean fileExists() {
		String path = getFilePath();
		return path != null && new File(path).exists();
	}
	@Override
	public boolean accepts(TreeElement o) {
		return (o instanceof TreeNode4);
	}
	public boolean hasResult() {
		return (this.getResult() != null);
	}
	public Document3 getResult() {
		// hasResult also goes through here, so checking for a result may trigger the file load.
		if(this.cachedResult != null) {
			return this.cachedResult;
		}
		// loading is attempted only once
		if(this.resolving==true){return null;}
		return loadResult();
	}
	private Document3 loadResult() {
		Document3 result = null;
		boolean debug = isDebugMode();
		// Marked before any check, so an early return for a missing path, a missing file or no
		// current campaign also blocks later retries.
		this.resolving = true;
		if(this.filePath == null){
			return null;
		}
		File file7 = new File(this.filePath);
		if(!file7.exists()) {
			return null;
		}
		Campaign cmp1 = Session.currentCampaign();
		if(cmp1==null){
			return null;
		}
		
		// The loader fills this fresh, empty document through the builder, with its optional
		// behaviours switched off before the format is detected.
		result = Library.createDocument("");

		ElementBuilder builder99 = new ElementBuilder((Document3) null);
		builder99.setDocument(result);
		FileLoader loader = new FileLoader(AppContext3.getInstance(), file7);
		loader.setValidating(false);
		loader.setMerging(false);
		loader.setOptions(false, false, false);
		loader.setVerbose(false);
		loader.setAsync(false);
		loader.setCaching(false);
		
		loader.setReadOnly(false);
		loader.setStrict(false);
		loader.setBuilder(builder99);
		loader.setNormalizing(false);loader.setCloning(false);

		LoadStatus status2=(LoadStatus) loader.detectFormat();
		Logger v1=Log.logger;String s76=this.title;
		v1.info(strings[0]+s76+strings[1]);
		if(status2 instanceof FileAcceptor)switch((FileAcceptor)status2){
		case OBJ:case RVM:
		// outside debug mode these share the MSZ handling
		if(debug)break;
		case MSZ:
		String n8 = loader.getFile().getName();
		String nl = n8.toLowerCase();
		// Case sensitivity is turned on only when the lowercased file name differs from the
		// original even when compared ignoring case.
		boolean bl = !(nl.equalsIgnoreCase(n8));
		loader.setCaseSensitive(bl);break;
		default:break;}

		// Cleared first so that a ResolveException leaves no result and the method returns null.
		this.cachedResult = null;
		try{
			this.cachedResult = loader.load();
		}catch(ResolveException e){Log.logger.error(strings[2]);Log.logger.error(Log.describe(e));}
		if(this.cachedResult==null){return null;}

		// Once loading has succeeded, the builder is detached from the cached document.
		this.cachedResult.setBuilder((ElementBuilder)null);
		return this.cachedResult;
	}
	public Document3 render(@NotNull CaptureSource base) {
		boolean debug = isDebugMode();
		Document3 doc3 = getResult();
		BoundingBox2 bb2 = doc3.getBounds();
		if(BoundingBox2.isValid(bb2)==false){return null;}
		// outside debug mode every case falls through to the default point
		DoublePoint3 focus7; switch((int)this.precision) {case 1:
		focus7 = new DoublePoint3();if(debug)break;
		case 2:
		focus7 = bb2.getCenter();if(debug)break;
		case 3:focus7 = this.enabled ? Distances.offset(bb2.getCenter(), Distances.up(), 0.5*bb2.getHeight()) 
				: Distances.offset(bb2.getCenter(), Distances.forward(), 0.5*bb2.getDepth());if(debug)break;
		default:focus7 = new DoublePoint3();}

		// A disabled node is passed as true in the second argument, together with the unit factor,
		// the lock state and the ready state.
		return base.capture(doc3, !this.enabled, getUnitFactor(), focus7, this.locked, this.ready);
	}
	public BoundingBox2 getGeometry() {
		Document3 doc3 = getResult();if(doc3==null){return null;} 
		BoundingBox2 bb2 = doc3.getBounds();if(BoundingBox2.isValid(bb2)==false){return null;} 
		BoundingBox2 result = bb2;  
		// For a disabled node, both corners are transformed and a new box is built from them, so
		// the result stays ordered even if the transform swaps the coordinates.
		if (this.enabled == false) {
			Matrix4 m4 = Transforms.combine(new Matrix4[] { TransformUtils.leftMatrixCopy() });
			DoublePoint3 pt1=bb2.getMin(),pt2=bb2.getMax();
			m4.transform(pt1);
			m4.transform(pt2);
			
			bb2 = new BoundingBox2();
			bb2.include(pt1);
			bb2.include(pt2);
			result = bb2;
		}
		return result;
	}
	public static void setDebugMode(boolean param) {
		debugMode = param;
	}
	public static boolean isDebugMode() {
		return debugMode;
	}
	public static boolean isNotDebugMode() {
		return !isDebugMode();
	}
}
