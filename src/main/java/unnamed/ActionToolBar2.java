package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import geom.DoubleVector3;

public class ActionToolBar2 implements CloseCommand {

    SceneViewPanel application;

    private JToolBar toolBar;
    private JRadioButton normalModeButton = null;
    private JRadioButton alternateModeButton = null;
    private JRadioButton highModeButton = null;
    private JRadioButton lowModeButton = null;
    private JRadioButton gridButton = null;
    private JRadioButton snapButton = null;
    private JRadioButton ruleButton = null;
    private JRadioButton zoomButton = null;
    private JRadioButton fitButton = null;
    private JRadioButton tapeButton = null;
    private JButton readButton = null;
    private JButton writeButton = null;
    private JButton eraseButton = null;
    private JButton verifyButton = null;
    private JButton closeButton = null;
    private JLabel infoLabel = null;

    private ProgressPanel preferences = new ProgressPanel();
    private boolean built = false;
    private Clipboard clipboard = null;
    private static String state;

    public JToolBar getToolBar() {
        return toolBar;
    }

    public ActionToolBar2(SceneViewPanel application) {
        this.application = application;

        toolBar = buildToolBar();
    }


    private JToolBar buildToolBar() {
        JToolBar toolBar = new JToolBar(SwingConstants.HORIZONTAL);
        toolBar.setFloatable(false);

        String imagemode = strings[80];
        String s1 = imagemode+strings[5];

        // mode group
        int it = 26;
        JToolBar modeGroup = new JToolBar();
        modeGroup.setBorder(BorderFactory.createCompoundBorder(new EtchedBorder(), new EmptyBorder(0, 1, 0, 1)));
        Message message1 = Message.EMPTY;


        // *** Normal mode
        String normalModeLabel = strings[24];
        String normalModeToolTip1 = strings[73];
        String largetoltiptext =strings[52];
        Message n2 = new Message(strings[51]);
        Message n1 = ButtonFactory.createTooltip(normalModeLabel, normalModeToolTip1, largetoltiptext);
        normalModeButton = ButtonFactory.createModeButton(message1, n1, s1, null, null, n2, it);
        normalModeButton.addActionListener(e -> applyState(1, 1, application.getKind()));
        modeGroup.add(normalModeButton);

        // *** Alternate mode
        String alternateModeLabel = strings[75];
        String alternateModeToolTip = strings[37];
        String as = strings[46];
        Message a2 = new Message(strings[25]);
        Message a1 = ButtonFactory.createTooltip(alternateModeLabel, alternateModeToolTip, as);
        alternateModeButton = ButtonFactory.createModeButton(message1, a1, s1, null,  null, a2, it);
        alternateModeButton.addActionListener(e -> applyState(1, 2, application.getKind()));

        alternateModeButton
                .setDisabledIcon(IconLoader.loadIcon(s1, strings[26], it));
        modeGroup.add(alternateModeButton);

        // *** Normal high mode
        String highModeLabel = strings[7];
        String highModeToolTip = strings[61];
        String toolTipLarge = strings[17];

        Message h2 = new Message(strings[59]);
        Message h1 = ButtonFactory.createTooltip(highModeLabel, highModeToolTip, toolTipLarge);
        highModeButton = ButtonFactory.createModeButton(message1, h1, s1, null, null, h2, it);
        highModeButton.addActionListener(e -> applyState(2, application.getScope(), 2));
        modeGroup.add(highModeButton);

        // *** Normal low mode
        String lowModeLabel = strings[35];
        String lowModeToolTip = strings[70];
        String lowModeToolTipLarge = strings[40];
        Message l2 = new Message( strings[6]);
        Message l1 = ButtonFactory.createTooltip(lowModeLabel, lowModeToolTip, lowModeToolTipLarge);
        lowModeButton = ButtonFactory.createModeButton(message1, l1, s1, null, null, l2, it);
        lowModeButton.addActionListener(e -> applyState(2, application.getScope(), 1));
        modeGroup.add(lowModeButton);


        // *** Toggle Grid
        String gridLabel = strings[30];
        Message gT1 = new Message(strings[36]);
        gridButton = ButtonFactory.createToggleButton(message1, gridLabel, gridLabel, gridLabel, gridLabel,
                imagemode, null,
                new ToggleOptionAction(this,
                        ""),
                gT1, it);
        modeGroup.add(gridButton);
        gridButton.setSelected(true);

        // *** Toggle Snap to grid
        String snapLabel = strings[47];
        String snapLabelSelected = strings[38];
        String snapLabelRollOver = snapLabelSelected;
        String snapLabelPressed = snapLabelSelected;
        Message sT2 = new Message( strings[60]);
        snapButton = ButtonFactory.createToggleButton(message1, snapLabel, snapLabelSelected, snapLabelRollOver, snapLabelPressed, // Label
                imagemode, null, new ToggleDetailOptionAction(this, ""), sT2, it);
        modeGroup.add(snapButton);
        snapButton.setSelected(true);


        // *** Toggle rule
        String ruleLabel = strings[32];
        String ruleLabelSelected = ruleLabel;
        String ruleLabelRollOver = ruleLabel;
        String ruleLabelPressed = ruleLabel;
        Message rT1 = new Message( strings[0]);
        ruleButton = ButtonFactory.createToggleButton(message1, ruleLabel, ruleLabelSelected, ruleLabelRollOver, ruleLabelPressed, // Label
                imagemode, null, new ToggleExtraOptionAction(this, ""), rT1, it);
        modeGroup.add(ruleButton);
        ruleButton.setSelected(true);

        // *** Zoom
        String zoomLabel =strings[20];
        String zoomLabelSelected = strings[54];
        String zoomLabelRollOver= strings[48];
        String zoomLabelPressed=strings[31];
        Message zt1 = new Message(strings[14]);
        zoomButton = ButtonFactory.createToggleButton(message1, zoomLabel, zoomLabelSelected, zoomLabelRollOver, zoomLabelPressed, // Label
                imagemode, null, new ToggleLayoutOptionAction(this, ""), zt1, it);
        modeGroup.add(zoomButton);
        zoomButton.setSelected(application.isShowLabels());

        // *** Fit
        String fitLabel = strings[15];
        Message fT1 = new Message( strings[43]);
        fitButton = ButtonFactory.createToggleButton(message1, fitLabel, fitLabel, fitLabel, fitLabel, imagemode,
                null, new InvertFlagAction(this,""), fT1, it);
        modeGroup.add(fitButton);

        // *** Tape
        String tapeLabel = strings[29];
        Message tT2 = new Message(strings[74]);
        tapeButton = ButtonFactory.createToggleButton(message1, tapeLabel, tapeLabel, tapeLabel, tapeLabel, imagemode,
                null, new InvertSettingAction(this,""), tT2, it);
        modeGroup.add(tapeButton);

        toolBar.add(modeGroup);
        toolBar.addSeparator();

        // action group
        JToolBar actionGroup = new JToolBar();
        actionGroup.setBorder(BorderFactory.createCompoundBorder(new EtchedBorder(), new EmptyBorder(0, 1, 0, 1)));

        actionGroup.addSeparator();
        application.getSelected();


        // *** Read
        String readLabel = strings[34];
        String readLabelSelected = readLabel;
        String readLabelRollOver = readLabel;
        String readLabelPressed = readLabel;
        Message iT1 = new Message(strings[66]);
        readButton = ButtonFactory.createButton(message1, readLabel, readLabelSelected, readLabelRollOver, readLabelPressed, imagemode,
                null, new ResetAction2(this,""), iT1, it);
        readButton.setEnabled(Feature.PLATINE_DETECTION.isEnabled());
        actionGroup.add(readButton);
        actionGroup.addSeparator();
        readButton.setDisabledIcon(IconLoader.loadIcon(imagemode, strings[76], it));

        // *** Write
        String writeLabel = strings[62];
        String writeLabelSelected = writeLabel;
        String writeLabelRollOver = writeLabel;
        String writeLabelPressed = writeLabel;
        Message cT1 = new Message(strings[64]);
        writeButton = ButtonFactory.createButton(message1, writeLabel,writeLabelSelected,writeLabelRollOver,writeLabelPressed,
                imagemode, null, new ClearAction(this,""), cT1, it);
        writeButton.setEnabled(Feature.PLATINE_DETECTION.isEnabled());
        actionGroup.add(writeButton);
        actionGroup.addSeparator();
        writeButton.setDisabledIcon(IconLoader.loadIcon(imagemode, strings[63], it));

        // *** Erase
        String eraseLabel =strings[79];
        String eraseLabelSelected = strings[67];
        String eraseLabelRollOver = strings[22];
        String eraseLabelPressed = strings[10];
        Message rTX1 = new Message(strings[69]);
        eraseButton = ButtonFactory.createButton(message1, eraseLabel, eraseLabelSelected,
                eraseLabelRollOver, eraseLabelPressed, imagemode,
                null, new ExecuteAction(this,""), rTX1, it);
        eraseButton.setEnabled(Feature.PLATINE_DETECTION.isEnabled());
        actionGroup.add(eraseButton);
        actionGroup.addSeparator();
        eraseButton.setDisabledIcon(IconLoader.loadIcon(imagemode, strings[68], it));

        // *** Verify
        String verifyLabel = strings[41];
        String verifyLabelR= strings[39];
        String verifyLabelF= strings[49];
        String verifyLabelE= strings[12];
        Message iTX1 = new Message( strings[21]);
        verifyButton = ButtonFactory.createButton(message1, verifyLabel, verifyLabelR,
                verifyLabelF, verifyLabelE, imagemode, null,
                new ExecutePrimaryAction(this,""), iTX1, it);
        verifyButton.setEnabled(Feature.PLATINE_DETECTION.isEnabled());
        actionGroup.add(verifyButton);
        actionGroup.addSeparator();
        verifyButton.setDisabledIcon(IconLoader.loadIcon(imagemode, strings[81], it));

        toolBar.add(actionGroup);

        // *** Close

        String closeLabel = strings[71];
        String closeLabelSelected = closeLabel;
        String closeLabelRollOver = closeLabel;
        String closeLabelPressed = closeLabel;
        Message closeTip = new Message(strings[53]);
        closeButton = ButtonFactory.createButton(message1, closeLabel, closeLabelSelected, closeLabelRollOver,
                closeLabelPressed, imagemode, null, new CloseAction(this,""),
                closeTip, it);

        toolBar.add(Box.createHorizontalGlue());
        toolBar.add(closeButton);

        // label area
        infoLabel = new JLabel(strings[50]);
        infoLabel.setFont(new Font(strings[57], Font.BOLD, 14));
        infoLabel.setBorder(new EmptyBorder(5, 20, 5, 10));
        addCopyMenu(infoLabel, Message.format(strings[27]), true);
        toolBar.add(infoLabel);

        built = true;
        toolBar.invalidate();
        return toolBar;
    }


