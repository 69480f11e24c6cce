package unnamed;

import geom.Attribute;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Matrix4;
import geom.Matrix42;
import geom.Point2;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.TransparencyAttributes;

public class RotateHandles extends HandleBase
{
  private static final double UNSELECTED_SCALE = 0.05000000074505806;
  private static final double SELECTED_SCALE = 0.20000000298023224;
  private static final String[] LABELS;
  static {
    // Decodes the label table from two blobs of length-prefixed, XOR-masked segments.
    String[] labels = new String[15];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char segmentLength = '\u0007';
    int pos = -1;
    int key = 35;
    boolean lastBlob = false;
    while (!data.isEmpty()) { // the table is empty: the strings stay unset
      pos++;
      char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
      int j = 0;
      do {
        int mask;
        switch (j % 7) {
          case 0:
            mask = 108;
            break;
          case 1:
            mask = 20;
            break;
          case 2:
            mask = 119;
            break;
          case 3:
            mask = 75;
            break;
          case 4:
            mask = 103;
            break;
          case 5:
            mask = 85;
            break;
          default:
            mask = 69;
            break;
        }
        chars[j] = (char) (chars[j] ^ (key ^ mask));
        j++;
      } while (j < chars.length);
      labels[count++] = new String(chars).intern();
      pos += segmentLength;
      if (pos < dataLength) {
        segmentLength = data.charAt(pos);
        continue;
      }
      if (lastBlob) {
        break;
      }
      data = "";
      dataLength = data.length();
      segmentLength = '\u0006';
      pos = -1;
      key = 40;
      lastBlob = true;
    }
    LABELS = labels;
  }
  
