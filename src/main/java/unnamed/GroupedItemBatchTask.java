/*
 * Runs a background batch that turns each scored entry (point, direction, campaign) into a placed
 * shape in the project, using one BatchSettings object built in the constructor. doInBackground
 * walks the entries in order: for each one it calls ShapeFactory.create, deletes the returned
 * model, turns the returned layer into a shape, names it with a running suffix, places it and
 * records the change. The outputs list is shared across iterations, so exclusion filters added for
 * one result are passed into every later build. The processed and failed arrays run parallel to
 * the entries, and entries lying within tolerance of a built layer's polygons are flagged
 * processed and never built. requestCancel hides the reporter and closes the progress ticket that
 * doInBackground creates.
 */
package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;
import app.render.IsolationFilter;
import app.render.IsolationMode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Task which builds a grouped layer for each entry of a scored item list and
 * adds the resulting shape to the project. Later entries lying near the
 * polygons of a built layer are skipped.
 */
@Deprecated
public class GroupedItemBatchTask extends ProgressWorker {

    /** Data component which creates tickets for progress dialogs. */
    private ComponentFactory progressHandler;
    
    /** Progress dialog ticket data component. */
    private Reporter3 progressTicket;
    
    /**
     * Reference to current project.
     */
    private Campaign project;
    
    /**
     * Job list which contains scored item list entries.
     */
    private List<ScoredItem<DoublePoint3, DoubleVector3, Campaign>> entries;
     
    /**
     * Loop state flag list which corresponds to job list.
     */
    private boolean[] processed;
    
    /**
     * Loop state flag list which corresponds to job list.
     */
    private boolean[] failed;
    
    /**
     * Copy of the flag that is also handed to the BatchSettings constructor.
     */
    private boolean keepOriginal;
    
    /**
     * Passed to every ShapeFactory.create call.
     */
    private boolean useSecondary;
    
    /**
     * When set, the scout layer is rendered through ImageRenderer before placement, and a
     * resulting Model is marked derived.
     */
    private boolean addDerived;
    
    /**
     * When set, an outline of each result's polygons is appended to outputs as an exclusion
     * filter, provided Transform.toSections accepts the polygons.
     */
    private boolean sortResults;
    
    /**
     * Control flag which indicates 
     * the result group's state (grouped, ungrouped).
     */
    private boolean groupFlag;
    
    /**
     * Mode value passed on to the shape factory.
     */
    private int mode;
    
    /**
     * Settings used to build each entry.
     */
    private BatchSettings settings;
    
    /**
     * Output feature list, extended with exclusion filters.
     */
    private List<AbstractMapFeature> outputs;
    
    /**
     * Returns the live list, so it includes every exclusion filter added during the run, and
     * changes by the caller reach the task.
     */
    public List<AbstractMapFeature> getOutputs() {
        
        return this.outputs;
    }
    
