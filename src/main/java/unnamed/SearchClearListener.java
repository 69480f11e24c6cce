/*
 * Clear-all handler of a SuggestionPanel: empties the owner's items, the panel's choices and both
 * boxes, then has the owner reload.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SearchClearListener implements ActionListener {
    final SuggestionPanel panel;
    
    SearchClearListener(SuggestionPanel bf) {
        panel = bf;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) { 
        SuggestionPanel.getOwner(panel).items.clear();
        panel.choices.clear();
        panel.comboBox.removeAll();
        panel.listBox.removeAll();
        // Reload runs last, so it sees the emptied items and choices.
        SuggestionPanel.getOwner(panel).reload();
    }
}
