/*
 * Builds and shows a Swing window for a TaskManager, then hands control to it. run puts one button
 * into a Settings3 for a result table and binds that table to the controller. It then adds three
 * action buttons in a centered row, lays the table and the row out in a bordered panel, and shows
 * the frame. Every label, key and layout constraint comes from the labels table filled by the
 * static block. Any exception during setup or during the controller's run is caught and logged at
 * debug level.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class MainWindow implements Runnable {

    private final TaskManager controller;

    MainWindow(TaskManager controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        try {
            String[] selectedItems = new String[] {labels[1], labels[10], labels[3]};
            Settings3 buttonSettings = new Settings3();
            JButton myButton = new JButton(labels[4]);
            myButton.addActionListener(e -> System.out.println(labels[0]));
            myButton.setEnabled(true);
            // The button reaches the result table as a value in buttonSettings, stored under a
            // label key.
            buttonSettings.put(labels[2], myButton);
            ResultTablePanel resultTable = new ResultTablePanel(null, selectedItems, buttonSettings);
            resultTable.bindData(controller);
            ForEachTaskAction forEachAction = new ForEachTaskAction(this, labels[6], controller);
            ActiveItemsAction activeAction = new ActiveItemsAction(this, labels[5], controller);
            ToggleItemsAction toggleAction = new ToggleItemsAction(this, labels[7], controller);
            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            buttonPanel.add(new JButton(forEachAction));
            buttonPanel.add(new JButton(activeAction));
            buttonPanel.add(new JButton(toggleAction));
            JPanel mainPanel = new JPanel(new BorderLayout(8, 8));
            mainPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            // These strings act as BorderLayout region constraints; a string that is not one of
            // BorderLayout's region names makes add throw IllegalArgumentException.
            mainPanel.add(new JScrollPane(resultTable.getTable()), labels[11]);
            mainPanel.add(buttonPanel, labels[8]);
            JFrame frame = new JFrame(labels[9]);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(mainPanel);
            frame.pack();
            frame.setLocationByPlatform(true);
            frame.setVisible(true);
            // controller.run() starts only after the frame is visible, and it runs on the same
            // thread as this method.
            controller.run();
        } catch (Exception e) {
            Log.logger.debug(Log.stackTrace(e));
        }
    }

    private static final String[] labels;

    static {
        // two blobs, each with its own first chunk length and key
        String[] glues = {"", ""};
        int[] firstLengths = {20, 66};
        int[] seeds = {84, 37};
        // count is not reset between blobs, so the second blob's strings follow the first's in the
        // 12 slots.
        String[] parts = new String[12];
        int count = 0;
        for (int blob = 0; blob < glues.length; blob++) {
            String glue = glues[blob];
            int seed = seeds[blob], limit = glue.length();
            for (int i = 0, j = firstLengths[blob]; !glue.isEmpty(); ) { // the table is empty: the strings stay unset
                char[] s = glue.substring(i, i + j).toCharArray();
                for (int v = 0; v < s.length; v++) {
                    s[v] ^=
                            seed ^
                                    switch (v % 7) {
                                        case 0 -> 9;
                                        case 1 -> 85;
                                        case 2 -> 9;
                                        case 3 -> 25;
                                        case 4 -> 62;
                                        case 5 -> 100;
                                        default -> 8;
                                    };
                }
                parts[count++] = new String(s).intern();
                if ((i += j) >= limit) break;
                j = glue.charAt(i++);
            }
        }
        labels = parts;
    }
}
