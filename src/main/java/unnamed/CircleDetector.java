package unnamed;

import annotations.NotNull;

import geom.Coordinate;
import geom.DoublePoint3;
import geom.IntPoint;
import geom.Point3;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Find circle in point cloud data.
 */
@SuppressWarnings("UnusedReturnValue")
public class CircleDetector {

    /**
     * Circles detected.
     */
    private List<FittedCircle> circles;

    /**
     * Current transform view.
     */
    private Transform transform;

    /**
     * @return the circles
     */
    public List<FittedCircle> getCircles() {
        return circles;
    }

    /**
     * @return the current transform view.
     */
    public Transform getTransform() {
        return transform;
    }

    /**
     * Initialize the circle detector and current view.
     *
     * @param transform a view transform.
     */
    public CircleDetector(Transform transform) {
        this.transform = new Transform(transform);
        this.circles = new ArrayList<>();
    }

    /**
     * Search list of currently matched circles and return a handle to the one closest to given x,y
     *
     * @param x coordinate to search from.
     * @param y coordinate to search from.
     * @return the nearest circle, or null if there are none.
     */
    public FittedCircle findNearest(double x, double y) {
        if (CollectionUtil.isEmpty(circles)) {
            return null;
        }
        double smallestDist = Double.POSITIVE_INFINITY;
        FittedCircle wantFound = null;
        for (FittedCircle circle : circles) {
            double newDist = (circle.centerX - x) * (circle.centerX - x) + (circle.centerY - y) * (circle.centerY - y);
            if (newDist < smallestDist) {
                smallestDist = newDist;
                wantFound = circle;
            }
        }
        return wantFound;
    }

    /**
     * Add a found circle.
     *
     * @param circle of circle.
     */
    public void addCircle(FittedCircle circle) {
        this.circles.add(circle);
    }

    /**
     * Filter found circle list to match some condition(s).
     *
     * @param method to check for each circle in list.
     */
    public void filterCircles(@NotNull Predicate<FittedCircle> method) {
        List<FittedCircle> filteredCircles = new ArrayList<>();
        for (FittedCircle circle : circles) {
            if (method.test(circle)) {
                filteredCircles.add(circle);
            }
        }
        this.circles = filteredCircles;
    }

    /**
     * Render a 2D grid image with detected circles.
     *
     * @param grid          to get image and cells from.
     * @param circles       to draw on image.
     * @param tolerance     threshold of valid radius.
     * @param maxError      threshold of valid fitting errors.
     * @param directoryPath of save location.
     * @param fileName      to save.
     */
    public static void saveOverlay(Grid grid, List<FittedCircle> circles,
                                   double tolerance, double maxError, Path directoryPath, String fileName) {
        if (grid == null || directoryPath == null || fileName == null) {
            return;
        }
        int width = grid.getWidth();
        int height = grid.getHeight();
        int radius = 50;
        BufferedImage image = grid.renderCells(grid.getCells(), width, height, radius);
        BufferedImage circleImage = new BufferedImage(width, height, image.getType());
        Graphics2D graphics = circleImage.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        graphics.drawImage(image, 0, 0, width, height, null);

        if (!CollectionUtil.isEmpty(circles)) {
            for (FittedCircle circle : circles) {
                double cx = circle.centerX;
                double cy = circle.centerY;
                double cr = circle.radius;
                IntPoint boundOne = grid.cellAt(cx - cr, cy - cr);
                IntPoint boundTwo = grid.cellAt(cx + cr, cy + cr);
                float shapeWidth = boundTwo.x - boundOne.x;
                float shapeHeight = boundTwo.y - boundOne.y;
                float xFloat = ((float) boundOne.x);
                float yFloat = ((float) (height - boundTwo.y));
                Ellipse2D.Double circ = new Ellipse2D.Double(xFloat, yFloat, shapeWidth, shapeHeight);

                boolean inTolerance = true;
                if (tolerance > 0) {
                    inTolerance = Stats.withinTolerance(circle.radius, tolerance);
                }

                Color color = Color.RED;
                if (!(circle.fit.getError() > maxError) && inTolerance) {
                    color = Color.GREEN;
                }
                FeatureFlags2.drawShape(graphics, circ, color, new BasicStroke(2f), color, true, false, null);
            }
        }
        graphics.dispose();
        Checks.ensureDirectory(directoryPath);
        Path outputPath = directoryPath.resolve(fileName + ImageFormat.JPG.extension());
        ImageWriter.write(circleImage, outputPath, ImageFormat.JPG);
    }

