/*
 * Generates cylinder clusters from circles detected in sampled regions for three layers, as a
 * background task with progress reporting. For each layer it steps a region of interest along the
 * layer normal, isolates it in a shared WorkerCloud, collects the polylines it exposes, and hands
 * them to CircleDetector. ClusterMap chains the detected circle sets into loops, and each loop
 * becomes a Cylinder2 with the loop's average radius, attached to the layer's convex group, plus
 * an enlarged copy. When tuneParams is set, the static sampling parameters in Config are
 * overridden for the run and restored at the end.
 */
package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;
import app.render.IsolationMode;

import java.awt.Color;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.util.Pair;

import org.jogamp.vecmath.Tuple3d;

/**
 * SurfaceGenerationWorker.java - Worker for generating surface layers for all clusters
 */
class SurfaceGenerationWorker extends ProgressWorker {
    
    private final ConverterBase model;
    private final Path outputPath;
    private final Campaign campaign;
    private final String[] labels;
    private final DoublePoint3[] points;
    private final Color[] colors;
    private final DoubleVector3[] normals;
    private final int[] counts;
    private final double spacing;
    private final DoubleVector3[] startDirs, endDirs, sizes;
    private final Document3 config;
    private final BoundingBox2 solver;
    private final double minRadius, maxRadius;
    private final double tolerance;
    private final boolean closedLoops, tuneParams;
    private final int innerSteps, outerSteps, sideSteps;
    private final double offsetA, offsetB;
    
    /**
     * The per-layer arrays are indexed by layers 0 to 2, so each needs at least three entries.
     * counts[i] is the number of sample regions taken for layer i.
     */
    SurfaceGenerationWorker(ProgressPanel dialog, ConverterBase mainWindow,
            double minRadius, double maxRadius,
            boolean tuneParams, BoundingBox2 solver,
            int innerSteps, int outerSteps, int sideSteps,
            Campaign campaign, String[] labels, Document3 config, Color[] colors, DoubleVector3[] normals, int[] counts,
            DoublePoint3[] points, double spacing,
            DoubleVector3[] startDirs, DoubleVector3[] endDirs, DoubleVector3[] sizes, Path outputPath,
            double offsetA, double offsetB, double tolerance, boolean closedLoops) {
        
        super(dialog);
        this.model = mainWindow;
        this.minRadius = minRadius;
        this.maxRadius = maxRadius;
        this.tuneParams = tuneParams;
        this.solver = solver;
        this.innerSteps = innerSteps;
        this.outerSteps = outerSteps;
        this.sideSteps = sideSteps;
        this.campaign = campaign;
        this.labels = labels;
        this.config = config;
        this.colors = colors;
        this.normals = normals;
        this.counts = counts;
        this.points = points;
        this.spacing = spacing;
        this.startDirs = startDirs;
        this.endDirs = endDirs;
        this.sizes = sizes;
        this.outputPath = outputPath;
        this.offsetA = offsetA;
        this.offsetB = offsetB;
        this.tolerance = tolerance;
        this.closedLoops = closedLoops;
    }
    
