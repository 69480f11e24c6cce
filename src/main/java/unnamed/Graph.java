package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import app.render.IsolationFilter;

import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleTuple3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.GridPoint;
import geom.Matrix4;
import geom.Point2;
import geom.Vector3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Tuple3d;

public class Graph extends SettingsBase implements Surface, ListenerSource
{
    public static final double SIZE_HUNDREDTH = 0.01;
    public static final double SIZE_TWENTIETH = 0.05;
    public static final double SIZE_HALF = 0.5;
    public static final double SIZE_ONE = 1.0;

    private int maxPoints = 100;

    public double getCellSize() {
        return cellSize;
    }

    private double cellSize = 0;
    private BoundingBox2 bounds = new BoundingBox2();

    public int getCellCount()
    {
        return cellsByKey.size();
    }

    private GraphNode root;
    private int depth;

    private boolean hasRoot()
    {
        return root != null;
    }

    private Map<Integer, CellGroup> groups = new HashMap<>();

    private static final List<GridPoint> NEIGHBOR_OFFSETS;

    static
    {
        NEIGHBOR_OFFSETS = new ArrayList<>();
        NEIGHBOR_OFFSETS.add(new GridPoint(-1, -1, -1));
        NEIGHBOR_OFFSETS.add(new GridPoint(-1, -1, 0));
        NEIGHBOR_OFFSETS.add(new GridPoint(-1, -1, 1));
        NEIGHBOR_OFFSETS.add(new GridPoint(-1, 0, -1));
        NEIGHBOR_OFFSETS.add(new GridPoint(-1, 0, 0));
        NEIGHBOR_OFFSETS.add(new GridPoint(-1, 0, 1));
        NEIGHBOR_OFFSETS.add(new GridPoint(-1, 1, -1));
        NEIGHBOR_OFFSETS.add(new GridPoint(-1, 1, 0));
        NEIGHBOR_OFFSETS.add(new GridPoint(-1, 1, 1));
        NEIGHBOR_OFFSETS.add(new GridPoint(0, -1, -1));
        NEIGHBOR_OFFSETS.add(new GridPoint(0, -1, 0));
        NEIGHBOR_OFFSETS.add(new GridPoint(0, -1, 1));
        NEIGHBOR_OFFSETS.add(new GridPoint(0, 0, -1));
    }

    @Override
    public Campaign getStyle()
    {
        return parent;
    }

    private Campaign parent;

    private final Map<String, Node5> cellsByKey;
    public BoundingBox2 getBounds()
    {
        return bounds;
    }

    private final List<StatusListener2> listeners;
    public CellGroup getGroup(int id)
    {
        return groups.get(id);
    }

    @NotNull
    private final Function<BoundingBox2, GraphNode> nodeFactory;

    @Override
    @NotNull
    public List<StatusListener2> getListeners()
    {
        return listeners;
    }

    public Graph(int maxPoints, double cellSize, List<PointState> sampleList, Campaign settings)
    {
        this(maxPoints, cellSize, settings, GraphNode.factory());
        addAll(sampleList);
    }

    public Graph(int maxPoints, double cellSize, Campaign settings)
    {
        this(maxPoints, cellSize, settings, GraphNode.factory());
    }

    protected Graph(int maxPoints, double cellSize, Campaign settings, Function<BoundingBox2, GraphNode> nodeFactory)
    {
        this.cellsByKey = new HashMap<>();
        this.listeners = new CopyOnWriteArrayList<>();
        this.maxPoints = maxPoints;
        this.cellSize = (float) cellSize;
        this.parent = settings;
        this.bounds = new BoundingBox2();
        this.nodeFactory = nodeFactory;
    }

    @Override
    public GraphNode createNode(BoundingBox2 bounds)
    {
        GraphNode node = nodeFactory.apply(bounds);
        node.attach(this);
        return node;
    }

    public void addAll(List<PointState> samples)
    {
        boolean skip = Flags3.isClear();

        if(CollectionUtil.isEmpty(samples))
        {
            return;
        }

        // depending on the flag the first pass runs before the loop condition is checked
        Iterator<PointState> iterator = samples.iterator();
        for(boolean first = !skip; first || iterator.hasNext(); first = false)
        {
            insert(iterator.next());
        }
    }

