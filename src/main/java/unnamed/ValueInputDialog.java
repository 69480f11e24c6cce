/*
 * Builds a vertical panel with an optional centred info label and shows it in an OK/Cancel option
 * pane. The pane holds one SliderSpinnerPanel per requested integer field and returns the chosen
 * values, or null on cancel. The constructor prepares the panel and label, and askValues adds the
 * fields. A second askValues call on the same instance therefore appends further fields to the
 * same panel.
 */
package unnamed;

import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ValueInputDialog {
    public static final Dimension defaultSize = new Dimension(500,600);
    public static final Dimension smallSize = new Dimension(400, 400);

    JPanel panel;
    private JFrame frame;
    private String title;
    JLabel label;


    public ValueInputDialog(String title, boolean lineWrap, String infoText, JFrame frame){
        this.frame=frame;
        this.title=title;
        label=new JLabel();
        label.setHorizontalAlignment(JLabel.CENTER);
        label.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        panel=new ResizingPanel(this);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        if (infoText!=null) {
            // Each newline in infoText is replaced with one table entry, and the text is wrapped
            // between two further entries before it goes on the label.
            label.setText(strings[3]+infoText.replace("\n", strings[9])+strings[7]);
        } else {
            label.setText("");
        }
        panel.add(label, strings[11]);
    }

    public Integer[] askValues(String[] fieldNames, Integer[] defaults, Integer[] minimums, Integer[] maximums) {
        // A null fieldNames array is logged and answered with null, the same result as cancelling.
        if (fieldNames==null) {Log.logger.error(strings[8]); return null;}
        Integer[] vals=new Integer[fieldNames.length];
        // A null defaults array becomes empty, so every field falls back to its minimum; a length
        // mismatch is only logged.
        if (defaults==null) defaults=new Integer[0];
        if (fieldNames.length!=defaults.length) Log.logger.debug(strings[12]);
        SliderSpinnerPanel[] sliderSpinnerPanels = new SliderSpinnerPanel[fieldNames.length];

        for (int i=0; i< fieldNames.length; i++) {
            // Missing entries for a field fall back to a minimum of 0, a default equal to the
            // minimum and a maximum of 100. For example, with minimums null and maximums {200,50},
            // field index 2 gets the range 0 to 100.
            int min=0;
            if (minimums!=null && i<minimums.length) min = minimums[i];

            int defVal=min;
            if (defaults!=null && i<defaults.length) defVal=defaults[i];

            int max=100;
            if (maximums!=null && i<maximums.length) max=maximums[i];

            SliderSpinnerPanel sliderSpinnerPanel = new SliderSpinnerPanel(fieldNames[i], min, max, defVal);
            vals[i] = defVal;
            sliderSpinnerPanels[i] = sliderSpinnerPanel;
            // A rigid gap of 5 pixels separates consecutive fields, with none above the first.
            if (i>0) panel.add(Box.createRigidArea(new Dimension(0, 5)));
            panel.add(sliderSpinnerPanel);
        }
        int option = JOptionPane.showConfirmDialog(frame, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // Only CANCEL_OPTION returns null; any other outcome, including closing the pane, goes on
        // to read the current values.
        if (option==JOptionPane.CANCEL_OPTION) return null;
        for (int i=0;i<sliderSpinnerPanels.length;i++) {
            // The values are re-read from the panels, replacing the defaults stored while the
            // fields were built.
            vals[i] = sliderSpinnerPanels[i].getValue();
        }
        return vals;
    }

    private static final String[] strings;
    static { // decodes the packed string table
        String[] decoded = new String[13];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char partLength = 13;
        int pos = -1;
        int key = 76;
        boolean secondPart = false;
        while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0: mask = 42; break;
                    case 1: mask = 70; break;
                    case 2: mask = 61; break;
                    case 3: mask = 111; break;
                    case 4: mask = 110; break;
                    case 5: mask = 64; break;
                    default: mask = 43; break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < encodedLength) {
                partLength = encoded.charAt(pos);
                continue;
            }
            if (secondPart) break;
            encoded = "";
            encodedLength = encoded.length();
            partLength = 5;
            pos = -1;
            key = 45;
            secondPart = true;
        }
        strings = decoded;
    }



    /**
     * Each round's result becomes the next round's defaults, and the loop ends once a dialog is
     * cancelled and returns null.
     */
    public static void main(String[] args) {
        Log.init(strings[5]);
        Integer[] defaults = new Integer[]{2,25,0};
        while (defaults!=null) {
        defaults=new ValueInputDialog(strings[6], true, strings[1], null).askValues(new String[]{strings[2],strings[10],strings[4],strings[0]}, defaults,null, new Integer[]{200,50});
        System.out.println(Arrays.toString(defaults));
        }
    }
}