    /**
     * Constructs a {@code GroupedItemBatchTask}.
     * @param campaign current project
     * @param entryList reference list of original task entries
     * @param outputList initial output features
     * @param grouped group state flag
     * @param modeValue layout mode
     * @param sortFlag result sorting flag
     * @param cacheFlag cache flag of the settings
     * @param keepOriginalFlag original result retention flag
     * @param useSecondaryFlag secondary result creation flag
     * @param addDerivedFlag derived result creation flag
     * @param extra extended settings flag
     * @param mainPanel progress panel
     */
    public GroupedItemBatchTask(Campaign campaign, List<ScoredItem<DoublePoint3, DoubleVector3, Campaign>> entryList, List<AbstractMapFeature> outputList, boolean grouped, int modeValue, boolean sortFlag, boolean cacheFlag, boolean keepOriginalFlag, boolean useSecondaryFlag, boolean addDerivedFlag, boolean extra, ProgressPanel mainPanel) {  
        super(mainPanel);
                
        this.project = campaign;
        
        if (AppContext3.getInstance() != null) {
            
            // Link task progress dialog handler.
            this.progressHandler = AppContext3.getInstance().getProgressHandler();
        }
        
        // Clone reference entry list, initialize loop flags, and initialize result list.
        this.entries = new ArrayList<>();
        
        // Both lists are copied, so appending filters and reading entries by index never touch the
        // caller's lists.
        this.entries.addAll(entryList);
        
        this.outputs = new ArrayList<>();
        
        this.outputs.addAll(outputList);
        
        // Both flag arrays match the entry count and start all false.
        this.processed = new boolean[entries.size()];
        this.failed = new boolean[entries.size()];
        
        this.sortResults = sortFlag;
        this.keepOriginal = keepOriginalFlag;
        this.useSecondary = useSecondaryFlag;
        this.addDerived = addDerivedFlag;
        
        Boolean extendFlag = extra;
        
        this.settings = new BatchSettings(null, keepOriginalFlag, false, addDerivedFlag, extendFlag);
        
        this.settings.cached = (cacheFlag);
        
        this.settings.setDefaults(AppContext4.getDefaults());
        
        this.settings.directory = Paths.get((this.project.getDirectory().toString()));      
        
        this.settings.extended = extendFlag;

        // Store loop control flags.
        this.groupFlag = grouped;
        this.mode = modeValue;
        
        // A four-slot array of null elements is handed to setRegistry only when Flags4 reports it
        // is not initialized.
        if (!Flags4.isInitialized()) {
            
            Flags4[] flagInitBuffer = new Flags4[4];
            this.setRegistry(flagInitBuffer);
        }
    }