    public int populateFromPoints(List<?> polygon)
    {
        boolean abort = Flags3.isSet();

        if(CollectionUtil.isEmpty(polygon))
        {
            return 0;
        }

        if(polygon.size() < 3)
        {
            return 0;
        }

        BiPredicate projector = CollectionUtil.pointExtractor(polygon);

        if(projector == null)
        {
            return 0;
        }

        DoubleVector3 normal = PolygonUtils.computeNormal(polygon);

        if(normal == null)
        {
            return 0;
        }
        DoublePoint3 origin = PolygonUtils.computeCentroid(polygon);
        Transform projection = new Transform();
        projection.setNormal(normal, false);
        projection.setOrigin((Tuple3d) origin);
        double[] worldPoint = new double[3];
        List<Point2> points = new ArrayList<>();
        Iterator<?> iterator = polygon.iterator();
        for(boolean first = abort; first || iterator.hasNext(); first = false)
        {
            if(!projector.test(iterator.next(), worldPoint))
            {
                return 0;
            }

            double x3 = projection.toLocalX(worldPoint);
            double y3 = projection.toLocalY(worldPoint);
            points.add(new Point2(x3, y3));
        }

        double step = 0.5 * cellSize;
        Map<?, ?> results = PolygonGeometry.rasterize(points, step);

        if(results == null)
        {
            return 0;
        }

        int inserted = 0;

        int rows = (Integer) results.get(lookupStrings[6]);
        int columns = (Integer) results.get(lookupStrings[1]);

        double minX = (Double) results.get(lookupStrings[21]);
        double minY = (Double) results.get(lookupStrings[20]);

        boolean[] includePoint = (boolean[]) results.get(lookupStrings[18]);
        for(int x = 0; (abort && x == 0) || x < rows; x++)
        {
            for(int y = 0; (abort && y == 0) || y < columns; y++)
            {
                if(includePoint[y * rows + x] || abort)
                {
                    double xPoint = minX + x * step;
                    double yPoint = minY + y * step;
                    this.insert(new SamplePoint(projection.toWorldPoint(xPoint, yPoint, 0.0),
                            projection.toWorldNormal(xPoint, yPoint, 0.0),
                            projection.toWorldTangent(xPoint, yPoint, 0.0)));
                    inserted++;
                }
            }
        }

        return inserted;
    }

    public int populateFromMesh(Input mesh, int count)
    {
        DoublePoint3[] vertices = mesh.vertices;
        boolean abort = Flags3.isSet();
        Matrix4 transform = mesh.getTransform();
        Matrix4 identity = Transforms.identity();

        if(transform != null && !transform.equals(identity))
        {
            int length = mesh.vertices.length;
            vertices = new DoublePoint3[length];
            for(int i = 0; (abort && i == 0) || i < length; i++)
            {
                DoublePoint3 vertex = new DoublePoint3(mesh.vertices[i]);
                transform.transform(vertex);
                vertices[i] = vertex;
            }
        }

        int total = count;
        Iterator<ArrayHelper> partIterator = mesh.groups.iterator();
        for(boolean first = abort; first || partIterator.hasNext(); first = false)
        {
            ArrayHelper part = partIterator.next();
            if(CollectionUtil.isEmpty(part.selections) && !abort)
            {
                continue;
            }

            Iterator<IdSelection> faceIterator = part.selections.iterator();
            for(boolean firstFace = abort; firstFace || faceIterator.hasNext(); firstFace = false)
            {
                IdSelection face = faceIterator.next();
                List<DoublePoint3> polygon = new ArrayList<>();
                Iterator<Integer> indexIterator = face.includeIds.iterator();
                for(boolean firstIndex = abort; firstIndex || indexIterator.hasNext(); firstIndex = false)
                {
                    polygon.add(vertices[indexIterator.next()]);
                }

                if(PolygonUtils.isPlanar(polygon))
                {
                    total += populateFromPoints(polygon);
                    if(!abort)
                    {
                        continue;
                    }
                }

                // faces that are not planar are split into a mesh of their own
                Input subMesh = MeshBuilder.fromPoints(polygon, null);
                if(subMesh != null)
                {
                    total = populateFromMesh(subMesh, total);
                }
            }
        }

        return total;
    }

    public void computeStatistics(int radius)
    {
        boolean skip = Flags3.isClear();
        int width = 2 * radius + 1;
        int volume = width * width * width;

        Iterator<Map.Entry<String, Node5>> iterator = cellsByKey.entrySet().iterator();
        for(boolean first = !skip; first || iterator.hasNext(); first = false)
        {
            Node5 cell = iterator.next().getValue();
            if(cell == null || cell.getPointCount() <= 0)
            {
                continue;
            }

            int neighborCount = 0;
            int pointCount = cell.getPointCount();
            List<Node5> neighbors = neighborsWithin(cell, radius);
            if(neighbors != null)
            {
                neighborCount += neighbors.size();
                Iterator<Node5> neighborIterator = neighbors.iterator();
                for(boolean firstNeighbor = !skip; firstNeighbor || neighborIterator.hasNext(); firstNeighbor = false)
                {
                    pointCount += neighborIterator.next().getPointCount();
                }
            }

            if(cell.getAttributes() == null)
            {
                cell.setAttributes(new CellStatistics(neighborCount, pointCount, volume));
            }
        }
    }

    public Node5 insert(PointState sample)
    {
        double x = sample.getX();
        double y = sample.getY();
        double z = sample.getZ();

        final String key = Node5.keyFor(x, y, z, cellSize);
        double [] corner = Node5.cornerFor(x, y, z, cellSize);
        Node5 cell = cellsByKey.get(key);
        if(cell == null)
        {
            cell = Node5.create(maxPoints, corner, cellSize);

            cellsByKey.put(cell.getKey(), cell);
        }

        cell.add(sample);
        if(bounds == null)
        {
            bounds = new BoundingBox2();
        }

        bounds.include(x, y, z);

        return cell;
    }

    private static final String[] lookupStrings;

