package unnamed;

import annotations.NotNull;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;

import net.miginfocom.swing.MigLayout;

public class FilterPanel extends JPanel {
    AppContext3 owner;
    
    private static final Font plainFont;
    
    private JButton clearButton;
    
    private static final String displayKey;
    private static final String nameKey;
    private static final String patternKey;
    private static final String valueKey;
    private static final String boxKey;
    private static final String iconPrefix;
    
    private JButton         searchButton;
    private JToggleButton   filterToggle;
    JTextField              inputField;
    
    String  emptyText = Message2.format(labels[2], new Object[0]);
    
    Color   tintColor = null;
    
    private Color   defaultColor    = Color.GRAY,
                    activeColor = Color.BLUE;
    
    /* State */
    private boolean edited = false;
    
    private ArrayList<Settings3> filters= null;
    
    private final EventListenerList listeners = new EventListenerList();
    
    public void addListener(SelectionListener listener) {
        SelectionListener[] currentListeners = this.listeners.getListeners(SelectionListener.class);
        boolean skipCheck = FilterPanel.getSettings() != null;
        for (int i = 0; skipCheck || i < currentListeners.length; i++) {
            skipCheck = false;
            if (currentListeners[i] == listener) {
                return;
            }
        }

        this.listeners.add(SelectionListener.class, listener);
    }

    public void removeListener(SelectionListener listener) {
        this.listeners.remove(SelectionListener.class, listener);
    }
    
    /** The table the filter applies to: it hears each filter chosen or cleared. */
    public void setTable(SelectionListener table) {
        addListener(table);
    }

    public SelectionListener[] getListeners() {
        return this.listeners.getListeners(SelectionListener.class);
    }

    private void bindEscape() {
        KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

        this.registerKeyboardAction(escapeAction, escapeKey, WHEN_IN_FOCUSED_WINDOW);
    }
    
    private void unbindEscape() {
        this.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
    }
    
    ActionListener escapeAction = this::onEscape;
    
    private String[] selectedValues = null;

    /** A filter bar whose filter definitions are the text values of the settings (the context's settings). */
    public FilterPanel(AppContext3 owner, @NotNull Settings3 settings) {
        this(owner, settings.asStringMap().values().stream().filter(java.util.Objects::nonNull).toArray(String[]::new));
    }

    public FilterPanel(AppContext3 owner, @NotNull String[] filterSettings) {
        this(owner, filterSettings, null);
    }

    public FilterPanel(
            AppContext3 owner,
            @NotNull String[] filterSettings,
            String[] selectedValues) {
        this.owner = owner;
        
        this.filters = buildFilters(filterSettings);
        
        this.selectedValues = selectedValues;

        boolean logicUnion = FilterPanel.getSettings() != null;

        initLayout();

        if (logicUnion) {
            Flags4.setFlag(!Flags4.getFlag());
        }
    }
    
    /**
     * Parses each filter definition into a property map; unknown
     * property names are logged and skipped.
     * */
    private static ArrayList<Settings3> buildFilters(@NotNull String[] filterSettings) {
        boolean logicUnion = FilterPanel.getSettings() != null;

        ArrayList<Settings3> settings = new ArrayList<>();
        
        boolean skipCheck = logicUnion;
        for (int i = 0; skipCheck || i < filterSettings.length; i++) {
            skipCheck = false;
            String[] filters = filterSettings[i]
                    .trim()
                    .split("");
            
            Settings3 map = new Settings3();
            
            boolean skipInnerCheck = logicUnion;
            for (int j = 0; skipInnerCheck || j < filters.length; j++) {
                skipInnerCheck = false;
                String[] tokens = filters[j]
                        .trim()
                        .split("");

                if (tokens.length != 2) {
                    continue;
                }
                
                String key      = tokens[0].trim();
                String value    = tokens[1].trim();
                
                int property = -1;
                if (key.equals(labels[45])) {
                    property = 45;
                } else if (key.equals(labels[36])) {
                    property = 36;
                } else if (key.equals(labels[29])) {
                    property = 29;
                } else if (key.equals(labels[11])) {
                    property = 11;
                }
                
                switch (property) {
                    case 45:
                        String msgValue = labels[9] + value;
                        msgValue = Message2.format(msgValue, new Object[0]);
                        
                        if (msgValue.startsWith("")) {
                            msgValue = value;
                        }
                        
                        map.put((Object) labels[20], (Object) msgValue);
                        
                        if (!logicUnion) {
                            break;
                        }
                        
                    case 36:
                        map.put(
                                (Object) labels[17],
                                (Object) value);
                        if (!logicUnion) {
                            break;
                        }
                        
                    case 29:
                        map.put(
                                labels[1],
                                FilterRule.parsePattern(value));
                        if (!logicUnion) {
                            break;
                        }

                    case 11:
                        map.put(
                                labels[3],
                                FilterRule.parseValue(value));
                        if (!logicUnion) {
                            break;
                        }
                        
                    default:
                        Log.logger.warn(labels[39], key);
                }
            }
            settings.add(map);
        }
        
        return settings;
    }
    
