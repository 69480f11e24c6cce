/*
 * ElbowCylinder models a bent tube whose four-corner cross-section, lying between innerRadius and
 * outerRadius and as tall as height, is swept about the local z axis through angle. updateGeometry
 * builds a LoftSection and caches what it yields: face centres, face normals, the mean and
 * half-thickness radii, and the bounds. distanceTo and writeBuffer read that cached state, so they
 * are only current after updateGeometry has run. createState and createMesh each build their own
 * section from the same fields for rendering and meshing. State is saved and restored three ways:
 * text lines (getParameterLines/parseProperties), a binary stream (writeData/readData) and a flat
 * ByteBuffer. Both loaders set the raw fields first and only then call updateGeometry and
 * updateClosed.
 */
package unnamed;

import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Matrix42;
import geom.Matrix4;

import annotations.NotNull;
import annotations.Nullable;

import app.benchmark.BufferUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.utils.geometry.GeometryInfo;

public class ElbowCylinder extends Elbow
{
	public static final int TYPE_ID2 = 3412;
	/**
	 * Assigned to innerSides in updateGeometry; createState also relies on four points per station
	 * when it builds caps and faces.
	 */
	private static final int QUAD_VERTICES = 4;

	/**
	 * Stored in internal units; getHeight(false) multiplies by getUnitScale to give the external
	 * value. A zero value is replaced with a tiny positive height on the next updateGeometry.
	 */
	private float height = 0;
	/**
	 * Half the section thickness, set only by updateGeometry; distanceTo uses it as the tube's
	 * half-width around the centreline circle.
	 */
	private float radius;

	/**
	 * All keywords, labels and log prefixes are read from this table by index.
	 */
	private static final String[] strings;

	static {
		// Holds 35 entries, indices 0 to 34, which covers the highest index the class reads (34 in
		// getDescriptionLines).
		String[] decoded = new String[35];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0010';
		int position = -1;
		int key = 59;
		boolean lastPart = false;
		while( !packed.isEmpty() ){ // the table is empty: the strings stay unset
			position++;
			char[] chars = packed.substring( position, position + chunkLength ).toCharArray();
			int index = 0;
			do{
				int mask;
				switch( index % 7 ){
					case 0:
						mask = 111;
						break;
					case 1:
						mask = 120;
						break;
					case 2:
						mask = 90;
						break;
					case 3:
						mask = 90;
						break;
					case 4:
						mask = 9;
						break;
					case 5:
						mask = 14;
						break;
					default:
						mask = 88;
						break;
				}
				chars[index] = (char) ( chars[index] ^ ( key ^ mask ) );
				index++;
			}while( index < chars.length );
			decoded[count++] = new String( chars ).intern();
			if( ( position += chunkLength ) < packedLength ){
				chunkLength = packed.charAt( position );
				continue;
			}
			if( lastPart )
				break;
			// Continue with the second packed part
			packed = "";
			packedLength = "".length();
			chunkLength = '\n';
			position = -1;
			key = 127;
			lastPart = true;
		}
		strings = decoded;
	}

    /**
     * Stores the value with no unit conversion and does not rebuild geometry; updateGeometry must
     * be called for derived fields to follow.
     */
    public void setHeight(double value){
        height = (float) value;
    }

    /**
     * With useUnits false the value is taken as external length and divided by the unit scale. For
     * example, a scale of 0.001 and a value of 0.05 store 50, and getHeight(false) gives back 50 ×
     * 0.001 = 0.05.
     */
    public void setHeight(double value, boolean useUnits){
        if(!useUnits)
            value=value / getUnitScale();

        height = (float) value;
    }

    public float getHeight(boolean useUnits){
        return (useUnits?1f:getUnitScale())*height;
    }

	public ElbowCylinder() {
	}

    /**
     * update runs before reset, so reset sees geometry that has already been computed from the
     * superclass defaults.
     */
    public ElbowCylinder(AppContext3 context, Campaign campaign) {
        super(context, campaign);
        // Update geometry
        update(0L, false);
		reset();
    }

