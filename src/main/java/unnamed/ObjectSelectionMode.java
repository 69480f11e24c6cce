package unnamed;

import app.render.IsolationMode;

import java.util.List;
import java.util.Set;

/**
 * @brief Mode that works with active row.
 */


class ObjectSelectionMode extends SceneView {
    
    /**
     * Overlay for the detection result
     */
    
    Item3 detectionResult;
    
    final MainFrame4 owner;
    
        
    /**
     * Decoded strings
     */
    
    private static final String[] messages;
    
    /**
     * Decode the string table from length-prefixed chunks.
     */
    
    static {
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int length = 15;
        int pos = 0;
        int[] mask = { 51, 36, 51, 3, 125, 68, 40 };
        while (!data.isEmpty()) {
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (90 ^ mask[j % 7]));
            }
            decoded[count++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) {
                break;
            }
            length = data.charAt(pos);
            pos++;
        }
        messages = decoded;
    }
    
    /**
     * @brief Create default capture mode
     * @param xOwner To handle action when item is selected
     * @param state State that owns this state
     * @param mode panel mode
     * @param cubeMode rendering mode
     * @param key mode key
     */
    
    ObjectSelectionMode(MainFrame4 xOwner,
                                AppContext3 state,
                                               PanelMode mode,
            boolean cubeMode,
            String key) {
        
        super(state, mode, cubeMode, key);
       
        owner = xOwner;
    }
    
    

 
    /**
     * @brief Add the nodes and, when detection is complete, an overlay
     * of the detection result.
     * @param realm Nodes to add
     * @param campaign Campaign that owns the nodes
     * @param overwrite True to overwrite existing nodes
     */
    
    @Override
    public void onSelectionChanged(Set<Node7> realm, Campaign campaign, boolean overwrite) {
        
        // Ignore unless in manual mode
                
        if (saturationRaw != PanelMode.MANUAL) {
            return;
        }
        
        // Clear selection manager
        
        canvas.getNodeManager()
            .getLayer(campaign).reset();
        
        // Add to world
        
        canvas.addNodes(realm, campaign, overwrite);
        
        
        RowNode row = owner.getCurrentRow();
        
        if (row != null) {
        
            Analysis anal = row.getAnalysis();
            
            // Only add to manager when detection is complete
            
            if (anal != null && anal.isComplete()) {
            
                ConverterBase part 
                    = campaign.getPart();
                
         
                if (part == null) {
                    Log.logger.error(messages[1]);
                    return;
                }
                
                // Create a frame for this part

                detectionResult = 
                    new Item3(part,
                                          null, 
                                          true, 
                                          messages[0]);
                
                // Add analysis
                
                detectionResult.setAnalysis(anal, 
                                               IsolationMode.ISOLATE);
                
                // Add overlay to selection manager
                
                canvas.getNodeManager()
                .getLayer(campaign).add(detectionResult, true);
            }
        }

        // Redisplay
        
        canvas.refreshView();
        
    }

    /**
     * @brief Return toolbar actions for this mode.
     * @return toolbar actions for this mode
     */
    
 
    @Override
    protected List<MenuAction> getToolbarItems() {
        return super.getToolbarItems();
    }
    
    
 
}
