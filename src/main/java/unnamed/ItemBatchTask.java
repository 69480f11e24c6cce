package unnamed;

import geom.DoublePoint3;
import app.render.IsolationFilter;
import app.render.IsolationMode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

/**
 * Task which builds a layout shape for each entry of a point list.
 * When derived shapes are requested, an enlarged copy of every result is added
 * to the outputs as an exclusion filter, and later entries lying inside that
 * copy are skipped.
 */
@Deprecated
public class ItemBatchTask extends ProgressWorker {

    /** Data component which creates tickets for progress dialogs. */
    private ComponentFactory progressHandler;
    
    /** Progress dialog ticket data component. */
    private Reporter3 progressTicket;
    
    /**
     * Reference to current project.
     */
    private Campaign project;
    
    /**
     * Job list which contains point list entries.
     */
    private List<Pair<DoublePoint3,Campaign>> entries;
    
    /**
     * Loop state flag list which corresponds to job list.
     */
    private boolean[] processed;
    
    /**
     * Loop state flag list which corresponds to job list.
     */
    private boolean[] failed;
    
    private boolean addDerived;
    
    private boolean keepOriginal;
    
    private boolean useSecondary;
    
    private boolean sortResults;
    
    /**
     * Control flag which indicates 
     * the result group's state (grouped, ungrouped).
     */
    private boolean groupFlag;
    
    /**
     * Mode value passed on to the layout builder.
     */
    private int mode;
    
    /**
     * Job list which contains the results of each iteration.
     */
    private List<AbstractMapFeature> results;
    
    /**
     * Output feature list, extended with exclusion filters for derived shapes.
     */
    private List<AbstractMapFeature> outputs;
    
    public List<AbstractMapFeature> getOutputs() {
        
        return this.outputs;
    }
    
    /**
     * Constructs an {@code ItemBatchTask}.
     * @param campaign current project
     * @param entryList reference list of original task entries
     * @param outputList initial output features, may be null
     * @param grouped group state flag
     * @param modeValue layout mode
     * @param addDerivedFlag derived result creation flag
     * @param keepOriginalFlag original result retention flag
     * @param useSecondaryFlag secondary result creation flag
     * @param sortFlag result sorting flag
     * @param progressPanel progress panel
     */
    public ItemBatchTask(Campaign campaign, List<Pair<DoublePoint3,Campaign>> entryList, List<AbstractMapFeature> outputList, boolean grouped, int modeValue, boolean addDerivedFlag, boolean keepOriginalFlag, boolean useSecondaryFlag,  boolean sortFlag, ProgressPanel progressPanel) {
        super(progressPanel);
        
        this.project = campaign;
        
        if (AppContext3.getInstance() != null) {
            
            // Link task progress dialog handler.
            this.progressHandler = AppContext3.getInstance().getProgressHandler();
        }
        
        // Clone reference entry list, initialize 
        // loop flags, and initialize result list.
        this.entries = new ArrayList<>();
        this.entries.addAll(entryList);
        
        this.outputs = new ArrayList<>();
        
        if (outputList != null) {
           
           this.outputs.addAll(outputList); 
        }
        
        this.processed = new boolean[entries.size()];
        this.failed = new boolean[entries.size()];
        this.results = new ArrayList<>();
        
        // Store loop control flags.
        this.groupFlag = grouped;
        this.mode = modeValue;
        this.addDerived = addDerivedFlag;
        
        this.keepOriginal = keepOriginalFlag;
        this.useSecondary = useSecondaryFlag;
        this.sortResults = sortFlag;
    }