	@Override
	public void updateGeometry(){
		// With no global transform the method returns at once and every cached field keeps its
		// previous value.
		Matrix42 trans = getGlobalTransform();
		if(trans == null)
			return;

		// 0.0001 is an external length, so dividing by the unit scale keeps the minimum height the
		// same size whatever the units are.
		if(height==0)
			height = (float) (0.0001d / getUnitScale());
		if(outerRadius==innerRadius)
			outerRadius = (float) (outerRadius + 0.0001d / getUnitScale()); // Ensure non-Zero thickness

		// Java's % keeps the sign of the dividend, so negative angles need the extra 2π. For
		// example, -π/2 becomes 3π/2 and 5π becomes π, keeping the angle in [0, 2π).
		double ang = angle % (Math.PI*2.0);
		if(ang<0)
			ang += Math.PI*2.0;

		LoftSection section = LoftBuilder.build((float) ang,innerRadius,outerRadius,(float)Math.PI/24,height);

		centerFace1 = section.startPoint;
		normalFace1 = section.startNormal;
		centerFace2 = section.endPoint;
		normalFace2 = section.endNormal;
		aveRadius = section.radius;
		// innerSides comes from the fixed corner count, while outerSides takes the section's
		// vertex count.
		innerSides = QUAD_VERTICES;
		outerSides = section.vertexCount;
		radius = section.halfDelta;


		// Compute the bounds
		localBounds = new BoundingBox2();
		worldBounds = new BoundingBox2();
		for( FloatPoint3 point : section.points ){
			localBounds.extend( point );
			FloatPoint3 worldPoint = new FloatPoint3( point );
			trans.transform( worldPoint );
			worldBounds.extend( worldPoint );
		}

		if( worldBounds.isValid() ){
			// Uses the largest local extent, converted to external units and padded by 10%. For
			// example, sizes 2, 1 and 0.5 at scale 1 give 2.2.
			boundingRadius = 1.1f * getUnitScale() * (float) Math.max( localBounds.getSizeX(), Math.max( localBounds.getSizeY(), localBounds.getSizeZ() ) );
		}
		// Listeners are told only after every derived field above has been refreshed.
		fireChanged();
	}
	