    private void initLayout() {
        this.setLayout(new MigLayout(
                labels[22],
                labels[27],
                labels[6]));
        
        JPanel compound = new JPanel();
        this.add(compound, labels[28]);
        compound.setLayout(new MigLayout(
                labels[32],
                labels[34],
                labels[12]));
        
        initTextField(compound);
        initFilterBoxes(compound);
        initSearchButton(compound);
        initClearButton(compound);
    }
    
    private void initTextField(JPanel container) {
        this.inputField = new JTextField();
        this.inputField.setFont(plainFont);
        
        this.inputField.setText(emptyText);
        this.inputField.setToolTipText(
                Message2.format(labels[0], new Object[0]));
        this.inputField.setForeground(defaultColor);

        container.add(
                this.inputField,
                labels[5]);
        this.inputField.setColumns(10);

        this.inputField.addFocusListener(createFocusListener());
        this.inputField.addKeyListener(new SearchFieldKeyListener(this));
    }
    
    private FocusAdapter createFocusListener() {
        return new SearchFieldFocusListener(this);
    }
    
    private void initSearchButton(JPanel container) {
        this.searchButton = new JButton();
        this.searchButton.setFocusPainted(false);
        this.searchButton.setIcon(
                IconLoader.load(
                iconPrefix,
                labels[40],
                12));
        this.searchButton.setToolTipText(
                Message2.format(labels[8], new Object[0]));
        this.searchButton.setEnabled(true);

        this.searchButton.addActionListener(event -> {
            this.submit();
        });
        
        container.add(this.searchButton, labels[19]);
    }
    
    private void initClearButton(JPanel container) {
        this.clearButton = new JButton();
        this.clearButton.setFocusPainted(false);
        this.clearButton.setIcon(
                IconLoader.load(
                iconPrefix,
                labels[41],
                12));
        this.clearButton.setToolTipText(
                Message2.format(labels[43], new Object[0]));
        
        this.clearButton.setEnabled(false);
        
        this.clearButton.addActionListener(event -> {
            this.reset();
            
            this.inputField.setText(emptyText);

            this.inputField.setForeground(defaultColor);
        });
        
        container.add(this.clearButton, labels[44]);
    }
    
    private void initFilterBoxes(JPanel container) {
        boolean logicUnion = FilterPanel.getSettings() != null;
        
        JPanel submenu = new JPanel();
        submenu.setBorder(null);

        submenu.setVisible(false);
        submenu.setLayout(new MigLayout(
                "",
                labels[26],
                labels[21]));

        this.add(submenu, labels[33]);
        
        JCheckBox[] boxes = new JCheckBox[this.filters.size()];
        Iterator<Settings3> view = this.filters.iterator();
        
        for (int i = 0; logicUnion || view.hasNext(); i++) {
            logicUnion = false;
            Settings3 filter = view.next();
            
            String key = (String) filter.get(labels[10]);
            String alias = (String) filter.get(labels[42]);
            
            boxes[i] = new JCheckBox(key);

            filter.put(labels[35], boxes[i]);

            boxes[i].addActionListener(event -> submit());

            boxes[i].setSelected(matches(alias));

            submenu.add(
                    boxes[i],
                    labels[7] + i + labels[46]);
        }

        this.filterToggle = new JToggleButton();
        this.filterToggle.setFocusPainted(false);
        this.filterToggle.setIcon(
                IconLoader.load(labels[18], labels[16], 12));
        this.filterToggle.setRolloverIcon(
                IconLoader.load(iconPrefix, labels[14], 12));
        this.filterToggle.setSelectedIcon(
                IconLoader.load(iconPrefix, labels[38], 12));
        this.filterToggle.setToolTipText(
                Message2.format(labels[24], new Object[0]));
        this.filterToggle.addActionListener(event -> {
            submenu.setVisible(this.filterToggle.isSelected());
        });
        container.add(
                this.filterToggle,
                labels[30]);
    }
    
    /**
     * @param alias - value to look up in selectedValues
     * 
     * @return - true if no values are selected or arg alias can be
     * found in selectedValues, and it will return a false otherwise
     * */
    private boolean matches(String alias) {
        if (CollectionUtil.isEmpty(this.selectedValues)) {
            return true;
        }
        
        int index = Arrays.asList(this.selectedValues).indexOf(alias);
        
        if (index != -1) {
            return true;
        }
        
        return false;
    }
    
    private boolean hasInput() {
        if (this.inputField .getText()
                            .isBlank()
                || this.inputField.getText()
                            .equals(this.emptyText)) {
            return false;
        }
        
       return true; 
    }
    
    /**
     * Retrieve the string of data from the search bar
     * and then pass them on to the callback function
     * */
    final void submit() {
        boolean logicUnion = FilterPanel.getSettings() != null;
        
        if ((this.inputField.getText().equals(this.emptyText))
                || this.inputField.getText().isBlank()) {
            this.reset();
            
            if (!logicUnion) {
                return;
            }
        }
        
        String input = this.inputField.getText().trim();
        
        this.applyFilters(input);
        
        if (!this.edited) {
            this.inputField.setForeground(this.activeColor);
            this.inputField.setFont(new Font(
                    labels[31],
                    Font.BOLD,
                    11));
            
            this.edited = true;
            
            this.bindEscape();
            
            this.clearButton.setEnabled(true);
        }
        
        if (this.owner != null) {
            this.owner.update((Object) null);
        }
    }
    