    static
    {
        String[] decoded = new String[22];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0002';
        int position = -1;
        int seed = 5;
        boolean lastBlock = false;

        // every chunk is preceded by its length; its characters are XOR-ed with the seed and a 7-step key
        while (!packed.isEmpty()) // the table is empty: the strings stay unset
        {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int key;
                switch(index % 7)
                {
                    case 0:
                        key = 88;
                        break;
                    case 1:
                        key = 56;
                        break;
                    case 2:
                        key = 31;
                        break;
                    case 3:
                        key = 57;
                        break;
                    case 4:
                        key = 126;
                        break;
                    case 5:
                        key = 10;
                        break;
                    default:
                        key = 20;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            }
            while(index < chars.length);

            decoded[count++] = new String(chars).intern();

            position += chunkLength;
            if(position < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }

            if(lastBlock)
            {
                break;
            }

            packed = "";
            packedLength = "".length();
            chunkLength = '\u0002';
            position = -1;
            seed = 108;
            lastBlock = true;
        }

        lookupStrings = decoded;
    }

    public synchronized void insertBatch(List<PointState> pointList)
    {
        this.addAll(pointList);
    }

    public synchronized Node5 insertSynchronized(PointState point)
    {
        return this.insert(point);
    }

    public MapFeatureNode toFeatureNode(Campaign style)
    {
        return Node5.buildFeatureNode(this, cellsByKey);
    }

    public void refineUntilSized()
    {
        LogSink.INSTANCE.log(lookupStrings[13]);
        boolean skip = Flags3.isClear();
        PerfTimer timer = new PerfTimer();
        root = null;

        if(!BoundingBox2.isValid(bounds))
        {
            return;
        }

        BoundingBox2 cellBoundingBox = new BoundingBox2();
        DoublePoint3 boundingBoxCenter = bounds.getCenter();
        double stopCellSize = this.bounds.getLargestSide();
        double cellSize = this.cellSize;
        depth = 0;

        // doubles the cell size until it covers the whole bounds
        for(boolean first = !skip; first || cellSize < stopCellSize; first = false)
        {
            cellSize *= 2;
            depth++;
        }

        cellSize *= 0.5;
        cellBoundingBox.include(boundingBoxCenter.x - cellSize, boundingBoxCenter.y - cellSize, boundingBoxCenter.z - cellSize);
        cellBoundingBox.include(boundingBoxCenter.x + cellSize, boundingBoxCenter.y + cellSize, boundingBoxCenter.z + cellSize);
        setRootNode(createNode(cellBoundingBox));

        Iterator<Map.Entry<String, Node5>> iterator = cellsByKey.entrySet().iterator();
        for(boolean first = !skip; first || iterator.hasNext(); first = false)
        {
            Node5 k1 = iterator.next().getValue();
            if(k1 == null && skip)
            {
                continue;
            }

            insertIntoTree(k1);
        }

        PerfTimer depthTimer = new PerfTimer();
        Iterator<Map.Entry<String, Node5>> neighborIterator = cellsByKey.entrySet().iterator();
        for(boolean first = !skip; first || neighborIterator.hasNext(); first = false)
        {
            Node5 k1 = neighborIterator.next().getValue();
            if(k1 == null && skip)
            {
                continue;
            }

            k1.setNeighbors(neighborsByDirection(k1));
        }

        LogSink.INSTANCE.log(lookupStrings[12] + depthTimer.getElapsed() + lookupStrings[0]);
        LogSink.INSTANCE.log(lookupStrings[14] + timer.getElapsed() + lookupStrings[5]);
    }

    public Node5 findCellNear(@NotNull Coordinate point, double radius)
    {
        return this.nearestCell(point.x(), point.y(), point.z(), radius);
    }

    private Set<Node5> cellsNear(double x, double y, double z, int radius)
    {
        if(!hasRoot())
        {
            return null;
        }

        BoundingBox2 box = new BoundingBox2();
        double offset = (2 * radius + 1) * cellSize;
        box.include(x - 0.5 * offset, y - 0.5 * offset, z - 0.5 * offset);
        box.include(x + 0.5 * offset, y + 0.5 * offset, z + 0.5 * offset);

        return cellsInBounds(box);
    }

    @Override
    @NotNull
    public Stream<PropertyKey> streamChildren()
    {
        return Stream.empty();
    }

    @Override
    public double getResolution()
    {
        return this.getCellSize();
    }

    private Set<Node5> cellsInBounds(BoundingBox2 bounds)
    {
        boolean abort = Flags3.isSet();

        if(!hasRoot())
        {
            return null;
        }
        if(!BoundingBox2.isValid(bounds))
        {
            return null;
        }

        Set<Node5> cells = new HashSet<>();
        Analysis criteria = Analysis.of(bounds, parent);
        IsolationFilter predicate = new IsolationFilter(criteria);
        Iterator<?> treeIter = findNodes(Arrays.asList(new AbstractMapFeature[]{predicate}), 0).iterator();
        for(boolean first = abort; first || treeIter.hasNext(); first = false)
        {
            Feed n = (Feed) treeIter.next();
            if(!(n instanceof GraphNode) && !abort)
            {
                continue;
            }

            GraphNode n3 = (GraphNode) n;

            Map<?, ?> cellRefs = n3.getCells();

            if(cellRefs == null && !abort)
            {
                continue;
            }

            Iterator<? extends Map.Entry<?, ?>> entryIter = cellRefs.entrySet().iterator();
            for(boolean firstEntry = abort; firstEntry || entryIter.hasNext(); firstEntry = false)
            {
                Node5 ref = (Node5) entryIter.next().getValue();

                if(ref != null)
                {
                    cells.add(ref);
                }
            }
        }

        return cells;
    }

