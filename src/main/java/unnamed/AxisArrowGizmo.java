package unnamed;

import annotations.Nullable;

import geom.Attribute;
import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Matrix4;
import geom.Point2;
import geom.Tuple3;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.RenderingAttributes;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.TransparencyAttributes;
import org.jogamp.java3d.utils.geometry.Cone;

public class AxisArrowGizmo extends HandleBase
{
    private static final String xAxisId;
    private static final String yAxisId;
    private static final String zAxisId;
    private static final float coneRadius = 0.05F;
    private static final String[] tableStrings;
    static 
    {
        // Decodes the string table from two packed blocks of length-prefixed chunks.
        String as[] = new String[10];
        int i = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0006';
        int offset = -1;
        int seed = 125;
        boolean lastBlock = false;
        while (!packed.isEmpty()) // the table is empty: the strings stay unset
        {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int j = 0;
            do
            {
                int mask;
                switch (j % 7)
                {
                case 0:
                    mask = 76;
                    break;

                case 1:
                    mask = 126;
                    break;

                case 2:
                    mask = 22;
                    break;

                case 3:
                    mask = 41;
                    break;

                case 4:
                    mask = 100;
                    break;

                case 5:
                    mask = 35;
                    break;

                default:
                    mask = 105;
                    break;
                }
                chars[j] = (char) (chars[j] ^ (seed ^ mask));
                j++;
            } while (j < chars.length);
            as[i++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastBlock)
            {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0006';
            offset = -1;
            seed = 5;
            lastBlock = true;
        }
        tableStrings = as;
        xAxisId = as[1];
        zAxisId = as[3];
        yAxisId = as[2];
    }

    public AxisArrowGizmo()
    {
    }

    public static BranchGroup buildAxes(Transform transform, double d, Attribute color3, Attribute color4, Attribute color5, boolean showX, boolean showY, 
            boolean showZ, boolean positiveX, boolean positiveY, boolean positiveZ, Object obj, AppearanceFactory appearancefactory)
    {
        BranchGroup group = new BranchGroup();
        group.setPickable(true);
        group.setCapability(17);

        Matrix4 matrix4d = toTransform(transform);
        TransformGroup transformgroup = makeScaledTransform(d, matrix4d);
        group.addChild(transformgroup);
        String keyc = obj != null ? (String) obj : null;
        RenderingAttributes renderingattributes = makeRenderingAttributes();
        TransparencyAttributes transparencyattributes = makeTransparencyAttributes();
        if (showX)
        {
            LineArray linearray = makeAxisLines(color3, null, null, positiveX);
            addPovLabel(transform, appearancefactory, group, keyc);
            Appearance appearance = makeAppearance(renderingattributes, transparencyattributes);
            Shape3D shape3d1 = new Shape3D(linearray, appearance);
            shape3d1.setUserData(tableStrings[1]);
            transformgroup.addChild(shape3d1);
            appearance.setMaterial(makeMaterial(color3));
            Cone cone1 = makeCone(appearance);
            Transform3D transform3d1 = makeAxisTransform(tableStrings[3], -1.5707963267948966D, 0.94999998807907104D, 0.0D, 0.0D);
            TransformGroup transformgroup2 = new TransformGroup(transform3d1);
            transformgroup2.addChild(cone1);
            transformgroup.addChild(transformgroup2);
            if (!positiveX)
            {
                cone1 = makeCone(appearance);
                Transform3D transform3d2 = makeAxisTransform(tableStrings[3], 1.5707963267948966D, -0.94999998807907104D, 0.0D, 0.0D);
                transformgroup2 = new TransformGroup(transform3d2);
                transformgroup2.addChild(cone1);
                transformgroup.addChild(transformgroup2);
            }
        }
        if (showY)
        {
            LineArray linearray1 = makeAxisLines(null, color4, null, positiveY);
            addPovLabel(transform, appearancefactory, group, keyc);
            Appearance appearance1 = makeAppearance(renderingattributes, transparencyattributes);
            Shape3D shape3d = new Shape3D(linearray1, appearance1);
            shape3d.setUserData(tableStrings[2]);
            transformgroup.addChild(shape3d);
            appearance1.setMaterial(makeMaterial(color4));
            Cone cone2 = makeCone(appearance1);
            Transform3D transform3d3 = makeAxisTransform(tableStrings[3], 0.0D, 0.0D, 0.94999998807907104D, 0.0D);
            TransformGroup transformgroup1 = new TransformGroup(transform3d3);
            transformgroup1.addChild(cone2);
            transformgroup.addChild(transformgroup1);
            if (!positiveY)
            {
                cone2 = makeCone(appearance1);
                Transform3D transform3d4 = makeAxisTransform(tableStrings[3], 3.1415926535897931D, 0.0D, -0.94999998807907104D, 0.0D);
                transformgroup1 = new TransformGroup(transform3d4);
                transformgroup1.addChild(cone2);
                transformgroup.addChild(transformgroup1);
            }
        }
        if (showZ)
        {
            LineArray linearray2 = makeAxisLines(null, null, color5, positiveZ);
            addPovLabel(transform, appearancefactory, group, keyc);
            Appearance appearance2 = makeAppearance(renderingattributes, transparencyattributes);
            Shape3D shape3d2 = new Shape3D(linearray2, appearance2);
            shape3d2.setUserData(tableStrings[3]);
            transformgroup.addChild(shape3d2);
            appearance2.setMaterial(makeMaterial(color5));
            Cone cone = makeCone(appearance2);
            Transform3D transform3d = makeAxisTransform(tableStrings[1], 1.5707963267948966D, 0.0D, 0.0D, 0.94999998807907104D);
            TransformGroup transformgroup3 = new TransformGroup(transform3d);
            transformgroup3.addChild(cone);
            transformgroup.addChild(transformgroup3);
            if (!positiveZ)
            {
                cone = makeCone(appearance2);
                Transform3D transform3d5 = makeAxisTransform(tableStrings[1], -1.5707963267948966D, 0.0D, 0.0D, -0.94999998807907104D);
                transformgroup3 = new TransformGroup(transform3d5);
                transformgroup3.addChild(cone);
                transformgroup.addChild(transformgroup3);
            }
        }
        return group;
    }

    protected static Cone makeCone(Appearance appearance)
    {
        return new Cone(0.05F, 0.2F, 1, appearance);
    }

    protected static Transform3D makeAxisTransform(String s, double d, double d1, double d2, double d3)
    {
        int flowFlag = FlowState.primary();
        Transform3D transform3d = new Transform3D();
        // while the flow flag is zero, only the first matching axis name rotates
        rotation:
        {
            if (tableStrings[8].equals(s))
            {
                transform3d.rotX(d);
                if (flowFlag == 0)
                {
                    break rotation;
                }
            }
            if (tableStrings[4].equals(s))
            {
                transform3d.rotY(d);
                if (flowFlag == 0)
                {
                    break rotation;
                }
            }
            if (tableStrings[0].equals(s))
            {
                transform3d.rotZ(d);
            }
        }
        transform3d.setTranslation(new DoubleVector3(d1, d2, d3));
        return transform3d;
    }

    protected static Appearance makeAppearance(RenderingAttributes renderingattributes, TransparencyAttributes transparencyattributes)
    {
        Appearance appearance = new Appearance();
        appearance.setTransparencyAttributes(transparencyattributes);
        appearance.setRenderingAttributes(renderingattributes);
        applyLineWidth(3F, appearance);
        return appearance;
    }

    protected static Material makeMaterial(Attribute color3)
    {
        Material material = new Material();
        material.setAmbientColor(color3);
        material.setEmissiveColor(0.0F, 0.0F, 0.0F);
        material.setDiffuseColor(color3);
        material.setSpecularColor(color3);
        return material;
    }

    protected static void applyLineWidth(float f, Appearance appearance)
    {
        LineAttributes lineattributes;
        (lineattributes = new LineAttributes(f, 0, true)).setLineWidth(f);
        appearance.setLineAttributes(lineattributes);
    }

    protected static void addPovLabel(Transform transform, AppearanceFactory appearancefactory, BranchGroup branchgroup, String s)
    {
        int flowFlag = FlowState.primary();
        if (tableStrings[1].equals(s))
        {
            ConstraintHandles.drawWorldVector(branchgroup, transform.getOrigin(), new DoubleVector3(transform.getXAxis()), AppearanceStyles.whiteColor, tableStrings[9], Measure2.POV, appearancefactory, true, true, "");
            if (flowFlag == 0)
            {
                return;
            }
        }
        if (tableStrings[2].equals(s))
        {
            ConstraintHandles.drawWorldVector(branchgroup, transform.getOrigin(), new DoubleVector3(transform.getYAxis()), AppearanceStyles.whiteColor, tableStrings[6], Measure2.POV, appearancefactory, true, true, "");
            if (flowFlag == 0)
            {
                return;
            }
        }
        if (tableStrings[3].equals(s))
        {
            ConstraintHandles.drawWorldVector(branchgroup, transform.getOrigin(), new DoubleVector3(transform.getZAxis()), AppearanceStyles.whiteColor, tableStrings[7], Measure2.POV, appearancefactory, true, true, "");
        }
    }

    protected static LineArray makeAxisLines(@Nullable Attribute xColor, @Nullable Attribute yColor, @Nullable Attribute zColor, boolean positiveOnly)
    {
        LineArray linearray = new LineArray(2, 5);
        int flowFlag = FlowState.secondary();
        linearray.setCapability(2);
        linearray.setCapability(3);
        if (xColor != null)
        {
            setXAxisLine(xColor, positiveOnly, linearray);
            if (flowFlag != 0)
            {
                return linearray;
            }
        }
        if (yColor != null)
        {
            setYAxisLine(yColor, positiveOnly, linearray);
            if (flowFlag != 0)
            {
                return linearray;
            }
        }
        if (zColor != null)
        {
            setZAxisLine(zColor, positiveOnly, linearray);
        }
        return linearray;
    }

    protected static void setZAxisLine(Attribute attribute, boolean flag, LineArray linearray)
    {
        linearray.setCoordinate(0, new FloatPoint3(0.0F, 0.0F, !flag ? -1 : 0));
        linearray.setColor(0, attribute);
        linearray.setCoordinate(1, new FloatPoint3(0.0F, 0.0F, 1.0F));
        linearray.setColor(1, attribute);
    }

    protected static void setYAxisLine(Attribute attribute, boolean flag, LineArray linearray)
    {
        linearray.setCoordinate(0, new FloatPoint3(0.0F, !flag ? -1 : 0, 0.0F));
        linearray.setColor(0, attribute);
        linearray.setCoordinate(1, new FloatPoint3(0.0F, 1.0F, 0.0F));
        linearray.setColor(1, attribute);
    }

    protected static void setXAxisLine(Attribute attribute, boolean flag, LineArray linearray)
    {
        linearray.setCoordinate(0, new FloatPoint3(!flag ? -1 : 0, 0.0F, 0.0F));
        linearray.setColor(0, attribute);
        linearray.setCoordinate(1, new FloatPoint3(1.0F, 0.0F, 0.0F));
        linearray.setColor(1, attribute);
    }

    protected static TransparencyAttributes makeTransparencyAttributes()
    {
        TransparencyAttributes transparencyattributes = new TransparencyAttributes();
        transparencyattributes.setTransparencyMode(2);
        transparencyattributes.setTransparency(0.0F);
        return transparencyattributes;
    }

    protected static RenderingAttributes makeRenderingAttributes()
    {
        RenderingAttributes renderingattributes = new RenderingAttributes();
        renderingattributes.setDepthTestFunction(0);
        renderingattributes.setAlphaTestFunction(0);
        renderingattributes.setDepthBufferWriteEnable(false);
        return renderingattributes;
    }

    protected static TransformGroup makeScaledTransform(double d, Matrix4 matrix4d)
    {
        Transform3D transform3d = new Transform3D();
        transform3d.set(matrix4d);
        transform3d.setScale(new DoubleVector3(d, d, d));
        TransformGroup transformgroup = new TransformGroup(transform3d);
        transformgroup.setCapability(18);
        transformgroup.setCapability(13);
        return transformgroup;
    }

    private static Matrix4 toTransform(Transform transformc)
    {
        return Transforms.toMatrix((Coordinate) transformc.getOrigin(), (Tuple3) transformc.getXAxis(), (Tuple3) transformc.getYAxis(), (Tuple3) transformc.getZAxis());
    }

    @Override
    public ToleranceResult intersect(Transform transformcontainer, Options2 gizmosettings, float f, AppearanceFactory appearancefactory, Point2 point2d, Point2 point1d, boolean flag, boolean flag1, 
            boolean flag2)
    {
        if (transformcontainer == null)
        {
            return null;
        }
        FloatPoint3 point3d = new FloatPoint3(transformcontainer.getPosition());
        PointPairMapping mouselineutil = new PointPairMapping(appearancefactory, point1d, point2d, gizmosettings);
        double d1 = Double.POSITIVE_INFINITY;
        double d2 = Double.POSITIVE_INFINITY;
        double d3 = Double.POSITIVE_INFINITY;
        FloatVector3 vector3d1 = transformcontainer.getXDirection();
        FloatVector3 vector3d2 = transformcontainer.getYDirection();
        FloatVector3 vector3d3 = transformcontainer.getZDirection();
        if (Math.abs(Distances.dotWithAxis(mouselineutil.lineB, vector3d1)) < axisTolerance)
        {
            d1 = Distances.distanceToAxis(mouselineutil.pointB, mouselineutil.lineB, point3d, vector3d1);
        }
        if (Math.abs(Distances.dotWithAxis(mouselineutil.lineB, vector3d2)) < axisTolerance)
        {
            d2 = Distances.distanceToAxis(mouselineutil.pointB, mouselineutil.lineB, point3d, vector3d2);
        }
        if (Math.abs(Distances.dotWithAxis(mouselineutil.lineB, vector3d3)) < axisTolerance)
        {
            d3 = Distances.distanceToAxis(mouselineutil.pointB, mouselineutil.lineB, point3d, vector3d3);
        }
        FloatVector3 axis = null;
        double nearest = Double.POSITIVE_INFINITY;
        String s = null;
        if (d1 < nearest && flag)
        {
            axis = transformcontainer.getXDirection();
            nearest = d1;
            s = xAxisId;
        }
        if (d2 < nearest && flag1)
        {
            axis = transformcontainer.getYDirection();
            nearest = d2;
            s = yAxisId;
        }
        if (d3 < nearest && flag2)
        {
            axis = transformcontainer.getZDirection();
            nearest = d3;
            s = zAxisId;
        }
        if (nearest > 0.10000000000000001D * getScale(appearancefactory))
        {
            return null;
        }
        if (CaptureSource.debugEnabled)
        {
            Log.logger.debug(tableStrings[5], s);
        }
        DoublePoint3 point4d = Distances.closestPointOnAxis(mouselineutil.pointB, mouselineutil.lineB, point3d, axis, false);
        return new ToleranceResult(s, axis, point4d, new DoublePoint3(point3d), nearest);
    }

    @Override
    public Matrix4 updateTransform(AngleLabel transformlabel, AppearanceFactory appearancefactory, Point2 point2d, Point2 point1d, boolean flag, boolean flag1, boolean flag2)
    {
        Matrix4 matrix4d = new Matrix4();
        matrix4d.setIdentity();
        if (!transformlabel.ready || appearancefactory == null)
        {
            return matrix4d;
        }
        ToleranceResult intersectionresult = intersect(transformlabel.getPath(), transformlabel.transform, getScale(appearancefactory), appearancefactory, point2d, point1d, flag, flag1, flag2);
        if (intersectionresult == null)
        {
            return matrix4d;
        }
        transformlabel.label = intersectionresult.label();
        if (intersectionresult.reference() != null && intersectionresult.start() != null && intersectionresult.end() != null)
        {
            PointPairMapping mouselineutil = new PointPairMapping(appearancefactory, point1d, point2d, transformlabel.transform);
            DoublePoint3 point3d = mouselineutil.pointA;
            DoubleVector3 vector1d = mouselineutil.lineA;
            DoubleVector3 vector3d1 = new DoubleVector3(intersectionresult.reference());
            DoublePoint3 point3d1 = Distances.closestPointOnLine(point3d, vector1d, intersectionresult.end(), vector3d1, false);
            double d = Distances.dot((Tuple3) Distances.subtract((Coordinate) intersectionresult.end(), (Coordinate) point3d1), (Tuple3) vector3d1);
            DoublePoint3 point3d2 = Distances.closestPointOnLine(mouselineutil.pointB, mouselineutil.lineB, intersectionresult.end(), vector3d1, false);
            double d1 = Distances.dot((Tuple3) Distances.subtract((Coordinate) intersectionresult.end(), (Coordinate) point3d2), (Tuple3) vector3d1);
            double d2 = (d - d1) * vector3d1.x;
            double d3 = (d - d1) * vector3d1.y;
            double d4 = (d - d1) * vector3d1.z;
            transformlabel.originPoint = point3d2;
            transformlabel.anchorPoint = point3d1;
            transformlabel.firstVector = new DoubleVector3(d2, d3, d4);
            matrix4d.m03 = transformlabel.firstVector.x;
            matrix4d.m13 = transformlabel.firstVector.y;
            matrix4d.m23 = transformlabel.firstVector.z;
            transformlabel.secondVector = null;
            transformlabel.angle = 0.0D;
        }
        transformlabel.setBounds(matrix4d);
        return matrix4d;
    }

    @Override
    public void moveBy(Archive bounds, DoubleVector3 vector3d, double d, AngleLabel transformlabel)
    {
        DoublePoint3 point3d = new DoublePoint3(bounds.getLocation());
        DoubleVector3 vector3d1 = new DoubleVector3(vector3d);
        Object obj;
        if ((obj = transformlabel.firstVector) == null)
        {
            obj = new DoubleVector3();
        }
        vector3d1.scale(d);
        Matrix4 matrix4d = new Matrix4();
        matrix4d.setIdentity();
        matrix4d.m03 = ((DoubleVector3) (obj)).x + vector3d1.x;
        matrix4d.m13 = ((DoubleVector3) (obj)).y + vector3d1.y;
        matrix4d.m23 = ((DoubleVector3) (obj)).z + vector3d1.z;
        transformlabel.originPoint = point3d;
        transformlabel.anchorPoint = point3d;
        transformlabel.firstVector = new DoubleVector3(matrix4d.m03, matrix4d.m13, matrix4d.m23);
        transformlabel.secondVector = null;
        transformlabel.setBounds(matrix4d);
        transformlabel.angle = 0.0D;
    }

}