    /**
     * Executes the task.
     * @return always null
     */
    @Override
    public Integer doInBackground() {
        // The superclass step runs before progress is reset to zero and the ticket is created.
        super.doInBackground();
        
        setProgress(0);
        
        this.progressTicket = this.progressHandler.make(new Object[] {strings18[6], 0});

        if (this.reporter != null) {

            this.reporter.setState(true, true, true, Message2.format(strings18[4], new Object[0]), 0);
            
            SaveAction saveAction = new SaveAction(this, "");

            this.reporter.setAction((saveAction));
        }
        
        AppContext3 app = AppContext3.getInstance();
        
        // All shapes are built and placed through this builder, taken from the project settings
        // for the library document found here.
        Document3 campaignGroup = this.project.getLibrary().findDocument(true);
        
        ProjectSettings units = this.project.getProjectSettings();
        
        ElementBuilder builder = units.getBuilder(campaignGroup.getId());     
        
        // Suffix counter for result names, starting at one.
        int suffixDividend = 1;
        
        int collectionSize = this.entries.size();

        int outerLoopIndex = 0;

        TextBlockLayer scoutLayer = null;
        
        while (outerLoopIndex < collectionSize) {
            
           // Cancellation is checked once per entry, before it is built. Returning here skips the
           // progress-completion steps after the loop.
           if (isCancelRequested()) {
           
               setCancellable(true);
              
               return null;
           }

           // The task is not cancellable while an entry is being built and becomes cancellable
           // again once that entry is flagged.
           setCancellable(false);
           
           String grouped_file_name = strings18[1] + suffixDividend;

           AbstractParameterSet metadata = null;
           
           ScoredItem<DoublePoint3, DoubleVector3, Campaign> current_entry = this.entries.get(outerLoopIndex);

           this.settings.setTarget(current_entry.getFirst(), current_entry.getThird());
           
           this.settings.direction = current_entry.getSecond();

           // The shared outputs list is passed in, so filters added by earlier iterations shape
           // this build. The name argument is strings18[3] followed by the suffixed result name.
           BuildResult buildResults = ShapeFactory.create(settings, 2, outputs, this.groupFlag, this.mode, this.useSecondary, false, builder, strings18[3] + grouped_file_name);    

           // The model from the build is dispatched for deletion at once; only its layer is
           // carried forward and becomes the placed shape.
           if (buildResults != null) {

               Model buildModel = buildResults.model;

               if (buildModel != null) {

                   List<Model> deletions = new ArrayList<>();

                   deletions.add(buildModel);

                   AppContext3.getInstance().dispatch(ActionType.DELETE_ITEMS, deletions);
               }
           }

           if (buildResults != null) {

               scoutLayer = buildResults.layer;
           } else {

               scoutLayer = null;
           }

           if (scoutLayer != null) {

               // This first shape is used only to derive metadata when it is a Disc. The variable
               // is reassigned below to the shape that is actually placed.
               Node7 shape = scoutLayer.createShape(true, null, builder.getCampaign(), false, false);

               if (shape instanceof Disc) {

                   HashMap correlations = new HashMap<>();

                   Disc terrainArc = (Disc) shape;

                   metadata = terrainArc.createParameters(this.settings.getLayers(), this.outputs, this.groupFlag, this.mode);
                   
                   CachedShape.invalidateAll(correlations);
               }

               // Without addDerived the scout layer itself is placed. With it the rendered layer
               // replaces it, and if rendering returns null nothing is placed for this entry, yet
               // the suffix still advances.
               AbstractLayer grouped_polygon_layer = scoutLayer;

               if (this.addDerived) {

                   grouped_polygon_layer = ImageRenderer.render(scoutLayer, builder.getCampaign(), this.settings,  false);
               }

               if (grouped_polygon_layer != null) {

                   if (grouped_polygon_layer.attachment != null) {

                       grouped_polygon_layer.attachment.release();
                   }

                   // This second call passes the app context and a final true, unlike the first
                   // call on the scout layer.
                   shape = grouped_polygon_layer.createShape(true, app, builder.getCampaign(), false, true);

                   if (this.addDerived && shape instanceof Model) {

                       ((Model) shape).setDerived(true);
                   }

                   // For example, with suffixDividend at 3 the name is strings18[1] followed by
                   // "3".
                   shape.setName(grouped_file_name, false);
                   
                   shape.setModified(new Date(), false);

                   // Metadata is present only when the first shape was a Disc.
                   if (metadata != null) {

                       shape.setProperty(strings18[7], (Object) metadata.toString(), false);
                   }

                   this.project.getPlacer().place(shape, builder, new Format2(true, true, false), true, -1, null);

                   this.project.getRecorder().record(ChangeKind.GROUP_MODIFIED, builder, false);
                   
                   // The polygons come from the scout layer, not the rendered one, and serve both
                   // the outline filter and the nearness test below.
                   List polygons = scoutLayer.getTransformedItems(false);

                   if (sortResults && Transform.toSections(polygons, false) != null) {

                       // The outline is twice Config.TOLERANCE wide, is tagged with a property
                       // pointing back to the placed shape, and is wrapped as an EXCLUDE filter
                       // for later builds.
                       HeightenedPolygonShape tileFill = LineDrawer.outline(polygons, 2d * Config.TOLERANCE, builder.getCampaign());

                       tileFill.setProperty(strings18[2], shape, false);

                       outputs.add(new IsolationFilter(tileFill, IsolationMode.EXCLUDE));
                   }

                   GeoShape selectionEnvelope = new GeoShape(polygons, false);

                   // Mark later entries near the built polygons as processed.
                   for (int s = outerLoopIndex + 1; s < collectionSize; ++s) {

                       if (!this.processed[s]) {

                           ScoredItem<DoublePoint3, DoubleVector3, Campaign> item_entry = this.entries.get(s);   // Get the element.

                           DoublePoint3 uv_coordinate_point = AppContext4.toLocal(item_entry.getFirst(), item_entry.getThird(), builder.getCampaign());

                           boolean isWithinRange = selectionEnvelope.isNear(uv_coordinate_point.getX(), uv_coordinate_point.getY(), uv_coordinate_point.getZ(), Config.TOLERANCE);

                           if (isWithinRange) {

                               this.processed[s] = true;
                           }
                       }
                   }

                   this.failed[outerLoopIndex] = false;
               }

               // The suffix advances whenever a layer was built, so failed entries use no number:
               // if entry A fails and B succeeds, B gets suffix 1.
               suffixDividend++;
           } else {

               this.failed[outerLoopIndex] = true;
           }

           // The current entry is flagged before the forward scan, so the scan never selects it
           // again.
           this.processed[outerLoopIndex] = true;
           
           ++outerLoopIndex;
           
           setCancellable(true);

           // Find the next entry which is not processed yet.
           boolean exhausted = true;
           
           // Moves to the first unprocessed entry after the current one. If there is none, the
           // loop ends before any progress update, and the final 100 is set after the loop.
           for (int loopIndex = outerLoopIndex; loopIndex < collectionSize; ++loopIndex) {
               
               if (!this.processed[loopIndex]) {

                   outerLoopIndex = loopIndex;

                   exhausted = false;

                   break;
               }
           }

           if (exhausted) {
               break;
           }

           // Float arithmetic keeps the fraction until the cast. For example, the next index 2 of
           // 8 entries gives (int)(100f*2/8) = 25.
           int base = (int) (100.0F * outerLoopIndex / collectionSize);
           
           // Any int leaves remainder 0 when divided by 1, so progress is published whenever base
           // is nonzero. updateProgress runs again below in every case.
           if (base % 1 == 0 && base != 0) {

               updateProgress(Math.min(base, 100));
               
               publish(Math.min(base, 100));
           }

           updateProgress(Math.min(base, 100));
           
           if (outerLoopIndex >= collectionSize) {

               break;
           }
       }
       
       // Progress always ends at 100 after a completed loop.
       int i = Math.min(100, 100);
        
       setProgress(i);
       
       if (this.reporter != null) {
           this.reporter.setContentVisible(false);
       }
       
       // The listener's actionPerformed does nothing, so completion starts no follow-up action.
       ActionListener actionListener = new ActionListener() {
           public void actionPerformed(ActionEvent event) {
           }
       };

       // The ticket is updated to 100 with strings18[0], then attached and completed with
       // strings18[8].
       this.progressHandler.invoke(this.progressTicket, new Object[] {strings18[0], 100});

       this.progressHandler.attach(this.progressTicket); 

       this.progressHandler.complete(strings18[8], actionListener);

        return null;
    }
    
