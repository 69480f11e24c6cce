package unnamed;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class MainPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private App appContext;

    private HeaderPanel headerPanel;
    private LabelPickerPanel settingsPanel;
    private FooterPanel footerPanel;

    public HeaderPanel getHeaderPanel() {
        return headerPanel;
    }

    public LabelPickerPanel getSettingsPanel() {
        return settingsPanel;
    }

    public FooterPanel getFooterPanel() {
        return footerPanel;
    }

    public void setAppContext(App app) {
        this.appContext = app;
        this.getHeaderPanel().setAppContext(this.appContext);
        this.getSettingsPanel().setContext(this.appContext);
        this.getFooterPanel().setAppContext(this.appContext);
    }

    public MainPanel(App app) {
        this.appContext = app;

        boolean isOn = LabelPickerPanel.isNotSuppressed();

        setLayout(new MigLayout(strings[0], strings[3], strings[6]));

        headerPanel = new HeaderPanel(this.appContext);
        add(headerPanel, strings[5]);

        settingsPanel = new LabelPickerPanel(this.appContext);
        add(settingsPanel, strings[1]);

        footerPanel = new FooterPanel(this.appContext);
        footerPanel.setBorder(null);
        add(footerPanel, strings[2]);

        BlinkingMenuButton menuButton = BlinkingMenuButton.getInstance();

        menuButton.addMouseListenerTo(this);
        menuButton.checkPaths(appContext);

        add(menuButton.getButton(), strings[4]);

        boolean z2 = isOn;
        boolean z3 = Flags4.isExtraEnabled();
        if (z3)
            LabelPickerPanel.setSuppressed(!z2);
    }

    private static final String[] strings;
    static {
        // decodes the string table from two packed sources
        String[] table = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0005';
        int pos = -1;
        int key = 56;
        boolean secondSource = false;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            char[] chars = packed.substring(++pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                case 0:
                    mask = 119;
                    break;
                case 1:
                    mask = 54;
                    break;
                case 2:
                    mask = 86;
                    break;
                case 3:
                    mask = 84;
                    break;
                case 4:
                    mask = 35;
                    break;
                case 5:
                    mask = 77;
                    break;
                default:
                    mask = 49;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            if ((pos += partLength) < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (secondSource) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = '\r';
            pos = -1;
            key = 8;
            secondSource = true;
        }
        strings = table;
    }

}