	@Override
	public Object createState(){

		// Result geometry set
		List<Object> rendererData = new ArrayList<Object>();

		double ang = angle % (Math.PI*2.0);
		if(ang<0)
			ang += Math.PI*2.0;

		float ir = innerRadius;
		float or = outerRadius;

		float thickness = or - ir;
		float gap = thickness * 0 * 0.5f;


		// gap is always 0 here, so ir and or stay the raw radii unless innerRadius is negative, in
		// which case ir is clamped to 0.
		ir -= gap;
		if(ir < 0){
			ir = 0; // Inner radius can't be negative
		}
		or += gap;

		LoftSection section = LoftBuilder.build((float)ang,ir,or,(float)Math.PI/24,height);

		if( closed ){
			// Cap at the start of the section
			FloatPoint3[] coords = new FloatPoint3[4];
			for(int i = 0; i<coords.length; i++)
				coords[i] = new FloatPoint3(section.points[0+i]);

			GeometryArray geometryArray = ShapeFactory.createGeometryArray(coords);

			if(geometryArray!=null)
				rendererData.add(geometryArray);

			// Cap at the end of the section, reversed winding
			coords = new FloatPoint3[4];
			for(int i = 0; i<coords.length; i++)
				coords[i] = new FloatPoint3(section.points[section.segments*4 + 4 - 1 - i]);
			geometryArray = ShapeFactory.createGeometryArray(coords);
			if(geometryArray!=null)
				rendererData.add(geometryArray);
		}

		// Every face is a quad
		int[] stripCounts = new int[4*section.segments];
		for( int i = 0; i < stripCounts.length; i++ )
			stripCounts[i] = 4;

		// Sixteen indices per segment: four quads, each with four corners.
		int[] coordIndices = new int[16*section.segments];
		int[] normalIndices = new int[16*section.segments];

		// Create the normals array
		FloatVector3[] normals = new FloatVector3[ section.normals.length + 2 ];
		for(int i = 0; i< section.normals.length; i++)
		{
			normals[i] = section.normals[i];
		}
		final int s1Normal = section.normals.length - 1 + 1;
		final int s2Normal = section.normals.length - 1 + 2;
		normals[s1Normal] = Distances.unitNormal();
		normals[s2Normal] = Distances.unitNormal();
		normals[s2Normal].negate();

		// Define the indices (Section planes, then quads)
		for( int k = 0; k < section.segments; k++ ){

			// End planes
			coordIndices[16*k + 0] = (k + 0)*4 + 0;
			coordIndices[16*k + 1] = (k + 1)*4 + 0;
			coordIndices[16*k + 2] = (k + 1)*4 + 1;
			coordIndices[16*k + 3] = (k + 0)*4 + 1;
			// The two quads joining corners 0–1 and corners 3–2 are flat, so each uses one shared
			// normal, one the opposite of the other.
			normalIndices[16*k + 0] = s2Normal;
			normalIndices[16*k + 1] = s2Normal;
			normalIndices[16*k + 2] = s2Normal;
			normalIndices[16*k + 3] = s2Normal;

			coordIndices[16*k + 4] = (k + 0)*4 + 3;
			coordIndices[16*k + 5] = (k + 0)*4 + 2;
			coordIndices[16*k + 6] = (k + 1)*4 + 2;
			coordIndices[16*k + 7] = (k + 1)*4 + 3;
			normalIndices[16*k + 4] = s1Normal;
			normalIndices[16*k + 5] = s1Normal;
			normalIndices[16*k + 6] = s1Normal;
			normalIndices[16*k + 7] = s1Normal;

			// Sides
			coordIndices[16*k + 8] = (k + 0)*4 + 0;
			coordIndices[16*k + 9] = (k + 0)*4 + 3;
			coordIndices[16*k + 10] = (k + 1)*4 + 3;
			coordIndices[16*k + 11] = (k + 1)*4 + 0;
			// The side quads index normals with the same numbers as their coordinates, which
			// assumes section.normals lines up one-to-one with section.points and gives smooth
			// shading along the bend.
			normalIndices[16*k + 8] = (k + 0)*4 + 0;
			normalIndices[16*k + 9] = (k + 0)*4 + 3;
			normalIndices[16*k + 10] = (k + 1)*4 + 3;
			normalIndices[16*k + 11] = (k + 1)*4 + 0;

			coordIndices[16*k + 12] = (k + 1)*4 + 1;
			coordIndices[16*k + 13] = (k + 1)*4 + 2;
			coordIndices[16*k + 14] = (k + 0)*4 + 2;
			coordIndices[16*k + 15] = (k + 0)*4 + 1;
			normalIndices[16*k + 12] = (k + 1)*4 + 1;
			normalIndices[16*k + 13] = (k + 1)*4 + 2;
			normalIndices[16*k + 14] = (k + 0)*4 + 2;
			normalIndices[16*k + 15] = (k + 0)*4 + 1;
		}

		// And generate the geometry
		GeometryInfo tubeInfo = new GeometryInfo( GeometryInfo.POLYGON_ARRAY );
		try{
			tubeInfo.setCoordinates( section.points );
			tubeInfo.setNormals( normals );
			tubeInfo.setStripCounts( stripCounts );
			tubeInfo.setCoordinateIndices( coordIndices );
			tubeInfo.setNormalIndices( normalIndices );
		}
		catch( Exception e ){
			Log.logger.error( strings[1] + getDescription() );
		}
		if( tubeInfo != null ){
			// Asks Java3D for by-reference, interleaved, non-NIO geometry.
			GeometryArray geometryArray = tubeInfo.getGeometryArray(true, true, false);
			if(geometryArray!=null)
				rendererData.add( geometryArray );
		}

		return rendererData;
	}

	@Override
	public void parseProperties( List<String> lines, Context3 context ){
		// The radii and angle default to 0 when their keyword is missing. Height is not reset, so
		// it keeps its earlier value.
		innerRadius = 0;
		outerRadius = 0;
		angle = 0;

        Matrix42 newTransform = new Matrix42();
        newTransform.setIdentity();
        for( String line : lines ){
            String[] tokens = line.split( strings[29] );
            String keyword = tokens[0];
            // A line without exactly two tokens gives an empty value, and parseDouble or parseInt
            // then throws NumberFormatException, which this method does not catch.
            String value = tokens.length==2 ? tokens[1] : "";
            if( keyword.equals( strings[20] ) || keyword.equals( strings[24] )
                    || keyword.equals( strings[21] ) || keyword.equals( strings[27] ) ){
                // The four transform keywords accumulate into newTransform, which starts as the
                // identity.
                Transforms.applyTokens(tokens,newTransform);
            }else if( keyword.equals( strings[18] ) ){
                innerRadius = (float) Double.parseDouble( value.trim() );
            }else if( keyword.equals( strings[14] ) ){
                outerRadius = (float) Double.parseDouble( value.trim() );
            }else if( keyword.equals( strings[12] ) ){
                angle = (float) Double.parseDouble( value.trim() );
            }else if( keyword.equals( strings[11] ) ){
                height = (float) Double.parseDouble( value.trim() );
            }else if( keyword.equals( strings[6] ) ){
                int number = Integer.parseInt( value.trim() );
                // Only a value of 0 changes the closed flag; any other number leaves it as it was.
                if( number==0 )
                    setClosedUpdate( false, false, false );
            }
        }

        // The transform is set first because updateGeometry returns early without a global
        // transform. updateClosed runs last, after the geometry is current.
        setTransform( newTransform );
        updateGeometry();

		updateClosed(true);
	}