    private void forEachNeighbor(@NotNull Node5 cell, @NotNull Consumer<Node5> consumer, int radius)
    {
        boolean skip = Flags3.isClear();
        int[] cellCoords = cell.getGridCoords();

        if(hasRoot())
        {
            DoublePoint3 centerPoint = cell.getCenter();

            Set<Node5> candidates = cellsNear(centerPoint.x, centerPoint.y, centerPoint.z, radius);

            if(candidates == null)
            {
                return;
            }

            Iterator<Node5> iterator = candidates.iterator();
            for(boolean first = !skip; first || iterator.hasNext(); first = false)
            {
                Node5 candidate = iterator.next();
                if(candidate == cell && skip)
                {
                    continue;
                }

                consumer.accept(candidate);
            }

            if(skip)
            {
                return;
            }
        }

        for(int dx = -radius; (!skip && dx == -radius) || dx <= radius; dx++)
        {
            for(int dy = -radius; (!skip && dy == -radius) || dy <= radius; dy++)
            {
                for(int dz = -radius; (!skip && dz == -radius) || dz <= radius; dz++)
                {
                    if(dx == 0 && dy == 0 && dz == 0 && skip)
                    {
                        continue;
                    }

                    String key = Node5.gridKey(cellCoords[0] + dx, cellCoords[1] + dy, cellCoords[2] + dz);
                    Node5 candidate = cellsByKey.get(key);

                    if(candidate != null)
                    {
                        consumer.accept(candidate);
                    }
                }
            }
        }
    }

    List<Node5> neighborsWithin(Node5 cell, int radius)
    {
        if(cell == null)
        {
            return null;
        }

        List<Node5> results = new ArrayList<>();

        forEachNeighbor(cell, k1 ->
        {
            if(k1.getPointCount() > 0 && k1 != cell)
            {
                results.add(k1);
            }
        }, radius);

        return results;
    }

    public Map<Integer, Node5> neighborsByDirection(Node5 cell)
    {
        boolean abort = Flags3.isSet();

        List<Node5> neighbors = neighborsWithin(cell, 1);

        if(CollectionUtil.isEmpty(neighbors))
        {
            return null;
        }

        Map<Integer, Node5> results = new HashMap<>();

        DoublePoint3 pCell = cell.getCenter();

        double dx;
        double dy;
        double dz;

        boolean dxValid;
        boolean dyValid;
        boolean dzValid;

        Iterator<Node5> iterator = neighbors.iterator();
        for(boolean first = abort; first || iterator.hasNext(); first = false)
        {
            Node5 k1 = iterator.next();
            if(k1 == cell && !abort)
            {
                continue;
            }

            DoublePoint3 p1 = k1.getCenter();

            dx = p1.x - pCell.x;
            dy = p1.y - pCell.y;
            dz = p1.z - pCell.z;

            dxValid = Math.abs(dx) > Config.TOLERANCE;
            dyValid = Math.abs(dy) > Config.TOLERANCE;
            dzValid = Math.abs(dz) > Config.TOLERANCE;

            int validCount = 0;

            validCount += (dxValid ? 1 : 0);
            validCount += (dyValid ? 1 : 0);
            validCount += (dzValid ? 1 : 0);

            // only face neighbors, offset along exactly one axis, get a direction
            if(validCount != 1 && !abort)
            {
                continue;
            }

            if(dxValid && Math.abs(dx) < 1.1 * cellSize)
            {
                results.put(dx > 0 ? 0 : 1, k1);
                if(!abort)
                {
                    continue;
                }
            }

            if(dyValid && Math.abs(dy) < 1.1 * cellSize)
            {
                results.put(dy > 0 ? 2 : 3, k1);
                if(!abort)
                {
                    continue;
                }
            }

            if(dzValid && Math.abs(dz) < 1.1 * cellSize)
            {
                results.put(dz > 0 ? 4 : 5, k1);
            }
        }

        return results;
    }

    public List<Node5> findConnected(Node5 origin, @Nullable Predicate<Node5> matcher, @NotNull AtomicBoolean cancelToken)
    {
        ExpansionSearch search = new ExpansionSearch(this, origin);

        search.addListener(new StatusForwarder(this));

        search.expand(-1, matcher, cancelToken);

        return search.getVisited();
    }

    public List<Node5> cellsWithinRadius(double x, double y, double z, double radius)
    {
        boolean abort = Flags3.isSet();

        List<Node5> results = new ArrayList<>();

        int cellSpan = (int) (radius / cellSize);

        if(cellSpan == 0)
        {
            cellSpan = 1;
        }

        if(hasRoot())
        {
            Set<Node5> candidates = cellsNear(x, y, z, cellSpan);

            if(candidates == null)
            {
                return results;
            }

            Iterator<Node5> iterator = candidates.iterator();
            for(boolean first = abort; first || iterator.hasNext(); first = false)
            {
                Node5 k = iterator.next();
                if(k.getPointCount() > 0)
                {
                    results.add(k);
                }
            }

            if(!abort)
            {
                return results;
            }
        }

        for(int dx = -cellSpan; (abort && dx == -cellSpan) || dx <= cellSpan; dx++)
        {
            for(int dy = -cellSpan; (abort && dy == -cellSpan) || dy <= cellSpan; dy++)
            {
                for(int dz = -cellSpan; (abort && dz == -cellSpan) || dz <= cellSpan; dz++)
                {
                    String key = Node5.keyFor(x + dx * cellSize, y + dy * cellSize, z + dz * cellSize, cellSize);
                    Node5 k = cellsByKey.get(key);

                    if(k == null || k.getPointCount() <= 0)
                    {
                        continue;
                    }

                    results.add(k);
                }
            }
        }

        return results;
    }

