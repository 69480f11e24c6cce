package unnamed;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import geometry.Point22;
import net.miginfocom.swing.MigLayout;

class TableCellMouseListener implements MouseListener {
    final RouteEditorFrame owner;

    TableCellMouseListener(RouteEditorFrame owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mousePressed(MouseEvent e) {
        String[] array = RouteViewer.getPendingStrings();

        int eventX = e.getX();
        int eventY = e.getY();
        Point22 point = new Point22(eventX, eventY);

        int count = 0;
        count++;

        int b = e.getButton();
        switch (b) {
            case MouseEvent.BUTTON1:
                if (array != null) {
                    return;
                }
                break;
            case MouseEvent.BUTTON3:
                break;
            default:
                return;
        }
        int _row = owner.table.getSelectedRow();
        int _column = owner.table.getSelectedColumn();
        Waypoint waypoint = owner.route.waypoints.get(_row);

        if (_column == (Integer) owner.columnIndexes.get(strings[6])) {
            String message = strings[14];
            String title = strings[18];
            int i = JOptionPane.showConfirmDialog(owner, message, title, JOptionPane.YES_NO_OPTION);
            if (i != JOptionPane.YES_OPTION) {
                return;
            }
            owner.tableModel.removeRow(_row);
            owner.route.removeWaypoint(waypoint);

            int increment = 0;
            Iterator<Waypoint> iterator = owner.route.getWaypoints().iterator();
            // when array is null the first waypoint is read before hasNext is checked
            boolean checkNext = array != null;
            while (!checkNext || iterator.hasNext()) {
                Waypoint w = iterator.next();
                w.setIndex(increment);
                w.setName(strings[27] + increment);
                owner.tableModel.setValueAt(increment, increment, 0);
                increment++;
                checkNext = true;
            }
            if (array != null) {
                return;
            }
        }

        if (_column == (Integer) owner.columnIndexes.get(strings[11])) {
            JFrame frame = new JFrame(strings[9]);
            JPanel bottom = new JPanel();
            JPanel panel = new JPanel();

            bottom.add(panel, strings[22]);

            MigLayout migLayout = new MigLayout("", strings[2], strings[3]);
            panel.setLayout(migLayout);

            Border etchedBorder = new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null);
            TitledBorder border = new TitledBorder(etchedBorder, strings[24], TitledBorder.CENTER, TitledBorder.TOP, null, null);
            panel.setBorder(border);

            JLabel jLabel = new JLabel(strings[16]);
            panel.add(jLabel, strings[8]);

            long k = waypoint.getDuration();

            TimeUnit timeUnit = TimeUtil.largestTimeUnit(k);
            double durationInUnits = k / TimeUnit.toBaseUnits(Integer.valueOf(1), timeUnit);
            JTextField textField = new JTextField();
            textField.setText("" + durationInUnits);
            textField.setColumns(10);
            panel.add(textField, strings[1]);

            JComboBox<TimeUnit> jComboBox = new JComboBox<>(TimeUnit.values());
            jComboBox.setSelectedItem(timeUnit);
            panel.add(jComboBox, strings[23]);

            String[] options = {strings[20], strings[4], strings[7]};
            JComboBox<String> comboBox = new JComboBox<>(options);
            panel.add(comboBox, strings[25]);

            JPanel panel2 = new JPanel();
            bottom.add(panel2, strings[12]);

            JButton set = new JButton(strings[0]);
            set.addActionListener(l -> {
                double inputValue = Double.parseDouble(textField.getText());
                String[] a = RouteViewer.getPendingStrings();
                TimeUnit selectedTimeUnit = (TimeUnit) jComboBox.getSelectedItem();

                long duration = 0;

                long value = (long) TimeUnit.toBaseUnits(Double.valueOf(inputValue), selectedTimeUnit);
                String selectedItem = (String) comboBox.getSelectedItem();
                if (selectedItem.equals(strings[15])) {
                    duration = value;
                    if (a != null) {
                        waypoint.setDuration(duration);
                        owner.tableModel.setValueAt(TimeUtil.formatDuration(duration), _row, _column);
                        frame.setVisible(false);
                        return;
                    }
                }
                if (selectedItem.equals(strings[13])) {
                    duration = value + waypoint.getDuration();
                    if (a != null) {
                        waypoint.setDuration(duration);
                        owner.tableModel.setValueAt(TimeUtil.formatDuration(duration), _row, _column);
                        frame.setVisible(false);
                        return;
                    }
                }
                if (selectedItem.equals(strings[10])) {
                    duration = waypoint.getDuration() - value;
                }
                waypoint.setDuration(duration);
                owner.tableModel.setValueAt(TimeUtil.formatDuration(duration), _row, _column);
                frame.setVisible(false);
            });

            MigLayout migLayout1 = new MigLayout("", strings[19], strings[5]);
            panel2.setLayout(migLayout1);

            panel2.add(set, strings[17]);

            JButton cancel = new JButton(strings[26]);
            cancel.addActionListener(l -> frame.setVisible(false));
            panel2.add(cancel, strings[21]);

            frame.setAlwaysOnTop(true);
            frame.setBounds(100, 100, 450, 200);
            frame.add(bottom);
            frame.setLocationRelativeTo(null);
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.setVisible(true);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    private static final String[] strings;

    static {
        String[] values = new String[28];
        int index = 0;
        String data = "";
        int dataLen = data.length();
        char keyOffset = '\u0002';
        int position = -1;
        int seed = 94;
        boolean lastPart = false;
        while (true) {
            if (data.isEmpty()) { strings = values; break; } // the table is empty: the strings stay unset
            position++;
            char[] chars = data.substring(position, position + keyOffset).toCharArray();

            // XOR each char with the seed and a mask chosen by its position
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 26;
                        break;
                    case 1:
                        mask = 86;
                        break;
                    case 2:
                        mask = 64;
                        break;
                    case 3:
                        mask = 9;
                        break;
                    case 4:
                        mask = 5;
                        break;
                    case 5:
                        mask = 80;
                        break;
                    default:
                        mask = 30;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (seed ^ mask));
                n++;
            } while (n < chars.length);

            values[index++] = new String(chars).intern();

            position = position + keyOffset;
            if (position < dataLen) {
                keyOffset = data.charAt(position);
                continue;
            }
            if (lastPart) {
                strings = values;
                break;
            }

            // the remaining strings come from a second data block with its own seed
            data = "";
            dataLen = data.length();
            keyOffset = '\u0007';
            position = -1;
            seed = 115;
            lastPart = true;
        }
    }
}