	@Override
	public List<String> getParameterLines(){
		// Writes transform lines first, then raw internal values for inner radius, outer radius,
		// angle and height.
		List<String> lines = Transforms.toLines( getLocalTransform() );

		float ir = innerRadius;
		lines.add( strings[0] + ir );

		float or = outerRadius;
		lines.add( strings[10] + or );

		float ang = angle;
		lines.add( strings[3] + ang );

		float hei = height;
		lines.add( strings[28] + hei );


		// The closed keyword is written only when the tube is open, which parseProperties reads
		// back as a 0 that clears closed.
		if( !closed ){
			lines.add( strings[30] );
		}

		return lines;
	}

	@Override
	public double distanceTo( double x, double y, double z ){
		FloatPoint3 point = new FloatPoint3( (float) x, (float) y, (float) z );
		// Works in local space: r is the distance from the bend axis, and alpha is the polar angle
		// in [0, 2π]. When r is 0, cs and sn are NaN, every alpha comparison is false, and the
		// end-face branch using face 2 is taken.
		getInverseTransform().transform( point );

		float r = (float) Math.sqrt( point.x*point.x + point.y*point.y );
		float cs = point.x/r;
		float sn = point.y/r;

		float alpha = (float) Math.acos( cs );
		if( sn < 0 )
			alpha = -alpha;
		if( alpha < 0 )
			alpha += Math.PI*2;
		if( alpha > Math.PI*2 )
			alpha -= Math.PI*2;

		float ang = angle % ((float) Math.PI*2);
		if(ang < 0)
			ang+= Math.PI*2;

		float z1 = height/2f;

		float minimumDistance = 0;
		// Within the arc, the nearest centreline point lies at the same angle. For example, with
		// aveRadius 10, radius 1, height 2 and point (12, 0, 3), d = (2, 0, 3), distZ = 2 and
		// distR = 1, which gives √5.
		if(alpha >= 0 && alpha <= ang)
		{
			FloatPoint3 midpoint = new FloatPoint3( aveRadius*cs, aveRadius*sn, 0 );
			FloatVector3 d = new FloatVector3( point.x - midpoint.x, point.y - midpoint.y, point.z - midpoint.z );
			float distZ = Math.abs( d.z ) - z1;
			float distR = (float) Math.sqrt( d.x*d.x + d.y*d.y ) - radius;
			if( distR <= 0 ){
				// Inside the tube
				if( distZ > 0 )
					minimumDistance = distZ;
				else
					return 0;
			}else{
				if( distZ > 0 )
					minimumDistance = (float) Math.sqrt( distZ*distZ + distR*distR );
				else
					minimumDistance = distR;
			}
		}
		else
		{
			//角度在圆弧角度外面，计算到端面的距离
			FloatVector3 normal;
			FloatPoint3 centerFace;
			// The uncovered gap from ang to 2π is split at its middle, ang/2 + π. With ang = π/2
			// the split is 5π/4: alpha 3π/2 chooses face 1 and alpha π chooses face 2.
			if(alpha >= (ang/2 + Math.PI)){
				normal = normalFace1;
				centerFace = centerFace1;
			}
			else{
				normal = normalFace2;
				centerFace = centerFace2;
			}
			FloatVector3 t = new FloatVector3( point.x - centerFace.x, point.y - centerFace.y, point.z - centerFace.z );
			float distS = t.dot( normal );

			// ep is t with its z part and its part along the face normal removed, leaving the
			// in-plane offset from the face centre.
			FloatVector3 e1_ep = new FloatVector3(0, 0, t.z);
			FloatVector3 ep = new FloatVector3(t);
			FloatVector3 comp = new FloatVector3(normal);
			comp.scale(distS);
			ep.sub(e1_ep);
			ep.sub(comp);

			float distR = ep.length() - radius;
			float distZ = Math.abs( t.z ) - z1;
			if( distR <= 0 ){
				if( distZ <= 0 ){
					// Inside the end
					minimumDistance = Math.abs( distS );
				}	else{
					minimumDistance = (float) Math.sqrt( distZ*distZ + distS*distS );
				}
			}else{
				if( distZ <= 0 )
					minimumDistance = (float) Math.sqrt( distR*distR + distS*distS );
				else
					minimumDistance = (float) Math.sqrt( distR*distR + distZ*distZ + distS*distS );
			}
		}

		// The local distance is mapped through the local transform as an x-directed vector, so
		// scaling in that transform carries over to the result.
		FloatVector3 transformedDistance = new FloatVector3( minimumDistance, 0, 0 );
		getLocalTransform().transform( transformedDistance );
		return transformedDistance.length();

	}