    public double getSearchMargin()
    {
        return Distances.DIAGONAL_FACTOR * 0.5 * cellSize;
    }

    public List<Node5> cellsAround(double x, double y, double z, Campaign style, double radius)
    {
        return this.cellsWithinRadius(x, y, z, radius);
    }

    public Node5 nearestCell(double x, double y, double z, double radius)
    {
        Node5 nearest = null;
        double nearestDist2 = Double.POSITIVE_INFINITY;

        List<Node5> nearby = cellsWithinRadius(x, y, z, radius);

        for(Node5 k1 : nearby)
        {
            DoublePoint3 pk = k1.getCenter();

            double dist2 = Distances.distance(pk.x, pk.y, pk.z, x, y, z);

            if(dist2 < nearestDist2)
            {
                nearestDist2 = dist2;
                nearest = k1;
            }
        }

        return nearest;
    }

    public Point2 distanceRange(double x, double y, double z)
    {
        boolean abort = Flags3.isSet();

        double nearest = Double.POSITIVE_INFINITY;
        double farthest = Double.NEGATIVE_INFINITY;
        Iterator<Node5> iterator = cellsByKey.values().iterator();
        for(boolean first = abort; first || iterator.hasNext(); first = false)
        {
            Node5 k = iterator.next();

            double dist = Distances.squaredDistance(x, y, z, k.getCenterX(), k.getCenterY(), k.getCenterZ());

            if(dist < nearest)
            {
                nearest = dist;
            }

            if(dist > farthest)
            {
                farthest = dist;
            }
        }

        if(nearest == Double.POSITIVE_INFINITY || farthest == Double.NEGATIVE_INFINITY)
        {
            return null;
        }

        return new Point2(Math.max(0, Math.sqrt(nearest) - getSearchMargin()), Math.sqrt(farthest) + getSearchMargin());
    }

    public Node5 getCellAt(double x, double y, double z)
    {
        String key = Node5.keyFor(x, y, z, cellSize);

        return cellsByKey.get(key);
    }

    public boolean buildGroups()
    {
        groups = new HashMap<>();

        boolean abort = Flags3.isSet();

        Map<Integer, CellGroup> groupById = new HashMap<>();

        List<Integer> localIndices = new ArrayList<>();

        int groupIndex = 1;

        double[] minimumBound = bounds.getMinDouble();

        if(minimumBound == null)
        {
            return false;
        }

        int[] minCell = Node5.gridCoordsFor(minimumBound[0], minimumBound[1], minimumBound[2], cellSize);
        int minX = minCell[0];
        int minY = minCell[1];
        int minZ = minCell[2];

        double[] maximumBound = bounds.getMaxDouble();

        if(maximumBound == null)
        {
            return false;
        }

        int spanX = 1 + (int) ((maximumBound[0] - minimumBound[0]) / cellSize);
        int spanY = 1 + (int) ((maximumBound[1] - minimumBound[1]) / cellSize);
        int spanZ = 1 + (int) ((maximumBound[2] - minimumBound[2]) / cellSize);

        Node5 currentCell;
        String currentKey;

        for(int sx = 0; (abort && sx == 0) || sx < spanX; sx++)
        {
            for(int sy = 0; (abort && sy == 0) || sy < spanY; sy++)
            {
                for(int sz = 0; (abort && sz == 0) || sz < spanZ; sz++)
                {
                    int originX = minX + sx;
                    int originY = minY + sy;
                    int originZ = minZ + sz;

                    currentKey = Node5.gridKey(originX, originY, originZ);

                    currentCell = cellsByKey.get(currentKey);

                    if(currentCell == null || (!currentCell.isActive() && !abort))
                    {
                        continue;
                    }

                    localIndices.clear();

                    Iterator<GridPoint> offsetIterator = NEIGHBOR_OFFSETS.iterator();
                    for(boolean first = abort; first || offsetIterator.hasNext(); first = false)
                    {
                        GridPoint offset = offsetIterator.next();
                        String neighborKey = Node5.gridKey(originX + offset.x, originY + offset.y, originZ + offset.z);

                        Node5 adjacentCell = cellsByKey.get(neighborKey);

                        if(adjacentCell == null || (!adjacentCell.isActive() && !abort))
                        {
                            continue;
                        }

                        if(localIndices.contains(adjacentCell.getGroup()))
                        {
                            continue;
                        }

                        localIndices.add(adjacentCell.getGroup());
                    }

                    if(!localIndices.isEmpty())
                    {
                        int currentGroupIndex = localIndices.get(0);
                        CellGroup currentGroup = groupById.get(currentGroupIndex);

                        if(currentGroup == null)
                        {
                            continue;
                        }

                        // merges every other adjacent group into the first one
                        if(localIndices.size() > 1)
                        {
                            Iterator<Integer> indexIterator = localIndices.iterator();
                            for(boolean first = abort; first || indexIterator.hasNext(); first = false)
                            {
                                int lastGroupIndex = indexIterator.next();
                                if(lastGroupIndex == currentGroupIndex)
                                {
                                    continue;
                                }

                                CellGroup lastGroup = groupById.get(lastGroupIndex);

                                if(lastGroup != null)
                                {
                                    List<Node5> list = lastGroup.getMembers();

                                    Iterator<Node5> memberIterator = list.iterator();
                                    for(boolean firstMember = abort; firstMember || memberIterator.hasNext(); firstMember = false)
                                    {
                                        memberIterator.next().setGroup(currentGroupIndex);
                                    }

                                    currentGroup.addMembers(list);
                                    groupById.put(lastGroupIndex, null);
                                }
                            }
                        }

                        currentGroup.addMember(currentCell);
                        currentCell.setGroup(currentGroupIndex);

                        if(!abort)
                        {
                            continue;
                        }
                    }

                    CellGroup newGroup = new CellGroup(this);
                    groupById.put(groupIndex, newGroup);
                    newGroup.addMember(currentCell);
                    currentCell.setGroup(groupIndex);

                    groupIndex++;
                }
            }
        }

        Iterator<Map.Entry<Integer, CellGroup>> entryIterator = groupById.entrySet().iterator();
        for(boolean first = abort; first || entryIterator.hasNext(); first = false)
        {
            Map.Entry<Integer, CellGroup> entry = entryIterator.next();

            int id = entry.getKey();
            CellGroup aggregate = entry.getValue();

            if(aggregate == null || aggregate.getMembers().isEmpty())
            {
                continue;
            }

            groups.put(id, aggregate);
        }

        return true;
    }