  public static BranchGroup createRotateGroup(Transform paramTransform, double paramDouble, Attribute paramAttribute1, Attribute paramAttribute2, Attribute paramAttribute3, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, Object paramObject, AppearanceFactory paramAppearanceFactory) {
    int draggedMode = TransformMode.getMode();
    
    BranchGroup localBranchGroup = new BranchGroup();
    localBranchGroup.setPickable(true);
    localBranchGroup.setCapability(17);    
    
    AngleLabel lblAngle = AngleLabel.getInstance();
    
    FloatPoint3 orig = new FloatPoint3(lblAngle.getPath() != null ? lblAngle.getPath().getOrigin() : paramTransform.getOrigin());
    FloatVector3 vecX = paramTransform.getNormalX();
    FloatVector3 vecY = paramTransform.getNormalY();
    FloatVector3 vecZ = paramTransform.getNormalZ();
    
    Matrix42 localfMatrix42 = Transforms.basisFrom(orig, vecX, vecY, vecZ);
    Transform3D localTransform3D = new Transform3D();
    localTransform3D.set(localfMatrix42);
    
    localTransform3D.setScale(new DoubleVector3(paramDouble, paramDouble, paramDouble));
    
    TransformGroup tgHandles = new TransformGroup(localTransform3D);
    tgHandles.setCapability(18);
    tgHandles.setCapability(13);
    localBranchGroup.addChild(tgHandles);
    String ps = paramObject != null ? (String)paramObject : null;
    boolean drawCursor = true;
    Object localObject1 = ShapeFactory.createGeometry(LABELS[11]);
    Appearance localAppearance;
    HandleState hs;
    Shape3D localShape3D;
    Node localCone;
    double sclD;
    boolean draw;
    if (paramBoolean2) {
      if ((LABELS[13]).equals(ps)) {
        hs = HandleState.SELECTED;
        sclD = SELECTED_SCALE;
        ConstraintHandles.drawPointVector(localBranchGroup, orig, vecY, AppearanceStyles.whiteColor, LABELS[6], paramAppearanceFactory, true, true, "");
        draw = true;
        drawCursor = false;
        if (draggedMode == 0) {
          hs = HandleState.UNSELECTED;
          sclD = UNSELECTED_SCALE;
          draw = (ps == null) || (ps.equals("")) ? true : false;
        }
      } else {
        hs = HandleState.UNSELECTED;
        sclD = UNSELECTED_SCALE;
        draw = (ps == null) || (ps.equals("")) ? true : false;
      }
      if (draw) {
        localAppearance = AppearanceFactory.createAppearance(hs, LABELS[0], "", false, null, AppearanceStyles.vectorToNamedColor(paramAttribute2), paramAppearanceFactory, true);
        
        localShape3D = ShapeFactory.createShape(localObject1, localAppearance);
        Transform3D localTransformYHandleScale = new Transform3D();
        localTransformYHandleScale.setScale(new DoubleVector3(1.0D, sclD, 1.0D));
        
        TransformGroup localTransformGroupYHandleScale = new TransformGroup(localTransformYHandleScale);
        localTransformGroupYHandleScale.addChild(localShape3D);
        tgHandles.addChild(localTransformGroupYHandleScale);
        Transform localTransform = new Transform();
        localTransform.setAxis(Distances.axisX(), false);
        
        localCone = ConeFactory.createShape(ConeFactory.createGeometry(localTransform, 1.0D, 64), true, paramAttribute2, 0.0F, localAppearance, true);
        
        tgHandles.addChild(localCone);
      }
    }
    
    if (paramBoolean1) {
      if ((LABELS[12]).equals(ps)) {
        hs = HandleState.SELECTED;
        sclD = SELECTED_SCALE;
        ConstraintHandles.drawPointVector(localBranchGroup, orig, vecX, AppearanceStyles.whiteColor, LABELS[14], paramAppearanceFactory, true, true, "");
        draw = true;
        drawCursor = false;
        if (draggedMode == 0) {
          hs = HandleState.UNSELECTED;
          sclD = UNSELECTED_SCALE;
          draw = (ps == null) || (ps.equals("")) ? true : false;
        }
      } else {
        hs = HandleState.UNSELECTED;
        sclD = UNSELECTED_SCALE;
        draw = (ps == null) || (ps.equals("")) ? true : false;
      }
      if (draw) {
        localAppearance = AppearanceFactory.createAppearance(hs, LABELS[7], "", false, null, AppearanceStyles.vectorToNamedColor(paramAttribute1), paramAppearanceFactory, true);
        
        localShape3D = ShapeFactory.createShape(localObject1, localAppearance);
        Transform3D localTransformXHandleScale = new Transform3D();
        localTransformXHandleScale.rotZ(1.5707963267948966D);
        localTransformXHandleScale.setScale(new DoubleVector3(1.0D, sclD, 1.0D));
        TransformGroup localTransformGroupXHandleScale = new TransformGroup(localTransformXHandleScale);
        localTransformGroupXHandleScale.addChild(localShape3D);
        tgHandles.addChild(localTransformGroupXHandleScale);
        Transform localTransform = new Transform();
        localTransform.setAxis(Distances.axisY(), false);
        
        localCone = ConeFactory.createShape(ConeFactory.createGeometry(localTransform, 1.0D, 64), true, paramAttribute1, 0.0F, localAppearance, true);
        
        tgHandles.addChild(localCone);
      }
    }
    
    if (paramBoolean3) {
      if ((LABELS[4]).equals(ps)) {
        hs = HandleState.SELECTED;
        sclD = SELECTED_SCALE;
        ConstraintHandles.drawPointVector(localBranchGroup, orig, vecZ, AppearanceStyles.whiteColor, LABELS[10], paramAppearanceFactory, true, true, "");
        draw = true;
        drawCursor = false;
        if (draggedMode == 0) {
          hs = HandleState.UNSELECTED;
          sclD = UNSELECTED_SCALE;
          draw = (ps == null) || (ps.equals("")) ? true : false;
        }
      } else {
        hs = HandleState.UNSELECTED;
        sclD = UNSELECTED_SCALE;
        draw = (ps == null) || (ps.equals("")) ? true : false;
      }
      if (draw) {
        localAppearance = AppearanceFactory.createAppearance(hs, LABELS[7], "", false, null, AppearanceStyles.vectorToNamedColor(paramAttribute3), paramAppearanceFactory, true);
        
        localShape3D = ShapeFactory.createShape(localObject1, localAppearance);
        Transform3D localTransformZHandleScale = new Transform3D();
        localTransformZHandleScale.rotX(1.5707963267948966D);
        localTransformZHandleScale.setScale(new DoubleVector3(1.0D, sclD, 1.0D));
        TransformGroup localTransformGroupZHandleScale = new TransformGroup(localTransformZHandleScale);
        localTransformGroupZHandleScale.addChild(localShape3D);
        tgHandles.addChild(localTransformGroupZHandleScale);
        Transform localTransform = new Transform();
        localTransform.setAxis(Distances.axisZ(), false);
        
        localCone = ConeFactory.createShape(ConeFactory.createGeometry(localTransform, 1.0D, 64), true, paramAttribute3, 0.0F, localAppearance, true);
        
        tgHandles.addChild(localCone);
      }
    }
    
    if (drawCursor) {
      hs = HandleState.SELECTED;
      localAppearance = AppearanceFactory.createAppearance(hs, LABELS[3], "", false, null, AppearanceStyles.whiteColor, paramAppearanceFactory, true);
      
      TransparencyAttributes localTransparencyAttributes = new TransparencyAttributes();
      localTransparencyAttributes.setTransparencyMode(0);
      localTransparencyAttributes.setTransparency(0.6F);
      localAppearance.setTransparencyAttributes(localTransparencyAttributes);
      
      localShape3D = new Shape3D();
      ShapeFactory.setGeometry(localShape3D, ShapeFactory.createGeometry(LABELS[1]));
      localShape3D.setAppearance(localAppearance);
      Transform3D localTransformScale = new Transform3D();
      localTransformScale.setScale(new DoubleVector3(0.99D, 0.99D, 0.99D));
      TransformGroup localCreateGroup = new TransformGroup(localTransformScale);
      localCreateGroup.addChild(localShape3D);
      tgHandles.addChild(localCreateGroup);
    }
    
    return localBranchGroup;
  }
  
