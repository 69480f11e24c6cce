package unnamed;

import annotation.NotNull;
import app.benchmark.BufferUtil;
import app.benchmark.ClArray;
import app.benchmark.ClException;
import app.benchmark.ClKernel;
import app.benchmark.ClType;
import geom.ClickEvent;
import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.Matrix42;
import geom.Vector3;
import app.resource.ClBuffers;
import app.resource.Filter;
import app.resource.FileImage;
import resource.MeshImages;
import app.resource.PointFormat;

import com.jogamp.opencl.CLMemory;

import java.awt.image.BufferedImage;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jogamp.vecmath.Tuple3d;

public class EntryBuilder {
    public static boolean debugOutput;
    public static boolean rejectWithoutHit;
    public static final String TEXT_NAME;
    public static final String TEXT_DESCRIPTION;
    public static final String TEXT_CATEGORY;
    public static final String TEXT_TOOLTIP;
    public static final String TEXT_HINT;
    private static final int MIN_LEVEL = 0;
    private static final int MAX_LEVEL = 20;
    private static final int MAX_SAMPLES = 2048;
    private static final double DISTANCE_SCALE = 1.0;
    public static final double DEPTH_TOLERANCE = 0.1;
    public static final double HIT_TOLERANCE = 0.1;
    private static final double NEAR_LIMIT = 0.01;
    private static final double FIELD_OF_VIEW;
    public static final double MIN_OBJECT_SIZE = 0.5;
    public static final double MAX_VIEW_DISTANCE = 10.0;
    private static final int IMAGE_SIZE = 128;
    private static final int SAMPLE_STRIDE = 10;
    public static final String[] VARIANT_NAMES;
    public static final int PRIMARY_VARIANT = 0;
    public static final int FLIPPED_VARIANT = 1;
    private static final String[] STRINGS;

    static {
        // Decodes the string table: length-prefixed segments, each masked with a seed and a 7-entry key
        String[] decoded = new String[48];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char segmentLength = '\u0003';
        int position = -1;
        int seed = 15;
        boolean lastBlock = false;
        while (true) {
            position++;
            if (data.isEmpty()) break; // the table is empty: the strings stay unset
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 82;
                        break;
                    case 1:
                        key = 117;
                        break;
                    case 2:
                        key = 79;
                        break;
                    case 3:
                        key = 70;
                        break;
                    case 4:
                        key = 1;
                        break;
                    case 5:
                        key = 65;
                        break;
                    default:
                        key = 37;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            segmentLength = '\u0011';
            position = -1;
            seed = 65;
            lastBlock = true;
        }
        STRINGS = decoded;
        TEXT_HINT = STRINGS[24];
        TEXT_NAME = STRINGS[3];
        TEXT_TOOLTIP = STRINGS[15];
        TEXT_DESCRIPTION = STRINGS[36];
        TEXT_CATEGORY = STRINGS[22];
        debugOutput = false;
        rejectWithoutHit = true;
        FIELD_OF_VIEW = Distances.toRadians(45.0F);
        VARIANT_NAMES = new String[2];
        VARIANT_NAMES[0] = STRINGS[39];
        VARIANT_NAMES[1] = STRINGS[1];
    }

    public static Candidate findClosestHit(DoublePoint3 point, Options2 options, Context3 context, boolean includeFlipped) {
        if (point != null && context != null && context.getHits() != null) {
            DoublePoint3 location = PickSupport.computeLocation(point, options, context.getCampaign());
            DoubleHolder closestDistance = new DoubleHolder(Double.POSITIVE_INFINITY);
            Candidate[] closest = new Candidate[1];
            closest[0] = null;
            context.getHits().visit(entry -> {
                Candidate candidate = entry.getCandidate();
                DoublePoint3 candidatePoint = candidate != null ? candidate.getPoint() : null;
                if (candidatePoint != null && (includeFlipped || !candidate.isFlipped())) {
                    double distance = Distances.distance((ClickEvent) candidatePoint, (ClickEvent) location);
                    if (distance < closestDistance.getValue()) {
                        closestDistance.setValue(distance);
                        closest[0] = candidate;
                    }
                }
                return true;
            });
            return closest[0];
        }
        return null;
    }