    public Input buildScene(Matrix4 t, double extrude, double max)
    {
        int translucent = 0;
        Input scene = new Input(null);

        boolean abort = Flags3.isSet();

        scene.groups = new ArrayList<>();

        ArrayHelper rCells = new ArrayHelper(lookupStrings[8]);
        scene.groups.add(rCells);

        ArrayHelper rColor = new ArrayHelper(lookupStrings[17]);
        scene.groups.add(rColor);

        ArrayHelper rColorBorder = new ArrayHelper(lookupStrings[11]);
        scene.groups.add(rColorBorder);

        scene.appearances = new HashMap<>();

        Appearance2 a1 = new Appearance2();
        a1.setName(lookupStrings[10]);
        a1.setRendering(false, 1, 2);
        if(translucent != 0)
        {
            a1.setTransparency(0.7f);
        }
        a1.setDiffuse(0, 1, 0);
        a1.setEmissive(0, 0, 0);

        a1.setSpecular(0.5f, 0.5f, 0.5f);
        scene.appearances.put(lookupStrings[10], a1);

        Appearance2 a2 = new Appearance2();
        a2.setName(lookupStrings[19]);
        a2.setRendering(false, 1, 2);
        if(translucent != 0)
        {
            a2.setTransparency(0.7f);
        }
        a2.setDiffuse(0, 0, 1);
        a2.setEmissive(0, 0, 0);

        a2.setSpecular(0.5f, 0.5f, 0.5f);
        scene.appearances.put(lookupStrings[19], a2);

        int subDivisions = 50;

        float[] rgb1 = {1, 1, 0};
        float[] rgb2 = {1, 0, 0};

        float[] delta = new float[3];

        for(int i = 0; i < 3; i++)
        {
            delta[i] = rgb2[i] - rgb1[i];
        }

        float[] increment = new float[3];

        for(int i = 0; i < 3; i++)
        {
            increment[i] = delta[i] / subDivisions;
        }

        double range = max - extrude;

        Appearance2 app = new Appearance2();
        app.setName(lookupStrings[7]);
        app.setRendering(false, 1, 2);
        if(translucent != 0)
        {
            app.setTransparency(0.7f);
        }

        app.setDiffuse(1, 0, 0);
        app.setEmissive(0, 0, 0);
        app.setSpecular(0.5f, 0.5f, 0.5f);

        scene.appearances.put(lookupStrings[7], app);

        List<DoublePoint3> scenePoints = new ArrayList<DoublePoint3>();

        Iterator<Map.Entry<String, Node5>> iterator = cellsByKey.entrySet().iterator();
        for(boolean first = abort; first || iterator.hasNext(); first = false)
        {
            Node5 k1 = iterator.next().getValue();
            if(k1 == null && !abort)
            {
                continue;
            }

            CustomAppearance4 attributes = (CustomAppearance4) k1.getAttributes();
            if(attributes == null && !abort)
            {
                continue;
            }

            String attrTransparent = (String) attributes.getValue(lookupStrings[9]);

            if(attrTransparent == null && !abort)
            {
                continue;
            }

            ArrayHelper targetAppList = null;
            String currentAppKey = null;
            float[] currentRgb = new float[3];

            if(attrTransparent.equals(lookupStrings[10]))
            {
                targetAppList = rColorBorder;
                currentAppKey = lookupStrings[10];
            }
            else if(attrTransparent.equals(lookupStrings[19]))
            {
                targetAppList = rColor;
                currentAppKey = lookupStrings[19];
            }
            else if(attrTransparent.equals(lookupStrings[7]))
            {
                targetAppList = rCells;
                double distFromCamera = attributes.hasValue(lookupStrings[4]) ? (Double) attributes.getValue(lookupStrings[3]) : -1.0;

                if(distFromCamera != -1)
                {
                    double percent = (distFromCamera - extrude) / range;
                    if(percent < 0)
                    {
                        percent = 0;
                    }

                    if(percent > 1)
                    {
                        percent = 1;
                    }

                    int step = (int) (percent * subDivisions);

                    if(step >= subDivisions)
                    {
                        step = subDivisions - 1;
                    }

                    currentAppKey = lookupStrings[7] + step;
                    if(!scene.appearances.containsKey(currentAppKey))
                    {
                        Appearance2 a = new Appearance2();
                        a.setName(currentAppKey);

                        a.setRendering(false, 1, 2);

                        a.setTransparency(0.7f);

                        for(int c = 0; c < 3; c++)
                        {
                            currentRgb[c] = rgb1[c] + step * increment[c];
                            if(currentRgb[c] < 0)
                            {
                                currentRgb[c] = 0;
                            }
                            if(currentRgb[c] > 1)
                            {
                                currentRgb[c] = 1;
                            }
                        }

                        a.setDiffuse(currentRgb[0], currentRgb[1], currentRgb[2]);
                        a.setEmissive(0, 0, 0);
                        a.setSpecular(0.5f, 0.5f, 0.5f);

                        scene.appearances.put(currentAppKey, a);
                    }
                }
                else
                {
                    currentAppKey = lookupStrings[7];
                }
            }

            if(targetAppList == null && !abort)
            {
                continue;
            }

            k1.appendGeometry(targetAppList, scenePoints, currentAppKey, false, t, this);
        }

        DoublePoint3[] points;

        if(CollectionUtil.isEmpty(scenePoints))
        {
            points = null;
        }
        else
        {
            points = scenePoints.toArray(new DoublePoint3[scenePoints.size()]);
        }

        scene.vertices = points;

        if(!Flags4.isActive())
        {
            return scene;
        }

        Flags3.set(!abort);
        return scene;
    }