  @Override
  public Matrix4 updateRotation(AngleLabel paramLabel, AppearanceFactory paramAppearanceFactory, Point2 paramPoint2_1, Point2 paramPoint2_2, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3) {
    Matrix4 localBounds4 = new Matrix4();
    localBounds4.setIdentity();
    if ((paramLabel == null) || (!paramLabel.ready))
      return localBounds4;
    if (paramAppearanceFactory == null) {
      return localBounds4;
    }
    
    ToleranceResult fpv = pickRotationHandle(paramLabel.getPath(), paramLabel.transform, handleSize(paramAppearanceFactory), paramAppearanceFactory, paramPoint2_1, paramPoint2_2, paramBoolean1, paramBoolean2, paramBoolean3);
    
    if (fpv == null)
      return localBounds4;
    String label = fpv.label();
    FloatVector3 normal = fpv.reference();
    DoublePoint3 point = fpv.start();
    DoublePoint3 startPoint = fpv.end();
    paramLabel.label = label;
    if ((normal == null) || (point == null)) {
      paramLabel.setBounds(localBounds4);
      return localBounds4;
    }
    Transform localTransform = new Transform();
    localTransform.setOrigin(startPoint);
    localTransform.setAxis(normal, false);    
    
    PointPairMapping localPointVectorPair = new PointPairMapping(paramAppearanceFactory, paramPoint2_2, paramPoint2_1, paramLabel.transform);
    
    DoublePoint3 localDoublePoint31 = localPointVectorPair.pointA;
    DoubleVector3 localDoubleVector31 = localPointVectorPair.lineA;
    AngleLabel localRotationState = buildState(localTransform, point, localDoublePoint31, localDoubleVector31, 0.0D);
    
    paramLabel.originPoint = localRotationState.originPoint;
    paramLabel.anchorPoint = localRotationState.anchorPoint;
    paramLabel.firstVector = localRotationState.firstVector;
    paramLabel.secondVector = localRotationState.secondVector;
    paramLabel.angle = localRotationState.angle;
    
    localBounds4 = localRotationState.getBounds();
    
    paramLabel.setBounds(localBounds4);
    return localBounds4;
  }
  
