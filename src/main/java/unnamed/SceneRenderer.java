package unnamed;

import app.resource.ColorFormat;
import app.resource.ImageCodec;
import app.resource.ImageTools;
import app.resource.PointFormat;
import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Matrix4;
import geom.MutablePoint4;
import geom.Vector2;

import java.awt.Color;
import java.awt.Dimension;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.DoubleSupplier;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class SceneRenderer {
    public SceneRenderer() {
    }

    private static final int SIZE = 512;
    private static final String[] strings;

    private static void renderScene(ProjectSettings scene, Path outputDir, String baseName, Matrix4 cameraMatrix,
                                    int scale, boolean wrapJitter, boolean invertPan,
                                    DoubleVector3 lightDirection, double diffuseFactor) {
        int width = SIZE * scale;
        int flowFlag = FlowState.nextValue();
        int height = width / 2;

        Matrix4 invCamera = null;
        if (cameraMatrix != null) {
            invCamera = new Matrix4(cameraMatrix);
            invCamera.invert();
        }

        DoublePoint3 cameraPos = new DoublePoint3();
        if (cameraMatrix != null) cameraMatrix.transform(cameraPos);

        RenderBuffer buf = new RenderBuffer();
        int total = width * height;
        List<MutablePoint4> pointList = new ArrayList<MutablePoint4>();
        buf.height = buf.outHeight = height;
        buf.width = buf.outWidth = width;
        buf.columns = new int[total]; buf.rows = new int[total];
        buf.alphaBytes = buf.shadeBytes = new byte[total];
        buf.colors = buf.colorsCopy = new int[total];
        buf.depths = new int[total]; buf.hit = new boolean[total];
        double angle = -1.57;
        buf.table = ProjectionTables.buildTable(height, angle);
        buf.columnHeights = new int[total];

        for (int col = 0; col < width; ++col) buf.columnHeights[col] = height;

        double angleStepX = Math.PI * 2.0 / width;
        double angleStepY = Math.PI / height;
        FloatVector3 ray = new FloatVector3();
        DoubleVector3 rayDir = new DoubleVector3();
        FloatPoint3 hitPoint = new FloatPoint3();
        DoubleSupplier rand = (flowFlag == 0 && wrapJitter ?
            (invertPan ? () -> Math.random() : () -> 0.5) :
            () -> 0.0);

        for (int y = 0; y < height; ++y) {
            if (y % 100 == 0) System.out.println(strings[6] + y);
            for (int x = 0; x < width; ++x) {
                int idx = x + width * y;
                EquirectProjection.pixelToVectorInto(x + rand.getAsDouble(), y + rand.getAsDouble(), width, height, ray);
                rayDir.set(ray);
                if (cameraMatrix != null) cameraMatrix.transform(rayDir);
                double bestDist = Double.POSITIVE_INFINITY; boolean has = false; PointState best = null; int color = 0;

                for (EntityFilter tri : scene.intersectAll(cameraPos, rayDir, null)) {
                    if (!(tri instanceof Node7) && flowFlag == 0) continue;
                    Node7 prim = (Node7) tri;
                    PointState r = prim.intersect(cameraPos, rayDir);
                    if (r == null && flowFlag == 0) continue;
                    double d = Distances.distance((Coordinate) cameraPos, (Coordinate) r.getPoint3d());
                    if (best == null || d < bestDist) { bestDist = d; best = r; }
                }

                if (best != null) {
                    hitPoint.set(0.0F, 0.0F, 0.0F); has = true; hitPoint.set(best.getPoint3d());
                    if (invCamera != null) invCamera.transform(hitPoint);
                    FloatVector3 ns = best.getShape();
                    DoubleVector3 surfaceNormal = ns != null ? new DoubleVector3(ns) : null;
                    DoubleVector3 wo = ray != null ? new DoubleVector3(ray) : null;
                    Color col = ColorMapper.map(best.getColor(), surfaceNormal, lightDirection, wo);
                    color = col.getRGB();
                    pointList.add(new MutablePoint4(hitPoint.x, hitPoint.y, hitPoint.z, color));
                }

                buf.columns[idx] = x; buf.rows[idx] = y;
                if (has) {
                    buf.shadeBytes[idx] = (byte) ImageWriter.alphaOf(color);
                    buf.colorsCopy[idx] = color; buf.hit[idx] = has;
                    if (flowFlag != 0) { buf.shadeBytes[idx] = 0; buf.colorsCopy[idx] = 0; buf.hit[idx] = has; }
                } else {
                    buf.shadeBytes[idx] = 0; buf.colorsCopy[idx] = 0; buf.hit[idx] = has;
                }
            }
        }
        Dimension imgDim = new Dimension(width, height);
        Dimension srcDim = new Dimension(width, height);
        int frameIdx = 0;
        int angleStepUnits = 0;
        boolean flag = true;
        Date now = new Date();
        Matrix4 pose = TransformUtils.composeRightMatrix(cameraMatrix);

        FrameWriter.writeFrames(0, RenderMode.SCAN, outputDir.resolve(baseName + strings[7]), baseName,
                pose, imgDim, srcDim, scale, 0, angle, frameIdx, flag, "", strings[4],
                0, 128, 255, "", "", angleStepUnits, "", now, null,
                ColorMode.PTXRGBBW, "", ColorFormat.FORMAT_V1, new PropertyBag());

        new ScanImageWriter();
        ScanImageWriter.write(
            p -> {},
            0.0, 0.0, null, 0.0f,
            buf, scale, angle,
            outputDir.resolve(strings[5]), baseName, false,
            0, true, false, 255,
            false, null
        );

        ImageTools.writeMosaic(null, 0.0f, pointList,
                            outputDir.resolve(strings[8]).resolve(baseName).toString(), "",
                            width, false, ImageCodec.FORMAT, PointFormat.STANDARD);
    }

    public static void main(String[] args) {
        DoubleVector3 sunDir = TransformUtils.rightDirectionCopy(new DoubleVector3(0.5, 0.1, -0.5));
        sunDir.normalize();
        double ambient = 0.2;

        List<Node7> objects = new ArrayList<Node7>();

        // Sphere
        SphereObject sphere = new SphereObject(null, null);
        sphere.setCenter(TransformUtils.rightPointCopy(new FloatPoint3(5f, 0f, 0f)), null, false);
        sphere.setRadius(1.1, false);
        sphere.refresh();
        sphere.setColor(Color.RED, false, false);
        objects.add(sphere);

        // Cylinder
        Cylinder cylinder = new Cylinder(null, null);
        cylinder.setEnds(TransformUtils.rightVectorCopy(new DoublePoint3(5, 1, -2)),
                       TransformUtils.rightVectorCopy(new DoublePoint3(5, 1, 2)), 1.0);
        cylinder.refresh();
        cylinder.setColor(Color.GREEN, false, false);
        objects.add(cylinder);

        // Analysis
        Transform xform = new Transform();
        xform.setOrigin((Tuple3f) TransformUtils.rightPointCopy(new FloatPoint3(0f, 1f, 1f)));
        Node7 cube = Analysis.create(xform, null, 0.5, 0.2, 0.5,
            "", -1.0f, false, false, false, false, false);
        cube.setColor(Color.BLUE, false, false);
        objects.add(cube);

        // Disc at origin
        Disc disc1 = new Disc(null, null);
        Transform dxf1 = new Transform();
        dxf1.setOrigin((Tuple3d) TransformUtils.rightVectorCopy(new DoublePoint3(0, 0, 0)));
        dxf1.setAxes(TransformUtils.rightDirectionCopy(new DoubleVector3(1, 0, 0)),
                    TransformUtils.rightDirectionCopy(new DoubleVector3(0, 1, 0)), false, false);
        disc1.setSize(dxf1, 100.0, 100.0);
        disc1.refresh();
        disc1.setColor(Color.YELLOW, false, false);
        objects.add(disc1);

        // Disc facing -X
        Disc disc2 = new Disc(null, null);
        Transform dxf2 = new Transform();
        dxf2.setOrigin((Tuple3d) TransformUtils.rightVectorCopy(new DoublePoint3(5, 0, 2)));
        dxf2.setDirection((Vector2) TransformUtils.rightDirectionCopy(new DoubleVector3(-1, 0, 0)), false);
        disc2.setSize(dxf2, 10.0, 4.0);
        disc2.refresh();
        disc2.setColor(Color.MAGENTA, false, false);
        objects.add(disc2);

        // Disc facing +X
        Disc disc3 = new Disc(null, null);
        Transform dxf3 = new Transform();
        dxf3.setOrigin((Tuple3d) TransformUtils.rightVectorCopy(new DoublePoint3(-5, 0, 2)));
        dxf3.setDirection((Vector2) TransformUtils.rightDirectionCopy(new DoubleVector3(1, 0, 0)), false);
        disc3.setSize(dxf3, 10.0, 4.0);
        disc3.refresh();
        int flowValue = FlowState.nextValue();
        disc3.setColor(Color.MAGENTA, false, false);
        objects.add(disc3);

        // Disc facing -Y
        Disc disc4 = new Disc(null, null);
        Transform dxf4 = new Transform();
        dxf4.setOrigin((Tuple3d) TransformUtils.rightVectorCopy(new DoublePoint3(0, 3, 2)));
        dxf4.setDirection((Vector2) TransformUtils.rightDirectionCopy(new DoubleVector3(0, -1, 0)), false);
        disc4.setSize(dxf4, 10.0, 4.0);
        disc4.refresh();
        disc4.setColor(Color.MAGENTA, false, false);
        objects.add(disc4);

        // Disc facing +Y
        Disc disc5 = new Disc(null, null);
        Transform dxf5 = new Transform();
        dxf5.setOrigin((Tuple3d) TransformUtils.rightVectorCopy(new DoublePoint3(0, -3, 2)));
        dxf5.setDirection((Vector2) TransformUtils.rightDirectionCopy(new DoubleVector3(0, 1, 0)), false);
        disc5.setSize(dxf5, 10.0, 4.0);
        disc5.refresh();
        disc5.setColor(Color.MAGENTA, false, false);
        objects.add(disc5);

        // Heightened polygon
        HeightenedPolygonShape polygon = new HeightenedPolygonShape(null, null);
        List<FloatPoint3> verts = new ArrayList<FloatPoint3>();
        verts.add(new FloatPoint3(TransformUtils.rightVectorCopy(new geom.DoublePoint3(-1, -1, 0))));
        verts.add(new FloatPoint3(TransformUtils.rightVectorCopy(new geom.DoublePoint3(0, -0.5, 0))));
        verts.add(new FloatPoint3(TransformUtils.rightVectorCopy(new geom.DoublePoint3(1, -1, 0))));
        verts.add(new FloatPoint3(TransformUtils.rightVectorCopy(new geom.DoublePoint3(1, 1, 0))));
        verts.add(new FloatPoint3(TransformUtils.rightVectorCopy(new geom.DoublePoint3(0, 1.5, 0))));
        verts.add(new FloatPoint3(TransformUtils.rightVectorCopy(new geom.DoublePoint3(-1, 1, 0))));
        polygon.rebuildWithOffset(verts, null, null, 1.0, true);
        Transform dxf6 = new Transform();
        dxf6.setOrigin((Tuple3d) TransformUtils.rightVectorCopy(new geom.DoublePoint3(-3, -2, 0)));
        dxf6.setDirection((Vector2) TransformUtils.rightDirectionCopy(new geom.DoubleVector3(0, 0, 1)), false);
        polygon.setTransform(dxf6.getModel());
        polygon.refresh();
        polygon.setColor(Color.pink, false, false);
        objects.add(polygon);

        ProjectSettings settings = new ProjectSettings(true, null);
        for (Node7 obj : objects) settings.addNode(obj);

        String fileBase = strings[1];
        Path output = Paths.get(strings[0], strings[2], strings[9], fileBase);

        Matrix4 cam = Transforms.identity();
        cam.setTranslation(new DoubleVector3(TransformUtils.rightPointCopy(new FloatPoint3(0f, 0f, 1.8f))));

        renderScene(settings, output, fileBase, cam, 10, true, false, sunDir, ambient);
        Log.logger.debug(strings[3]);

        if (FeatureFlags.isEnabled()) {
            FlowState.store(flowValue + 1);
        }
    }

    // Decodes the class's string table; the last strings come from a second block with another key.
    static {
        String[] _tempStrings = new String[10];
        int _tempIndex = 0;
        String _tempBuffer = "";
        int _length = "".length();
        char _tempChar = '\u0002';
        int key = 123;
        boolean secondBlock = false;
        int i = -1;

        while (!_tempBuffer.isEmpty()) { // the table is empty: the strings stay unset
            i++;
            char[] _tempCharBuffer = _tempBuffer.substring(i, i + _tempChar).toCharArray();

            int j = 0;
            do {
                _tempCharBuffer[j] ^= (j % 7 == 0) ? key ^ 44 :
                                       (j % 7 == 1) ? key ^ 52 :
                                       (j % 7 == 2) ? key ^ 73 :
                                       (j % 7 == 3) ? key ^ 95 :
                                       (j % 7 == 4) ? key ^ 79 :
                                       (j % 7 == 5) ? key ^ 80 : key ^ 73;
                j++;
            } while (j < _tempCharBuffer.length);

            _tempStrings[_tempIndex++] = new String(_tempCharBuffer).intern();
            i += _tempChar;
            if (i < _length) {
                _tempChar = _tempBuffer.charAt(i);
                continue;
            }

            if (secondBlock) {
                break;
            }

            _tempBuffer = "";
            _length = "".length();
            _tempChar = '\u0003';
            key = 41;
            secondBlock = true;
            i = -1;
        }

        strings = _tempStrings;
    }
}