    /**
     * Executes the task.
     * @return always null
     */
    @Override
    public Integer doInBackground() {
        super.doInBackground();
        
        setProgress(0);
        
        this.progressTicket = this.progressHandler.make(new Object[] {strings17[1], 0});
        
        if (this.reporter != null) {

            this.reporter.setState(true, true, true, Message2.format(strings17[2], new Object[0]), 0);

            SaveAction saveAction = new SaveAction(this, "");

            this.reporter.setAction((saveAction));
        }
        
        Document3 campaignGroup = this.project.getLibrary().findDocument(true);

        ElementBuilder builder = this.project.getProjectSettings().getBuilder(campaignGroup.getId());

        if (false) {

            Log.logger.error(strings17[6]);

            int percent = 100;

            updateProgress(Math.min(percent, 100));

            publish(Math.min(percent, 100));

            if (this.reporter != null) {
                this.reporter.setContentVisible(false);
            }

            return null;
        }

       // Suffix counter for result names, starting at one.
       int suffixDividend = 1;

       int collectionSize = this.entries.size();
       
       RouteContext routeCtx = new RouteContext(null, true, 0, 0.5);
       
       routeCtx.setDefaults(AppContext4.getDefaults());
       routeCtx.directory = Paths.get((this.project.getDirectory().toString()));
       routeCtx.selection = null;
       routeCtx.preview = false;
       routeCtx.selection = null;

       routeCtx.keepOriginal = keepOriginal;
       routeCtx.useSecondary = useSecondary;

       int outerLoopIndex = 0;
       
       while (outerLoopIndex < collectionSize) {
           if (isCancelRequested()) {

               setCancellable(true);

               return null;
           }

           setCancellable(false);

           String fileName = strings17[9] + suffixDividend;
           
           Pair<DoublePoint3,Campaign> current_point = this.entries.get(outerLoopIndex); // Get the element.

           routeCtx.setTarget(current_point.getKey(), current_point.getValue());

           Node7 siteTerrainShape = LayoutBuilder.buildSheet(routeCtx, this.outputs, this.groupFlag, this.mode, builder, null, this.sortResults, true, true, true, false, "");

           if (siteTerrainShape != null) {

               AbstractParameterSet metadata = siteTerrainShape.createParameters(routeCtx.getLayers(), this.outputs, this.groupFlag, this.mode);

               if (metadata != null) {

                   siteTerrainShape.setProperty(strings17[4], (Object) metadata.toString(), false);
               }

               siteTerrainShape.setName(fileName, true);
               
               LineFeature layoutRecord = new LineFeature(siteTerrainShape, siteTerrainShape.getCampaign());
               
               this.results.add(layoutRecord);

               double outcut = 1.0 + Config.MARGIN;

               if (this.addDerived) {

                   IsolationFilter glyph = null;

                   Node7 last;

                   // Build an enlarged copy of the result shape.
                   if (siteTerrainShape instanceof Ranged) {

                       Ranged ringShape = (Ranged) siteTerrainShape;

                       double verticalHalf = ringShape.getRadius(false);

                       double scalarOutcut = outcut * verticalHalf;

                       Ranged vertical = new Ranged(null, this.project);

                       DoublePoint3 ringCOM = ringShape.getCenter(false);

                       vertical.setSphere(ringCOM, scalarOutcut);

                       last = vertical;
                   } else {

                       Cylinder2 cylinderShape = (Cylinder2) siteTerrainShape;

                       double scalarOutcut = outcut * cylinderShape.getDiameter(false) / 2d;

                       DoublePoint3 base = cylinderShape.getEndPoint(0, false);

                       DoublePoint3 offset = cylinderShape.getEndPoint(1, false);

                       Cylinder2 vertical = new Cylinder2(null, this.project);

                       vertical.setCylinder(base, offset, scalarOutcut);

                       last = vertical;

                   }

                   if (last != null) {

                       last.prepare();
                       last.setProperty(strings17[7], siteTerrainShape,  false);

                       glyph = new IsolationFilter(last, IsolationMode.EXCLUDE);

                       this.outputs.add(glyph);

                       // Mark later entries inside the enlarged shape as processed.
                       for (int s = outerLoopIndex + 1; s < collectionSize; ++s) {

                           if (this.processed[s] == true) {
                               continue;
                           }

                           Pair<DoublePoint3,Campaign> item_entry = this.entries.get(s);   // Get the element.

                           DoublePoint3 uv_coordinate_point = AppContext4.toLocal(item_entry.getKey(), item_entry.getValue(), last.getCampaign());

                           boolean isWithinRange = last.contains(uv_coordinate_point.getX(), uv_coordinate_point.getY(), uv_coordinate_point.getZ());

                           if (isWithinRange) {

                               this.processed[s] = true;
                           }
                       }                               
                   }
               }

               this.failed[outerLoopIndex] = false;
               suffixDividend++;
           } else {

               this.failed[outerLoopIndex] = true;
           }

           this.processed[outerLoopIndex] = true;

           setCancellable(true);
           
           outerLoopIndex++;

           // Find the next entry which is not processed yet.
           boolean exhausted = true;

           for (int loopIndex = outerLoopIndex; loopIndex < collectionSize; loopIndex++) {

               if (!this.processed[loopIndex]) {

                   outerLoopIndex = loopIndex;

                   exhausted = false;

                   break;
               }
           }

           if (exhausted) {
               break;
           }

           int base = (int) (100.0F * outerLoopIndex / collectionSize);

           if (base % 1 == 0 && base != 0) {

               updateProgress(Math.min(base, 100));

               publish(Math.min(base, 100));
           }

           updateProgress(Math.min(base, 100));

           Log.logger.debug(strings17[5] + outerLoopIndex);

           if (outerLoopIndex >= collectionSize) {

               break;
           }
       }

        int element = Math.min(100, 100);

        setProgress(element);
        
        if (this.reporter != null) {
            this.reporter.setContentVisible(false);
        }
        
        ActionListener actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
            }
        };
        
        this.progressHandler.invoke(this.progressTicket, new Object[] {strings17[3], 100});

        this.progressHandler.attach(this.progressTicket);

        this.progressHandler.complete(strings17[0], actionListener);
        
        return null;
    }
    
    @Override
    public void requestCancel() {
        
        super.requestCancel();

        if (this.reporter != null) {
            this.reporter.setContentVisible(false);
        }

        this.progressHandler.attach(this.progressTicket);
        
        this.progressHandler.close(strings17[8]);
    }

    private static final String[] strings17;

    static {
        String[] decoded = new String[10];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0014';
        int offset = -1;
        int key = 6;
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
            chunkLength = '\u001a';
            offset = -1;
            key = 4;
            lastBlock = true;
        }
        strings17 = decoded;
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 76;
                    break;
                case 2:
                    mask = 71;
                    break;
                case 3:
                    mask = 7;
                    break;
                case 4:
                    mask = 53;
                    break;
                case 5:
                    mask = 76;
                    break;
                default:
                    mask = 87;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