    /**
     * Detect 3D circles from a set of points.
     *
     * @param points          to process.
     * @param transform       to use.
     * @param windowSize      area size to scan.
     * @param cellSize        resolution size.
     * @param maxError        threshold of circle fitting error.
     * @param minRadius       threshold of minimum radius.
     * @param maxRadius       threshold of maximum radius.
     * @param minPoints       target.
     * @param allowedTol      allowed radius difference from target.
     * @param directoryPath   for saving output images.
     * @param fileName        for saving output images.
     * @param requireDetected circles or output just image.
     * @return detector with circles found, an image, or none.
     */
    public static CircleDetector detectFromPoints(List<PointState> points, Transform transform,
                                                  double windowSize, double cellSize, double maxError,
                                                  double minRadius, double maxRadius, int minPoints, double allowedTol,
                                                  Path directoryPath, String fileName, boolean requireDetected) {
        List<PointState> cart = new ArrayList<>();
        List<Integer> sourceIndices = new ArrayList<>();
        for (int index = 0; index < points.size(); index++) {
            PointState point = points.get(index);
            DoublePoint3 cartPos = point.getPoint3d();
            double cartX = transform.xOf((Coordinate) cartPos);
            double cartY = transform.yOf(cartPos);
            cart.add(new Point2D2(cartX, cartY));
            sourceIndices.add(index);
        }
        return clusterCircles(transform, windowSize, windowSize, cart, sourceIndices, maxError, allowedTol,
            directoryPath, fileName, requireDetected, null, cellSize, minRadius, maxRadius, minPoints);
    }

    /**
     * Detect 3D circles from the selected points in a sample grid.
     *
     * @param transform       to use.
     * @param xSize           of cropping box.
     * @param ySize           of cropping box.
     * @param points          to process.
     * @param maxError        threshold of circle fitting error.
     * @param allowedTol      allowed radius difference from target.
     * @param directoryPath   for saving output images.
     * @param fileName        for saving output images.
     * @param requireDetected circles or output just image.
     * @param zSize           of cropping box.
     * @return detector with circles found, an image, or none.
     */
    public static CircleDetector detectFromSamples(Transform transform, double xSize, double ySize,
                                                   Campaign campaign, List<PointState> points, double maxError,
                                                   double allowedTol, Path directoryPath, String fileName,
                                                   boolean requireDetected, DoublePoint3 perspectiveOrigin,
                                                   double circleResolution, double zSize, double minRadius, double maxRadius,
                                                   int minPoints) {
        if (directoryPath != null && fileName != null) {
            CollectionUtil.createOutput(directoryPath, fileName, true);
        }
        if (CollectionUtil.isEmpty(points)) {
            return null;
        }
        double halfX = 0.5 * xSize;
        double halfY = 0.5 * ySize;
        double height = 0.5 * zSize;
        List<PointState> cart = new ArrayList<>();
        List<Integer> sourcePointIndices = new ArrayList<>();
        int pointIndex = -1;
        for (PointState point : points) {
            pointIndex++;
            double floatX = point.getFloatX();
            double floatY = point.getFloatY();
            double floatZ = point.getFloatZ();
            double cartX = transform.localX(floatX, floatY, floatZ);
            if (Math.abs(cartX) > halfX) {
                continue;
            }
            double cartY = transform.localY(floatX, floatY, floatZ);
            if (Math.abs(cartY) > halfY) {
                continue;
            }
            double cartZ = transform.localZ(floatX, floatY, floatZ);
            if (Math.abs(cartZ) > height) {
                continue;
            }
            cart.add(new Point2D2(cartX, cartY));
            sourcePointIndices.add(pointIndex);
        }
        CircleDetector detector = clusterCircles(transform, xSize, ySize, cart, sourcePointIndices, maxError,
            allowedTol, directoryPath, fileName, requireDetected, perspectiveOrigin, circleResolution,
            minRadius, maxRadius, minPoints);
        if (detector == null) {
            return null;
        }

        //assign points for each circle
        if (!CollectionUtil.isEmpty(detector.circles)) {
            for (FittedCircle circle : detector.circles) {
                circle.selectPoints(points);
            }
        }
        return detector;
    }

