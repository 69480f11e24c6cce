/*
 * A modal dialog that asks for one line of text, showing a label and a prefilled text field inside
 * a JOptionPane with two buttons, the first labelled with the formatted OK text. When the option
 * pane reports its chosen value, propertyChange marks the dialog confirmed if that value equals
 * the OK text and hides it; callers then read isConfirmed and getText. setVisible registers the
 * dialog with AppContext3 while shown and unregisters it when hidden. The static block fills the
 * string table used for layout constraints, message keys and property names.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class InputDialog extends JDialog implements ActionListener, PropertyChangeListener, KeyMatcher {
  private String okText;
  JOptionPane optionPane;
  private boolean confirmed;
  JTextField input;
  private JLabel messageLabel;
  private static final String[] texts;
  
  static {
    // decodes the string table
    String[] decoded = new String[8];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char partLength = '\u0014';
    int pos = -1;
    // Each piece is preceded by one character giving its length: pos++ skips that character, the
    // piece is decoded, then pos moves past it and the next length is read at the new pos.
    outer: while (true) {
        if (data.isEmpty()) { texts = decoded; break; } // the table is empty: the strings stay unset
      int key = 5;
      pos++;
      String part = data.substring(pos, pos + partLength);
      int mode = -1;
      while (true) {
        char[] chars = part.toCharArray();
        int i = 0;
        do {
          int salt;
          switch (i % 7) {
            case 0:
              salt = 70;
              break;
            case 1:
              salt = 37;
              break;
            case 2:
              salt = 52;
              break;
            case 3:
              salt = 52;
              break;
            case 4:
              salt = 125;
              break;
            case 5:
              salt = 100;
              break;
            default:
              salt = 124;
              break;
          }
          // The mask is key XOR a salt that cycles by index modulo 7; with key 5 and salt 70 at
          // index 0 the mask is 67, and with key 101 it is 35.
          chars[i] = (char)(chars[i] ^ (key ^ salt));
          i++;
        } while (i < chars.length);
        String text = new String(chars).intern();
        switch (mode) {
          case 0:
            decoded[count++] = text;
            if ((pos += partLength) < dataLength) {
              partLength = data.charAt(pos);
              break;
            }
            texts = decoded;
            break outer;
          default:
            decoded[count++] = text;
            if ((pos += partLength) < dataLength) {
              partLength = data.charAt(pos);
              continue outer;
            }
            // When the first data runs out, decoding switches to a second data string with key 101
            // and mode 0, which stores entries until that data ends and only then assigns the
            // table.
            data = "";
            dataLength = "".length();
            partLength = '\u0011';
            pos = -1;
            break;
        }
        key = 101;
        pos++;
        part = data.substring(pos, pos + partLength);
        mode = 0;
      }
    }
  }
  
  public JOptionPane getOptionPane() {
    return this.optionPane;
  }
  
  public boolean isConfirmed() {
    return confirmed;
  }
  
  public String getText() {
    return this.input.getText();
  }
  
  public InputDialog(final Window window, Component component, final String prompt, String title, String label) {
    super(window, Dialog.ModalityType.APPLICATION_MODAL);
    okText = null;
    confirmed = false;
    setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
    setResizable(false);
    setTitle(title);
    // A null component yields a zero size, so boundingRec is never null and the placement below
    // always runs.
    final Dimension boundingRec = (component != null) ? component.getSize() : new Dimension(0, 0);
    if (boundingRec != null)
      setLocationRelativeTo(component); 
    // setBounds overrides the location just set: for an 800 by 600 component the dialog sits at
    // 400, 300 on screen with a fixed 300 by 170 size.
    setBounds(boundingRec.width / 2, boundingRec.height / 2, 300, 170);
    JPanel fieldPanel = new JPanel();
    fieldPanel.setLayout(new MigLayout("", texts[1], texts[6]));
    this.messageLabel = new JLabel(label);
    fieldPanel.add(this.messageLabel, texts[7]);
    this.input = new JTextField(15);
    this.input.setText(String.valueOf(prompt));
    // Selecting the prefilled text lets the first keystroke replace it.
    this.input.selectAll();
    fieldPanel.add(this.input, texts[4]);
    this.okText = Message2.format(texts[5], new Object[0]);
    Object[] actions = { this.okText, Message2.format(texts[0], new Object[0]) };
    // Type 2 is ARGB and a fresh image is all zero, so the icon is one transparent pixel and the
    // message area shows no visible icon.
    BufferedImage buf = new BufferedImage(1, 1, 2);
    // Passing actions[0] as the initial value makes the OK button the default.
    this.optionPane = new JOptionPane(fieldPanel, 2, -1, new ImageIcon(buf), actions, actions[0]);
    setContentPane(this.optionPane);
    setDefaultCloseOperation(2);
    addWindowListener(new UnregisterSliderListener(this));
    addComponentListener(new DialogResizeListener2(this));
    this.optionPane.addPropertyChangeListener(this);
    // Centering on the owner window last overrides the bounds-based location whenever a window is
    // given.
    if (window != null)
      setLocationRelativeTo(window); 
  }
  
  public void actionPerformed(ActionEvent e) {}
  
  public void propertyChange(PropertyChangeEvent e) {
    String prop = e.getPropertyName();
    if (isVisible() && e.getSource() == this.optionPane && (
      texts[3].equals(prop) || 
      texts[2].equals(prop))) {
      Object value = this.optionPane.getValue();
      // Cancel, a closed window or a null value all fail this test, so confirmed stays false for
      // them.
      if (value instanceof String && this.okText.equals(value))
        this.confirmed = true; 
      // Unregistering before hiding matters because setVisible(false) unregisters again; the
      // listener reacts only while the dialog is visible and the event comes from its own option
      // pane.
      AppContext3.getInstance().unregister(this);
      setVisible(false);
    } 
  }
  
  public void setVisible(boolean b) {
    int[] values = ArrayUtil.getValues();
    if (b) {
      // Registration happens before super.setVisible, which blocks for a modal dialog; when
      // ArrayUtil.getValues() returns non-null the dialog is unregistered right away.
      AppContext3.getInstance().register(this);
      if (values != null)
        AppContext3.getInstance().unregister(this); 
    } else {
      AppContext3.getInstance().unregister(this);
    } 
    super.setVisible(b);
  }
  
  @Override
  public boolean matches(KeyEvent e) {
    return true;
  }
}
