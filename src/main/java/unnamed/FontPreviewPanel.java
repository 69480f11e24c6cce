/*
 * Builds one row for a font list. Given a font name, it shows that name in the default label font,
 * then a sample in that font at the combo box's fontSize. Given null, it shows only a horizontal
 * separator.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

class FontPreviewPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	final Font font;
	final boolean useFallback;
	final FontComboBox spec;

	FontPreviewPanel(FontComboBox spec, String fontName) {
		this.spec = spec;

		if (fontName != null) {
			font = new Font(fontName, Font.PLAIN, spec.fontSize);
			useFallback = false;
		} else {
			font = null;
			useFallback = true;
		}

		setOpaque(true);

		if (!useFallback) {
			FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
			layout.setVgap(0);
			setLayout(layout);
			JLabel nameLabel = new JLabel(font.getName());
			add(nameLabel);

			// The sample keeps only the characters of the combo box's fontName that this font can
			// display, dropping the rest. If none remain, an empty label is still added.
			if (spec.fontName != null) {
				StringBuilder extra = new StringBuilder();
				for (int i = 0; i < spec.fontName.length(); i++) {
					char ch = spec.fontName.charAt(i);
					if (font.canDisplay(ch)) {
						extra.append(ch);
					}
				}
				JLabel extraLabel = new JLabel(extra.toString());
				extraLabel.setFont(font);
				add(extraLabel);
			}
		} else {
			setLayout(new BorderLayout());
			add(new JSeparator(SwingConstants.HORIZONTAL), separatorConstraint);
		}
	}

	@Override
	public String toString() {
		String value;
		// A null font marks the separator row, which yields an empty string.
		if (font != null) {
			value = font.getFamily();
		} else {
			value = "";
		}
		return value;
	}

	/**
	 * Built once, when the class loads, by XOR-ing each character against a rotating
	 * seven-character key, then interned.
	 */
	private static final String separatorConstraint;

	// decodes the layout constraint used for the separator
	static {
		String s = "";
		int q = 42;
		int n = s.length();

		char[] chars = new char[n];
		for (int i = 0; i < n; i++) {
			chars[i] = (char) (s.charAt(i) ^ (q ^ "RaCzQQ<".charAt(i % 7)));
		}

		separatorConstraint = new String(chars).intern();
	}

}
