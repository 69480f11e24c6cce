/*
 * Builds end caps for every cylinder and ranged element of the configuration as a background task
 * that reports progress to a panel. doInBackground first collects the matching nodes. It then adds
 * an enlarged copy of each one to a shared WorkerCloud in exclude mode, and only after that builds
 * the caps, so every cap route is computed against a cloud that already holds all the enlarged
 * shells. Both caps of one element are built by SmoothingRouteBuilder.buildRoute with a
 * per-element map that is invalidated once both ends are done. Dialog titles, names and the output
 * directory come from the STRINGS table filled by the static initializer.
 */
package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;
import app.render.IsolationMode;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * OffsetSurfaceWorker.java - Worker for generating offset surfaces for all cylinders and ranged elements
 */
class OffsetSurfaceWorker extends ProgressWorker {
    
    private final ConverterBase model;
    private final Campaign campaign;
    private final Document3 config;
    
    /**
     * Only stores the model window, campaign and document; all work happens later in
     * doInBackground.
     */
    OffsetSurfaceWorker(ProgressPanel dialog, ConverterBase mainWindow,
            Campaign campaign, Document3 config) {
        
        super(dialog);
        this.model = mainWindow;
        this.campaign = campaign;
        this.config = config;
    }
    
    @Override
    public Integer doInBackground() {
        super.doInBackground();
        
        int progress = 0;

        // Initialize progress dialog
        ProgressPanel progressDialog = getReporter();
        String components = AbstractParameterSet.getLabel();
        ProgressPanel.start(progressDialog, Message2.format(STRINGS[1]), 0);
        if (progressDialog != null) progressDialog.setIndeterminate(false);
        
        reportProgress(progress);
        
        WorkerCloud vis = new WorkerCloud(model, null, true,
                STRINGS[2]);
        // Route output goes to a subdirectory of the campaign working directory, which is created
        // before any cap is built.
        Path path = Paths.get(campaign.getWorkingDirectory(),
                STRINGS[3]);
        Checks.ensureDirectory(path);
        
        // Gather all cylinders and ranged elements
        List<Node7> rangedsAndCylinders = new ArrayList<>();
        // Only Cylinder2 and Ranged nodes are kept; any other node visited by forEachNode is
        // ignored.
        config.forEachNode((obj) -> {
            if (obj instanceof Cylinder2 || obj instanceof Ranged)
                rangedsAndCylinders.add(obj);
        });
        
        // With nothing to process, the dialog is finished and hidden at once and no element group
        // is created.
        if (CollectionUtil.isEmpty(rangedsAndCylinders)) {
            // Finish progress dialog
            reportProgress(Math.min(progress, 100));
            
            // Close dialog
            ProgressPanel.hide(progressDialog);
            
            return null;
        }
        
        // Set-up parameters
        double minStep = 0.002, small_d = 0.02, scaleFactor = 1.2;
        int sampleCount = 5;
        
        // Set-up element
        Library col = campaign.getLibrary();
        // A single group under the root group supplies the layer that is passed to every cap
        // route.
        ElementBuilder span = col.create(STRINGS[4], config.getRootGroup());
        
        for (Node7 r : rangedsAndCylinders) {
            Node7 outerG = null;
            
            if (r instanceof Cylinder2) {
                double rad = 0.5 * ((Cylinder2) r).getDiameter(false);
                // The offset widens the radius by scaleFactor: a diameter of 10 gives a radius of
                // 5 and an offset of 0.2 × 5 = 1.0, so the expanded radius is 6.
                double offset = (scaleFactor - 1) * rad;
                outerG = ((Cylinder2) r).expand(offset);
            }
            else if (r instanceof Ranged) {
                // Ranged elements follow the same rule, using their radius directly.
                double offset = (scaleFactor - 1) * ((Ranged) r).getRadius(false);
                outerG = ((Ranged) r).expand(offset);
                
            }
            
            if (outerG != null) {
                vis.add(outerG, campaign, IsolationMode.EXCLUDE);
            }
        }
        
        // Build a cap at both ends of each element
        int index = -1;
        int total = rangedsAndCylinders.size();
        for (Node7 element : rangedsAndCylinders) {
            index++;
            // Progress counts the elements already finished: with 4 elements, the second one
            // (index 1) reports 25.
            reportProgress((int) (100.0F * index / total));
            
            DoublePoint3 start = null;
            DoublePoint3 end = null;
            double radius = 0.0;
            DoubleVector3 startDir = null;
            DoubleVector3 endDir = null;
            
            if (element instanceof Cylinder2 cylinder) {
                start = cylinder.getEndpoint(0, false);
                end = cylinder.getEndpoint(1, false);
                radius = 0.5 * cylinder.getDiameter(false);
                DoubleVector3 axis = cylinder.getAxis(false);
                // The start direction is the reversed axis, so the two caps point away from each
                // other along the cylinder.
                startDir = new DoubleVector3(-axis.x, -axis.y, -axis.z);
                endDir = axis;
            }
            else if (element instanceof Ranged ranged) {
                // The endpoints are the first and last points. The element needs at least two
                // points so that indices 1 and count − 2 exist, and each end direction is derived
                // from that end and its neighbouring point.
                start = new DoublePoint3(ranged.getPoint(0, false));
                end = new DoublePoint3(ranged.getPoint(ranged.getPointCount() - 1, false));
                radius = ranged.getRadius(false);
                DoublePoint3 afterStart = new DoublePoint3(ranged.getPoint(1, false));
                DoublePoint3 beforeEnd = new DoublePoint3(ranged.getPoint(ranged.getPointCount() - 2, false));
                startDir = Distances.direction(afterStart, start);
                endDir = Distances.direction(beforeEnd, end);
            }
            
            HashMap caps = new HashMap<>();
            boolean deferred = true;
            for (int side = 0; side < 2; side++) {
                // Side 0 uses the start point and direction and side 1 the end. The cap name is
                // the element name plus a separator plus 1 or 2.
                Ranged cap = SmoothingRouteBuilder.buildRoute(side == 0 ? start : end, side == 0 ? startDir : endDir,
                        radius, vis, sampleCount, path, element.getName() + STRINGS[0] + (side + 1),
                        caps, deferred, span.getLayer());
                if (cap != null && !deferred)
                    cap.attach(span.getLayer(), "", true, true, false, true);
            }
            // Both sides share the caps map, so it is invalidated only after the second side has
            // been built.
            CacheItem.invalidateAll(caps);
        }
        
        // Finish progress dialog
        reportProgress(Math.min(progress, 100));
        
        // Close dialog
        ProgressPanel.hide(progressDialog);
        
        return null;
    }
    
    /* CONSTANTS */
    private static final String[] STRINGS;
    
    static {
        // Each encoded character is XORed with key ^ mask[pos % 7], so the seven mask entries
        // repeat across a chunk.
        int[] mask = {101, 55, 87, 56, 54, 15, 47};
        String[] decoded = new String[5];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        int chunkLength = 6;
        int key = 79;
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
            // After the second source runs out of chunks the loop ends, and decoded then holds
            // every chunk from both sources in order.
            if (secondSource)
                break;
            
            // Continue with the second encoded source
            source = "";
            sourceLength = source.length();
            chunkLength = 4;
            key = 48;
            secondSource = true;
            index = -1;
        }
        STRINGS = decoded;
    }
}