    public static void writeHeatmap(float[] values, int width, int height, Path path, ImageFormat format) {
        float minPositive = Float.POSITIVE_INFINITY;
        float maxPositive = Float.NEGATIVE_INFINITY;
        float minNegative = Float.POSITIVE_INFINITY;
        float maxNegative = Float.NEGATIVE_INFINITY;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                float value = values[y * width + x];
                if (value != 0.0F) {
                    if (value > 0.0F) {
                        if (value < minPositive) {
                            minPositive = value;
                        }
                        if (value > maxPositive) {
                            maxPositive = value;
                        }
                    } else {
                        float magnitude = -value;
                        if (magnitude < minNegative) {
                            minNegative = magnitude;
                        }
                        if (magnitude > maxNegative) {
                            maxNegative = magnitude;
                        }
                    }
                }
            }
        }
        int darkest = 50;
        int brightest = 250;
        float max = Math.max(maxPositive, maxNegative);
        float min = Math.min(minPositive, minNegative);
        float range = max - min;
        float span = darkest - brightest;
        BufferedImage image = new BufferedImage(width, height, 1);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                float value = values[y * width + x];
                if (value != 0.0F) {
                    // positive values go to the green channel, negative ones to the red channel
                    int level = (int) (brightest + span * (Math.abs(value) - min) / range);
                    image.setRGB(x, height - 1 - y, value > 0.0F ? level << 8 : level << 16);
                }
            }
        }
        ImageWriter.write(image, path, format);
    }

    public static float[] computeCoverage(Transform camera, BoundingBox2 bounds, int size, double fieldOfView,
            List<CachedShape> shapes, Matrix42 matrix, int[] ids, BoundingBox3 region, int stride) {
        if (!BoundingBox2.isValid(bounds)) {
            return null;
        }
        int width = size;
        int height = size;
        int pixelCount = width * height;
        int minX = 0;
        int minY = 0;
        int maxX = width;
        int maxY = height;
        if (region != null) {
            minX = Math.min(Math.max((int) Math.round(region.getMin().x), 0), width);
            minY = Math.min(Math.max((int) Math.round(region.getMin().y), 0), height);
            maxX = Math.min(Math.max((int) Math.round(region.getMax().x), 0), width);
            maxY = Math.min(Math.max((int) Math.round(region.getMax().y), 0), height);
        }
        Viewport viewport = new Viewport(camera, size, size, fieldOfView);
        double focalLength = viewport.getFocalLength();
        double pixelSize = viewport.getPixelSize();
        DoubleVector3 up = camera.getUp();
        DoubleVector3 back = camera.getBack();
        DoubleVector3 vertical = up;
        DoubleVector3 right = camera.getRight();
        DoublePoint3 eye = camera.getPosition();
        boolean useMeshes = true;
        boolean useBounds = true;
        float pointSize = 0.02F;
        Function<SurfacePoint, SurfacePoint> function = ids != null ? IndexedPoint::new : PlainPoint::new;
        float[] meshDepth = new float[pixelCount];
        if (!CollectionUtil.isEmpty((Collection) shapes) && useMeshes) {
            Log.LOGGER.debug(STRINGS[17] + shapes.size());
            Iterator<CachedShape> iterator = shapes.iterator();
            while (iterator.hasNext()) {
                List points = iterator.next().getPoints(function);
                if (CollectionUtil.isEmpty((Collection) points)) {
                    continue;
                }
                int counter = 0;
                Iterator pointIterator = points.iterator();
                while (pointIterator.hasNext()) {
                    SurfacePoint surfacePoint = (SurfacePoint) pointIterator.next();
                    counter++;
                    if (counter % stride != 0) {
                        continue;
                    }
                    DoublePoint3 worldPoint = Transforms.transformPoint(surfacePoint.getPosition(), matrix);
                    double depth = camera.toCameraZ(worldPoint);
                    if (depth > -0.01) {
                        continue;
                    }
                    double cameraX = camera.toCameraX((Coordinate) worldPoint);
                    double cameraY = camera.toCameraY(worldPoint);
                    DoublePoint3 projected = Distances.project(cameraX, cameraY, depth, 0.0, 0.0, -1.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0);
                    if (projected == null) {
                        continue;
                    }
                    int pixelX = (int) Math.round(0.5F * width + projected.x / pixelSize);
                    int pixelY = (int) Math.round(0.5F * height - projected.y / pixelSize);
                    if (pixelX >= minX && pixelX < maxX && pixelY >= minY && pixelY < maxY) {
                        int pixel = pixelY * width + pixelX;
                        float distance = (float) Math.sqrt(cameraX * cameraX + cameraY * cameraY + depth * depth);
                        // splat the point over a square whose size shrinks with distance
                        int splatSize = (int) Math.max(pointSize / distance * focalLength, 1.0);
                        int halfSize = splatSize == 1 ? 0 : splatSize / 2;
                        if (halfSize < 1) {
                            halfSize = 1;
                        }
                        for (int offsetX = -halfSize; offsetX <= halfSize; offsetX++) {
                            int splatX = pixelX + offsetX;
                            if (splatX >= minX && splatX < maxX) {
                                for (int offsetY = -halfSize; offsetY <= halfSize; offsetY++) {
                                    int splatY = pixelY + offsetY;
                                    if (splatY >= minY && splatY < maxY) {
                                        int index = splatY * width + splatX;
                                        float current = meshDepth[index];
                                        if (current == 0.0F || distance < current) {
                                            meshDepth[index] = distance;
                                            if (ids != null) {
                                                ids[index] = surfacePoint.getIndex();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (!useBounds) {
            return meshDepth;
        }
        float[] result = new float[pixelCount];
        for (int x = minX; x < maxX; x++) {
            for (int y = minY; y < maxY; y++) {
                int index = y * width + x;
                double horizontal = (-0.5F * width + x + 0.5F) * pixelSize;
                double verticalOffset = -(-0.5F * height + y + 0.5F) * pixelSize;
                DoubleVector3 direction = new DoubleVector3(-back.x, -back.y, -back.z);
                direction.x += horizontal * right.x + verticalOffset * vertical.x;
                direction.y += horizontal * right.y + verticalOffset * vertical.y;
                direction.z += horizontal * right.z + verticalOffset * vertical.z;
                direction.normalize();
                SurfacePoint hit = bounds.findHit(eye, direction);
                if (hit != null) {
                    float distance = (float) Distances.distanceBetween((Coordinate) eye, (Coordinate) hit.getPosition());
                    float current = meshDepth[index];
                    if (current == 0.0F || distance < current + 0.1) {
                        result[index] = distance;
                    }
                }
            }
        }
        return result;
    }

    public static float[] computeCoverageCl(Transform camera, BoundingBox2 bounds, int size, double fieldOfView,
            List<CachedShape> shapes, Matrix42 matrix) {
        if (!BoundingBox2.isValid(bounds)) {
            return null;
        }
        int width = size;
        int height = size;
        int pixelCount = width * height;
        DoubleVector3 up = camera.getUp();
        DoublePoint3 eye = camera.getPosition();
        DoubleVector3 viewDirection = new DoubleVector3(camera.getBack());
        viewDirection.negate();
        BufferUtil cl = BufferUtil.getInstance();
        ClArray depthBuffer;
        try {
            depthBuffer = cl.allocate(pixelCount, ClType.CL_FLOAT, 1, CLMemory.Mem.READ_WRITE);
        } catch (ClException e) {
            Log.LOGGER.error(STRINGS[13]);
            Log.LOGGER.error(Log.stackTrace(e));
            return null;
        }
        cl.register(depthBuffer);
        cl.addDefine(STRINGS[8], "");
        cl.addSource(Paths.get(STRINGS[47], STRINGS[38], STRINGS[21], STRINGS[35]).toAbsolutePath());
        cl.addSource(Paths.get(STRINGS[37], STRINGS[0], STRINGS[7], STRINGS[6]).toAbsolutePath());
        cl.addSource(Paths.get(STRINGS[37], STRINGS[0], STRINGS[7], STRINGS[18]).toAbsolutePath());
        cl.build(STRINGS[29]);
        float[] meshDepth = new float[pixelCount];
        if (!CollectionUtil.isEmpty((Collection) shapes)) {
            boolean matrixReady = false;
            ClArray matrixBuffer = null;
            try {
                matrixBuffer = cl.allocate(33, ClType.CL_FLOAT, 1, CLMemory.Mem.READ_ONLY);
                FloatBuffer buffer = (FloatBuffer) matrixBuffer.getBuffer();
                buffer.rewind();
                BufferUtil.writeMatrix(buffer, matrix);
                matrixReady = true;
            } catch (Exception e) {
                Log.LOGGER.error(STRINGS[12]);
                Log.LOGGER.error(Log.stackTrace(e));
            }
            if (matrixReady) {
                Iterator<CachedShape> iterator = shapes.iterator();
                while (iterator.hasNext()) {
                    CachedShape shape = iterator.next();
                    FileImage image = MeshImages.REGISTRY.imageFor(shape);
                    Integer filterValue = 1;
                    ClBuffers buffers = image.getOrLoad();
                    if (buffers == null) {
                        Log.LOGGER.error(STRINGS[4]);
                        continue;
                    }
                    Filter<ClBuffers> filter = Filter.of(filterValue);
                    image.register(filter);
                    buffers.reinit(shape);
                    ClArray vertexBuffer = buffers.getInputBuffer();
                    if (!cl.enqueueWrite(vertexBuffer, true)) {
                        Log.LOGGER.error(STRINGS[28]);
                        continue;
                    }
                    int pointCount = (int) shape.getPointCount();
                    ClKernel kernel = cl.createKernel(STRINGS[2]);
                    int arg = 0;
                    try {
                        ClArray indexBuffer = cl.allocateWithFlags(pointCount, ClType.CL_INT, 1, new CLMemory.Mem[]{CLMemory.Mem.READ_WRITE});
                        cl.register(indexBuffer);
                        ClArray distanceBuffer = cl.allocate(pointCount, ClType.CL_FLOAT, 1, CLMemory.Mem.READ_WRITE);
                        cl.register(distanceBuffer);
                        kernel.resetArgs();
                        kernel.setBufferArg(arg++, vertexBuffer);
                        kernel.setIntArg(arg++, pointCount);
                        kernel.setBufferArg(arg++, matrixBuffer);
                        kernel.setBufferArg(arg++, indexBuffer);
                        kernel.setBufferArg(arg++, distanceBuffer);
                        kernel.setIntArg(arg++, width);
                        kernel.setIntArg(arg++, height);
                        kernel.setFloatArg(arg++, (float) fieldOfView);
                        kernel.setFloatArg(arg++, 0.01F);
                        kernel.setFloatArg(arg++, (float) eye.x);
                        kernel.setFloatArg(arg++, (float) eye.y);
                        kernel.setFloatArg(arg++, (float) eye.z);
                        kernel.setFloatArg(arg++, (float) viewDirection.x);
                        kernel.setFloatArg(arg++, (float) viewDirection.y);
                        kernel.setFloatArg(arg++, (float) viewDirection.z);
                        kernel.setFloatArg(arg++, (float) up.x);
                        kernel.setFloatArg(arg++, (float) up.y);
                        kernel.setFloatArg(arg++, (float) up.z);
                        int workGroupSize = cl.getWorkGroupSize(kernel, pixelCount);
                        kernel.execute(0, pixelCount, Math.min(kernel.getMaxWorkGroupSize(), workGroupSize));
                        cl.enqueueRead(indexBuffer, true);
                        cl.enqueueRead(distanceBuffer, true);
                        IntBuffer indices = (IntBuffer) indexBuffer.getBuffer();
                        FloatBuffer distances = (FloatBuffer) distanceBuffer.getBuffer();
                        for (int k = 0; k < pointCount; k++) {
                            int pixel = indices.get(k);
                            if (pixel != 0) {
                                float distance = distances.get(k);
                                if (meshDepth[pixel] == 0.0F || distance < meshDepth[pixel]) {
                                    meshDepth[pixel] = distance;
                                }
                            }
                        }
                        cl.free(indexBuffer);
                        cl.free(distanceBuffer);
                    } catch (Exception e) {
                        String message = e.getMessage();
                        String trace = Log.stackTrace(e);
                        Log.LOGGER.error(STRINGS[5] + message + "\n" + trace);
                    }
                    image.register(Filter.of(shape));
                    image.removeFilter(filter);
                }
            }
            cl.free(matrixBuffer);
        }
        ClKernel kernel = cl.createKernel(STRINGS[19]);
        boolean argumentsSet = false;
        int arg = 0;
        try {
            kernel.resetArgs();
            kernel.setBufferArg(arg++, depthBuffer);
            kernel.setIntArg(arg++, width);
            kernel.setIntArg(arg++, height);
            kernel.setFloatArg(arg++, (float) fieldOfView);
            kernel.setFloatArg(arg++, (float) eye.x);
            kernel.setFloatArg(arg++, (float) eye.y);
            kernel.setFloatArg(arg++, (float) eye.z);
            kernel.setFloatArg(arg++, (float) viewDirection.x);
            kernel.setFloatArg(arg++, (float) viewDirection.y);
            kernel.setFloatArg(arg++, (float) viewDirection.z);
            kernel.setFloatArg(arg++, (float) up.x);
            kernel.setFloatArg(arg++, (float) up.y);
            kernel.setFloatArg(arg++, (float) up.z);
            kernel.setFloatArg(arg++, (float) bounds.getMin().x);
            kernel.setFloatArg(arg++, (float) bounds.getMin().y);
            kernel.setFloatArg(arg++, (float) bounds.getMin().z);
            kernel.setFloatArg(arg++, (float) bounds.getMax().x);
            kernel.setFloatArg(arg++, (float) bounds.getMax().y);
            kernel.setFloatArg(arg++, (float) bounds.getMax().z);
            argumentsSet = true;
        } catch (Exception e) {
            String message = e.getMessage();
            String trace = Log.stackTrace(e);
            Log.LOGGER.error(STRINGS[46] + message + "\n" + trace);
        }
        if (!argumentsSet) {
            cl.free(depthBuffer);
            cl.release();
            return null;
        }
        int workGroupSize = cl.getWorkGroupSize(kernel, pixelCount);
        int localSize = Math.min(kernel.getMaxWorkGroupSize(), workGroupSize);
        boolean executed = false;
        try {
            kernel.execute(0, pixelCount, localSize);
            cl.enqueueRead(depthBuffer, true);
            executed = true;
        } catch (Exception e) {
            String message = e.getMessage();
            String trace = Log.stackTrace(e);
            Log.LOGGER.error(STRINGS[30] + message + "\n" + trace);
        }
        if (!executed) {
            cl.free(depthBuffer);
            cl.release();
            return null;
        }
        FloatBuffer buffer = (FloatBuffer) depthBuffer.getBuffer();
        float[] result = new float[pixelCount];
        buffer.get(result);
        for (int k = 0; k < pixelCount; k++) {
            float meshValue = meshDepth[k];
            float renderedValue = result[k];
            // drop bounds hits that lie clearly behind a mesh point
            if (renderedValue != 0.0F) {
                if (meshValue != 0.0F && renderedValue > meshValue + 0.1) {
                    result[k] = 0.0F;
                }
            }
        }
        cl.free(depthBuffer);
        cl.release();
        return result;
    }

    public static float[] renderView(DoublePoint3 point, Archive archive, double maxDistance, int size, Item3 index,
            boolean useCl, int[] ids, boolean checkSize, int minPixels) {
        return renderViewImpl(point, archive.getBounds(), archive.getMatrix(), maxDistance, size, index, useCl, ids, checkSize, minPixels);
    }

    public static float[] renderViewImpl(DoublePoint3 point, BoundingBox2 bounds, Matrix42 matrix, double maxDistance,
            int size, Item3 index, boolean useCl, int[] ids, boolean checkSize, int minPixels) {
        if (!BoundingBox2.isValid(bounds)) {
            return null;
        }
        BoundingBox2 localBounds = new BoundingBox2();
        localBounds.set(bounds);
        Matrix42 inverse = null;
        double scale = 1.0;
        if (matrix != null) {
            inverse = new Matrix42(matrix);
            inverse.invert();
            scale = matrix.getScale();
        }
        DoublePoint3 localPoint = Transforms.transformPoint(point, inverse);
        double distance = scale * localBounds.distanceTo(localPoint);
        if (distance > maxDistance) {
            return null;
        }
        DoubleVector3 toCenter = Distances.direction(localPoint, localBounds.getCenter());
        if (toCenter == null) {
            return null;
        }
        DoubleVector3 worldDirection = Transforms.transformVector(toCenter, matrix);
        worldDirection.normalize();
        DoubleVector3 back = new DoubleVector3(toCenter);
        back.negate();
        Transform camera = new Transform();
        camera.setPosition((Tuple3d) localPoint);
        DoubleVector3 right = Distances.cross(Distances.worldUp(), back);
        if (right.length() > Config.EPSILON) {
            right.normalize();
            camera.setAxes(right, Distances.cross(back, right), false, false);
        } else {
            camera.lookAlong((Vector3) back, false);
        }
        DoubleVector3 worldUp = Transforms.transformVector(camera.getUp(), matrix);
        double reach = distance + scale * (scale * localBounds.getRadius());
        FloatPoint3[] corners = localBounds.getCorners();
        BoundingBox3 screenBounds = new BoundingBox3();
        for (FloatPoint3 corner : corners) {
            double cameraX = camera.toCameraX((Coordinate) corner);
            double cameraY = camera.toCameraY(corner);
            double depth = camera.toCameraZ(corner);
            if (depth > -0.01) {
                // a corner behind the camera: the projected extent is unusable
                screenBounds = null;
                break;
            }
            DoublePoint3 projected = Distances.project(cameraX, cameraY, depth, 0.0, 0.0, -1.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0);
            screenBounds.include(projected.x, projected.y);
        }
        double horizontalAngle = FIELD_OF_VIEW;
        double verticalAngle = FIELD_OF_VIEW;
        int targetWidth = size;
        int targetHeight = size;
        if (BoundingBox3.isValid(screenBounds)) {
            Viewport viewport = new Viewport(camera, size, size, FIELD_OF_VIEW);
            double maxExtent = viewport.getMaxExtent();
            double boundsWidth = screenBounds.getWidth();
            double boundsHeight = screenBounds.getHeight();
            double clampedWidth = Math.min(boundsWidth, maxExtent);
            targetWidth = viewport.toPixelCount(clampedWidth);
            double clampedHeight = Math.min(boundsHeight, maxExtent);
            targetHeight = viewport.toPixelCount(clampedHeight);
            horizontalAngle = viewport.toAngle(clampedWidth);
            verticalAngle = viewport.toAngle(clampedHeight);
        }
        if (checkSize && targetWidth * targetHeight < minPixels) {
            return null;
        }
        if (targetWidth != size || targetHeight != size) {
            Log.LOGGER.debug(STRINGS[32] + targetWidth);
        }
        List<Sample> samples = collectVisibleSamples(index, point, worldDirection, worldUp, horizontalAngle, verticalAngle, targetWidth);
        List<CachedShape> shapes = new ArrayList<>();
        if (!CollectionUtil.isEmpty((Collection) samples)) {
            long maxPoints = 2000000L;
            long totalPoints = 0L;
            Iterator<Sample> iterator = samples.iterator();
            while (iterator.hasNext()) {
                Sample sample = iterator.next();
                long pointCount = sample.getShape().getPointCount();
                if (totalPoints + pointCount > maxPoints) {
                    break;
                }
                CachedShape shape = sample.getShape();
                BoundingBox2 shapeBounds = shape.getBounds(true);
                if (BoundingBox2.isValid(shapeBounds)) {
                    double radius = scale * Distances.SIZE_FACTOR * 0.5 * shapeBounds.getSize();
                    if (Distances.distanceBetween((Coordinate) point, (Coordinate) shapeBounds.getCenter()) - radius < reach) {
                        totalPoints += pointCount;
                        shapes.add(shape);
                    }
                }
            }
        }
        BoundingBox3 region = new BoundingBox3();
        region.include(0.5 * size - 0.5 * targetWidth, 0.5 * size - 0.5 * targetHeight);
        region.include(0.5 * size + 0.5 * targetWidth, 0.5 * size + 0.5 * targetHeight);
        return useCl
                ? computeCoverageCl(camera, localBounds, size, FIELD_OF_VIEW, shapes, inverse)
                : computeCoverage(camera, localBounds, size, FIELD_OF_VIEW, shapes, inverse, ids, region, 10);
    }

    public static List<Sample> collectVisibleSamples(Item3 index, DoublePoint3 point, DoubleVector3 direction, DoubleVector3 up,
            double width, double height, int pixels) {
        if (index == null) {
            return null;
        }
        ViewFrustum frustum = new ViewFrustum(point, up, direction, 0.5 * width, 0.5 * height, 0.0, Double.POSITIVE_INFINITY);
        double minFeatureSize = ViewFrustum.minFeatureSize(width, pixels);
        IntRange levels = new IntRange(0, 20);
        Filter3 cache = index.createCache(new AdaptiveCullNode(frustum, index.getScene(), minFeatureSize, levels, Quality.PROJECT_BB_BERNARD, null));
        ArrayList<Sample> samples = new ArrayList<>(2048);
        double sizeFactor = 1.0;
        Predicate<CachedShape> visitor = node -> {
            if (node.getFactor() > 1.0) {
                return true;
            }
            if (ProjectedSizes.measure(point, (CachedShape) node).getSize() < sizeFactor * minFeatureSize) {
                return false;
            }
            Sample sample = cache.sampleFor(node);
            if (sample == null) {
                return false;
            }
            sample.bind(index);
            SampleLists.addBounded(samples, sample, 2048);
            return true;
        };
        try {
            index.getHierarchy().traverse(null, visitor, levels, false);
        } catch (Exception e) {
            Log.LOGGER.error(STRINGS[45]);
            Log.LOGGER.error(Log.stackTrace(e));
        }
        return samples;
    }

    public static Candidate[] exportSelectedViews(List<Candidate> candidates, BoundingBox2 bounds, Matrix42 matrix,
            Options2 options, Path outputDir, String baseName, @NotNull ParserSettings2 progress) {
        if (!CollectionUtil.isEmpty((Collection) candidates) && BoundingBox2.isValid(bounds)) {
            Campaign campaign = candidates.get(0).getCampaign();
            ConverterBase converter = options.getConverter();
            Item3 index = converter != null ? new Item3(converter, STRINGS[40]) : null;
            int pixelCount = 16384;
            int[] bestCounts = new int[2];
            bestCounts[0] = Integer.MIN_VALUE;
            bestCounts[1] = Integer.MIN_VALUE;
            Candidate[] best = new Candidate[2];
            double scale = 1.0;
            if (matrix != null) {
                new Matrix42(matrix).invert();
                scale = matrix.getScale();
            }
            if (scale * bounds.getSize() < 0.5) {
                return findBestHit(candidates, PickSupport.computeLocation(Transforms.transformPoint(bounds.getCenter(), matrix), options, campaign));
            }
            List<Candidate> sorted = new ArrayList<>();
            List<Double> distances = new ArrayList<>();
            DoublePoint3 center = Transforms.transformPoint(bounds.getCenter(), matrix);
            // sort the candidates by distance to the object center
            Iterator<Candidate> iterator = candidates.iterator();
            while (iterator.hasNext()) {
                Candidate candidate = iterator.next();
                double distance = Distances.distanceBetween(
                        (Coordinate) PickSupport.computeLocationInCampaign(candidate.getPoint(), campaign, options), (Coordinate) center);
                if (distances.isEmpty()) {
                    distances.add(Double.valueOf(distance));
                    sorted.add(candidate);
                    continue;
                }
                int insertAt = -1;
                for (int k = 0; k < distances.size(); k++) {
                    if (distance < distances.get(k)) {
                        insertAt = k;
                        break;
                    }
                }
                if (insertAt != -1) {
                    distances.add(insertAt, Double.valueOf(distance));
                    sorted.add(insertAt, candidate);
                    continue;
                }
                distances.add(Double.valueOf(distance));
                sorted.add(candidate);
            }
            int size = sorted.size();
            boolean[] covered = new boolean[sorted.size()];
            for (int k = 0; k < sorted.size(); k++) {
                progress.setStatus(String.format(STRINGS[26], Integer.valueOf(k + 1), Integer.valueOf(sorted.size()), options.getDisplayName()));
                Candidate candidate = sorted.get(k);
                if (covered[k]) {
                    continue;
                }
                DoublePoint3 location = PickSupport.computeLocationInCampaign(candidate.getPoint(), campaign, options);
                int[] ids = new int[16384];
                float[] coverage = renderViewImpl(location, bounds, matrix, 10.0, 128, index, false, ids, true, bestCounts[candidate.isFlipped() ? 1 : 0]);
                if (coverage == null) {
                    continue;
                }
                int coveredPixels = 0;
                for (int p = 0; p < pixelCount; p++) {
                    if (coverage[p] != 0.0F) {
                        coveredPixels++;
                    }
                }
                String name = candidate.getName();
                progress.appendLog(STRINGS[20] + name + STRINGS[25] + k + STRINGS[23] + size + STRINGS[9] + coveredPixels + STRINGS[42]);
                Candidate[] pair = new Candidate[2];
                pair[0] = candidate.isFlipped() ? candidate.getPartner() : candidate;
                pair[1] = candidate.isFlipped() ? candidate : null;
                for (int variant = 0; variant < pair.length; variant++) {
                    Candidate member = pair[variant];
                    if (member != null) {
                        if (coveredPixels > bestCounts[variant]) {
                            bestCounts[variant] = coveredPixels;
                            best[variant] = member;
                        }
                        for (int m = 0; m < sorted.size(); m++) {
                            if (sorted.get(m) == member) {
                                covered[m] = true;
                                break;
                            }
                        }
                    }
                }
                if (outputDir != null) {
                    ImageFormat format = ImageFormat.JPG;
                    int id = candidate.getId();
                    String extension = String.valueOf(format);
                    writeHeatmap(coverage, 128, 128,
                            outputDir.resolve(baseName + STRINGS[14] + id + "" + coveredPixels + STRINGS[10] + extension), format);
                    if (ids != null) {
                        int idForIds = candidate.getId();
                        ImageWriter.writeIds(ids, 1, 128, 128, outputDir, baseName + STRINGS[44] + idForIds, false);
                    }
                }
            }
            String firstName = best[0] == null ? "" : best[0].getName();
            String secondName = best[1] == null ? "" : best[1].getName();
            progress.setResult(STRINGS[27] + firstName + STRINGS[16] + secondName);
            return best;
        }
        return null;
    }

    public static Candidate[] findBestHit(List<Candidate> candidates, DoublePoint3 point) {
        if (CollectionUtil.isEmpty((Collection) candidates)) {
            return null;
        }
        List<DoublePoint3> points = new ArrayList<>();
        points.add(point);
        List<Candidate[]> hits = assignBestHits(candidates, points, null, 100.0F / candidates.size());
        return !CollectionUtil.isEmpty((Collection) hits) ? hits.get(0) : null;
    }

    public static List<Candidate[]> assignBestHits(List<Candidate> candidates, List<DoublePoint3> points,
            @NotNull ParserSettings2 progress, float step) {
        if (!CollectionUtil.isEmpty((Collection) candidates) && !CollectionUtil.isEmpty((Collection) points)) {
            Campaign campaign = candidates.get(0).getCampaign();
            int pointCount = points.size();
            int candidateCount = candidates.size();
            float start = progress != null ? progress.getProgressFraction() : 0.0F;
            List<Candidate[]> best = new ArrayList<>();
            List<double[]> scores = new ArrayList<>();
            for (int k = 0; k < pointCount; k++) {
                best.add(new Candidate[2]);
                double[] pointScores = new double[2];
                pointScores[0] = Double.POSITIVE_INFINITY;
                pointScores[1] = Double.POSITIVE_INFINITY;
                scores.add(pointScores);
            }
            int counter = 0;
            Iterator<Candidate> iterator = candidates.iterator();
            while (iterator.hasNext()) {
                Candidate candidate = iterator.next();
                String format = STRINGS[11];
                Object[] arguments = new Object[2];
                counter++;
                arguments[0] = counter;
                arguments[1] = candidateCount;
                if (progress != null) {
                    progress.setStatus(String.format(format, arguments));
                }
                boolean cannotImprove = true;
                int variant = candidate.isFlipped() ? 1 : 0;
                for (int k = 0; k < pointCount; k++) {
                    DoublePoint3 point = points.get(k);
                    double limit = scores.get(k)[variant];
                    if (Distances.distanceBetween((Coordinate) candidate.getHitPoint(), (Coordinate) point) < limit) {
                        cannotImprove = false;
                        break;
                    }
                }
                if (cannotImprove) {
                    continue;
                }
                if (candidate.getProperty(SampleTag.SCORE_DATA, true) != null) {
                    for (int k = 0; k < pointCount; k++) {
                        DoublePoint3 point = points.get(k);
                        Candidate[] pointBest = best.get(k);
                        double[] pointScores = scores.get(k);
                        double score = hitScore(point, campaign, candidate);
                        if (score != Double.POSITIVE_INFINITY && score < pointScores[variant]) {
                            pointScores[variant] = score;
                            pointBest[variant] = candidate;
                        }
                    }
                } else {
                    String name = candidate.getName();
                    Log.LOGGER.error(STRINGS[43] + name);
                }
                if (progress != null) {
                    progress.setProgress(Float.valueOf(start + step * counter));
                }
            }
            return best;
        }
        return null;
    }

    public static DoublePoint3 measureHit(DoublePoint3 point, Options2 options, @NotNull Candidate candidate) {
        DoublePoint3 hitPoint = candidate.getHitPoint();
        Campaign campaign = candidate.getCampaign();
        DoubleVector3 offset = Distances.offset((Coordinate) hitPoint, (Coordinate) PickSupport.computeLocation(point, options, campaign));
        double length = offset.length();
        if (!candidate.hasSurface()) {
            return new DoublePoint3(length, Double.POSITIVE_INFINITY, 0.0);
        }
        offset.normalize();
        DoublePoint3 surfaceHit = SurfaceCaster.cast(candidate, offset, campaign, PointFormat.STANDARD);
        double surfaceDistance = surfaceHit != null ? Distances.distanceBetween((Coordinate) hitPoint, (Coordinate) surfaceHit) : Double.POSITIVE_INFINITY;
        // x: distance to the point, y: distance to the surface hit, z: 1 if a surface was available
        return new DoublePoint3(length, surfaceDistance, 1.0);
    }

    public static double hitScore(DoublePoint3 point, Options2 options, @NotNull Candidate candidate) {
        DoublePoint3 measurement = measureHit(point, options, candidate);
        if (measurement.z == 0.0) {
            return measurement.x;
        }
        if (measurement.y == Double.POSITIVE_INFINITY) {
            if (rejectWithoutHit) {
                return Double.POSITIVE_INFINITY;
            }
            return measurement.x;
        }
        double distance = measurement.x;
        return distance < measurement.y + 0.1 ? distance : Double.POSITIVE_INFINITY;
    }

    public static ProgressWorker createRenderTask(@NotNull Archive archive, boolean first, boolean second) {
        return new RenderTask(null, archive, first, second);
    }

    public static ProgressWorker createPreviewTask(@NotNull Archive archive, ProgressPanel panel) {
        return new PreviewTask(null, archive);
    }

    public static boolean addRenderAction(Archive archive, boolean enabled, List<MenuEntry> actions) {
        Message2 label = new Message2(STRINGS[33]);
        Runnable runnable = archive::startRender;
        actions.add(new ActionProperty(label, enabled, STRINGS[31], runnable));
        return true;
    }

    public static boolean addAction(boolean enabled, List<MenuEntry> actions, Runnable runnable) {
        if (CollectionUtil.isEmpty((Collection) actions)) {
            return false;
        }
        Message2 label = new Message2(STRINGS[41]);
        actions.add(new ActionProperty(label, enabled, STRINGS[34], runnable));
        return true;
    }
}
