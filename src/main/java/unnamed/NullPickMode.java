package unnamed;

import org.jogamp.java3d.BranchGroup;

/**
 * @brief Picks nothing.
 */


class NullPickMode extends SceneView {
  
    // Owning dialog
    
    final ScanSettingsDialog pickSource;
    
  /**
     * @brief Picks nothing and does nothing.
     * @param xOwner Owning dialog
     * @param state State that owns this state
     * @param mode panel mode
     * @param cubeMode rendering mode
     * @param key mode key
     */
    
    NullPickMode(ScanSettingsDialog xOwner,
                             AppContext3 state,
                             PanelMode mode,
            boolean cubeMode,
            String key) {
        
        super(state, mode, cubeMode, key);
      
        pickSource = xOwner;
      }

    /**
     * @brief Does nothing
     */
    
    @Override
    public BranchGroup createBranch(CaptureSource g, BranchGroup n) {
        
        return null;
    }
    
    /**
     * @brief Matches nothing
     */
    
    @Override
    public boolean matchesView(CaptureSource cc) {
        
        return false;
    }

   }