    @Override
    public Integer doInBackground() {
        super.doInBackground();
        
        // Set-up progress dialog
        String components = AbstractParameterSet.getLabel();
        ProgressPanel progressDialog = getReporter();
        ProgressPanel.start(progressDialog, Message2.format(STRINGS[12]), 0);
        if (progressDialog != null) progressDialog.setIndeterminate(false);
        
        reportProgress(0);
        
        WorkerCloud vis = new WorkerCloud(model, null, true,
                STRINGS[4]);
        
        // The min and max radius here also bound circle detection, and the context's options are
        // used when validating clusters.
        RouteContext routeContext = new RouteContext(null, true, minRadius,
                maxRadius);
        
        // Config values are static and shared, so they are saved before tuning and written back at
        // the end.
        double previousMinStep = Config.minStep,
                previousSmallStep = Config.smallStep,
                previousScaleFactor = Config.scaleFactor;
        int previousSampleCount = Config.sampleCount;
        if (tuneParams) {
            // Set-up parameters for adaptive sampling
            Config.minStep = 0.002;
            Config.sampleCount = 5;
            Config.smallStep = 0.2;
            Config.scaleFactor = 1.2;
            
            Config.update();
        }
        
        // The solver is computed once before any sampling starts.
        solver.compute();
        DoublePoint3 firstCenter = new DoublePoint3();
        
        // Generated cylinders per layer and the enlarged copy of each of them
        Map<Integer, List<Cylinder2>> polygonLayers = new HashMap<>();
        Map<Cylinder2, Cylinder2> tested = new HashMap<>();
        
        Log.logger.debug(STRINGS[3]);
        
        // The progress denominator is the sum of the three step counts: with 8 + 8 + 4 = 20 steps,
        // the sixth sample (innerNo 5) reports 25.
        int innerNo = -1,
                allIn = innerSteps + outerSteps + sideSteps;
        // Exactly three layers are processed, one for each index of the per-layer arrays.
        for (int i = 0; i < 3; i++) {
            Log.logger.debug(STRINGS[9] + (i + 1));
            
            // Set-up elements
            Library col = campaign.getLibrary();
            // Each layer gets a group named from its label, with cluster and convex subgroups in
            // the same colour.
            ElementBuilder group = col.create(STRINGS[5] + labels[i], config.getRootGroup());
            group.getLayer().setColor(colors[i]);

            ElementBuilder clusterGroup = campaign.getLibrary().create(STRINGS[13],
                    group);
            clusterGroup.getLayer().setColor(colors[i]);
            
            ElementBuilder convexGroup = campaign.getLibrary().create(STRINGS[7],
                    group);
            convexGroup.getLayer().setColor(colors[i]);
            
            List<Segment> shells = new ArrayList<>();
            List<Cylinder2> layer = new ArrayList<>();
            polygonLayers.put(i, layer);

            DoubleVector3 normal = normals[i];

            List<List<FittedCircle>> clusters = new ArrayList<>();
            
            Log.logger.debug(STRINGS[8] + counts[i] + STRINGS[11]);
            
            for (int j = 0; j < counts[i]; j++) {
                // Advance progress dialog
                innerNo++;
                reportProgress((int) (100.0F * innerNo / allIn));
                
                Log.logger.debug(STRINGS[2] + (j + 1));

                // Calculate desired point in plane
                double offset = j * spacing;
                // The offset grows by spacing for each sample: with spacing 0.5, the third sample
                // (j = 2) uses 1.0 along normals[i], and j = 0 uses points[i] unchanged.
                DoublePoint3 w = Distances.offsetPoint(points[i], normal, offset);

                // Build a transformation for the generated point
                Transform tra = new Transform();
                tra.setOrigin((Tuple3d) w);
                // The transform origin is the sample point, and its orientation comes from the
                // layer's start and end directions.
                tra.setDirections(startDirs[i], endDirs[i], false, false);

                // Calculate sizes
                double sx = 0.6 * sizes[i].x;
                double sy = 0.6 * sizes[i].y;
                double sz = 0.5 * sizes[i].z;
                
                // Create roi in plane
                Analysis roi = Analysis.create(tra,
                        campaign, sx, sy, sz);
                
                // Isolate roi
                vis.add(roi, campaign, IsolationMode.ISOLATE);
                
                // Retrieve involved polylines
                List<PointState> polylines;
                // Polylines are collected while only the region is isolated. The region is then
                // unisolated so the next sample starts from the full cloud.
                polylines = CloudUtils.collectFromScene(vis, campaign, 2,
                        null, 0, Segment::new, null);
                
                // Unisolate roi
                vis.unisolate((Renderable) roi);
                
                // Don't collect samples in area if no polyline in scene
                if (CollectionUtil.isEmpty(polylines))
                    continue;

                // Sample name
                String name = labels[i] + (j + 1);
                
                // Detect shapes in roi
                CircleDetector d;
                d = CircleDetector.detectFromSamples(tra,
                        2 * sx, 2 * sy, campaign, polylines,
                        Config.sampleSpacing, 0.0, outputPath, name, true, null,
                        offsetA, offsetB, minRadius, maxRadius,
                        Config.minSamples);

                // Only non-empty circle lists are added, so each entry in clusters holds at least
                // one circle.
                if (d != null && !CollectionUtil.isEmpty(d.getCircles()))
                    clusters.add(d.getCircles());
            }
            
            // Cluster circles into closed loops
            List<List<FittedCircle>> holeLoops = ClusterMap.clusterChains(clusters,
                    tolerance, closedLoops, false, true);
            
            // Each chained loop yields one cylinder, numbered from 1 within the layer.
            if (!CollectionUtil.isEmpty(holeLoops)) {
                Log.logger.debug(STRINGS[10] + labels[i] + STRINGS[1] +
                        holeLoops.size() + STRINGS[0]);
                
                int clusterNo = 0;
                for (List<FittedCircle> holes : holeLoops) {
                    clusterNo++;
                    
                    // For each closed loop (of circles), compute envelope and average the radius of all its holes
                    Pair<DoublePoint3[], Double> result = ClusterMap.computeEnvelope(holes);
                    // The envelope supplies the two endpoints used for both the cluster cylinder
                    // and its enlarged copy.
                    DoublePoint3[] linkageBox = (result != null) ? result.getKey() : null;
                    
                    double finalAverage = 0;
                    
                    for (FittedCircle hole : holes) {
                        double r = hole.radius;
                        finalAverage += r;
                    }
                    
                    // The radius is the mean over all circles in the loop: radii 2, 3 and 4 give
                    // 3.
                    finalAverage /= holes.size();
                    
                    Cylinder2 cluster = new Cylinder2(null, campaign);
                    cluster.setName(labels[i] + clusterNo, false);
                    cluster.setEndpoints(linkageBox[0], linkageBox[1], finalAverage);
                    cluster.build();
                    
                    // Compute metrics for elements
                    if (tuneParams && RouteValidator.validate(cluster, vis, routeContext.options,
                            false, null, 2, null, "")) {
                        // When tuning is on and the cluster passes RouteValidator.validate,
                        // parameters are created from the cloud root and its features.
                        List roots = new ArrayList<>();
                        roots.add(vis.getRoot());
                        List elements = vis.getFeatures();
                        AbstractParameterSet finalRanged = cluster == null ? null
                                : cluster.createParameters(roots, elements, false, 0);
                    }
                    
                    // The cluster is attached to the convex group and recorded in this layer's
                    // list in polygonLayers.
                    cluster.attach(convexGroup.getLayer(), "", true, true, false, true);
                    layer.add(cluster);
                    
                    // Enlarged copy of the cylinder
                    Cylinder2 hull = new Cylinder2(null, campaign);
                    // The enlarged copy uses 1.2 times the average radius, so 3 becomes 3.6; it is
                    // keyed by its cluster in tested.
                    hull.setEndpoints(linkageBox[0], linkageBox[1], 1.2 * finalAverage);
                    hull.build();
                    
                    tested.put(cluster, hull);
                }
            }
        }
        
        // Restoring the saved values and calling Config.update again returns the shared parameters
        // to their state before this run.
        if (tuneParams) {
            // Restore old values for parameters
            Config.minStep = previousMinStep;
            Config.sampleCount = previousSampleCount;
            Config.smallStep = previousSmallStep;
            Config.scaleFactor = previousScaleFactor;
            
            Config.update();
        }
        
        Log.logger.debug(STRINGS[6]);
        
        // Finish progress dialog
        reportProgress(Math.min(100, 100));
        
        // Close dialog
        ProgressPanel.hide(progressDialog);
        
        return null;
    }
        
    /* CONSTANTS */
    private static final String[] STRINGS;
    
    static {
        // Decoding uses the same scheme as OffsetSurfaceWorker, with its own mask, key and chunk
        // lengths, and fills fourteen entries.
        int[] mask = {27, 42, 111, 118, 79, 57, 124};
        String[] decoded = new String[14];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        int chunkLength = 16;
        int key = 63;
        boolean secondSource = false;
        int index = -1;
        while (!source.isEmpty()) {
            index++;
            char[] chars = source.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                chars[pos] = (char) (chars[pos] ^ (key ^ mask[pos % 7]));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            
            index += chunkLength;
            if (index < sourceLength) {
                // Each further chunk is preceded by its length
                chunkLength = source.charAt(index);
                continue;
            }
            if (secondSource)
                break;
            
            // Continue with the second encoded source
            source = "";
            sourceLength = source.length();
            chunkLength = 19;
            key = 120;
            secondSource = true;
            index = -1;
        }
        STRINGS = decoded;
    }
}