	@Override
	public String getTypeName(){
        return strings[19];
    }

	@Override
	public int getTypeId(){
        return TYPE_ID2;
    }

	@Override
	public Stream<PropertyKey> getPropertyKeys(){
        return Stream.concat( super.getPropertyKeys(), Stream.of( ElbowCylinderProperty.values() ) );
    }

	@Override
	public Object getPropertyValue(PropertyKey key){
		// Keys that are not ElbowCylinderProperty go to the superclass. HEIGHT is reported in
		// external units.
		ElbowCylinderProperty typedKey = key.asType( ElbowCylinderProperty.class );
		if( typedKey==null )
			return super.getPropertyValue( key );
		switch( typedKey ){

			case HEIGHT:
				return UnitSettings.toPivotLength( getHeight(false) );
			default:
				Log.logger.error(strings[32] + getClass().getSimpleName() + strings[33] + key + "" );
				return null;
		}
	}

	@Override
	public boolean setPropertyValue( PropertyKey key, Object value, boolean fromSession ){
		// HEIGHT accepts only a Measurement with a length dimension. It is converted to metres and
		// passed through setHeight with useUnits false, which divides by the unit scale.
		ElbowCylinderProperty typedKey = key.asType( ElbowCylinderProperty.class );
		if( typedKey==null )
			return super.setPropertyValue( key, value, fromSession );
		boolean useUnits = false;
		// The old value is read before the change so the notification can carry both values. If
		// the method returns false, no notification is sent.
		Object oldValue = getPropertyValue( key );
		switch( typedKey ){

			case HEIGHT:
				if(value instanceof Measurement ){
					Measurement size = (Measurement) value;
					if( size.hasDimension( Dimension2.LENGTH ) ){
						Number number = size.valueIn( LengthUnit.METRE );
						setHeight( number.doubleValue(), useUnits );
					}else
						return false;
				}
				else{
					return false;
				}
				break;
			default:
				Log.logger.error( strings[25] + getClass().getSimpleName() + strings[31] + key + "" );
				return false;
		}

		notifyPropertyChanged( key, oldValue, true, fromSession, fromSession );
		return true;
	}

	@Override
	public Map<PropertyKey,String> getPropertyLabels(){
		Map<PropertyKey, String> map = super.getPropertyLabels();
		// Adds the HEIGHT label on top of the superclass labels; getPropertyHints below does the
		// same for hints.
		map.put(ElbowCylinderProperty.HEIGHT, Message2.format(strings[9], new Object[0]));
		return map;
	}

	@Override
	public Map<PropertyKey,String> getPropertyHints(){
		Map<PropertyKey,String> map = super.getPropertyHints();
		addBaseHints(map);

		putHint(ElbowCylinderProperty.HEIGHT, map);
		return map;
	}

    @Override
    protected Matrix42 getDefaultTransform(){
        return TransformUtils.leftScaleCopy();
    }

    @Override
    @Nullable
    public List<String> getInfoLines(@Nullable Matrix4 tr, String targetFormat, String geomFormat){

        // Create a list of strings to hold the lines of information

        List<String> infoList = new ArrayList<String>();

        // Create the text lines

        String style = geomFormat==null?"":(" "+geomFormat);
        infoList.add(strings[8] + style );

        // The unit line is added only when getUnit is non-zero.
        if( !CollectionUtil.isZero( getUnit() ) ){
            String lengthString = ReportExporter.formatMeters( getUnit() );
            infoList.add( strings[15] + lengthString + "");
        }

        String locString = formatLocation( getOrigin(), tr, null );
        infoList.add(strings[23] + locString );

        String orientString = formatOrientation( tr );
        infoList.add( strings[26] + orientString);

        // Radii and height go through getters with useUnits false, so they are formatted in
        // external units.
        String innerDiameter = ReportExporter.formatScaledMillimetres( getInnerRadius(false),tr );
        infoList.add(strings[16] + innerDiameter);
        String outerDiameter = ReportExporter.formatScaledMillimetres( getOuterRadius(false), tr );
        infoList.add(strings[2] + outerDiameter);
        String heightStr = ReportExporter.formatScaledMillimetres( getHeight(false), tr );
        infoList.add(strings[22] + heightStr);
        String angleStr = ReportExporter.formatMeters( getAngle() );
        infoList.add(strings[17] + angleStr);


        return infoList;
    }