    /**
     * Detect clustered circles and their fit strengths.
     * Disregard circles which may be incomplete or suspect.
     *
     * @param transform       used to detect circles.
     * @param xSize           of overall point cloud to test.
     * @param ySize           of overall point cloud to test.
     * @param cart            projected 2D list of corresponding points.
     * @param pointIndices    corresponding list of source indices.
     * @param maxError        threshold of circle fitting errors.
     * @param allowedTol      from target radius. Ignore tolerance check if any value <= 0.
     * @param directoryPath   for saving output images.
     * @param fileName        for saving output images.
     * @param requireDetected circles or output just image.
     * @param perspectiveOrigin optional point limiting the search to the grid cells around it.
     * @param circleResolution the size of sampling grid cell.
     * @param minRadius threshold of minimum radius.
     * @param maxRadius threshold of maximum radius.
     * @param minPoints target.
     * @return detector instance with circles assigned, if any.
     */
    public static CircleDetector clusterCircles(Transform transform, double xSize, double ySize,
                                                List<PointState> cart, List<Integer> pointIndices,
                                                double maxError, double allowedTol,
                                                Path directoryPath, String fileName,
                                                boolean requireDetected, DoublePoint3 perspectiveOrigin,
                                                double circleResolution, double minRadius, double maxRadius, int minPoints) {
        boolean fileSave = directoryPath != null && fileName != null;
        if (fileSave) {
            CollectionUtil.createOutput(directoryPath, fileName, true);
        }
        if (CollectionUtil.isEmpty(cart)) {
            return null;
        }
        float minWidth = -((float) (.5 * xSize));
        float minHeight = -((float) (.5 * ySize));
        int cellCountX = (int) Math.ceil(xSize / circleResolution);
        int cellCountY = (int) Math.ceil(ySize / circleResolution);
        Point3 minPoint = new Point3(minWidth, minHeight);
        Grid grid = new Grid(minPoint, cellCountX, cellCountY, circleResolution, false);
        grid.populate(cart, 1, null, false, true);
        grid.build();
        Map<Integer, List<Flags3>> gridCells = grid.getCells();
        if (CollectionUtil.isEmpty(gridCells)) {
            return null;
        }
        List<FittedCircle> fittedCircles = new ArrayList<>();
        Map<FittedCircle, List<FittedCircle>> sets = new HashMap<FittedCircle, List<FittedCircle>>();
        Map<Integer, List<Flags3>> foundCells = gridCells;
        if (perspectiveOrigin != null) {
            int layers = 2;
            DoublePoint3 viewPoint = transform.transformPoint(perspectiveOrigin);
            IntPoint centerPoint = grid.cellAt(viewPoint.x, viewPoint.y);
            List<Integer> indices = grid.neighborsOf(centerPoint.x, centerPoint.y, layers, layers);
            foundCells = null;
            if (indices != null) {
                foundCells = new HashMap<>();
                for (int index : indices) {
                    foundCells.put(index, gridCells.get(index));
                }
            }
        }
        if (foundCells != null) {
            double tolerance = 0.1;
            for (Map.Entry<Integer, List<Flags3>> entry : foundCells.entrySet()) {
                List<Flags3> cells = entry.getValue();
                List<PointState> localPoints = new ArrayList<>();
                List<Integer> localSourceIndices = new ArrayList<>();
                for (Flags3 cell : cells) {
                    for (int index : cell.getIndices()) {
                        localPoints.add(cart.get(index));
                        localSourceIndices.add(pointIndices.get(index));
                    }
                }
                if (localPoints.size() < minPoints) {
                    continue;
                }
                FittedCircle circle = fitCircle(localPoints, localSourceIndices, transform, maxError, minRadius, maxRadius);
                FittedCircle fittedCircle = circle;
                if (fittedCircle != null) {
                    if (fittedCircle.fit == null) {
                        fittedCircle = null;
                    }
                }
                if (fittedCircle != null) {
                    //assume no match
                    boolean matchFound = false;

                    //search clusters for a similar circle.
                    FittedCircle foundCircle = null;
                    FittedCircle mergedCircle = null;
                    List<FittedCircle> foundList = null;
                    for (Map.Entry<FittedCircle, List<FittedCircle>> cluster : sets.entrySet()) {
                        FittedCircle set = cluster.getKey();
                        List<FittedCircle> list = cluster.getValue();

                        //skip clusters that are not similar
                        if (!fittedCircle.isSimilarTo(set, tolerance)) {
                            continue;
                        }

                        //assume match
                        matchFound = true;
                        foundCircle = set;
                        foundList = list;

                        //add candidate to the cluster and pick its best circle
                        list.add(fittedCircle);
                        mergedCircle = FittedCircle.mergeCluster(list);
                        break;
                    }

                    //replace the cluster key with the merged circle
                    if (matchFound) {
                        if (mergedCircle != null && mergedCircle != foundCircle) {
                            sets.remove(foundCircle);
                            sets.put(mergedCircle, foundList);
                        } else {
                            continue;
                        }
                    }

                    //add new cluster if no similar cluster was found
                    if (!matchFound) {
                        List<FittedCircle> listTwo = new ArrayList<>();
                        listTwo.add(fittedCircle);
                        sets.put(fittedCircle, listTwo);
                    }
                }
            }
        }
        for (Map.Entry<FittedCircle, List<FittedCircle>> listEntry : sets.entrySet()) {
            FittedCircle circle = listEntry.getKey();
            fittedCircles.add(circle);
        }

        /**
         * Creating optional overlay image to see what grid looks like.
         */
        if (fileSave) {
            if (!CollectionUtil.isEmpty(fittedCircles) || !requireDetected) {
                saveOverlay(grid, fittedCircles, allowedTol, maxError, directoryPath, fileName);
            }
        }
        if (CollectionUtil.isEmpty(fittedCircles)) {
            return null;
        }

        List<FittedCircle> matchedCircles = new ArrayList<>();
        for (FittedCircle circle : fittedCircles) {
            boolean hasRadiusMatch = false;
            if (allowedTol > 0) {
                hasRadiusMatch = Stats.withinTolerance(circle.radius, allowedTol);
            } else {
                hasRadiusMatch = true;
            }
            if (!hasRadiusMatch) {
                continue;
            }
            if (circle.fit.getError() > maxError) {
                continue;
            }
            matchedCircles.add(circle);
        }
        CircleDetector found = new CircleDetector(transform);
        found.circles = matchedCircles;
        return found;
    }

    /**
     * Fit a circle to points in the given list.
     *
     * @param points         list of 3D points.
     * @param transform      associated with given points.
     * @param maxError       threshold of circle fitting error.
     * @param minRadius      threshold of minimum radius.
     * @param maxRadius      threshold of maximum radius.
     * @return fitted circle or null.
     */
    public static FittedCircle fitCircle(List<? extends PointState> points, List<Integer> pointIndices, Transform transform, double maxError, double minRadius, double maxRadius) {
        CircleFit fit = CircleFitter.fit(points, maxRadius);
        if (fit == null || fit.getParameters() == null) {
            return null;
        }
        double[] params = fit.getParameters();
        double x = params[0];
        double y = params[1];
        double radius = params[2];
        if (Double.isNaN(fit.getError()) || Double.isNaN(x) || Double.isNaN(y) || Double.isNaN(radius)) {
            return null;
        }
        if (fit.getError() > maxError || radius < minRadius || radius > maxRadius) {
            return null;
        }
        return new FittedCircle(transform, x, y, radius, pointIndices, fit);
    }
}
