/*
 * Reads a Wavefront OBJ-style model one statement at a time into lists of positions, normals,
 * texture coordinates and named face groups, and loads the materials of any material library the
 * model names. prepareParsing sets up fresh collections, parseLine handles one statement whose
 * first word the tokenizer has already read, and finishParsing turns the lists into arrays and
 * counts vertices and faces. buildResult then packs those arrays, the groups and the materials the
 * faces use into a Mesh. Positions and normals pass through the inherited transformation matrix,
 * and each face is labelled with the material name that was current when it was read.
 * finishParsing and reset set the lists to null, so prepareParsing must run again before more
 * lines are parsed.
 */
package unnamed;

import geom.Attribute;
import geom.DoublePoint3;
import geom.FloatVector3;
import geom.Matrix4;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.TexCoord2f;

/**
 * Parses models of the Wavefront OBJ format together with their material
 * libraries.
 */

public class SceneParser extends AbstractSceneLoader {

	/**
	 * Creates the same empty collections as prepareParsing, except that the first group is not put
	 * into groups, so its faces stay out of the group map until prepareParsing runs.
	 */
	public SceneParser() {
		normals = null;
		texCoordList = new ArrayList<TexCoord2f>();
		normalList = new ArrayList<FloatVector3>();
		groups = new LinkedHashMap<String, FaceGroup>();
		currentGroup = new FaceGroup(lookupStrings[12]);
		currentGroupName = lookupStrings[12];
		materials = new HashMap<String, Appearance2>();
		smoothing = false;
	}

	/** when <code>true</code>, texture maps of the materials are loaded */
	private boolean smoothing;

	private List<SceneNode> children = new ArrayList<SceneNode>();

	/** returns list of child nodes */
	public List<SceneNode> getChildren() {
		// Returns the live list, so a caller that changes it changes this parser's children.
		return this.children;
	}

	/** list of loaded points */
	private List<DoublePoint3> pointList = new ArrayList<DoublePoint3>();

	/** array of points */
	private DoublePoint3[] points = null;

	/** array of tex coordinates */
	private TexCoord2f[] texCoords = null;

	/** array of normals */
	private FloatVector3[] normals;

	/** list of loaded tex coordinates */
	private List<TexCoord2f> texCoordList;

	/** list of loaded normals */
	private List<FloatVector3> normalList;

	/** hashmap of groups */
	private Map<String, FaceGroup> groups;

	/** current active group */
	private FaceGroup currentGroup;

	/** name of the current material, given to new faces */
	private String currentGroupName;

	/** list of materials */
	private Map<String, Appearance2> materials;

	/** strings used by the parser, decoded when the class is loaded */
	private static final String[] lookupStrings;

