package unnamed;

import javax.swing.JComboBox;

/** The point-cloud formats the program offers for import and export. */
public final class FormatRegistry {

	private FormatRegistry() {
	}

	/** A combo box of all formats, the first one selected. */
	public static JComboBox<OutputFormat> createCombo() {
		// The choices follow the declaration order of OutputFormat, and the first one is selected.
		JComboBox<OutputFormat> combo = new JComboBox<>(OutputFormat.values());
		combo.setRenderer(new javax.swing.DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value, int index,
					boolean selected, boolean focused) {
				// Only the shown text changes. The selected item stays the OutputFormat itself.
				Object text = value instanceof OutputFormat ? ((OutputFormat) value).describe() : value;
				return super.getListCellRendererComponent(list, text, index, selected, focused);
			}
		});
		return combo;
	}
}