    /**
     * Hides the reporter content, then closes the progress handler with strings18[5] after
     * attaching the ticket that doInBackground assigned.
     */
    @Override
    public void requestCancel() {
        
        super.requestCancel();

        if (this.reporter != null) {
            this.reporter.setContentVisible(false);
        }

        this.progressHandler.attach(this.progressTicket);
        
        this.progressHandler.close(strings18[5]);
    }

    /**
     * Nine slots, read by fixed index throughout the class and filled once by the static block.
     */
    private static final String[] strings18;

    static {
        // Chunks are read from two blocks in turn, each with its own starting chunk length and
        // key. After a block's first chunk, every chunk is preceded by one char holding its
        // length, and the loop stops after the second block.
        String[] decoded = new String[9];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0014';
        int offset = -1;
        int key = 70;
        boolean lastBlock = false;
        while (!data.isEmpty()) {
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            decoded[count++] = decode(chunk, key);
            offset += chunkLength;
            if (offset < dataLength) {
                // Each further chunk is preceded by its length.
                chunkLength = data.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Switch to the second block of encoded data.
            data = "";
            dataLength = data.length();
            chunkLength = '\u0017';
            offset = -1;
            key = 17;
            lastBlock = true;
        }
        strings18 = decoded;
    }

    /**
     * Each char is XORed with key ^ mask, where the mask cycles through seven constants by index
     * mod 7. The result is interned, so equal strings share one instance.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 119;
                    break;
                case 1:
                    mask = 118;
                    break;
                case 2:
                    mask = 83;
                    break;
                case 3:
                    mask = 125;
                    break;
                case 4:
                    mask = 120;
                    break;
                case 5:
                    mask = 17;
                    break;
                default:
                    mask = 109;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