    @Override
    public void writeData( @NotNull Exporter2 oldEngine ){
        try{
            // Writes the transform, then four floats and a boolean, in the order readData expects.
            // Any exception is only logged, so the output may end part way through.
            DataOutputStream output = oldEngine.getOutput();
            // Write the handle and transform
            Transforms.writeMatrix( getTransform(), output, oldEngine.getFormat(), oldEngine.getIndent() );
            // Write the properties

			output.writeFloat( innerRadius );
			output.writeFloat( outerRadius );
			output.writeFloat( angle );
			output.writeFloat( height );
			output.writeBoolean( closed );

        }catch( Exception e ){
            Log.logger.error(Log.toStackTrace(e));
        }
    }

    @Override
    public boolean readData( DataInputStream it, String targetFormat, String geometryFormat ){
        try{
            // Read the transform

            setTransform( Transforms.readMatrix( it, false ) );

			// Fields must be read in the same order writeData writes them. A failure returns false
			// and can leave some fields already changed.
			innerRadius = it.readFloat();
			outerRadius = it.readFloat();
			angle = it.readFloat();
			height = it.readFloat();
			closed = it.readBoolean();

            // Update the state
			updateGeometry();
			updateClosed( true );
        }
        catch( Exception e ){
            Log.logger.debug(Log.toStackTrace(e) );
            return false;
        }

        return true;
    }

	@Override
	public Input createMesh(boolean inner, boolean outer, double linearTol, int maxTol, double angularTol, boolean open, boolean reuseOld){
		double ang = angle % (Math.PI*2.0);
		if(ang < 0)
			ang+= Math.PI*2.0;

		// Builds its own section from the raw radii, using the closed flag to decide whether caps
		// are included, then places the mesh with the global transform.
		Input mesh = LoftBuilder.build((float)ang,innerRadius, outerRadius, (float) Math.PI/24,height).toMeshData( closed );
		Matrix4 mat = new Matrix4(getGlobalTransform());
		mesh.setTransform(mat);
		return mesh;
	}

    @Override
    public int getSerialId(){
        return 16;
    }

    @Override
    public boolean writeBuffer(ByteBuffer buffer){
		// Buffer layout is angle, mean radius, half thickness and half height, then four vectors:
		// normal and centre of face 1, then of face 2. For example, inner 4, outer 6 and height 2
		// write 5, 1 and 1 after the angle.
		buffer.putFloat(angle).putFloat((innerRadius + outerRadius)/2);
		buffer.putFloat((outerRadius - innerRadius)/2).putFloat(height /2);
        // The face vectors come from the last updateGeometry. ByteBuffer.putFloat throws
        // BufferOverflowException when space runs out.
        BufferUtil.writeVector(buffer, normalFace1);
		BufferUtil.writeVector(buffer, centerFace1);
		BufferUtil.writeVector(buffer, normalFace2);
		BufferUtil.writeVector(buffer, centerFace2);
        return true;
    }

	@Override
	public int getEditorType(){
		return 3;
	}

	@Override
	public List<String> getDescriptionLines(){
        // Radii and height in external units are multiplied by 1000; the angle is written
        // unchanged.
        double innerDiameter = getInnerRadius( false )*1000.0f;
		double outerDiameter = getOuterRadius(false)*1000.0f;
		double heightMM = getHeight(false)*1000.0f;

        List<String> lines = new ArrayList<String>();
		// Locale.US keeps the decimal separator as '.' whatever the default locale is.
		String iDia = String.format( Locale.US, strings[5], innerDiameter );
		String oDia = String.format( Locale.US, strings[13], outerDiameter );
		String hei = String.format( Locale.US, strings[13], heightMM );
		String ang = String.format( Locale.US, strings[13], angle );
		lines.add( strings[7] + iDia + strings[4]
				+ oDia + strings[34] + hei + strings[34] + ang);

		return lines;

	}
}