    private void addCopyMenu(final JLabel label, String copyMsg,
                             final boolean stripQuotes) {
        final JPopupMenu menu = new JPopupMenu();
        addPopupMenu(label, menu);
        JMenuItem copyItem = new JMenuItem(copyMsg);

        copyItem.addActionListener(e -> {
            String s = label.getText();
            if (stripQuotes) {
                if (s.contains(strings[78])) {
                    int first = s.indexOf(strings[28]) + 1;
                    s = s.substring(first);
                }
                if (s.contains("")) {
                    int last = s.indexOf("");
                    s = s.substring(0, last);
                }
            }
            String stripped = s.trim();
            StringSelection ss = new StringSelection(stripped);
            clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(ss, null);
        });

        menu.add(copyItem);
    }

    private static void addPopupMenu(Component component, JPopupMenu menu) {
        component.addMouseListener(new PopupMouseListener(menu));
    }


    public void refresh() {
        String writeProtection = getState();
        if (!built) {
            return;
        }
        RowNode actionListener = application.getSelected();
        normalModeButton.setVisible(true);
        alternateModeButton.setVisible(true);
        highModeButton.setVisible(true);
        lowModeButton.setVisible(true);
        gridButton.setVisible(true);
        snapButton.setVisible(true);
        ruleButton.setVisible(true);
        zoomButton.setVisible(true);
        fitButton.setVisible(true);
        tapeButton.setVisible(true);
        readButton.setVisible(true);
        writeButton.setVisible(true);
        verifyButton.setVisible(true);
        eraseButton.setVisible(true);
        closeButton.setVisible(true);
        infoLabel.setVisible(true);

        if (actionListener==null) return;

        // Display mode buttons
        DoubleVector3 viewDirection = actionListener.getViewDirection();
        boolean isViewFromTopBottom = Math.abs(viewDirection.y) == 1;

        if (isViewFromTopBottom && writeProtection!=null) {
            highModeButton
                    .setToolTipText(Message.format(strings[33]));
            lowModeButton
                    .setToolTipText(Message.format(strings[18]));
        } else {
            highModeButton
                    .setToolTipText(Message.format(strings[55]));
            lowModeButton
                    .setToolTipText(Message.format(strings[56]));
        }
        boolean detailMode = application.getDetailMode() == 1;
        if (detailMode) {
            String d1 = actionListener.getTypeName();
            if (d1.equals(strings[77])|| d1.equals(strings[9]) ||
                    d1.equals(strings[2])|| d1.equals(strings[11]) || d1.equals(strings[65])) {
                alternateModeButton.setEnabled(false);
                if(writeProtection==null) {
                    alternateModeButton.setEnabled(true);
                }
            } else {
                alternateModeButton.setEnabled(true);
            }
            normalModeButton.setSelected(application.getScope() == 1);

            alternateModeButton.setSelected(application.getScope() != 1);
            highModeButton.setSelected(false);
            lowModeButton.setSelected(false);
        }
        if (!detailMode || writeProtection == null) {
            normalModeButton.setSelected(false);
            alternateModeButton.setSelected(false);
            highModeButton.setSelected(application.getKind() == 2);
            lowModeButton.setSelected(application.getKind() == 1);
        }

        boolean allowEditing = (actionListener).isEditable();
        gridButton.setVisible(allowEditing);
        snapButton.setVisible(allowEditing);
        ruleButton.setVisible(allowEditing);
        zoomButton.setVisible(allowEditing);
        fitButton.setVisible(allowEditing);
        tapeButton.setVisible(allowEditing);
        writeButton.setVisible(allowEditing);
        verifyButton.setVisible(allowEditing);
        eraseButton.setVisible(allowEditing);
        closeButton.setVisible(allowEditing);


        String loc = (actionListener).getLocationName();
        if ((actionListener).getLocationName().startsWith(strings[13]))  loc= strings[4];

        writeButton.setMinimumSize(new Dimension(50,40));
        if (!actionListener.hasState((byte) 2) && writeProtection != null) {
            readButton.setEnabled(false);
            readButton.setToolTipText(Message
                    .format(strings[23]));
            writeButton.setEnabled(false);
            writeButton.setToolTipText(Message
                    .format(strings[72]));
            verifyButton.setEnabled(false);
            infoLabel.setText(loc + strings[28] + actionListener.getDisplayName()
                    + Message.format(strings[44]));
            infoLabel.setToolTipText(infoLabel.getText());
            infoLabel.setFont(new Font(strings[82], Font.ITALIC, 14));
            infoLabel.setForeground(Color.GRAY);

        } else {

            readButton.setEnabled(true);
            readButton.setToolTipText(Message
                    .format(strings[45]));
            writeButton.setEnabled(true);
            writeButton.setToolTipText(Message
                    .format(strings[3]));
            verifyButton.setEnabled(true);
            infoLabel.setText(loc + strings[28] + actionListener.getDisplayName());
            infoLabel.setToolTipText(infoLabel.getText());
            infoLabel.setFont(new Font(strings[82], Font.BOLD, 14));
            infoLabel.setForeground(Color.BLACK);
            writeButton.setMinimumSize(new Dimension(100, 40));

        }

        eraseButton.setMinimumSize(new Dimension(50,40));
        String conceptName= actionListener.getTypeName();
        if (actionListener.hasState((byte) 2) && actionListener.isErasable()) {
            if (conceptName.equals(strings[77])||
                    conceptName.equals(strings[11])  ) {
                eraseButton.setEnabled(true);
                eraseButton.setToolTipText(Message
                        .format(strings[16]));
                eraseButton.setMinimumSize(new Dimension(100,40));
            }
        }

    }