	static {
		// the strings are stored in two encoded blocks of length-prefixed chunks
		String[] decoded = new String[29];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u001d';
		int key = 13;
		boolean lastBlock = false;
		int offset = -1;
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			offset++;
			// Each chunk starts one character after the length character at offset. Each character
			// is XORed with the key combined with a mask that cycles through seven values by
			// position, and the next length character follows the chunk.
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 30;
					break;
				case 1:
					mask = 106;
					break;
				case 2:
					mask = 33;
					break;
				case 3:
					mask = 48;
					break;
				case 4:
					mask = 27;
					break;
				case 5:
					mask = 70;
					break;
				default:
					mask = 22;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			// When the first block is used up, decoding restarts on the second block with its own
			// key and first chunk length, and lastBlock makes the end of that block stop the loop.
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\t';
			offset = -1;
			key = 104;
			lastBlock = true;
		}
		lookupStrings = decoded;
	}

	/** sets whether texture maps of the materials are loaded */
	public void setSmoothing(boolean isSmoothing) {
		this.smoothing = isSmoothing;
	}

	public DoublePoint3[] getPoints() {
		return this.points;
	}

	public TexCoord2f[] getTexCoords() {
		return this.texCoords;
	}

	public FloatVector3[] getNormals() {
		return this.normals;
	}

	public List<TexCoord2f> getTexCoordList() {
		return this.texCoordList;
	}

	public List<FloatVector3> getNormalList() {
		return this.normalList;
	}

	public Map<String, FaceGroup> getGroups() {
		return this.groups;
	}

	@Override
	public Node3 getIdentifier() {
		// Always throws, so callers cannot get an identifier from this loader.
		throw new UnsupportedFeatureException();
	}

	/** parses vertex position */
	private static DoublePoint3 parseVertex(StreamTokenizer st, Matrix4 transformation)
			throws IOException {
		double x = readDouble(st);
		double y = readDouble(st);
		double z = readDouble(st);
		// The w component of 1 lets the translation part of the matrix move the point.
		double newX = MatrixUtil.transformX(x, y, z, 1, transformation);
		double newY = MatrixUtil.transformY(x, y, z, 1, transformation);
		double newZ = MatrixUtil.transformZ(x, y, z, 1, transformation);
		DoublePoint3 point = new DoublePoint3(newX, newY, newZ);

		// One extra token is read. An end of line is pushed back for parseLine's end check;
		// anything else, such as a fourth coordinate in "1 2 3 1", is consumed and dropped.
		int type = st.nextToken();
		if (type == StreamTokenizer.TT_EOL) {
			st.pushBack();
		}
		return point;
	}

	/** parses vertex normal */
	private static FloatVector3 parseNormal(StreamTokenizer st, Matrix4 transformation)
			throws IOException {
		float x = readFloat(st);
		float y = readFloat(st);
		float z = readFloat(st);
		// The w component of 0 leaves out the translation, so only rotation and scale act on the
		// direction. No trailing token is read, so a fourth value makes parseLine's end check
		// throw.
		float newX = (float) MatrixUtil.transformX(x, y, z, 0, transformation);
		float newY = (float) MatrixUtil.transformY(x, y, z, 0, transformation);
		float newZ = (float) MatrixUtil.transformZ(x, y, z, 0, transformation);
		return new FloatVector3(newX, newY, newZ);
	}

	/** parses texture coordinate */
	private static TexCoord2f parseTexCoord(StreamTokenizer st) throws IOException {
		// Java evaluates the arguments left to right, so the first number read becomes u and the
		// second v.
		TexCoord2f texn = new TexCoord2f(readFloat(st), readFloat(st));
		// A third value such as w in "0.5 0.5 0" is consumed and dropped; an end of line is pushed
		// back for the caller.
		final int type = st.nextToken();
		if (type == StreamTokenizer.TT_EOL) {
			st.pushBack();
		}
		return texn;
	}

	/**
	 * parses a group statement; a group of the same name in
	 * <code>groupNames</code> is reused. The returned group takes over the
	 * smoothing state of <code>currentGroup</code>.
	 */
	private static FaceGroup parseGroup(StreamTokenizer st, FaceGroup currentGroup,
			Map<String, FaceGroup> groupNames) throws IOException {
		// The previous group's smoothing flag is carried over to the group being switched to.
		boolean b = false;
		if (currentGroup != null) {
			b = currentGroup.isSmooth();
		}
		FaceGroup thisGroup;
		if (st.nextToken() == StreamTokenizer.TT_WORD) {
			thisGroup = null;

			if (groupNames != null) {
				thisGroup = groupNames.get(st.sval);
			}
			if (thisGroup == null) {
				thisGroup = new FaceGroup(st.sval);
				if (groupNames != null) {
					groupNames.put(thisGroup.getName(), thisGroup);
				}
			}

		} else if (st.ttype == StreamTokenizer.TT_EOL) {
			// A group statement with no name switches to the group stored under lookupStrings[16],
			// and the end of line is pushed back so the caller's end check reads it.
			thisGroup = groupNames.get(lookupStrings[16]);
			st.pushBack();
		} else {
			throw new IncorrectFormatException(lookupStrings[2] + st.lineno());
		}
		// A reused group has its own smoothing flag overwritten by the carried value.
		thisGroup.setSmooth(b);

		// only the first group name is used, further names are skipped
		while (st.nextToken() == StreamTokenizer.TT_WORD) {
			;
		}
		// Returns the non-word token that stopped the skip loop to the tokenizer, so the caller's
		// end check reads it.
		st.pushBack();
		return thisGroup;
	}

	/** parses a group name into a new group, skipping further names */
	private static FaceGroup parseGroupNames(StreamTokenizer st) throws IOException {
		// Unlike parseGroup, it consults and registers no map and copies no smoothing flag; with
		// no name the group keeps an empty name.
		FaceGroup g = new FaceGroup("");
		if (st.nextToken() == StreamTokenizer.TT_WORD) {
			g.setName(st.sval);
		} else if (st.ttype == StreamTokenizer.TT_EOL) {
			st.pushBack();
		}
		while (st.nextToken() == StreamTokenizer.TT_WORD) {
			;
		}
		st.pushBack();
		return g;
	}

	/**
	 * reads the file name of a material library up to the end of the line and
	 * loads the materials it defines
	 */
	private static void parseMaterialLibrary(StreamTokenizer st, URL baseUrl,
			Map<String, Appearance2> materials, boolean smoothing, File filePath) throws IOException {
		String materialFileName = "";
		int count = 0;
		boolean done = false;
		// Every word up to the end of line is joined with single spaces, so a name split by
		// spaces, like "my lib.mtl", is rebuilt with one space between its parts.
		while (!done) {
			int type = st.nextToken();
			if (type == StreamTokenizer.TT_EOL) {
				done = true;
			} else if (type == StreamTokenizer.TT_WORD) {
				materialFileName += st.sval + " ";
				count++;
			}
		}

		if (count != 0) {
			// Removes the space added after the last word.
			materialFileName = materialFileName.substring(0, materialFileName.length() - 1);
			loadMaterialFile(materialFileName, baseUrl, materials, smoothing, filePath);
		} else {
			throw new IncorrectFormatException(lookupStrings[20] + st.lineno());
		}
		// Pushes back the end of line that ended the loop so parseLine's end check sees it.
		st.pushBack();
	}

	/** parses one line of a material file */
	private static Appearance2 parseMaterialStatement(StreamTokenizer st, Map<String, Appearance2> materials,
			Appearance2 curMat, URL baseUrl, File filePath, boolean smoothing) throws IOException {
		// Starts a new material and registers it by name; a repeated name replaces the earlier
		// entry. The returned curMat is fed back by parseStream, so the later colour and value
		// lines apply to it.
		if (lookupStrings[23].equals(st.sval)) {
			if (st.nextToken() == StreamTokenizer.TT_WORD) {
				curMat = new Appearance2();
				curMat.initMaterial(true, 0, 2);
				String name = st.sval;
				materials.put(name, curMat);
				curMat.setName(name);
			} else {
				throw new IncorrectFormatException(lookupStrings[13] + st.lineno());
			}
		} else if (lookupStrings[26].equals(st.sval)) {
			// The three numbers are read even when no material has been started yet, so such a
			// line is consumed and ignored instead of failing the end check.
			Attribute diffuse = new Attribute(readFloat(st), readFloat(st), readFloat(st));
			if (curMat != null) {
				curMat.setAmbientColor(diffuse.x, diffuse.y, diffuse.z);
			}
		} else if (lookupStrings[7].equals(st.sval)) {
			Attribute diffuse = new Attribute(readFloat(st), readFloat(st), readFloat(st));
			if (curMat != null) {
				curMat.setDiffuseColor(diffuse.x, diffuse.y, diffuse.z);
			}
		} else if (lookupStrings[8].equals(st.sval)) {
			Attribute diffuse = new Attribute(readFloat(st), readFloat(st), readFloat(st));
			if (curMat != null) {
				curMat.setSpecularColor(diffuse.x, diffuse.y, diffuse.z);
			}
		} else if (lookupStrings[24].equals(st.sval)) {
			float shininess = readFloat(st);
			if (curMat != null) {
				// illumination models below 2 have no highlights
				if (curMat.isIlluminationSet()
						&& (curMat.getIllumination() < 2)) {
					curMat.setShininess(1.0f);
				} else {
					// Clamps to 1..128. For example, 200 becomes 128 and 0.5 becomes 1. Only an
					// illumination value set on an earlier line forces 1, so the order of lines
					// matters.
					curMat.setShininess(Math.max(1f, Math.min(shininess, 128f)));
				}
			}
		} else if (lookupStrings[6].equals(st.sval)) {
			// The value is read only so the line ends cleanly; it is not stored.
			readFloat(st);
		} else if (lookupStrings[27].equals(st.sval)) {
			readFloat(st);
		} else if ("".equals(st.sval)) {
			// The next token must be a word. A word equal to lookupStrings[17] is followed by a
			// number that is dropped; any other word is pushed back and read as the value itself.
			if (st.nextToken() != StreamTokenizer.TT_WORD) {
				throw new IncorrectFormatException(lookupStrings[3] + st.lineno());
			}
			if (lookupStrings[17].equals(st.sval)) {
				readFloat(st);
			} else {
				st.pushBack();
				float value = readFloat(st);
				if (curMat != null) {
					if (value < 1) {
						// Values below 1 set transparency to 1 minus the value, floored at 0: 0.25
						// gives 0.75 and -1 gives 1. Values of 1 or more leave transparency
						// unchanged.
						curMat.setTransparency(1.0f - Math.max(0, value));
					}
				}
			}
		} else if (lookupStrings[28].equals(st.sval)) {
			int illum = readInt(st);
			if (curMat != null) {
				curMat.setIllumination(illum);
			}
		} else if (lookupStrings[19].equals(st.sval)) {
			// the texture file name is the rest of the line
			String fileName = "";
			boolean done = false;
			boolean eolParsed = false;
			while (!done) {
				if (eolParsed) {
					// Strips the trailing space left by joining the words with single spaces.
					String name = fileName.isEmpty() ? "" : fileName.substring(0, fileName.length() - 1);
					if (smoothing) {
						if (name.equals("")) {
							throw new IncorrectFormatException(lookupStrings[10] + st.lineno());
						} else {
							// The name is resolved against filePath rather than baseUrl. For
							// example, a directory "models" and "wood.png" give "models/wood.png"
							// on a system that uses "/" as separator.
							Path projectRelativeName = Paths.get(filePath.getPath(), name);
							curMat.setTexture(projectRelativeName.toString(), projectRelativeName,
									null);
						}
					}
					// The end of line or end of file that ended the name is pushed back for the
					// final end check.
					st.pushBack();
					done = true;
				} else {
					int nextToken = st.nextToken();
					if (nextToken == StreamTokenizer.TT_EOL || nextToken == StreamTokenizer.TT_EOF) {
						eolParsed = true;
					} else if (nextToken == StreamTokenizer.TT_WORD) {
						fileName += st.sval + " ";
					}
				}
			}
		} else {
			// unsupported statement: skip the rest of the line
			int type;
			do {
				type = st.nextToken();
			} while (type != StreamTokenizer.TT_EOL && type != StreamTokenizer.TT_EOF);
			st.pushBack();
		}
		// Every statement must be followed directly by end of line or end of file; any leftover
		// token raises an error that carries the line number.
		int type = st.nextToken();
		if ((type == StreamTokenizer.TT_EOL) || (type == StreamTokenizer.TT_EOF)) {
			return curMat;
		}
		throw new IncorrectFormatException(lookupStrings[0] + st.lineno());
	}

	/** parses a material file read from the given reader */
	public static Map<String, Appearance2> parseStream(Reader stream, URL baseUrl, File filePath, boolean smoothing)
			throws IOException {
		// Each call builds its own map, and loadMaterialFile merges it into the model's map.
		Map<String, Appearance2> materials = new HashMap<String, Appearance2>();
		Appearance2 curMat = null;
		StreamTokenizer st = NumberParser.createTokenizer(stream);
		while (st.nextToken() != StreamTokenizer.TT_EOF) {
			switch (st.ttype) {
			case StreamTokenizer.TT_WORD:
				curMat = parseMaterialStatement(st, materials, curMat, baseUrl, filePath, smoothing);
				break;
			case StreamTokenizer.TT_EOL:
				break;
			// A line that starts with anything but a word, such as a number, fails with the token
			// and its line number.
			default:
				throw new IncorrectFormatException(lookupStrings[25] + st.sval + lookupStrings[14]
						+ st.lineno());
			}
		}
		return materials;
	}

	/** loads a material file and adds its materials to the given map */
	private static void loadMaterialFile(String materialFileName, URL baseUrl,
			Map<String, Appearance2> materials, boolean smoothing, File filePath) {
		InputStream stream = null;

		try {
			// With a base URL the name is resolved relative to it; without one it is opened as a
			// file path relative to the working directory.
			if (baseUrl != null) {
				stream = new URL(baseUrl, materialFileName).openStream();
			} else {
				stream = new FileInputStream(materialFileName);
			}
		} catch (IOException ex) {
			Log.logger.error(lookupStrings[4] + materialFileName.toString());
		}
		if (stream != null) {
			try {
				Map<String, Appearance2> fileMaterials = parseStream(
						new BufferedReader(new InputStreamReader(stream, Settings2.label)),
						baseUrl, filePath, smoothing);
				// putAll lets a later library replace materials of the same name loaded by an
				// earlier one.
				materials.putAll(fileMaterials);
			} catch (IOException e) {
				// Read errors are rethrown as the unchecked ParsingErrorException, after the
				// finally block closes the stream.
				throw new ParsingErrorException(e.getMessage());
			} finally {
				try {
					stream.close();
				} catch (IOException e) {
					throw new ParsingErrorException(e.getMessage());
				}
			}
		}
	}

	/** parses one line of the model file */
	@Override
	public int parseLine(StreamTokenizer st, URL baseUrl) throws IOException {
		if ("".equals(st.sval)) {
			// Each position is appended to pointList, and its position in that list, counted from
			// 1 in the file, is what face indices refer to.
			DoublePoint3 point = parseVertex(st, transformation);
			pointList.add(point);
		} else if (lookupStrings[9].equals(st.sval)) {
			FloatVector3 normal = parseNormal(st, transformation);
			// Normalizing after the transform keeps unit length even when the matrix scales.
			normal.normalize();
			normalList.add(normal);
		} else if (lookupStrings[22].equals(st.sval)) {
			TexCoord2f texCoord = parseTexCoord(st);
			texCoordList.add(texCoord);
		} else if ("".equals(st.sval)) {
			// face: vertex, vertex/tex, vertex//normal or vertex/tex/normal
			st.ordinaryChar('/');
			List<Integer> vertexIndices = new ArrayList<Integer>();
			List<Integer> texIndices = new ArrayList<Integer>();
			List<Integer> normalIndices = new ArrayList<Integer>();
			while (st.nextToken() != StreamTokenizer.TT_EOL) {
				st.pushBack();
				// negative indices count back from the last element
				int vertexIndex = readInt(st) - 1;
				if (vertexIndex < 0) {
					// With 10 points, -1 gives -2 + 11 = 9, the last point, while 1 gives 0.
					vertexIndex += pointList.size() + 1;
				}
				vertexIndices.add(Integer.valueOf(vertexIndex));
				// With no slash after it, the vertex stands alone, as in "f 1 2 3".
				if (st.nextToken() != '/') {
					st.pushBack();
					continue;
				}
				// A second slash straight after the first means the "v//n" form, with no texture
				// index.
				if (st.nextToken() != '/') {
					st.pushBack();
					int texIndex = readInt(st) - 1;
					if (texIndex < 0) {
						texIndex += texCoordList.size() + 1;
					}
					texIndices.add(Integer.valueOf(texIndex));
					// Reads the token after the texture index; a slash there means a normal index
					// follows, and anything else is pushed back below.
					st.nextToken();
				}
				if (st.ttype == '/') {
					int normalIndex = readInt(st) - 1;
					if (normalIndex < 0) {
						normalIndex += normalList.size() + 1;
					}
					normalIndices.add(Integer.valueOf(normalIndex));
				} else {
					st.pushBack();
				}
			}
			// Pushes back the end of line that ended the loop for the end check.
			st.pushBack();
			// '/' becomes a word character again once the face is read; an exception inside the
			// loop leaves it ordinary.
			st.wordChars('/', '/');
			// Index lists that cover only some vertices are dropped whole. For example, "1/1 2 3"
			// keeps three vertices but clears its single texture index.
			if (!texIndices.isEmpty() && texIndices.size() != vertexIndices.size()) {
				texIndices.clear();
			}
			if (!normalIndices.isEmpty() && normalIndices.size() != vertexIndices.size()) {
				normalIndices.clear();
			}
			// Faces with fewer than three vertices are dropped without an error.
			if (vertexIndices.size() > 2) {
				currentGroup.addFace(new IdSelection(vertexIndices, texIndices, normalIndices, currentGroupName));
			}
		} else if ("".equals(st.sval) || "".equals(st.sval)) {
			currentGroup = parseGroup(st, currentGroup, groups);
		} else if ("".equals(st.sval)) {
			if (st.nextToken() != StreamTokenizer.TT_WORD) {
				throw new IncorrectFormatException(lookupStrings[21] + st.lineno());
			}
			// Smoothing is on for any word other than lookupStrings[11], and it applies to the
			// current group only.
			currentGroup.setSmooth(!lookupStrings[11].equals(st.sval));
		} else if (lookupStrings[5].equals(st.sval)) {
			if (st.nextToken() != StreamTokenizer.TT_WORD) {
				throw new IncorrectFormatException(lookupStrings[1] + st.lineno());
			}
			// Changes the label only for faces read afterwards; faces read earlier keep the name
			// they were given.
			currentGroupName = st.sval;
		} else if (lookupStrings[18].equals(st.sval)) {
			// The library is loaded as soon as the statement is read, and its texture paths are
			// resolved against sourceDirectory.
			parseMaterialLibrary(st, baseUrl, materials, smoothing, sourceDirectory);
		} else {
			// unsupported statement: skip the rest of the line
			int type;
			do {
				type = st.nextToken();
			} while (type != StreamTokenizer.TT_EOL && type != StreamTokenizer.TT_EOF);
			st.pushBack();
		}
		int type = st.nextToken();
		if (type == StreamTokenizer.TT_EOL || type == StreamTokenizer.TT_EOF) {
			return 0;
		}
		throw new IncorrectFormatException(lookupStrings[15] + st.lineno());
	}

	/** turns the loaded lists into arrays, optionally centering the points */
	@Override
	public void finishParsing(boolean center) {
		BoundingBox2 bounds = new BoundingBox2();
		points = new DoublePoint3[pointList.size()];
		for (int i = 0; i < pointList.size(); i++) {
			// Builds a new point for each array slot and grows the bounding box with it.
			points[i] = new DoublePoint3(pointList.get(i));
			bounds.add(points[i]);
		}
		// With pointList null, a later position statement fails until prepareParsing runs.
		pointList = null;
		// The centre is always computed but only subtracted from every point when center is true.
		DoublePoint3 centerPoint = bounds.getCenter();
		if (center) {
			for (int i = 0; i < points.length; i++) {
				points[i].x -= centerPoint.x;
				points[i].y -= centerPoint.y;
				points[i].z -= centerPoint.z;
			}
		}
		// An empty list yields a null array, not a zero-length one, so readers of getTexCoords and
		// getNormals must check for null.
		texCoords = !CollectionUtil.isEmpty(texCoordList)
				? texCoordList.toArray(new TexCoord2f[texCoordList.size()])
				: null;
		texCoordList = null;
		normals = !CollectionUtil.isEmpty(normalList)
				? normalList.toArray(new FloatVector3[normalList.size()])
				: null;
		normalList = null;
		vertexCount = points.length;
		faceCount = 0;
		if (!CollectionUtil.isEmpty(groups)) {
			List<FaceGroup> groupList = new ArrayList<FaceGroup>();
			// faceCount sums the faces of every registered group, in the order the groups were
			// added.
			for (FaceGroup group : groups.values()) {
				groupList.add(group);
				faceCount += group.getFaceCount();
			}
		}
	}

	/** Returns group list */
	public List<FaceGroup> getGroupList() {
		if (groups == null) {
			return null;
		}
		// Builds a new list on each call, in the order the groups were first added to the
		// LinkedHashMap.
		List<FaceGroup> groupList = new ArrayList<FaceGroup>();
		for (FaceGroup tmp : groups.values()) {
			groupList.add(tmp);
		}
		return groupList;
	}

	@Override
	public void prepareParsing() {
		pointList = new ArrayList<DoublePoint3>();
		points = null;
		texCoordList = new ArrayList<TexCoord2f>();
		normalList = new ArrayList<FloatVector3>();
		groups = new LinkedHashMap<String, FaceGroup>();
		currentGroup = new FaceGroup(lookupStrings[12]);
		// Registers the first group so that faces read before any group statement are kept and
		// counted.
		groups.put(lookupStrings[12], currentGroup);
		currentGroupName = lookupStrings[12];
		materials = new HashMap<String, Appearance2>();
	}

	@Override
	public void reset() {
		// currentGroup and the smoothing setting are kept, but parsing or buildResult fails on the
		// null collections until prepareParsing runs.
		pointList = null;
		points = null;
		texCoordList = null;
		normalList = null;
		groups = null;
		materials = null;
	}

	/** assemble result from tables */
	public Mesh buildResult() {
		// finishParsing must run first, or the point, normal and texture arrays are null.
		Mesh mesh = new Mesh(null);
		mesh.points = getPoints();
		mesh.normals = getNormals();
		mesh.texCoords = getTexCoords();
		mesh.groups = getGroupList();
		mesh.materials = new HashMap<String, Appearance2>();
		// collect the materials used by the faces of each group
		Iterator<FaceGroup> i = mesh.groups.iterator();
		while (i.hasNext()) {
			FaceGroup group = i.next();
			if (group.faces == null) {
				continue;
			}
			Iterator<IdSelection> j = group.faces.iterator();
			while (j.hasNext()) {
				String name = j.next().label;
				// Each face label is added once; a label with no loaded material maps to null.
				if (!mesh.materials.containsKey(name)) {
					mesh.materials.put(name, materials.get(name));
				}
			}
		}
		// mesh.prepare runs only after every field above has been set.
		mesh.prepare();
		return mesh;
	}
}
