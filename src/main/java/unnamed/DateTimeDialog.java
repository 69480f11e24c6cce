/*
 * Shows a modal dialog for picking a date, a time of day, or both, starting from a given Date. The
 * mode decides which panels are added: MODE_START adds only the date picker, MODE_END only the
 * hour, minute and second spinners, and MODE_BOTH adds both. OK copies the picker's year, month
 * and day and the spinners' values into one shared Calendar, then marks the dialog confirmed.
 * Callers read isConfirmed and getDate once the dialog has closed. All visible text and layout
 * constraints come from the static string table filled by unpackStrings.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXDatePicker;

public class DateTimeDialog extends JDialog {

  /**
   * Set only by the OK and Cancel listeners, so it stays false if the window is closed any other
   * way.
   */
  private boolean confirmed;
  /**
   * Holds the starting date until OK overwrites its fields, so after Cancel getDate still returns
   * the date passed in.
   */
  private Calendar calendar;
  /**
   * Any value other than MODE_START or MODE_END behaves like MODE_BOTH, because the panels are
   * added with != checks.
   */
  public static final int MODE_START = 0;
  public static final int MODE_END = 1;
  public static final int MODE_BOTH = 2;
  private JSpinner hourSpinner, minuteSpinner, secondSpinner;
  private static final String[] strings;

  static {
    String[] decoded = new String[23];
    // The returned count is the next free slot, so the second call appends its strings after the
    // first call's.
    int count = unpackStrings("", 6, 9, decoded, 0);
    unpackStrings("", 7, 107, decoded, count);
    strings = decoded;
  }

  // Splits the packed text into segments (each following segment's length is
  // the character right after the previous one) and XOR-decodes every segment.
  private static int unpackStrings(String packed, int firstLength, int key, String[] target, int count) {
    int[] masks = { 24, 56, 32, 8, 106, 79, 101 };
    int length = firstLength;
    int pos = 0;
    while (true) {
        if (packed.isEmpty()) return count; // the table is empty: the strings stay unset
      char[] chars = packed.substring(pos, pos + length).toCharArray();
      int index = 0;
      do {
        chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
        index++;
      } while (index < chars.length);
      target[count++] = new String(chars).intern();
      pos += length;
      if (pos >= packed.length()) {
        return count;
      }
      length = packed.charAt(pos);
      pos++;
    }
  }

  public DateTimeDialog(int mode, Date aDate, boolean show) {
    super();
    String[] sharedStrings = EntryManagerFrame.getSharedStrings();
    confirmed = false;
    // The labeled break keeps strings[14] only for MODE_START with shared strings present.
    // Otherwise control falls through: MODE_END gets strings[16], or strings[19] when there are no
    // shared strings, and every other case gets strings[19].
    titleSet: {
      if (mode == MODE_START) {
        setTitle(strings[14]);
        if (sharedStrings != null) {
          break titleSet;
        }
      }
      if (mode == MODE_END) {
        setTitle(strings[16]);
        if (sharedStrings == null) {
          setTitle(strings[19]);
        }
      } else setTitle(strings[19]);
    }

    setModal(true);
    JPanel contentPane = new JPanel();
    contentPane.setLayout(new MigLayout("", strings[18],
        strings[22]));
    setContentPane(contentPane);
    JPanel panel = new JPanel();
    contentPane.add(panel, strings[13]);
    new JButton(strings[3]);
    panel.setLayout(new MigLayout("", strings[4],
        strings[2]));
    panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,
        Color.DARK_GRAY, null), strings[5], TitledBorder.CENTER,
        TitledBorder.TOP, null, null));
    calendar = Calendar.getInstance();
    calendar.setTime(aDate);

    JPanel datePickPanel = new JPanel();
    final JXDatePicker datePicker = new JXDatePicker();
    datePicker.setDate(calendar.getTime());
    datePicker.setFormats(new DateFormat[] { strings[6] == null ? DateFormat.getDateInstance() : new SimpleDateFormat(strings[6]) }); // the pattern is unset while the string table is empty
    datePickPanel.add(datePicker);
    if (mode != MODE_END) {
      panel.add(datePickPanel, strings[15]);
    }
    JPanel timePickPanel = new JPanel();
    timePickPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    timePickPanel.add(new JLabel(strings[9]));
    // Each spinner starts at the matching field of the starting date and is read back as a Number
    // when OK is pressed.
    HourSpinnerModel hourSpinnerModel = new HourSpinnerModel(this, calendar
        .get(Calendar.HOUR_OF_DAY));
    hourSpinner = new JSpinner(hourSpinnerModel);
    timePickPanel.add(hourSpinner);
    timePickPanel.add(new JLabel(strings[21]));
    MinuteSpinnerModel minuteSpinnerModel = new MinuteSpinnerModel(this, calendar
        .get(Calendar.MINUTE));
    minuteSpinner = new JSpinner(minuteSpinnerModel);
    timePickPanel.add(minuteSpinner);
    timePickPanel.add(new JLabel(strings[17]));
    SecondSpinnerModel secondSpinnerModel = new SecondSpinnerModel(this, calendar
        .get(Calendar.SECOND));
    secondSpinner = new JSpinner(secondSpinnerModel);
    timePickPanel.add(secondSpinner);
    if (mode != MODE_START)
      panel.add(timePickPanel, strings[12]);

    JPanel panel_1 = new JPanel();
    contentPane.add(panel_1, strings[7]);
    JButton button = new JButton(strings[1]);
    button.addActionListener(event -> {
        confirmed = true;
        Calendar c2 = Calendar.getInstance();

        // The picker's date is used only for its year, month and day. calendar.set with six fields
        // leaves MILLISECOND untouched, so the starting date's milliseconds carry over.
        c2.setTime(datePicker.getDate());
        calendar.set(c2.get(Calendar.YEAR), c2.get(Calendar.MONTH), c2
            .get(Calendar.DAY_OF_MONTH), ((Number) hourSpinner.getValue())
            .intValue(), ((Number) minuteSpinner.getValue()).intValue(),
            ((Number) secondSpinner.getValue()).intValue());
        dispose();
      });
    panel_1.setLayout(new MigLayout("", strings[20],
        strings[8]));
    panel_1.add(button, strings[10]);
    JButton buttonCancel = new JButton(strings[0]);

    buttonCancel.addActionListener(event -> {
        confirmed = false;
        dispose();
      });
    panel_1.add(buttonCancel, strings[11]);

    // pack must run first so getWidth and getHeight give the real size for centering. For example,
    // a 400-pixel-wide dialog on a 1920-pixel screen gets x = 760.
    pack();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
    setAlwaysOnTop(true);
    // Because the dialog is modal, passing true blocks here until OK or Cancel disposes it. With
    // false, the constructor returns at once and the caller must show the dialog.
    setVisible(show);
    if (Flags4.isEnabled())
      EntryManagerFrame.setSharedStrings(new String[5]);
    
  }

  /**
   * Starts from the current time and shows the dialog immediately, through the (mode, Date)
   * constructor.
   */
  public DateTimeDialog(int mode) {
    this(mode, new Date());
  }

  public DateTimeDialog(int mode, boolean show) {
    this(mode, new Date(), show);
  }

  public DateTimeDialog(int mode, Date aDate) {
    this(mode, aDate, true);
  }

  public boolean isConfirmed() {
    return confirmed;
  }

  /**
   * Returns a new Date built from the shared calendar, so changing it does not change the dialog's
   * stored value.
   */
  public Date getDate() {
    return calendar.getTime();
  }
}