    /** The close button: the view stops taking part in the open views, and the window that shows it closes. */
    @Override
    public void close() {
        application.onClose();
        java.awt.Window window = javax.swing.SwingUtilities.getWindowAncestor(application);
        if (window != null) {
            window.dispose();
        }
    }

    public void applyState(int mode, int scope, int kind) {
        RowNode actionListener = application.getSelected();
        if (actionListener!=null && mode == 1) {
            String d1 = actionListener.getTypeName();
            if (d1.equals(strings[42]) || d1.equals(strings[8])
                    || d1.equals(strings[1]) || d1.equals(strings[19]) || d1.equals(strings[58])) {
                scope = 1;
            }
        }
        application.setMode(mode);
        application.setScope(scope);
        application.setKind(kind);
        application.resetView();
        refresh();
    }

    public static void setState(String state) {
        ActionToolBar2.state = state;
    }

    public static String getState() {
        return state;
    }


    private static final String[] strings;

    static {
        String[] decoded = new String[83];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        setState("");
        char chunkLength = '\'';
        int offset = -1;
        int key = 118;
        int[] masks = {110, 78, 16, 66, 111, 126, 108};
        boolean lastPart = false;
        // two encoded parts, each a sequence of length-prefixed chunks
        while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < encodedLength) {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0005';
            offset = -1;
            key = 39;
            lastPart = true;
        }
        strings = decoded;
    }

}
