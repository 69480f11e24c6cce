package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseWheelListener;
import java.text.DecimalFormatSymbols;

import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The text field that edits the number of a {@link ValueSpinner}. The caret marks a digit: the arrow keys and the
 * mouse wheel step the value by that digit's place (see {@link KeyHandler}, {@link WheelHandler}), Esc or Ctrl-Z
 * brings the spinner's value back, Enter or Tab commits the typed text. Wheel and key handling are active only while
 * the field has the focus ({@link FocusHandler2}, {@link EditorKeyFilter}).
 */
public class NumberEditor extends JTextField {
	private final ValueSpinner field;
	final MouseWheelListener wheelListener;
	final KeyMatcher keyFilter;

	public NumberEditor(JSpinner spinner, ValueSpinner field) {
		this.field = field;
		setHorizontalAlignment(SwingConstants.RIGHT);
		setName(spinner.getName());
		wheelListener = new WheelHandler(this);
		keyFilter = new EditorKeyFilter(this);
		addKeyListener(new KeyHandler(this));
		// typed text is taken before FocusHandler2 shows the spinner's value again
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (field.hasPendingEdit) {
					commitValue();
				}
			}
		});
		addFocusListener(new FocusHandler2(this));
		// Only typed characters count, not keys such as the arrows that step the value; the flag
		// makes a focus loss commit the text.
		addKeyListener(new java.awt.event.KeyAdapter() {
			@Override
			public void keyTyped(java.awt.event.KeyEvent e) {
				field.hasPendingEdit = true;
			}
		});
	}

	/** @return the spinner whose value this field edits */
	static ValueSpinner fieldOf(NumberEditor editor) {
		return editor.field;
	}

	/** Shows the spinner's current value. */
	public void updateText() {
		Measurement<DisplayItem> value = field.getCurrentValue();
		setText(value == null ? "" : value.format(-1, UnitSettings.getDefaultLocale()));
	}

	/** Reads the typed text into the spinner's value; a text that is not a number brings the old value back. */
	public void commitValue() {
		// Cleared first, so a focus loss during or after this commit doesn't commit the same text
		// again.
		field.hasPendingEdit = false;
		Measurement<DisplayItem> current = field.getCurrentValue();
		// The locale's decimal separator becomes '.', and the unit symbol is dropped so the rest
		// parses in the current unit: with ',' as separator, "1,5 mm" becomes "1.5".
		Measurement<DisplayItem> typed = Measurement.parse(getText().replace(symbols().getDecimalSeparator(), '.')
				.replace(symbolOf(current), "").trim(), current == null ? null : current.getUnit());
		// Text that doesn't parse leaves the value alone, and updateText then puts the old text
		// back.
		if (typed != null) {
			field.setValue(typed);
		}
		updateText();
	}

	/**
	 * @return the place of the digit at the caret as a power of ten: 0 for the units digit, 1 for the tens,
	 *         -1 for the first fraction digit
	 */
	public int getDigitPosition() {
		String text = getText();
		int decimal = decimalIndex(text);
		int caret = getCaretPosition();
		// Example "123.45" (separator at 3): caret 0 gives 2 (hundreds), caret 2 gives 0, caret 3
		// (before the separator) gives 0 rather than -1.
		if (caret <= decimal) {
			return Math.max(0, decimal - caret - 1);
		}
		int fractionDigits = 0;
		while (decimal + fractionDigits + 1 < text.length() && Character.isDigit(text.charAt(decimal + fractionDigits + 1))) {
			fractionDigits++;
		}
		// Caret 4 gives -1 and caret 6 gives -2, capped at the number of fraction digits; a text
		// without fraction digits gives 0.
		return fractionDigits == 0 ? 0 : -Math.min(caret - decimal, fractionDigits);
	}

	/** Selects {@code length} characters from the digit at the given place (see {@link #getDigitPosition()}). */
	public void selectDigit(int position, int length) {
		String text = getText();
		int decimal = decimalIndex(text);
		// In "123.45", place 2 is index 0 and place -1 is index 4 (the '4'); the index is then
		// clamped into the text.
		int index = position >= 0 ? decimal - position - 1 : decimal - position;
		index = Math.max(0, Math.min(index, text.length()));
		select(index, Math.min(text.length(), index + length));
	}

	/** @return the index of the decimal separator, or the index after the last digit of a whole number */
	private static int decimalIndex(String text) {
		int index = text.indexOf(symbols().getDecimalSeparator());
		if (index >= 0) {
			return index;
		}
		int end = 0;
		// A '-' counts only as the first character, so "-12 m" gives 3.
		while (end < text.length() && (Character.isDigit(text.charAt(end)) || end == 0 && text.charAt(end) == '-')) {
			end++;
		}
		return end;
	}

	private static DecimalFormatSymbols symbols() {
		return DecimalFormatSymbols.getInstance(UnitSettings.getDefaultLocale());
	}

	private static String symbolOf(Measurement<?> value) {
		if (value == null) {
			return "";
		}
		// The symbol is whatever follows the last blank of the value written with no decimals, for
		// example "mm" in "12 mm"; no blank means no symbol.
		String text = value.format(0);
		int space = text.lastIndexOf(' ');
		return space < 0 ? "" : text.substring(space + 1);
	}
}
