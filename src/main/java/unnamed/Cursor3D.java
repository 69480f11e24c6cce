package unnamed;

import geom.Attribute;
import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector3;

import java.awt.Color;
import java.util.ArrayList;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.TransparencyAttributes;
import org.jogamp.java3d.utils.geometry.Sphere;

/**
 * The 3D cursor, positioned relative to the pivot of a target.
 */
public class Cursor3D {

    /** The Ambient color of the cursor */
    private Attribute ambientColor = new Attribute(1.0f, 243.0f / 255.0f, 155.0f / 255.0f);
    
    /** The Highlight color, green by default */
    private Attribute highlightColor = new Attribute(0.0f, 1.0f, 0.0f);
    
    public void setHighlightColor( Color c )
    {
    	if( c != null ) 
    		this.highlightColor.set( c.getRed(), c.getGreen(), c.getBlue() );
    }
    
    /** The shininess of the cursor */
    private double shininess = 64.0;
    
    /** The transparency of the cursor */
    private double transparency = 0.6f;

    /** The radius of the cursor's sphere-representation */
    private double radius = 0.02f;

    /** The linewidth of the line from the intersection point to the cursor */
    private double lineWidth = 2;

    /**
     * The position of the cursor
     */
    private DoublePoint3 position = new DoublePoint3(0, 0, -1);
    
    private AppContext3 controller;

    private CaptureSource target = null;
    
    protected ArrayList<AppearanceFactory> items = new ArrayList<>();
    
   
    public DoublePoint3 getPosition()
    {
    	return position;
    }
    
    public double getDistance()
    {
    	if (target == null) {
    		return Double.NaN;
    	}
    	return Distances.distance( (Coordinate)position, (Coordinate)target.getPivot() );
    }

    public CaptureSource getTarget() {
        return target;
    }

    public Cursor3D(AppContext3 controller) {
        this.controller = controller;
        loadSettings(this.controller.getSettings());
        if (Flags4.isEnabled()) {
            CursorSpec.setKeys(new int[4]);
        }
    }

    /**
     * Sets the appearance settings of the cursor
     * 
     * @param s
     */
    private void loadSettings(Settings3 s) {
        ambientColor = s.getOf(strings[9], Attribute.class);
        highlightColor = s.getOf(strings[11], Attribute.class);
        shininess = s.getDouble(strings[3], shininess);
        transparency = s.getDouble(strings[12], transparency);
        radius = s.getDouble(strings[8], radius);
        lineWidth = s.getDouble(strings[13], lineWidth);
    }

    public void setTarget(CaptureSource node) {
        if (target != node && node != null && node.getPivot() != null) {
            target = node;
        }
    }

    public void setPosition(DoublePoint3 position, final Options2 options) {
        if (position == null) {
            return;
        }
        setPosition(position.x, position.y, position.z, options);
    }

    public void setPosition(final double x, final double y, final double z, Options2 options) {
        DoublePoint3 p = Options2.toPoint(x, y, z, options);

        this.position.set(p);

		controller.dispatch(ActionType.PROPAGATE_CURSOR3D_CHANGE, null);
    }

    /**
     * Projects the cursor onto the horizontal plane at its current height,
     * along the given direction from the pivot of the target.
     * 
     * @param eye
     *            the direction to project along
     * @param options
     *            the coordinate options of the direction
     */
    public void projectToPlane(DoubleVector3 eye, final Options2 options) {
        if (target == null) {
            return;
        }
        if (target.getPivot() == null) {
            return;
        }

        DoubleVector3 mousePoint = null;
        try {
            mousePoint = new DoubleVector3(eye);

            mousePoint = Options2.transform(mousePoint, options);
            mousePoint.normalize();

            DoublePoint3 origin = target.getPivot();
            DoublePoint3 projectedEye_ = Distances.intersect(new DoublePoint3(0, position.y, 0), new DoubleVector3(0, 1, 0), origin, mousePoint);

            if (projectedEye_ != null) {
                this.position.set(projectedEye_);
                controller.dispatch(ActionType.PROPAGATE_CURSOR3D_CHANGE, null);
            }
        } catch (Exception c) {
            // Report the state that led to the failure
            Log.logger.debug(Log.formatException(c));
            Log.logger.debug(strings[2]);
            Log.logger.debug(strings[7] + eye);
            Log.logger.debug((mousePoint == null) ? strings[1] : (strings[6] + mousePoint));
            Log.logger.debug((position == null) ? strings[0] : (strings[10] + position));
            Log.logger.debug(target.getPivot() == null ? strings[4] : (target.getPivot() == null) ? strings[5] : (strings[14] + (target.getPivot())));
            if (c.getMessage() != null) {
                Log.logger.error(c.getMessage());
            }
        }
    }

    private final static String[] strings;

