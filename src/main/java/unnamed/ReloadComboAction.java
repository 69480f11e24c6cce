/*
 * Rebuilds the second choice combo when the action fires: the selected item type picks a category
 * node, and the objects of that node's target supply the combo's names and refill secondByName.
 * The old combo is removed from extendedPanel and a new one is added under the same constraint; it
 * is filled only when names were found and shared strings exist.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;

class ReloadComboAction implements ActionListener {

    final OptionsPanel owner;

    ReloadComboAction(OptionsPanel _owner) {
        owner = _owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        String[] myValues = EntryManagerFrame.getSharedStrings();
        String typeValue = (String) owner.itemCombo.getSelectedItem();

        SceneNode4 categoryNode = owner.itemsByName.get(typeValue);

        // The selected type must map to a category node, since getTarget is called on it; a null
        // target just leaves the list empty.
        SceneNode3 myTrip = categoryNode.getTarget();

        List<MapObject> bundleItems = (myTrip == null ? null : myTrip.getObjects());
        String[] listStrings = new String[0];

        // Cleared before refilling so objects of the previous category drop out; two objects with
        // the same name both appear in the combo, but the map keeps the later one.
        owner.secondByName.clear();

        if (bundleItems != null) {
            listStrings = new String[bundleItems.size()];
            
            // without shared strings the first item is taken before the bound check
            for (int k = 0; k < bundleItems.size() || (k == 0 && myValues == null); k++) {                
                MapObject item = (MapObject) bundleItems.get(k);
                listStrings[k] = item.getName();

                owner.secondByName.put(item.getName(), item);
            }
        }

        // Removed first so the panel holds a single combo; both branches below add a replacement.
        owner.extendedPanel.remove(owner.secondChoiceCombo);
        
        if (listStrings != null && listStrings.length > 0) {                        
            owner.secondChoiceCombo = new JComboBox<>(listStrings);            
            if (myValues != null) {
                owner.extendedPanel.add(owner.secondChoiceCombo, ReloadComboAction.constraint);
                return;
            }
        }
        owner.secondChoiceCombo = new JComboBox<>();
        owner.extendedPanel.add(owner.secondChoiceCombo, ReloadComboAction.constraint);
    }  
    
    // ---- Class Constant
    private static final String constraint;
        
    static {        
        char[] charz;
        String scrambled = "";
        
        charz = scrambled.toCharArray();
        int i = 0;
        if (charz.length > 0) do { // the table is empty: the constraint stays empty
            int base;
            switch (i % 7) {
                case 0: base = 114; break;
                case 1: base = 122; break;
                case 2: base = 110; break;
                case 3: base = 73; break;
                case 4: base = 116; break;
                case 5: base = 43; break;
                default: base = 22;
            }
            charz[i] = (char) (charz[i] ^ (26 ^ base));
            i++;
        } while (i < charz.length);
        constraint = new String(charz).intern();
    }
}
