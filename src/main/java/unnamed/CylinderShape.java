package unnamed;

import geom.Coordinate;
import geom.FloatVector3;

import annotations.Exported;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class CylinderShape extends RowNode {

    public static final int TYPE_ID = 3504;

    private static final float LABEL_SCALE = 0.15F;

    public static final int SEGMENT_COUNT = 32;

    private static final String TYPE_NAME;

    private static final Map<String, String> mirroredNames;

    private static final Map<String, String> renamedNames;

    public static final String MODE_CYLINDER;

    public static final String MODE_CONE;

    private List<geom.FloatPoint3> topPoints;

    private List<geom.FloatPoint3> outline;

    private GeoShapeContract boundingShape;

    private double sideLengthA, sideLengthB;

    private Node7 innerGeometry = null;

    private String cachedLabel = null;

    private static volatile int[] propertyOrdinalMap;

    private static final String[] STRINGS;

    static {
        // Decodes the string table.
        String[] decoded = new String[141];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0004';
        int offset = -1;
        int seed = 38;
        boolean secondBlock = false;
        while( !data.isEmpty() ) { // the table is empty: the strings stay unset
            offset++;
            char[] chars = data.substring( offset, offset + chunkLength ).toCharArray();
            int position = 0;
            do {
                int mask;
                switch( position % 7 ) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 59;
                        break;
                    case 2:
                        mask = 61;
                        break;
                    case 3:
                        mask = 117;
                        break;
                    case 4:
                        mask = 75;
                        break;
                    case 5:
                        mask = 127;
                        break;
                    default:
                        mask = 69;
                        break;
                }
                chars[position] = (char) ( chars[position] ^ ( seed ^ mask ) );
                position++;
            } while( position < chars.length );
            decoded[count++] = new String( chars ).intern();
            if( ( offset += chunkLength ) < dataLength ) {
                chunkLength = data.charAt( offset );
                continue;
            }
            if( secondBlock ) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\u0003';
            offset = -1;
            seed = 16;
            secondBlock = true;
        }
        STRINGS = decoded;
        MODE_CONE = STRINGS[64];
        MODE_CYLINDER = STRINGS[111];
        TYPE_NAME = STRINGS[140];
        mirroredNames = new HashMap<>();
        mirroredNames.put( STRINGS[57], STRINGS[38] );
        mirroredNames.put( STRINGS[135], STRINGS[76] );
        mirroredNames.put( STRINGS[107], STRINGS[0] );
        mirroredNames.put( STRINGS[130], STRINGS[69] );
        mirroredNames.put( STRINGS[28], STRINGS[35] );
        mirroredNames.put( STRINGS[65], STRINGS[1] );
        mirroredNames.put( STRINGS[40], STRINGS[91] );
        mirroredNames.put( STRINGS[24], STRINGS[136] );
        mirroredNames.put( STRINGS[125], STRINGS[15] );
        mirroredNames.put( STRINGS[11], STRINGS[8] );
        renamedNames = new HashMap<>();
        renamedNames.put( STRINGS[56], STRINGS[54] );
        renamedNames.put( STRINGS[95], STRINGS[139] );
        renamedNames.put( STRINGS[45], STRINGS[60] );
        renamedNames.put( STRINGS[49], STRINGS[119] );
        renamedNames.put( STRINGS[99], STRINGS[78] );
        renamedNames.put( STRINGS[14], STRINGS[55] );
        renamedNames.put( STRINGS[70], STRINGS[120] );
        renamedNames.put( STRINGS[41], STRINGS[67] );
        renamedNames.put( STRINGS[121], STRINGS[22] );
        renamedNames.put( STRINGS[116], STRINGS[137] );
    }

    @Override
    public List<geom.FloatPoint3> getTopPoints() {
        return topPoints;
    }

    @Override
    public List<geom.FloatPoint3> getOutline() {
        return outline;
    }

    public CylinderShape() {
        this.topPoints = new ArrayList<>();
        this.outline = new ArrayList<>();
    }

    public CylinderShape( AppContext3 context, Campaign campaign ) {
        super( context, campaign );
        this.topPoints = new ArrayList<>();
        this.outline = new ArrayList<>();
    }

    @Override
    public void initialize( AppContext3 context, Campaign campaign ) {
        super.initialize( context, campaign );
    }

    @Override
    public void update( GroupedLog log ) {
        Flags4[] cache = ShapeBuilder.getCache();
        super.update( log );
        if( this.settings == null ) {
            return;
        }

        this.innerGeometry = null;
        geom.DoublePoint3 bottom = this.projector.toWorld( 0.0D, 0.0D, -this.depth );
        geom.DoublePoint3 top = this.projector.toWorld( 0.0D, 0.0D, 0.0D );
        boolean box = this.getAttribute( STRINGS[84] ).equals( STRINGS[64] );
        if( box ) {
            this.innerGeometry = new DelegatingNodeA( this, null, this.getProjection(), this );
            ( (BoxNode) this.innerGeometry ).setBounds( this.projector, -this.width / 2.0D, -this.height / 2.0D,
                    -this.depth, this.width / 2.0D, this.height / 2.0D, 0.0D );
            ( (BoxNode) this.innerGeometry ).setFaces( new boolean[] { false, false, true, true, true, true } );
            this.innerGeometry.setVisible( true );
            this.topPoints = this.projector.rectangle( 0.0D, 0.0D, 0.0D, this.width, this.height );
            this.boundingShape = new BoundsWrapper( this.topPoints.get( 0 ), this.topPoints.get( 1 ),
                    this.topPoints.get( 2 ) );
        }

        if( !box || cache == null ) {
            this.innerGeometry = new DelegatingNodeB( this, null, this.getProjection(), this );
            ( (CylinderNode) this.innerGeometry ).setAxis( bottom, top, 0.5D * this.width );
            ( (CylinderNode) this.innerGeometry ).setCaps( new boolean[] { false, false } );
            this.innerGeometry.rebuild();
            this.innerGeometry.setVisible( true );
            this.topPoints = Arrays.asList( ConeFactory.createPoints( this.projector, 0.5D * this.width, SEGMENT_COUNT ) );
            this.boundingShape = new GeoShape( this.topPoints, false );
        }

        if( this.innerGeometry != null ) {
            this.innerGeometry.setStyle( STRINGS[51], false );
            this.innerGeometry.setColor( Color.YELLOW, false, false );
            this.innerGeometry.setName( STRINGS[110] );
        }

        String label = (String) this.settings.get( STRINGS[19] );
        if( this.getLabel() == null || this.getLabel() == "" ) {
            this.setLabel( label, false );
        }

        this.cachedLabel = label;
    }

    @Override
    public Settings3 collectSettings() {
        Settings3 result = new Settings3();
        this.fillSnapshot( result, -1, this.getBaseTitle(), this.projector, this.width, this.height,
                this.transform, this.getProjection() );
        RowNode partner = Settings6.findPartner( this );
        Transform partnerFrame = partner != null ? partner.getTransformAt( 1 ) : null;
        if( partnerFrame != null && this.transform != null ) {
            geom.DoublePoint3 from = this.isCone() ? this.transform.getOrigin() : partnerFrame.getOrigin();
            geom.DoublePoint3 to = this.isCone() ? partnerFrame.getOrigin() : this.transform.getOrigin();
            Transform frame = this.isCone() ? this.projector : partner.projector;
            geom.DoubleVector3 offset = Distances.vectorBetween( (Coordinate) from, (Coordinate) to );
            geom.DoubleVector3 localOffset = frame.toLocalVector( offset.x, offset.y, offset.z );
            double offsetX = Math.abs( localOffset.x );
            double offsetY = Math.abs( localOffset.y );
            result.put( ParsedName.buildName( STRINGS[10], -1, -1, false, false, false, false, false ),
                    Double.valueOf( offsetX ) );
            result.put( ParsedName.buildName( STRINGS[73], -1, -1, false, false, false, false, false ),
                    Double.valueOf( offsetY ) );
        }

        return result;
    }

    @Override
    public double getMeasure() {
        if( this.transform != null && this.projector != null ) {
            RowNode partner = Settings6.findPartner( this );
            if( partner == null ) {
                return 0.0D;
            } else {
                Transform partnerFrame = partner != null ? partner.getTransformAt( 1 ) : null;
                if( partnerFrame == null ) {
                    return 0.0D;
                } else {
                    geom.DoublePoint3 from = this.isCone() ? this.transform.getOrigin()
                            : partnerFrame.getOrigin();
                    geom.DoublePoint3 to = this.isCone() ? partnerFrame.getOrigin()
                            : this.transform.getOrigin();
                    Transform frame = this.isCone() ? this.projector : partner.projector;
                    geom.DoubleVector3 offset = Distances.vectorBetween( (Coordinate) from, (Coordinate) to );
                    double distance = Math.abs( frame.toLocalVector( offset.x, offset.y, offset.z ).z );
                    return Math.min( Settings6.scaleFactor * distance, Settings6.maxScale );
                }
            }
        } else {
            return 0.0D;
        }
    }

    @Override
    public boolean canPick( ConstraintHandles handles, AppearanceFactory view ) {
        if( this.isAnchored() ) {
            return false;
        }
        return true;
    }

    @Override
    public boolean handlePick( ConstraintHandles handles, AppearanceFactory view, Candidate2 press, int x, int y,
                         geom.DoublePoint3 location, boolean exact, Candidate candidate ) {
        boolean moved = false;
        ArrayUtil2 state = new ArrayUtil2( view );
        Flags4[] cache = ShapeBuilder.getCache();
        int stateMode = state.mode;
        Transform target = state.isActive() ? state.getTransformFor( this ) : this.transform;
        PointPairMapping mapping = new PointPairMapping( view, new geom.Point2( x, y ),
                new geom.Point2( press.pressX, press.pressY ), this.getProjection() );
        geom.DoublePoint3 start = mapping.getProjectedA();
        geom.DoublePoint3 end = mapping.getProjectedB();
        boolean done = false;
        if( stateMode == 2 ) {
            if( this.getAttribute( STRINGS[84] ).equals( STRINGS[64] ) ) {
                moved = this.applyDrag( handles, target, start, end, false );
            }
            done = cache != null;
        }

        if( !done ) {
            if( this.getAttribute( STRINGS[84] ).equals( STRINGS[64] ) ) {
                moved = this.applyDrag( handles, target, start, end,
                        handles.getRange() != null && handles.getRange().modifierDown );
                if( cache == null ) {
                    moved = this.applyFreeDrag( handles, target, start, end );
                }
            } else {
                moved = this.applyFreeDrag( handles, target, start, end );
            }
        }

        if( moved ) {
            this.markDirty();
            this.refreshLayout();
            this.updateGeometry();
        }

        return moved;
    }

    @Override
    public TransformMode[] getTransformModes( AppearanceFactory view ) {
        if( this.getAttribute( STRINGS[112] ).equals( STRINGS[44] ) ) {
            return super.getTransformModes( view );
        }
        return Manipulator.TRANSLATE_ONLY;
    }

    @Override
    public void updateGeometry() {
        super.updateGeometry();
        Flags4[] cache = ShapeBuilder.getCache();
        this.transform = null;
        this.outline = null;
        if( this.points != null && this.fitted ) {
            geom.DoubleVector3 normal = PolygonUtils.computeNormal( this.points );
            geom.FloatPoint3 center;
            geom.DoubleVector3 axisU;
            geom.DoubleVector3 axisV;
            if( this.getAttribute( STRINGS[84] ).equals( STRINGS[64] ) ) {
                if( this.points.size() != 4 ) {
                    return;
                }

                this.sideLengthA = Distances.distance( (Coordinate) this.points.get( 0 ),
                        (Coordinate) this.points.get( 1 ) );
                this.sideLengthB = Distances.distance( (Coordinate) this.points.get( 1 ),
                        (Coordinate) this.points.get( 2 ) );
                center = Distances.midpoint( this.points.get( 0 ), this.points.get( 2 ) );
                FloatVector3 edgeU = Distances.direction( this.points.get( 0 ), this.points.get( 1 ) );
                FloatVector3 edgeV = Distances.direction( this.points.get( 1 ), this.points.get( 2 ) );
                axisU = Distances.perpendicular( edgeU, normal, false );
                axisU.normalize();
                axisV = Distances.perpendicular( edgeV, normal, false );
                axisV.normalize();
            } else {
                if( this.points.size() <= 2 ) {
                    return;
                }

                center = new geom.FloatPoint3( CircleUtil.circumcenter( this.points.get( 0 ), this.points.get( 1 ),
                        this.points.get( 2 ) ) );
                this.sideLengthA = 2.0D * Distances.distance( center, (Coordinate) this.points.get( 0 ) );
                this.sideLengthB = this.sideLengthA;
                axisU = Distances.perpendicular( this.projector.getAxisX(), normal, false );
                axisU.normalize();
                axisV = Distances.perpendicular( this.projector.getAxisY(), normal, false );
                axisV.normalize();
            }

            this.transform = new Transform();
            this.transform.setOrigin( (Tuple3f) center );
            this.transform.setAxes( axisU, axisV, false, false );
            if( this.getAttribute( STRINGS[84] ).equals( STRINGS[64] ) ) {
                this.outline = this.points;
                if( cache == null ) {
                    this.outline = Arrays.asList(
                            ConeFactory.createPoints( this.transform, this.getSideLengthA() / 2.0D, SEGMENT_COUNT ) );
                }
            } else {
                this.outline = Arrays.asList(
                        ConeFactory.createPoints( this.transform, this.getSideLengthA() / 2.0D, SEGMENT_COUNT ) );
            }

            this.scale = 0.15F * (float) Math.max( this.sideLengthA, this.sideLengthB );
            this.refreshBounds();
        }
    }

    @Override
    public Node7 getInnerGeometry() {
        return this.innerGeometry;
    }

    @Override
    public void buildNodes( BranchGroup group, AppearanceFactory view, SceneSlot2 slot ) {
        Flags4[] cache = ShapeBuilder.getCache();
        int shade = this.computeShade( true );
        String description = this.describeAnchor( view );
        ArrayUtil2 state = new ArrayUtil2( view );
        boolean fixed = this.isFixed();
        boolean readOnly = this.isReadOnly();
        if( state.isActive() ) {
            ShapeBuilder.addLinkedPolygonNodes( group, this.getOutline(), this.getTopPoints(), this.projector, view,
                    Settings6.labelsVisible, false, false, true, this.isVisibleLabel(), "", true, fixed, readOnly,
                    shade, this.getLabelColor(), -1 );
            if( cache != null ) {
                this.addExtras( group, view );
                return;
            }
        }

        String style = shade == 1 ? STRINGS[6] : shade == 0 ? STRINGS[103] : STRINGS[9];
        Color color = Appearance2.colorOf( AppearanceFactory.createMaterial( HandleState.UNSELECTED, false, style,
                null, view ) );
        if( Settings6.labelsVisible && this.innerGeometry != null ) {
            BranchGroup branch = this.innerGeometry.buildBranchGroup( view );
            if( branch != null ) {
                group.addChild( branch );
            }

            LineDrawer.drawPolyline( group, this.getTopPoints(), color, STRINGS[79], true, false, 0.0F, false, view,
                    fixed, readOnly, false, description );
            double arrowSize = 0.3D * Math.min( this.getSizeX(), this.getSizeY() );
            ShapeBuilder.addArrowhead( group, view, this.projector, arrowSize, 1, STRINGS[89], this.getLabelColor(),
                    fixed, readOnly, description );
        }

        if( this.fitted && this.getOutline() != null && this.getOutline().size() >= 3 ) {
            HandleState handleState = HandleState.UNSELECTED;
            boolean checkHover = true;
            if( this.isSelected() ) {
                handleState = HandleState.SELECTED;
                checkHover = cache == null;
            }
            if( checkHover && this.isHovered() ) {
                handleState = HandleState.HOVERED;
            }

            Appearance appearance = AppearanceFactory.createAppearance( handleState, style, description, false, null,
                    this.getLabelColor(), view, false );
            Appearance2.applyColor( appearance, color );
            Shape3D polygon = ConeFactory.createShape( this.getOutline(), 0.0D, 0.0D, 0.0D, true, color, 0.0F,
                    appearance, false );
            if( polygon != null ) {
                group.addChild( polygon );
            }
        }

        this.addExtras( group, view );
    }

    @Override
    public void drawOverlay( AppearanceFactory view, Graphics2D graphics ) {
        Flags4[] cache = ShapeBuilder.getCache();
        this.drawOverlayLabels( view, graphics );
        Color color = AppearanceFactory.vertexColor( HandleState.SELECTED_VERTEX, "", this.getLabelColor(), null,
                view );
        List vertices = this.getPoints( this.points );
        if( !CollectionUtil.isEmpty( (Collection) vertices )
                && this.projector != null && this.getPointCount() > 1 ) {
            if( new ArrayUtil2( view ).isActive() || this.isSelected() ) {
                int index = 0;
                boolean checkFirst = cache != null;
                while( !checkFirst || index < vertices.size() ) {
                    checkFirst = true;
                    int size = index != this.getSelectedVertex() ? 6 : 12;
                    Composite composite = index != this.getSelectedVertex() ? Appearance2.halfComposite
                            : Appearance2.fifthComposite;
                    FeatureFlags2.drawVertex( (geom.DoublePoint3) vertices.get( index ), size, view, graphics,
                            this.getLabelColor(), color, true, true, composite, false );
                    index++;
                }
            }

            this.drawOverlayHints( view, graphics );
        } else {
            this.drawOverlayHints( view, graphics );
        }
    }

    @Override
    public List<String> getFieldNames() {
        return super.getFieldNames();
    }

    @Override
    public void restore( List<String> fields, Context3 context ) {
        super.restore( fields, context );
        this.update( null );
        this.updateGeometry();
        this.refreshComponents();
    }

    @Override
    public int getTypeId() {
        return 3504;
    }

    @Override
    public double distanceTo( double x, double y, double z ) {
        Flags4[] cache = ShapeBuilder.getCache();
        Transform frame = this.fitted ? this.transform : this.projector;
        double distance = Double.POSITIVE_INFINITY;
        if( this.getAttribute( STRINGS[84] ).equals( STRINGS[64] ) ) {
            GeoShapeContract contour = this.fitted && this.shape != null ? this.shape : this.boundingShape;
            if( contour != null && contour.isValid() ) {
                distance = contour.distanceTo( x, y, z );
                if( cache == null ) {
                    distance = Math.abs( CircleUtil.distanceToCircle( frame.localX( x, y, z ),
                            frame.localY( x, y, z ), 0.0D, 0.0D, this.getSideLengthA() / 2.0D ) );
                }
            }
        } else {
            distance = Math.abs( CircleUtil.distanceToCircle( frame.localX( x, y, z ), frame.localY( x, y, z ),
                    0.0D, 0.0D, this.getSideLengthA() / 2.0D ) );
        }

        if( this.innerGeometry != null ) {
            double innerDistance = this.innerGeometry.distanceTo( x, y, z );
            if( Math.abs( innerDistance ) < Math.abs( distance ) ) {
                distance = innerDistance;
            }
        }

        return distance;
    }

    @Override
    public BoundingBox2 getBounds() {
        BoundingBox2 bounds = new BoundingBox2();
        if( this.innerGeometry != null ) {
            bounds.include( this.innerGeometry.getBounds() );
        }

        List outlinePoints = this.getOutline();
        if( !CollectionUtil.isEmpty( (Collection) outlinePoints ) ) {
            bounds.include( ListLookup.boundsOf( outlinePoints ) );
        }

        return bounds;
    }

    @Override
    public List<geom.DoublePoint3> getHandles( geom.DoublePoint3 point ) {
        return null;
    }

    @Override
    public String getLabel() {
        if( CollectionUtil.isEmpty( (Collection) this.names ) ) {
            return this.cachedLabel != null ? this.cachedLabel : "";
        } else {
            return this.names.get( 0 );
        }
    }

    @Override
    public int getPriority() {
        int rank = this.rankOf( ParsedName.parse( STRINGS[32] ) );
        if( rank != 1 ) {
            return rank;
        } else {
            rank = this.rankOf( ParsedName.parse( STRINGS[102] ) );
            if( rank != 1 ) {
                return rank;
            } else {
                rank = this.rankOf( ParsedName.parse( STRINGS[7] ) );
                if( rank != 1 ) {
                    return rank;
                } else {
                    rank = this.rankOf( ParsedName.parse( STRINGS[21] ) );
                    if( rank != 1 ) {
                        return rank;
                    } else {
                        rank = this.rankOf( ParsedName.parse( STRINGS[115] ) );
                        if( rank != 1 ) {
                            return rank;
                        } else {
                            rank = this.rankOf( ParsedName.parse( STRINGS[101] ) );
                            if( rank != 1 ) {
                                return rank;
                            } else {
                                rank = this.rankOf( ParsedName.parse( STRINGS[4] ) );
                                return rank != 1 ? rank : 1;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getDisplayName() {
        return super.getDisplayName();
    }

    @Override
    @Deprecated
    public String getKindName() {
        String kind = this.getAttribute( STRINGS[42] );
        if( kind != null && STRINGS[47].equalsIgnoreCase( kind ) ) {
            return STRINGS[26];
        } else {
            String mode = this.getAttribute( STRINGS[84] );
            if( STRINGS[111].equalsIgnoreCase( mode ) ) {
                return STRINGS[111];
            } else if( STRINGS[64].equalsIgnoreCase( mode ) ) {
                return STRINGS[64];
            } else {
                return this.getBaseTitle();
            }
        }
    }

    @Override
    public Date getStartDate() {
        return this.isStarted() && this.isCone() ? new Date() : null;
    }

    @Override
    public Date getEndDate() {
        return this.isStarted() && !this.isCone() ? new Date() : null;
    }

    public boolean isCone() {
        return this.getStoragePath().endsWith( STRINGS[93] );
    }

    @Override
    protected ParsedName resolveName( ParsedName name ) {
        if( name == null ) {
            return null;
        } else {
            boolean cone = this.isCone();
            ParsedName resolved;
            String renamed = renamedNames.get( name.baseName );
            if( renamed != null ) {
                resolved = cone ? null : new ParsedName( name.rawName.replace( name.baseName, renamed ) );
            } else if( mirroredNames.containsKey( name.baseName ) ) {
                resolved = cone ? name : null;
            } else {
                resolved = name;
            }

            return resolved == null ? null : resolved;
        }
    }

    @Override
    public String getTooltip() {
        RowNode partner = Settings6.findPartner( this );
        return joinText( this.getDescription(), partner != null ? partner.getDescription() : null, this.isCone(),
                STRINGS[53] );
    }

    @Override
    public String getComment() {
        Flags4[] cache = ShapeBuilder.getCache();
        boolean cone = this.isCone();
        RowNode partner = Settings6.findPartner( this );
        String first;
        String second;
        if( cone ) {
            first = this.getRemark();
            second = partner != null ? partner.getRemark() : null;
        } else {
            first = partner != null ? partner.getRemark() : null;
            second = this.getRemark();
        }

        if( first == null && second == null ) {
            return null;
        } else if( "".equals( first ) && "".equals( second ) ) {
            return "";
        } else {
            String comment = !CollectionUtil.isBlank( first ) ? first : "";
            if( !CollectionUtil.isBlank( second ) ) {
                if( !CollectionUtil.isBlank( comment ) ) {
                    comment = comment + "\n" + second;
                    if( cache != null ) {
                        return comment;
                    }
                }

                comment = second;
            }

            return comment;
        }
    }

    @Override
    public String getSummaryText() {
        RowNode partner = Settings6.findPartner( this );
        return joinText( this.getNote(), partner != null ? partner.getNote() : null, this.isCone(), "" );
    }

    private static String joinText( String own, String other, boolean ownFirst, String separator ) {
        String first;
        String second;
        if( ownFirst ) {
            first = own;
            second = other;
        } else {
            first = other;
            second = own;
        }

        if( first == null && second == null ) {
            return null;
        } else if( "".equals( first ) && "".equals( second ) ) {
            return "";
        } else {
            if( CollectionUtil.isBlank( first ) ) {
                first = "";
            }

            if( CollectionUtil.isBlank( second ) ) {
                second = "";
            }

            return first + separator + second;
        }
    }

    @Override
    @Exported
    public String getExportType() {
        return STRINGS[13];
    }

    @Override
    @Exported
    public String getDescriptionKey() {
        String kind = this.getKindName();
        switch( kind.hashCode() ) {
            case -966519004:
                if( kind.equals( STRINGS[105] ) ) {
                    return Message2.format( STRINGS[92], new Object[0] );
                }
                break;
            case 2196294:
                if( kind.equals( STRINGS[2] ) ) {
                    return Message2.format( STRINGS[80], new Object[0] );
                }
                break;
            case 2223296:
                if( kind.equals( STRINGS[64] ) ) {
                    return Message2.format( STRINGS[117], new Object[0] );
                }
                break;
            default:
                break;
        }
        return Message2.format( STRINGS[100], new Object[0] );
    }

    @Override
    public Settings3 createSettings( String name, Settings3 defaults ) {
        if( this.projector == null ) {
            return null;
        } else {
            Settings3 result = super.createSettings( name, defaults );
            ContourTile tile = (ContourTile) result.get( STRINGS[127] );
            tile.edgeFlag = true;
            Path path = Paths.get( Session.getInstance().getDataDirectory(), Long.toString( this.getId() ) );
            tile.outputDir = path;
            tile.baseName = STRINGS[97];
            tile.outputDir = path;
            Transform frame = new Transform( this.projector );
            frame.setOrigin( (Tuple3d) this.projector.toWorld( 0.0D, 0.0D, -0.5D * this.depth ) );
            tile.setCurrentShape( frame );
            tile.initFromShape( frame, this.getProjection() );
            tile.setContourMin( Settings6.contourMin );
            tile.setContourMax( Settings6.contourMax );
            tile.setContourStep( Settings6.contourStep );
            tile.setContourOffset( Settings6.contourOffset );
            tile.reuseFlag = true;
            tile.smoothFlag = this.hasSmoothing() ? Settings6.smoothingEnabled : false;
            tile.blurRadius = Settings6.blurRadius;
            tile.gainValue = Settings6.gainValue;
            tile.cropSize = Settings6.cropSize;
            tile.mode = 2;
            return result;
        }
    }

    @Override
    public boolean generatePoints() {
        Flags4[] cache = ShapeBuilder.getCache();
        if( this.projector == null ) {
            return false;
        } else {
            Transform anchor = this.getAnchorTransform();
            if( anchor == null ) {
                return false;
            } else {
                boolean box = this.getAttribute( STRINGS[84] ).equals( STRINGS[64] );
                if( box ) {
                    this.points = anchor.rectangle( 0.0D, 0.0D, 0.0D, this.width, this.height );
                }

                if( !box || cache == null ) {
                    double radius = 0.5D * this.width;
                    this.points = new ArrayList<>();
                    double angle = 0.0D;
                    this.points.add( new geom.FloatPoint3( anchor
                            .toWorld( radius * Math.cos( angle ), radius * Math.sin( angle ), 0.0D ) ) );
                    double secondAngle = 2.0943951023931953D;
                    this.points.add( new geom.FloatPoint3( anchor
                            .toWorld( radius * Math.cos( secondAngle ), radius * Math.sin( secondAngle ), 0.0D ) ) );
                    double thirdAngle = 4.1887902047863905D;
                    this.points.add( new geom.FloatPoint3( anchor
                            .toWorld( radius * Math.cos( thirdAngle ), radius * Math.sin( thirdAngle ), 0.0D ) ) );
                }

                this.fitted = true;
                this.updateGeometry();
                this.fitToImage();
                this.updateGeometry();
                this.shapeSource = this.cachedShape;
                this.fitted = true;
                this.updateShape( true );
                return true;
            }
        }
    }

    @Override
    public boolean fitToImage() {
        Flags4[] cache = ShapeBuilder.getCache();
        if( !this.isStarted() ) {
            return false;
        } else if( this.transform == null ) {
            return false;
        } else {
            SessionData source = this.getSessionData();
            if( source == null ) {
                return false;
            } else {
                Transform anchor = this.getAnchorTransform();
                BufferedImage image = this.getImage( 0 ).toBufferedImage();
                if( image == null ) {
                    return false;
                } else {
                    int imageWidth = image.getWidth();
                    double unitsPerPixel = source.minValue / imageWidth;
                    List samples;
                    if( this.getAttribute( STRINGS[84] ).equals( STRINGS[64] ) ) {
                        geom.Point2 size = new geom.Point2( this.width + 2.0D * Settings6.imageMargin,
                                this.height + 2.0D * Settings6.imageMargin );
                        samples = ImageRenderer.sampleRectangle( image, unitsPerPixel, anchor,
                                Settings6.sampleSpacing, null, size, null );
                    } else {
                        double radius = 0.5D * this.width + Settings6.imageMargin;
                        samples = ImageRenderer.sampleCircle( image, unitsPerPixel, anchor,
                                Settings6.sampleSpacing, null, radius, 0.0D );
                    }

                    if( CollectionUtil.isEmpty( (Collection) samples ) ) {
                        return false;
                    } else {
                        PlaneFit plane = PlaneFit.fit( samples, Config.planeTolerance, true );
                        if( !( plane.residual > 1.0E-5D ) && plane.axis != null ) {
                            List<geom.FloatPoint3> projected = new ArrayList<>();
                            Iterator iterator = this.points.iterator();
                            boolean checkFirst = cache != null;
                            while( !checkFirst || iterator.hasNext() ) {
                                checkFirst = true;
                                geom.FloatPoint3 point = (geom.FloatPoint3) iterator.next();
                                geom.DoublePoint3 onPlane = Distances.projectAlong( plane.center, plane.axis, point,
                                        plane.axis );
                                if( onPlane == null ) {
                                    return false;
                                }

                                projected.add( new geom.FloatPoint3( onPlane ) );
                            }

                            this.points = projected;
                            this.updateGeometry();
                            this.shapeSource = this.cachedShape;
                            this.fitted = true;
                            this.updateShape( true );
                            this.refreshLayout();
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
    }

    @Override
    public int findHandle( int x, int y, AppearanceFactory view, geom.DoublePoint3 location, double tolerance ) {
        return CollectionUtil.isEmpty( (Collection) this.points )
                ? -1
                : Matcher2.hitVertex( x, y, this.getPoints( this.points ), null, false, view, tolerance );
    }

    @Override
    public Settings3 copyState() {
        Flags4[] cache = ShapeBuilder.getCache();
        Settings3 result = super.copyState();
        List<geom.FloatPoint3> copies = new ArrayList<>( this.points.size() );
        Iterator iterator = this.points.iterator();
        boolean checkFirst = cache != null;
        while( !checkFirst || iterator.hasNext() ) {
            checkFirst = true;
            geom.FloatPoint3 point = (geom.FloatPoint3) iterator.next();
            copies.add( new geom.FloatPoint3( point ) );
        }

        result.put( STRINGS[86], copies );
        PickState pickState = this.getPickState();
        if( pickState != null ) {
            result.put( STRINGS[50], Integer.valueOf( this.indexOf( pickState.getDetail() ) ) );
        }

        return result;
    }

    @Override
    public void applyChange( ChangeRequest request, geom.Matrix4 transformation ) {
        if( transformation != null && request != null ) {
            ArrayList original = (ArrayList) request.get( STRINGS[94] );
            if( original == null ) {
                return;
            }

            int vertex = request.getInt( STRINGS[126], -1 );
            Candidate2 event = request.getEvent();
            boolean all = event == null ? true : !event.modifierDown;
            if( request.getSource() == null ) {
                return;
            }

            if( applyVertexTransform( original, transformation, vertex, -1, all, null, this.points ) ) {
                this.refreshLayout();
                this.updateGeometry();
                this.markDirty();
            }
        }
    }

    private static boolean applyVertexTransform( List<geom.FloatPoint3> original, geom.Matrix4 transformation,
                                                 int vertex, int edge, boolean all, VertexSink sink,
                                                 List<geom.FloatPoint3> target ) {
        Flags4[] cache = ShapeBuilder.getCache();
        if( sink == null && target == null ) {
            return false;
        }

        boolean hasIndex = !( vertex == -1 && edge == -1 );
        List<Integer> indices = new ArrayList<>();
        boolean done = false;
        if( all || !hasIndex ) {
            int index = 0;
            boolean checkFirst = cache != null;
            while( !checkFirst || index < original.size() ) {
                checkFirst = true;
                indices.add( Integer.valueOf( index ) );
                index++;
            }
            done = cache != null;
        }

        if( !done && vertex != -1 ) {
            indices.add( Integer.valueOf( vertex ) );
            done = cache != null;
        }

        if( !done && edge != -1 ) {
            indices.add( Integer.valueOf( edge ) );
            indices.add( Integer.valueOf( ( edge + 1 ) % original.size() ) );
        }

        if( CollectionUtil.isEmpty( (Collection) indices ) ) {
            return false;
        }

        for( int index : indices ) {
            geom.DoublePoint3 moved = TransformUtils.apply( original.get( index ), transformation );
            if( sink != null ) {
                sink.setVertex( index, moved );
            }

            if( target != null ) {
                target.set( index, new geom.FloatPoint3( moved ) );
            }
        }
        return true;
    }

    @Override
    public boolean load( DataInputStream stream, String name, String version ) {
        try {
            super.load( stream, name, version );
            String type = name != null ? name : STRINGS[58];
            type.trim().toLowerCase();

            try {
                this.update( null );
                this.updateGeometry();
                this.refreshComponents();
                return true;
            } catch( Exception e ) {
                Log.logger.debug( Log.stackTrace( e ) );
                return false;
            }
        } catch( Throwable thrown ) {
            throw rethrow( thrown );
        }
    }

    @Override
    public Map<PropertyKey, String> getPropertyLabels() {
        Map labels = super.getPropertyLabels();
        labels.put( CylinderProperty.CENTER_X, STRINGS[30] );
        labels.put( CylinderProperty.CENTER_Y, STRINGS[88] );
        labels.put( CylinderProperty.CENTER_Z, STRINGS[90] );
        labels.put( CylinderProperty.LENGTH_U, STRINGS[66] );
        labels.put( CylinderProperty.LENGTH_V, STRINGS[131] );
        labels.put( CylinderProperty.DIR_X_X, STRINGS[133] );
        labels.put( CylinderProperty.DIR_X_Y, STRINGS[109] );
        labels.put( CylinderProperty.DIR_X_Z, STRINGS[71] );
        labels.put( CylinderProperty.DIR_Y_X, STRINGS[96] );
        labels.put( CylinderProperty.DIR_Y_Y, STRINGS[52] );
        labels.put( CylinderProperty.DIR_Y_Z, STRINGS[18] );
        labels.put( CylinderProperty.DIR_Z_X, STRINGS[74] );
        labels.put( CylinderProperty.DIR_Z_Y, STRINGS[23] );
        labels.put( CylinderProperty.DIR_Z_Z, STRINGS[20] );
        return labels;
    }

    @Override
    public Map<PropertyKey, String> getPropertyValues() {
        Map values = super.getPropertyValues();
        Transform frame = this.getTransformAt( 1 );
        if( frame != null ) {
            geom.DoublePoint3 center = Projector.projectPoint( frame.getCenter().toDoublePoint(),
                    this.getProjection(), AppContext4.getInstance().getCoordinateSystem() );
            FloatVector3 axisX = frame.getAxisX();
            FloatVector3 axisY = frame.getAxisY();
            FloatVector3 axisZ = frame.getAxisZ();
            geom.DoubleVector3 directionX = Projector.projectVector( axisX.toDouble(), this.getProjection(),
                    AppContext4.getInstance().getCoordinateSystem() );
            geom.DoubleVector3 directionY = Projector.projectVector( axisY.toDouble(), this.getProjection(),
                    AppContext4.getInstance().getCoordinateSystem() );
            geom.DoubleVector3 directionZ = Projector.projectVector( axisZ.toDouble(), this.getProjection(),
                    AppContext4.getInstance().getCoordinateSystem() );
            ReportExporter.putFormattedValue( GeometryProperty.CENTER_X, center.x, values );
            ReportExporter.putFormattedValue( GeometryProperty.CENTER_Y, center.y, values );
            ReportExporter.putFormattedValue( GeometryProperty.CENTER_Z, center.z, values );
            ReportExporter.putFormattedValue( CylinderProperty.LENGTH_U, this.sideLengthA, values );
            ReportExporter.putFormattedValue( CylinderProperty.LENGTH_V, this.sideLengthB, values );
            ReportExporter.putFormattedValue( CylinderProperty.DIR_X_X, directionX.x, values );
            ReportExporter.putFormattedValue( CylinderProperty.DIR_X_Y, directionX.y, values );
            ReportExporter.putFormattedValue( CylinderProperty.DIR_X_Z, directionX.z, values );
            ReportExporter.putFormattedValue( CylinderProperty.DIR_Y_X, directionY.x, values );
            ReportExporter.putFormattedValue( CylinderProperty.DIR_Y_Y, directionY.y, values );
            ReportExporter.putFormattedValue( CylinderProperty.DIR_Y_Z, directionY.z, values );
            ReportExporter.putFormattedValue( CylinderProperty.DIR_Z_X, directionZ.x, values );
            ReportExporter.putFormattedValue( CylinderProperty.DIR_Z_Y, directionZ.y, values );
            ReportExporter.putFormattedValue( CylinderProperty.DIR_Z_Z, directionZ.z, values );
        }

        return values;
    }

    @Override
    public Stream<PropertyKey> getPropertyKeys() {
        return Stream.concat( super.getPropertyKeys(), Stream.of( CylinderProperty.values() ) );
    }

    @Override
    public Object getProperty( PropertyKey key ) {
        CylinderProperty property = key.unwrap( CylinderProperty.class );
        if( property == null ) {
            return super.getProperty( key );
        }

        int ordinal = getEnumOrdinalMap()[property.ordinal()];
        Log.logger.error( STRINGS[43] + this.getClass().getSimpleName() + STRINGS[61]
                + String.valueOf( key ) + "" );
        return null;
    }

    @Override
    public boolean setProperty( PropertyKey key, Object value, boolean notify ) {
        CylinderProperty property = key.unwrap( CylinderProperty.class );
        if( property == null ) {
            return super.setProperty( key, value, notify );
        }

        int ordinal = getEnumOrdinalMap()[property.ordinal()];
        Log.logger.error( STRINGS[12] + this.getClass().getSimpleName() + STRINGS[82]
                + String.valueOf( key ) + "" );
        return false;
    }

    @Override
    public Input buildInput( boolean includeCaps, boolean merged, double tolerance, int segments, double offset,
                             boolean flipped, boolean preview ) {
        return ShapeFactory.fromOutline( this.getOutline() != null ? this.getOutline() : this.getTopPoints(), null );
    }

    public Input createBoundsA() {
        Transform frame = this.isStarted() ? this.getTransformAt( 0 ) : this.getSourceTransform();
        if( this.getAttribute( STRINGS[84] ).equals( STRINGS[64] ) ) {
            return ShapeFactory.box( frame, this.getSideLengthA(), this.getSideLengthB() );
        }
        return ShapeFactory.cylinder( frame, this.getSideLengthA() / 2.0D );
    }

    public Input createBoundsB() {
        if( !( Settings6.findPartner( this ) instanceof CylinderShape partner ) ) {
            return null;
        }

        Transform frame = new Transform( this.transform != null ? this.transform : this.projector );
        Transform partnerFrame = new Transform( partner.transform != null ? partner.transform
                : partner.projector );
        partnerFrame.invert();
        if( this.getAttribute( STRINGS[84] ).equals( STRINGS[64] ) ) {
            return ShapeFactory.boxPair( frame, this.getSideLengthA(), this.getSideLengthB(), partnerFrame,
                    partner.getSideLengthA(), partner.getSideLengthB(), false );
        }
        return ShapeFactory.cylinderPair( frame, this.getSideLengthA() / 2.0D, partnerFrame,
                partner.getSideLengthA() / 2.0D, false );
    }

    public double getSideLengthA() {
        return this.fitted ? this.sideLengthA : this.width;
    }

    public double getSideLengthB() {
        return this.fitted ? this.sideLengthB : this.height;
    }

    @Override
    public List<Pair<String, String>> getInfoPairs( String detailLevel ) {
        Flags4[] cache = ShapeBuilder.getCache();
        RowNode partner = Settings6.findPartner( this );
        List<Pair<String, String>> details = new ArrayList<>();
        details.add( new Pair<>( STRINGS[29], this.getTitle() ) );
        details.add( new Pair<>( STRINGS[84], this.getAttribute( STRINGS[84] ) ) );
        details.add( new Pair<>( STRINGS[33], this.getAttribute( STRINGS[33] ) ) );
        details.add( new Pair<>( STRINGS[106], this.getComment() ) );
        String dimensions = (int) ( 1000.0D * this.depth ) + "" + (int) ( 1000.0D * this.width );
        details.add( new Pair<>( STRINGS[123], dimensions ) );
        String fitValue = this.formatValue( STRINGS[59] );
        if( !this.fitted && detailLevel.equals( "" )
                || partner != null && !partner.isStarted() && detailLevel.equals( STRINGS[27] ) ) {
            fitValue = "";
        }

        details.add( new Pair<>( STRINGS[118], fitValue ) );
        partnerDetails: {
            switch( detailLevel.hashCode() ) {
                case 80:
                    if( !detailLevel.equals( "" ) ) {
                        return details;
                    }

                    details.add( new Pair<>( STRINGS[114], this.getDescription() ) );
                    details.add( new Pair<>( STRINGS[98], this.formatValue( STRINGS[113] ) ) );
                    details.add( new Pair<>( STRINGS[134], this.formatValue( STRINGS[104] ) ) );
                    details.add( new Pair<>( STRINGS[75], this.formatValue( STRINGS[81] ) ) );
                    details.add( new Pair<>( STRINGS[62], this.formatValue( STRINGS[128] ) ) );
                    details.add( new Pair<>( STRINGS[39], this.formatValue( STRINGS[132] ) ) );
                    details.add( new Pair<>( STRINGS[138], this.formatValue( STRINGS[36] ) ) );
                    if( cache != null ) {
                        return details;
                    }
                    break;
                case 2622:
                    if( !detailLevel.equals( STRINGS[16] ) ) {
                        return details;
                    }
                    break;
                case 2044322:
                    if( !detailLevel.equals( STRINGS[83] ) ) {
                        return details;
                    }
                    break partnerDetails;
                default:
                    return details;
            }

            details.add( new Pair<>( STRINGS[124], partner != null ? partner.getDescription() : "" ) );
            details.add( new Pair<>( STRINGS[25], partner != null ? partner.formatValue( STRINGS[37] ) : "" ) );
            details.add( new Pair<>( STRINGS[17], partner != null ? partner.formatValue( STRINGS[63] ) : "" ) );
            details.add( new Pair<>( STRINGS[46], partner != null ? partner.formatValue( STRINGS[72] ) : "" ) );
            details.add( new Pair<>( STRINGS[5], partner != null ? partner.formatValue( STRINGS[31] ) : "" ) );
            details.add( new Pair<>( STRINGS[3], partner != null ? partner.formatValue( STRINGS[129] ) : "" ) );
            details.add( new Pair<>( STRINGS[122], partner != null ? partner.formatValue( STRINGS[85] ) : "" ) );
            if( cache != null ) {
                return details;
            }
        }

        if( Settings6.isShown( STRINGS[48], this ) || Settings6.isShown( STRINGS[77], this ) ) {
            details.add( new Pair<>( STRINGS[124], this.getTooltip() ) );
            if( Settings6.isShown( STRINGS[10], this ) ) {
                details.add( new Pair<>( STRINGS[108], this.formatValue( STRINGS[34] ) ) );
            }

            if( Settings6.isShown( STRINGS[73], this ) ) {
                details.add( new Pair<>( STRINGS[68], this.formatValue( STRINGS[87] ) ) );
            }
        }

        return details;
    }

    @Override
    public Record intersect( geom.DoublePoint3 origin, geom.DoubleVector3 direction ) {
        if( !this.isEnabled() ) {
            return null;
        }

        Record hit = null;
        if( this.innerGeometry != null ) {
            hit = this.innerGeometry.intersect( origin, direction );
        }

        return hit;
    }

    static int[] getEnumOrdinalMap() {
        int[] cached = propertyOrdinalMap;
        if( cached != null ) {
            return cached;
        }

        int[] map = new int[CylinderProperty.values().length];
        try {
            map[CylinderProperty.CENTER_X.ordinal()] = 1;
        } catch( NoSuchFieldError e ) {
        }
        try {
            map[CylinderProperty.CENTER_Y.ordinal()] = 2;
        } catch( NoSuchFieldError e ) {
        }
        try {
            map[CylinderProperty.CENTER_Z.ordinal()] = 3;
        } catch( NoSuchFieldError e ) {
        }
        try {
            map[CylinderProperty.DIR_X_X.ordinal()] = 6;
        } catch( NoSuchFieldError e ) {
        }
        try {
            map[CylinderProperty.DIR_X_Y.ordinal()] = 7;
        } catch( NoSuchFieldError e ) {
        }
        try {
            map[CylinderProperty.DIR_X_Z.ordinal()] = 8;
        } catch( NoSuchFieldError e ) {
        }
        try {
            map[CylinderProperty.DIR_Y_X.ordinal()] = 9;
        } catch( NoSuchFieldError e ) {
        }
        try {
            map[CylinderProperty.DIR_Y_Y.ordinal()] = 10;
        } catch( NoSuchFieldError e ) {
        }
        try {
            map[CylinderProperty.DIR_Y_Z.ordinal()] = 11;
        } catch( NoSuchFieldError e ) {
        }
        try {
            map[CylinderProperty.DIR_Z_X.ordinal()] = 12;
        } catch( NoSuchFieldError e ) {
        }
        try {
            map[CylinderProperty.DIR_Z_Y.ordinal()] = 13;
        } catch( NoSuchFieldError e ) {
        }
        try {
            map[CylinderProperty.DIR_Z_Z.ordinal()] = 14;
        } catch( NoSuchFieldError e ) {
        }
        try {
            map[CylinderProperty.LENGTH_U.ordinal()] = 4;
        } catch( NoSuchFieldError e ) {
        }
        try {
            map[CylinderProperty.LENGTH_V.ordinal()] = 5;
        } catch( NoSuchFieldError e ) {
        }
        propertyOrdinalMap = map;
        return map;
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
        throw (T) thrown;
    }
}