    static {
        String[] decodedStrings = new String[0xF];
        int stringCount = 0;
        String encodedData = "";
        int dataLength = encodedData.length();
        char stride = 0x10;
        int offset = -1;
        int charOffset = 0x4E;
        boolean lastPart = false;
        while (!encodedData.isEmpty()) { // the table is empty: the strings stay unset
            offset += 1;
            char[] stringChars = encodedData.substring(offset, offset + stride).toCharArray();
            int charIndex = 0;
            do {
                int xorValue2;
                switch (charIndex % 7) {
                    case 0:
                        xorValue2 = 0x64;
                        break;
                    case 1:
                        xorValue2 = 0x63;
                        break;
                    case 2:
                        xorValue2 = 0x67;
                        break;
                    case 3:
                        xorValue2 = 0x2C;
                        break;
                    case 4:
                        xorValue2 = 0x5F;
                        break;
                    case 5:
                        xorValue2 = 0x13;
                        break;
                    default:
                        xorValue2 = 0x41;
                        break;
                }
                stringChars[charIndex] = (char) (stringChars[charIndex] ^ (charOffset ^ xorValue2));
                charIndex += 1;
            } while (charIndex < stringChars.length);
            decodedStrings[stringCount++] = new String(stringChars).intern();
            if ((offset += stride) < dataLength) {
                stride = encodedData.charAt(offset);
            } else if (lastPart) {
                break;
            } else {
                // continue with the second data block
                encodedData = "";
                dataLength = encodedData.length();
                stride = 0x16;
                offset = -1;
                charOffset = 0x74;
                lastPart = true;
            }
        }

        strings = decodedStrings;

    }

    /**
     * Moves the cursor along the line from the pivot of the target by the
     * given distance.
     * 
     * @param steps
     *            the distance to add
     */
    public void adjustDistance(double steps) {
        if (target == null) {
            return;
        }
        DoublePoint3 center = target.getPivot();
        double dist = Distances.distance((Coordinate) position, (Coordinate) center);

        double d = dist + steps;
        DoubleVector3 sub = new DoubleVector3(position.x - center.x, position.y - center.y, position.z - center.z);
        sub.normalize();

        position.set(center.x + d * sub.x, center.y + d * sub.y, center.z + d * sub.z);

        controller.dispatch(ActionType.PROPAGATE_CURSOR3D_CHANGE, null);

    }

    /** Puts the cursor back where it starts, before any point was picked. */
    public void clear() {
        position.set(0, 0, -1);
        controller.dispatch(ActionType.PROPAGATE_CURSOR3D_CHANGE, null);
    }

    public void setDistance(double steps) {
        if (target == null) {
            return;
        }
        DoublePoint3 center = target.getPivot();

        DoubleVector3 sub = new DoubleVector3(position.x - center.x, position.y - center.y, position.z - center.z);
        sub.normalize();

        position.set(center.x + steps * sub.x, center.y + steps * sub.y, center.z + steps * sub.z);

        controller.dispatch(ActionType.PROPAGATE_CURSOR3D_CHANGE, null);

    }

    /**
     * Update the position of the cursor in the world: placed at the mouse
     * position if both flags are set, otherwise projected along the camera
     * direction.
     */
    public void update(DoublePoint3 mousePos, Options2 p1, DoubleVector3 cam, Options2 p2, boolean isTarget, boolean eye0) {
        if (isTarget && eye0) {
            setPosition(mousePos, p1);
        } else {
            projectToPlane(cam, p2);
        }
    }

    public BranchGroup buildCursor(Color col, DoublePoint3 one, DoublePoint3 two) {
        return buildCursor(new Attribute(col), one, two);
    }

    /**
     * Build the visual representation of the cursor: a sphere at {@code two}
     * and a line from {@code two} to {@code one}.
     * @param c - The Color of the Line to be created
     * @param one - End point of the Line
     * @param two - Starting point from where to stretch out the Line
     * @return The cursor's scene graph
     */
    public BranchGroup buildCursor(Attribute c, DoublePoint3 one, DoublePoint3 two) {
        BranchGroup shape = new BranchGroup();
        shape.setPickable(false);
        Transform3D M1 = new Transform3D();
        M1.setTranslation(new DoubleVector3( two ));
        TransformGroup cursorTransform = new TransformGroup(M1);
        cursorTransform.setCapability(18);
        Appearance a = new Appearance();
        final int[] s = CursorSpec.getKeys();
        
        Material m = new Material();
        m.setAmbientColor( this.ambientColor );
        m.setEmissiveColor( 0f, 0f, 0f );
        m.setDiffuseColor( this.ambientColor );
        m.setSpecularColor( this.ambientColor );
        m.setShininess( (float)this.shininess );

        a.setMaterial(m);

        TransparencyAttributes ta = new TransparencyAttributes();
        ta.setTransparencyMode(2);
        ta.setTransparency((float) this.transparency);
        a.setTransparencyAttributes(ta);

        cursorTransform.addChild(new Sphere((float) radius, 1, 20, a));
        shape.addChild(cursorTransform);
        ArrayList ar = new ArrayList<>();
        ar.add(two);
        ar.add(one);

        Appearance pa = new Appearance();
        pa.setLineAttributes(new LineAttributes((float) lineWidth, 0, true));
        pa.setTransparencyAttributes(ta);
        shape.addChild(ConeFactory.create(ar, false, c, (float) radius, pa, false));

        if (s == null) {
            Flags4.setToggled(!Flags4.isToggled());
        }
        return shape;
    }

}