    public void reset() {
        this.notifyFiltersCleared();
        
        this.edited = false;
        
        this.inputField.setText(this.emptyText);

        boolean logicUnion = FilterPanel.getSettings() != null;
        
        this.unbindEscape();
        
        this.clearButton.setEnabled(false);
        
        this.inputField.setForeground(defaultColor);
        
        this.inputField.setFont(plainFont);
        
        Cursor cursor = new Cursor(Cursor.DEFAULT_CURSOR);
        
        if (this.owner != null) {
            if (this.owner.getRootComponent() != null) {
                this.owner.getRootComponent().setCursor(cursor);
            }
        }

        this.setCursor(cursor);
        
        if (!Flags4.checkFlag()) {
            FilterPanel.setSettings(new String[3]);
        }
    }
    
    /**
     * Chains a rule for every checked filter with OR and
     * passes the result on to the listeners
     * */
    private void applyFilters(String input) {
        boolean logicUnion = FilterPanel.getSettings() != null;
        
        Command rule    = null;
        Command prev    = rule;
        
        if (!CollectionUtil.isEmpty(input))
        for (Settings3 filter : this.filters) {
            String key      = (String) filter.get(labels[17]);
            
            ValueMatcher pat    = (ValueMatcher) filter
                    .get(labels[37]);
            
            CaseMode case_mode  = (CaseMode) filter
                    .get(labels[23]);
            
            JCheckBox box = (JCheckBox) filter.get(labels[4]);
            
            if (box == null || !box.isSelected()) {
                continue;
            }
            
            FilterRule filterRule = new FilterRule(key, pat, input, case_mode);
            Command command = new Command(filterRule);
            if (rule == null) {
                rule = command;
                
                prev = rule;
                
                if (!logicUnion) {
                    continue;
                }
            }
            
            prev.link(command, Combinator.L_OR);
            prev = command;
        }

        Settings3 node = new Settings3();
        node.put(labels[15], rule);
        
        FilterEvent holder = new FilterEvent(node);
        
        SelectionListener[] currentListeners = this.getListeners();
        boolean skipCheck = logicUnion;
        for (int i = 0; skipCheck || i < currentListeners.length; i++) {
            skipCheck = false;
            currentListeners[i].onSelected(holder);
        }
    }
    
    private void notifyFiltersCleared() {
        FilterEvent holder = new FilterEvent(null);

        boolean    logicUnion = FilterPanel.getSettings() != null;
        
        SelectionListener[] currentListeners = this.getListeners();
        for (int i = 0; logicUnion || i < currentListeners.length; i++) {
            logicUnion = false;
            currentListeners[i].onDeselected(holder);
        }
    }
    
    public void enableEditing() {
        this.inputField.setEditable(true);
        this.inputField.setEnabled(true);
        this.searchButton.setEnabled(true);
        this.filterToggle.setEnabled(true);
        
        if (this.hasInput()) {
            this.clearButton.setEnabled(true);
        }
    }
    
    public void disableEditing() {
        this.inputField.setEditable(false);
        this.inputField.setEnabled(false);
        this.searchButton.setEnabled(false);
        this.filterToggle.setEnabled(false);
        this.clearButton.setEnabled(false);
    }
    
    private void onEscape(ActionEvent event) {
        if (!this.inputField.getText().equals(this.emptyText)) {
            this.reset(); /* Remove filters */

            this.inputField.setText(this.emptyText);
        }
        
        if (this.owner != null) {
            this.owner.onFilterEscape();
        }
    }
    
    public static void setSettings(String[] settings) {
        FilterPanel.settings = settings;
    }
    
    public static String[] getSettings() {
        return FilterPanel.settings;
    }
    
    private static String[] settings;
    private static final String[] labels;

    /* Decodes the string table used by this class */
    static {
        String[] decoded = new String[47];
        int count = 0;
        String blob = "";
        int blobLength = ""
                .length();
        char partLength = '\u001d';
        int position = -1;
        setSettings(null);
        int key = 55;
        boolean lastBlob = false;
        while (!blob.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            char[] chars = blob.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 92;
                        break;
                    case 1:
                        mask = 43;
                        break;
                    case 2:
                        mask = 88;
                        break;
                    case 3:
                        mask = 94;
                        break;
                    case 4:
                        mask = 29;
                        break;
                    case 5:
                        mask = 32;
                        break;
                    default:
                        mask = 120;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < blobLength) {
                partLength = blob.charAt(position);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = ""
                    .length();
            partLength = '\u0006';
            position = -1;
            key = 80;
            lastBlob = true;
        }
        labels = decoded;
        nameKey = labels[17];
        iconPrefix = labels[25];
        patternKey = labels[1];
        valueKey = labels[3];
        boxKey = labels[4];
        displayKey = labels[20];
        plainFont = new Font(labels[13], Font.PLAIN, 11);
    }
}
