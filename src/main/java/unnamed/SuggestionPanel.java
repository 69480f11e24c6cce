package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.border.BevelBorder;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * Contains search string suggestions.
 * <br>Top level class used: {@link Reporter3}
 * <br>Top level classes that use this class: {@link ActionTarget}
 * 
 */
public class SuggestionPanel {
    public JScrollPane scrollPane;
    private Box popupContent;
    Box listBox;
    private Box inputBar;
    final ActionTarget owner;
    JComboBox<String> comboBox;
    final Set<String> choices;
    Popup popup;
    private final static String[] messages;

    // Decodes the obfuscated message strings.
    static {
        String[] strings = new String[5];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = '\u0006';
        int key = 49;
        int pos = -1;
        boolean second = false;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 33;
                        break;
                    case 1:
                        mask = 50;
                        break;
                    case 2:
                        mask = 16;
                        break;
                    case 3:
                        mask = 82;
                        break;
                    case 4:
                        mask = 110;
                        break;
                    case 5:
                        mask = 43;
                        break;
                    default:
                        mask = 45;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < length) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (second) {
                break;
            }
            data = "";
            length = data.length();
            chunkLength = '\u0003';
            pos = -1;
            key = 119;
            second = true;
        }
        messages = strings;
    }
    
    SuggestionPanel(final ActionTarget v) {
        super();
        owner = v;
        choices = new TreeSet<>();

        // Defaults
        v.host.setSize(Toolkit.getDefaultToolkit().getScreenSize());
        ActionTarget.popupSize = new Dimension(Math.max((int) v.anchor.getSize().getWidth(), (int) v.host.getWidth()/8), (int) v.host.getHeight()/3);
        
        /*
         * Suggestion dropdown panel
         */
        listBox = Box.createVerticalBox();
        listBox = new LayoutBox(this, BoxLayout.Y_AXIS);
        listBox.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        
        //
        // Add scroll pane
        //
        scrollPane = new JScrollPane(listBox);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane
                .HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane
                .VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setPreferredSize(v.listSize());
        
        listBox.add(Box.createVerticalGlue());//Populated when data is refreshed

        /*
         * Assembly
         */
        popupContent = Box.createVerticalBox();
        
        /*
         * Select/input bar
         */
        inputBar = Box.createHorizontalBox();
        inputBar.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        final JButton clearAllButton = new JButton(messages[1]);
        clearAllButton.addActionListener(new SearchClearListener(this));
        choices.add(""); //$NON-NLS-1$
        choices.add(messages[3]);
        String[] comboChoices = new String[choices.size()];
        comboChoices = choices.toArray(comboChoices);
        
        comboBox = new JComboBox<String>(comboChoices);
        comboBox.setEditable(true);
        comboBox.setEditor(new BasicComboBoxEditor());
        comboBox.addActionListener(new SelectionChangeListener(this));
        inputBar.add(comboBox);
        inputBar.add(Box.createHorizontalGlue());
        inputBar.add(clearAllButton);
        
        popupContent.add(scrollPane);
        popupContent.add(inputBar);
        
        /*
         * Initial filtering, etc.
         */
        this.refresh(v.selected);
    }
        
    //
    // Methods
    //
    
    /**
     * Rebuilds the list from the owner's items. Unless the argument is empty,
     * only items that carry the owner's selected keyword are shown.
     * The keywords of all items become the choices of the combo box.
     */
    void refresh(String argument) {        
        listBox.removeAll();
        choices.clear();
        JFrame frame = owner.frame;
        int x = (int) owner.anchor.getLocationOnScreen().getX() + owner.anchor.getWidth() - (int)scrollPane.getPreferredSize().getWidth();
        int y = (int) owner.anchor.getLocationOnScreen().getY() - (int)owner.listSize().getHeight() - (int) inputBar.getPreferredSize().getHeight();
        if (popup == null) {
            popup = PopupFactory.getSharedInstance().getPopup(owner.anchor, popupContent, x, y);
            popup.show();
        }
        List<Component> listComponents = new ArrayList<>(owner.items.size());
        for (final Map.Entry<String,Reporter3> entry : owner.items.entrySet()) {
            final Reporter3 eventData = entry.getValue();
            this.addKeywords(eventData);
            if (!"".equals(argument) && !this.matchesSelection(eventData)) { //$NON-NLS-1$
                continue;
            }
            if (listBox.getComponentCount() > 0) {
                listBox.add(Box.createVerticalStrut(2));
            }
            Component entryPanel = ((Reporter3) entry.getValue()).render(DisplayMode.LIST);
            listBox.add(entryPanel);
            listComponents.add(entryPanel);
        }
        listBox.add(Box.createVerticalGlue());
        int width = (int) scrollPane.getViewport().getExtentSize().getWidth();
        System.out.println(messages[0]+width);
        DisplayMode.LIST.setWidth(width);
        listBox.setPreferredSize(new Dimension(width , 100));
        int height = 0;
        for (final Component component : listComponents) {
            component.getPreferredSize();
            component.setMaximumSize(new Dimension(width, (int) component.getPreferredSize().getHeight()));
            height += component.getPreferredSize().getHeight();
            System.out.println(width+messages[4]+listBox.getWidth());
            System.out.println(height);
        }
        listBox.setPreferredSize(new Dimension(width, height));
        choices.add("");
        choices.add(messages[2]);
        String[] comboChoices = new String[choices.size()];
        comboChoices = choices.toArray(comboChoices);
        comboBox.setModel(new DefaultComboBoxModel<String>(comboChoices));
        comboBox.setEditable(true);
        comboBox.setSelectedItem(owner.selected);
        owner.ready = true;
    }

    void addKeywords(final Reporter3 event) {
        for (final String key : event.getKeywords()) {
            choices.add(key);
        }
    }
    
    /**
     * Reports if a selected keyword can be found in an item.
     * 
     * @param eventData  the item
     * @return  true if the selected keyword can be found in the keywords of the item
     */
    private boolean matchesSelection(final Reporter3 eventData) {
        for (final String key : eventData.getKeywords()) {
            if (key.equals(this.owner.selected)) {
                return true;
            }
        }
        return false;
    }
    
    private void handleSelection(String selected) {
        
    }
    
    // Helpers
    
    static ActionTarget getOwner(SuggestionPanel container) {
        return container.owner;
    }
    
}