    @Override
    public void refresh()
    {
    }

    @Override
    public String getDisplayName()
    {
        return null;
    }

    @Override
    public boolean isModified()
    {
        return false;
    }

    @Override
    public ViewDescriptor getViewDescriptor()
    {
        return null;
    }

    private void insertIntoTree(Node5 k)
    {
        boolean abort = Flags3.isSet();

        if(!hasRoot())
        {
            return;
        }

        if(!BoundingBox2.isValid(root.getBounds()))
        {
            return;
        }

        DoublePoint3 p = k.getCenter();

        List<Integer> multiIndex = Feed.indexPath(p.x, p.y, p.z, root.getBounds(), depth);

        if(multiIndex == null)
        {
            return;
        }

        GraphNode node = null;
        for(int i = 0; i < multiIndex.size(); i++)
        {
            // the first index addresses the root itself
            if(i == 0)
            {
                node = root;

                if(!abort)
                {
                    continue;
                }
            }

            int index = multiIndex.get(i);

            Feed indexNode = node.getChild(index);

            if(indexNode == null)
            {
                indexNode = createNode(node.childBounds(index));

                node.setChild((byte) index, indexNode);
            }

            node = (GraphNode) indexNode;

            if(node.getDepth() == depth && i != multiIndex.size() - 1)
            {
                Log.logger.debug(lookupStrings[15]);
            }

            if(i == multiIndex.size() - 1)
            {
                node.addCell(k);
            }
        }
    }

    public void forEachCell(Consumer<Node5> callback)
    {
        boolean abort = Flags3.isSet();

        if(callback == null)
        {
            return;
        }

        Iterator<Map.Entry<String, Node5>> iterator = cellsByKey.entrySet().iterator();
        for(boolean first = abort; first || iterator.hasNext(); first = false)
        {
            Node5 k1 = iterator.next().getValue();

            if(k1 == null)
            {
                continue;
            }

            callback.accept(k1);
        }
    }

    @Override
    public Feed getRootNode()
    {
        return root;
    }

    @Override
    public Feed setRootNode(Feed feed)
    {
        if(root != null || !(feed instanceof GraphNode))
        {
            throw new UnsupportedOperationException(lookupStrings[2]);
        }

        root = (GraphNode) feed;

        root.setParent(null);
        root.setIndex((byte) 0);
        root.initialize();

        return root;
    }

    @Override
    public void setStyle(Campaign style)
    {
        this.parent = style;
    }

    // the layer members of SettingsBase and Addressable

    @Override
    public ConverterBase getOptionsLegacy()
    {
        return parent == null ? null : parent.getConverter();
    }

    /** Lets all cells, groups and the octree go. */
    @Override
    public void reset()
    {
        cellsByKey.clear();
        groups = new HashMap<>();
        root = null;
        depth = 0;
        bounds = new BoundingBox2();
    }

    @Override
    public String getTitle()
    {
        return getLabel();
    }

    /** A graph can be shown once it holds cells. */
    @Override
    public boolean isEnabled()
    {
        return !cellsByKey.isEmpty();
    }

    @Override
    public Collection<MenuEntry> findLinks(MenuContext context)
    {
        return new ArrayList<>();
    }

    /** A graph of the same settings over the points the cells keep. */
    @Override
    public NodePayload copy()
    {
        Graph copy = new Graph(maxPoints, cellSize, parent, nodeFactory);
        for(Node5 cell : cellsByKey.values())
        {
            for(PointState point : cell.getPoints())
            {
                copy.insert(point);
            }
        }
        return copy;
    }

