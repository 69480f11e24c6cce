/*
 * Builds an undecorated, non-resizable dialog with a message label above an indeterminate progress
 * bar, laid out with GroupLayout and centred on the parent frame. The title and label text come
 * from STRINGS, which the static initializer fills using the XOR decoder at the end. Close
 * requests are ignored, so the owning code has to hide or dispose the dialog itself.
 */
package unnamed;

import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * Classe qui permet de générer une boite de dialogue
 * de progression.
 */
public class ProgressDialog extends JDialog {

    private static final long serialVersionUID = 1L;
    private JLabel messageLabel;
    private JProgressBar progressBar;
    private static final String[] STRINGS;

    /* Chaînes chiffrées, décodées au chargement de la classe. */
    static {
        // Reads data as chunks: the first chunk length is fixed, each later length is the
        // character just after the previous chunk, and reading stops once the position reaches the
        // end.
        String[] strings = new String[2];
        int count = 0;
        String data = "";
        int length = data.length();
        int chunk = 10;
        int pos = -1;
        while (length > 0) {
            pos++;
            strings[count++] = decode(data.substring(pos, pos + chunk));
            pos += chunk;
            if (pos >= length) {
                break;
            }
            chunk = data.charAt(pos);
        }
        STRINGS = strings;
    }

    /**
     * Le constructeur de la boite de dialogue prend en paramètre
     * le Frame parent et un boolean indiquant si la boite est modal
     * ou non.
     *
     * @param jFrameParent
     * @param modal
     */
    public ProgressDialog(final Frame jFrameParent, final boolean modal) {
        // modal decides whether setVisible(true) blocks until the dialog is hidden.
        super(jFrameParent, modal);
        initLayout();
        // Runs after initLayout has packed the dialog, so centring uses the packed size.
        this.setLocationRelativeTo(jFrameParent);
    }

    /**
     * Méthode qui permet d'affecter les composants
     * ainsi que leur disposition et leur taille dans le formulaire.
     */
    @SuppressWarnings("unchecked")
    private void initLayout() {

        progressBar = new JProgressBar();
        messageLabel = new JLabel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(STRINGS[0]);
        setResizable(false);
        // setUndecorated only works while the dialog is not yet displayable, which is why it comes
        // before the pack at the end of this method.
        setUndecorated(true);
        // This later call replaces DISPOSE_ON_CLOSE, so a close request leaves the dialog open.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Indeterminate mode animates with no value set, so no progress updates are needed.
        progressBar.setIndeterminate(true);
        messageLabel.setText(STRINGS[1]);

        final GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the bar is fixed at 352 pixels and aligned to the right edge, and the
        // label starts 155 pixels from the left.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, 352, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
                .addGroup(layout.createSequentialGroup()
                        .addGap(155, 155, 155)
                        .addComponent(messageLabel)
                        .addContainerGap())
        );
        // Vertically: a 19 pixel gap, the label, an 18 pixel gap, the bar fixed at 25 pixels high,
        // then the default container gap.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(19, 19, 19)
                        .addComponent(messageLabel)
                        .addGap(18, 18, 18)
                        .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
        );

        pack();
    }

    /**
     * Uses the same position-mod-7 XOR scheme as the other dialog's decoder, but with its own
     * masks and a constant key of 46; the chunk must not be empty, and results are interned.
     */
    private static String decode(String chunk) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0: mask = 84; break;
				case 1: mask = 104; break;
				case 2: mask = 105; break;
				case 3: mask = 45; break;
				case 4: mask = 75; break;
				case 5: mask = 116; break;
				default: mask = 102; break;
			}
			chars[i] = (char) (chars[i] ^ (46 ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
