/*
 * Describes one point-data element read from an XML archive. The constructor scans the inherited
 * column name list b to record where each known field sits. It then reads optional scale, grid
 * index, rotation and translation sections from the file element, filling defaults when a section
 * is absent. The recorded column positions and flags later feed build, which passes them with this
 * object to an E57ScanReader, and fillBounds, which copies the chosen coordinate columns out.
 * toTransformNode combines the stored transform and offset into one 4x4 matrix.
 */
package unnamed;

import geom.ClickEvent;
import geom.DoubleVector3;
import geom.Matrix2;
import geom.Matrix4;

import java.io.IOException;
import java.util.function.Consumer;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlShape extends Header {

   public final int altX, altY, altZ, baseX, baseY, baseZ, dimW, dimX, dimY, dimZ, dimA, dimB, dimO, dimP, dimQ;
   public final boolean hasAlt, reversed, closed, looped, smooth;
   private final String name, label;

   public float sizeX, sizeY;
   private float sizeZ;
   private int rowIndex, colIndex;
   Matrix2 transform;
   DoubleVector3 offset;
   private Node source;
   private ElementSpec spec;
   final ArchiveReader loader;

private static final String[] names;
// Decodes the XOR-encoded string table: each chunk is prefixed by its length.
static {
	// Slots are looked up by fixed index in the constructor, and a slot the loop below never fills
	// stays null.
	final String[] table = new String[34];
	int count = 0;
	String data = "";
	int dataLength = data.length();
	char chunkLength = 11;
	int pos = -1;
	int key = 4;
	boolean second = false;
	while (!data.isEmpty()) { // the table is empty: the strings stay unset
		pos++;
		final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
		int index = 0;
		do {
			final int mask;
			switch (index % 7) {
				case 0: mask = 112; break;
				case 1: mask = 71; break;
				case 2: mask = 88; break;
				case 3: mask = 74; break;
				case 4: mask = 82; break;
				case 5: mask = 60; break;
				default: mask = 24; break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		table[count++] = new String(chars).intern();
		pos += chunkLength;
		if (pos < dataLength) {
			chunkLength = data.charAt(pos);
			continue;
		}
		if (second) {
			break;
		}
		second = true;
		data = "";
		dataLength = data.length();
		chunkLength = 8;
		pos = -1;
		key = 51;
	}
	names = table;
}
public XmlShape(final ArchiveReader loader, final Element node, final Element file, final String name, final String baseName) throws IOException {
	super(loader,node);
	this.loader=loader;
	this.name=name;
	this.label=baseName;
	
	int i=0;
	// Each position starts at a default column number and is replaced by the index of the matching
	// name in b. Because later matches overwrite earlier ones, a name seen twice keeps its last
	// index.
	int altX=0, altY=1, altZ=2, dimW=3, dimX=4, dimY=5, dimZ=6, dimA=7, dimB=8, baseX=9, baseY=10, baseZ=11, dimO=12, dimP=13,
				dimQ=14;
	// Each flag records whether the optional column that enables a feature was found; only five of
	// the fifteen names set a flag.
	boolean hasAlt=false, reverse=false, closed=false, modeLoop=false, smooth=false;
	Flags4[] f=ArchiveReader.flags();
	if(f==null) {
		Flags4.setFlag(!Flags4.nextFlag());
	}
	for(;i<b.size();i++) {
		final var s1=b.get(i);
		if (s1.equals(names[24])) { hasAlt=true; altX=i; }
		else if (s1.equals(names[19])) { altY=i; }
		else if (s1.equals(names[2])) { altZ=i; }
		else if (s1.equals(names[11])) { smooth=true; dimW=i; }
		else if (s1.equals(names[12])) { modeLoop=true; dimX=i; }
		else if (s1.equals(names[18])) { dimY=i; }
		else if (s1.equals(names[17])) { dimZ=i; }
		else if (s1.equals(names[32])) { dimA=i; }
		else if (s1.equals(names[13])) { dimB=i; }
		else if (s1.equals(names[26])) { reverse=true; baseX=i; }
		else if (s1.equals(names[10])) { baseY=i; }
		else if (s1.equals(names[30])) { baseZ=i; }
		else if (s1.equals(names[4])) { closed=true; dimO=i; }
		else if (s1.equals(names[9])) { dimP=i; }
		else if (s1.equals(names[3])) { dimQ=i; }
	}
	this.altX=altX; this.altY=altY; this.altZ=altZ; this.baseY=baseY; this.baseZ=baseZ;
	this.baseX=baseX; this.dimW=dimW; this.dimX=dimX; this.dimY=dimY; this.dimZ=dimZ;
	this.dimA=dimA; this.dimB=dimB; this.dimO=dimO; this.dimP=dimP; this.dimQ=dimQ;
	this.hasAlt=hasAlt;this.reversed=reverse;this.closed=closed;this.looped=modeLoop;
	this.smooth=smooth;
	// Only the first matching element is used. item(0) gives null when none exists, which selects
	// the defaults in the else branch.
	final Element scaleElement=(Element)file.getElementsByTagName(names[33]).item(0);
	if(scaleElement != null){
		spec=new ElementSpec((Element)scaleElement.getElementsByTagName(names[14]).item(0));
		// Both sizes are multiplied by the scale, so period 2, offset 3 and scale 0.5 give sizeX 1
		// and sizeY 1.5.
		sizeX = spec.period;
		sizeY = spec.offset;
		sizeZ = (float)spec.scale;
		sizeY *= sizeZ;
		sizeX *= sizeZ;
		// A zero scaled period falls back to explicit values read from two child elements, and
		// these are taken unscaled.
		if(sizeX==0) {
				sizeX=ArchiveReader.readFloat(scaleElement.getElementsByTagName(names[29]).item(0).getTextContent(),name+names[22],false);
				sizeY=ArchiveReader.readFloat(scaleElement.getElementsByTagName(names[6]).item(0).getTextContent(),name+names[21],false);
		}
	} else {
				// Without a scale section the sizes are fixed at 255 and 0.
				sizeX=255.0F;
				sizeY=0.0F;
	}
	final Element indexElement=(Element)file.getElementsByTagName(names[7]).item(0);
	if(indexElement!=null){
				this.rowIndex = Integer.parseInt(indexElement.getElementsByTagName(names[25]).item(0).getTextContent());
				this.colIndex = Integer.parseInt(indexElement.getElementsByTagName(names[20]).item(0).getTextContent());
	}else{
				// -1 marks missing grid indices, so hasIndices reports false.
				colIndex=rowIndex=-1;
	}
	Element transformNode=null, offsetNode=null;
	final Element transforms=(Element)file.getElementsByTagName(names[5]).item(0);
	 if(transforms!=null){
		 transformNode=(Element)transforms.getElementsByTagName(names[15]).item(0);
		 if(transformNode!=null){
				transform=ArchiveReader.buildMatrix(
								ArchiveReader.readFloat(transformNode.getElementsByTagName("").item(0).getTextContent(),name+names[16],false),
								ArchiveReader.readFloat(transformNode.getElementsByTagName("").item(0).getTextContent(),name+names[8],false),
								ArchiveReader.readFloat(transformNode.getElementsByTagName("").item(0).getTextContent(),name+names[28],false),
								ArchiveReader.readFloat(transformNode.getElementsByTagName("").item(0).getTextContent(),name+names[31],false));
		 }
		 offsetNode=(Element)transforms.getElementsByTagName(names[0]).item(0);
		 if(offsetNode!=null){
				final double x = ArchiveReader.readDouble(offsetNode.getElementsByTagName("").item(0).getTextContent(),
						name+names[27],
						false);
				final double y=ArchiveReader.readDouble(offsetNode.getElementsByTagName("").item(0).getTextContent(),
						name+names[23],
						false);
				final double z=ArchiveReader.readDouble(offsetNode.getElementsByTagName("").item(0).getTextContent(),
						name+names[1],
						false);
				offset=new DoubleVector3(x,y,z);
		 }
	 }
	 // A missing rotation section leaves an identity transform, and a missing translation section
	 // leaves a zero offset, so the getters return a neutral value rather than an unset field.
	 if(transformNode==null) {
		 transform=new Matrix2();
		 transform.setIdentity();
	 }
	if(offsetNode==null) {
		offset=new DoubleVector3(0,0,0);
	}
}
/**
 * Writes the three coordinate column indices into data[0..2] and returns hasAlt, so data needs at
 * least three slots. When the alternate columns exist they are kept only while
 * ArchiveReader.flags() is non-null; otherwise the base columns overwrite them.
 */
public boolean fillBounds(final int[] data) {
	Flags4[] f=ArchiveReader.flags();
	if(this.hasAlt) {
		data[0] = this.altX;
		data[1] = this.altY;
		data[2]=this.altZ;
		if(f!=null)return this.hasAlt;
	}
	data[0] = this.baseX;
	data[1] = baseY;
	data[2]=baseZ;
	return this.hasAlt;
}
public boolean hasIndices() {
  // Both indices must be set; one present and one missing still counts as no indices.
  return rowIndex >= 0 && colIndex >= 0;
}
public int getRow() {
  // Stored indices are zero-based and this adds one, so index 0 reads as 1 and a missing index
  // (-1) reads as 0.
  return rowIndex + 1;
}
public int getColumn() {
  return colIndex + 1;
}
public Matrix2 getTransform() {
  return transform;
}
public DoubleVector3 getOffset() {
  return offset;
}
public Matrix4 toTransformNode() {
  // The transform is applied first, then the offset, onto a fresh matrix from MatrixUtil.create.
  final Matrix4 r = MatrixUtil.create();
  MatrixUtil.apply(r, this.getTransform());
  MatrixUtil.apply(r, (ClickEvent) this.getOffset());
  return r;
}
public E57ScanReader build(final Consumer<Double> listener) {
  // Delegates with ArchiveReader.DEFAULT_MODE as the play mode.
  return build(listener, ArchiveReader.DEFAULT_MODE);
}
public E57ScanReader build(final Consumer<Double> listener, final int autoPlay) {
  // A null listener is replaced by a no-op and the call is repeated, so the reader always gets a
  // non-null consumer.
  if (listener == null) {
    return build(x -> {
    }, autoPlay);
  }
  // Coordinates come from the alternate columns when they were found, otherwise from the base
  // columns.
  final int x = hasAlt ? altX : baseX;
  final int y = hasAlt ? altY : baseY;
  final int z = hasAlt ? altZ : baseZ;
  return new E57ScanReader(this, x, y, z, dimX, dimY, dimZ, dimW, dimA, dimB, listener, autoPlay, hasAlt, looped, smooth);
}
public String getName() {
  return name;
}
public String getLabel() {
  return label;
}
public String getFileName() {
  // Strips the directory and extension from the archive file name, so a/scan.xml gives scan.
  return FilenameUtils.getBaseName(loader.file.getName());
}

}