  @Override
  public ToleranceResult pickRotationHandle(Transform paramTransform, Options2 paramPath, float paramFloat, AppearanceFactory paramAppearanceFactory, Point2 paramPoint2_1, Point2 paramPoint2_2, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3) {
    FloatPoint3 orig = new FloatPoint3(paramTransform.getOrigin());
    
    PointPairMapping localPointVectorPair = new PointPairMapping(paramAppearanceFactory, paramPoint2_2, paramPoint2_1, paramPath);
    
    DoublePoint3 pr = localPointVectorPair.pointA;
    DoublePoint3 vecY = localPointVectorPair.pointB;
    DoublePoint3 vecZ = Distances.projectOnto(localPointVectorPair.pointB, localPointVectorPair.lineB);
    
    DoublePoint3 origD = new DoublePoint3(orig);
    DoubleVector3 vecX = new DoubleVector3(paramTransform.getAxisX());
    DoubleVector3 vecXD = new DoubleVector3(paramTransform.getAxisY());
    DoubleVector3 vecYD = new DoubleVector3(paramTransform.getAxisZ());
    
    boolean overlap = false;
    double overlapFactor = 0.05D;
    
    double baseSize = SELECTED_SCALE * handleSize(paramAppearanceFactory);
    double tipMargin = handleSize(paramAppearanceFactory);
    
    int tMode = TransformMode.getLevel();
    
    DoublePoint3 pX = IntersectionMath.intersectHandle(origD, vecX, tipMargin, baseSize, vecY, vecZ, overlap, overlapFactor);
    
    DoublePoint3 pY = IntersectionMath.intersectHandle(origD, vecXD, tipMargin, baseSize, vecY, vecZ, overlap, overlapFactor);
    
    DoublePoint3 pZ = IntersectionMath.intersectHandle(origD, vecYD, tipMargin, baseSize, vecY, vecZ, overlap, overlapFactor);
    
    DoublePoint3 endPoint = null;
    double dist = Double.POSITIVE_INFINITY;
    FloatVector3 normal = null;
    String label = null;
    if ((pZ != null) && (paramBoolean3)) {
      double d = Distances.distance(pr, pZ);
      
      if (d < dist) {
        normal = paramTransform.getNormalZ();
        endPoint = pZ;
        dist = d;
        label = LABELS[5];
      }
    }
    
    if ((pY != null) && (paramBoolean2)) {
      double d = Distances.distance(pr, pY);
      
      if (d < dist) {
        normal = paramTransform.getNormalY();
        endPoint = pY;
        dist = d;
        label = LABELS[2];
      }
    }
    
    if ((pX != null) && (paramBoolean1)) {
      double d = Distances.distance(pr, pX);
      
      if (d < dist) {
        normal = paramTransform.getNormalX();
        endPoint = pX;
        dist = d;
        label = LABELS[8];
      }
    }
    
    if (label == null)
      return null;
    if (CaptureSource.debugEnabled) {
      Log.logger.debug(LABELS[9] + label);
    }
    ToleranceResult fpv = new ToleranceResult(label, normal, endPoint, origD, dist);
    
    if (tMode != 0) {
      boolean enabled = Flags4.isFlagSet();
      Flags4.setFlag(enabled ? false : true);
    }
    
    return fpv;
  }
  
  @Override
  public void initState(Archive paramObject, DoubleVector3 paramDoubleVector3, double paramDouble, AngleLabel paramLabel) {
    paramLabel.angle = paramDouble;
    
    DoublePoint3 origD = new DoublePoint3(paramObject.getOrigin());
    FloatVector3 vecD = new FloatVector3(paramDoubleVector3);
    
    DoubleVector3 vecD2 = new DoubleVector3(vecD);
    
    paramLabel.setBounds(Transforms.axisRotation(vecD2, paramLabel.angle, origD));
    
    paramLabel.originPoint = origD;
    paramLabel.anchorPoint = origD;
    paramLabel.firstVector = null;
    paramLabel.secondVector = new DoubleVector3(vecD);
  }
  
  public static AngleLabel buildState(Transform paramTransform, DoublePoint3 paramDoublePoint3_1, DoublePoint3 paramDoublePoint3_2, DoubleVector3 paramDoubleVector3, double paramDouble) {
    AngleLabel localRotationState = new AngleLabel();
    FloatPoint3 orig = new FloatPoint3(paramTransform.getOrigin());
    FloatVector3 vecZ = paramTransform.getNormalZ();
    
    DoublePoint3 vecD1 = paramTransform.toLocal(paramDoublePoint3_1);
    
    int TM = TransformMode.getLevel();
    
    DoublePoint3 vecD2 = new DoublePoint3(paramTransform.toWorld(vecD1.x, vecD1.y, 0.0D));
    
    DoublePoint3 vecD3 = Distances.intersectPlane(orig, vecZ, paramDoublePoint3_2, paramDoubleVector3);
    
    DoubleVector3 vecD4 = Distances.directionTo(orig, vecD3);
    DoubleVector3 vecD5 = Distances.directionTo(orig, vecD2);
    
    DoubleVector3 vecD6 = Distances.cross(vecZ, vecD5);
    
    double dotXY = Distances.dot(vecD4, vecD5);
    double dotXZ = Distances.dot(vecD4, vecD6);
    
    DoublePoint3 anchorPoint = Distances.projectOnto(orig, vecD4);
    
    double angle = Math.acos(dotXY);
    angle = dotXZ > 0.0D ? angle : -angle;
    
    if (paramDouble != 0.0D) {
      angle = Math.round(angle / paramDouble) * paramDouble;
    }
    Matrix4 localMatrix4 = Transforms.rotationAboutAxis(vecZ, angle, orig);
    
    localRotationState.originPoint = vecD2;
    localRotationState.anchorPoint = anchorPoint;
    localRotationState.firstVector = null;
    localRotationState.secondVector = new DoubleVector3(vecZ);
    localRotationState.angle = angle;
    localRotationState.setBounds(localMatrix4);
    localRotationState.label = LABELS[5];
    localRotationState.setPath(paramTransform);
    if (Flags4.isEnabled()) {
      TransformMode.setLevel(TM + 1);
    }
    return localRotationState;
  }
}