    @Override
    public String getDescription()
    {
        return null;
    }

    @Override
    public Object lookupProperty(String key, String... arguments)
    {
        return null;
    }

    @Override
    public Collection<DataRecord> findRecords(RecordQuery query)
    {
        return null;
    }

    @Override
    public void applyRows(List<AbstractMapFeature> regions, List<AbstractMapFeature> influencers, List<PointState> destination, boolean rebuild, int maxCount, Function<? super PointState, PointState> pointTransform, int seed)
    {
        boolean abort = Flags3.isSet();

        if(CollectionUtil.isEmpty(regions))
        {
            return;
        }

        Campaign style = getStyle();

        BoundingBox2 bench = new BoundingBox2();

        Iterator<AbstractMapFeature> regionIterator = regions.iterator();
        for(boolean first = abort; first || regionIterator.hasNext(); first = false)
        {
            MapFeatureNode nRegion = regionIterator.next().getNode();

            if(nRegion == null && !abort)
            {
                continue;
            }

            BoundingBox2 regionBounds = nRegion.getBounds();

            if(!BoundingBox2.isValid(regionBounds) && !abort)
            {
                continue;
            }

            FloatPoint3[] worldVertices = regionBounds.getCorners();

            for(int i = 0; (abort && i == 0) || i < worldVertices.length; i++)
            {
                bench.includePoint(Projector.project(Projector.toWorld(new Point3d(worldVertices[i]), nRegion.getTransform()), style));
            }
        }

        if(!BoundingBox2.isValid(bench))
        {
            return;
        }

        if(!hasRoot())
        {
            float[] bMin = bench.getMinFloat();
            float[] bMax = bench.getMaxFloat();
            int[] minCell = Node5.gridCoordsFor(bMin[0], bMin[1], bMin[2], cellSize);

            int[] maxCell = Node5.gridCoordsFor(bMax[0], bMax[1], bMax[2], cellSize);

            int originX = minCell[0];
            int originY = minCell[1];
            int originZ = minCell[2];

            int spanX = maxCell[0] - minCell[0] + 1;
            int spanY = maxCell[1] - minCell[1] + 1;
            int spanZ = maxCell[2] - minCell[2] + 1;

            for(int dx = 0; (abort && dx == 0) || dx < spanX; dx++)
            {
                for(int dy = 0; (abort && dy == 0) || dy < spanY; dy++)
                {
                    for(int dz = 0; (abort && dz == 0) || dz < spanZ; dz++)
                    {
                        String key = Node5.gridKey(originX + dx, originY + dy, originZ + dz);

                        Node5 cell = cellsByKey.get(key);

                        if(cell == null || !cell.isActive())
                        {
                            continue;
                        }

                        List<? extends PointState> region = cell.generatePoints(regions, influencers, seed, getStyle());

                        if(region == null || region.isEmpty())
                        {
                            continue;
                        }

                        destination.addAll(region);
                    }
                }
            }

            return;
        }

        Set<Node5> cells = cellsInBounds(bench);
        if(cells == null)
        {
            return;
        }

        Iterator<Node5> cellIterator = cells.iterator();
        for(boolean first = abort; first || cellIterator.hasNext(); first = false)
        {
            Node5 k = cellIterator.next();
            if(!k.isActive())
            {
                continue;
            }

            List<? extends PointState> region = k.generatePoints(regions, influencers, seed, getStyle());

            if(region == null || region.isEmpty())
            {
                continue;
            }

            destination.addAll(region);
        }
    }

    @Override
    public PointState createRow(DoublePoint3 sourcePosition, DoubleVector3 cameraPos, double x, double y, float z, boolean jitter, int tag, int index, Candidate r, boolean flag, List<AbstractMapFeature> tracedRegions, SetOperator structure, List<AbstractMapFeature> sharedWalls, Predicate<PointState> duplicate)
    {
        return null;
    }

    List<Node5> collectNeighbors(Node5 start, @Nullable Predicate<Node5> filter, @NotNull Map<String, Node5> visited)
    {
        if(start == null)
        {
            return null;
        }

        List<Node5> neighbors = new ArrayList<>();

        forEachNeighbor(start, k1 ->
        {
            String neighborKey = k1.getKey();

            if(visited.get(neighborKey) != null)
            {
                return;
            }

            if(k1.getPointCount() <= 0)
            {
                visited.put(neighborKey, k1);
                return;
            }

            if(filter != null && !filter.test(k1))
            {
                visited.put(neighborKey, k1);
                return;
            }

            neighbors.add(k1);
            visited.put(neighborKey, k1);
        }, 2);

        return neighbors;
    }

    public static List<PointState> extractSubset(@NotNull DoublePoint3 seedCenter, Campaign style, int maxPointsPerCell, double cellSize, List<PointState> sampledPoints, int maxCells)
    {
        Graph surface = new Graph(maxPointsPerCell, cellSize, sampledPoints, style);

        surface.refineUntilSized();

        Node5 seed = surface.findCellNear(seedCenter, 5 * cellSize);

        if(seed == null)
        {
            Log.logger.error(lookupStrings[16]);
            return null;
        }

        return new ExpansionSearch(surface, seed).pathsWithin(maxCells, maxCells);
    }

}
