/*
 * A table cell editor edits lengths in metres through a PickerEditor built by SwingHelper, not
 * through the JTextField given to the superclass. When editing starts, the cell value is parsed as
 * a metre Measurement and loaded into the control. getComponent returns the spinner's editor
 * component, so the table shows that component. stopCellEditing keeps editing open on a missing or
 * NaN value; otherwise it pushes the value to the control and its binding before ending the edit.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class NumericCellEditor
extends DefaultCellEditor {
	private static final long serialVersionUID = -226489301021264032L;

	/**
	 * Field initializers run after super returns, so valueModel exists before the constructor body
	 * calls getComponent.
	 */
	protected PickerEditor valueModel = SwingHelper.createBoundControl(
		PropertyType.LENGTH, LengthUnit.METRE, 0.0, title, Message2.EMPTY
	);

	public NumericCellEditor() {
		super(new JTextField());
		// getComponent is overridden, so editorComponent refers to the spinner's editor component
		// instead of the text field.
		this.editorComponent = (JComponent)this.getComponent();
	}

	@Override
	public Object getCellEditorValue() {
		return this.valueModel.getEditorValue();
	}

	@Override
	public boolean stopCellEditing() {
		Measurement measurement = (Measurement)this.getCellEditorValue();
		// Marks the control with a red border and returns false, which keeps the table in editing
		// mode until a number is entered.
		if (measurement == null || Double.isNaN(measurement.doubleValue())) {
			this.valueModel.getComponent().setBorder(new LineBorder(Color.red));
			return false;
		}
		this.valueModel.accept(measurement);
		this.valueModel.commitValue(measurement);
		// The value goes to the control, then the commit, then the binding, all before super ends
		// editing and notifies listeners.
		this.valueModel.getBinding().setValue(null, measurement, true);
		return super.stopCellEditing();
	}

	@Override
	public Component getComponent() {
		return ((ValueSpinner)this.valueModel.getComponent()).getEditorComponent();
	}

	@Override
	public Component getTableCellEditorComponent(JTable jTable, Object obj, boolean bl, int i, int i2) {
		int count = FlowCounter.get();
		Component component = super.getTableCellEditorComponent(jTable, obj, bl, i, i2);
		Measurement measurement = Measurement.parse(obj, LengthUnit.METRE);
		this.valueModel.accept(measurement);
		int next = count;
		((JComponent)component).setBorder(new LineBorder(Color.BLACK));
		// When Flags4 is active, the counter value read on entry is increased by one and stored.
		if (Flags4.isActive()) {
			next++;
			FlowCounter.set(next);
		}
		return component;
	}

	private static final String title;
	// Decodes the text: each character is XOR-ed with a position-dependent key.
	static {
		char[] chars = "".toCharArray();
		int n = 0;
		// The do-while is guarded by the length check, so an empty text skips the loop.
		if (chars.length > 0) do {
			int key;
			switch (n % 7) {
				case 0: { 
					key = 3;
					break;
				}
				case 1: { 
					key = 57;
					break;
				}
				case 2: { 
					key = 113;
					break;
				}
				case 3: { 
					key = 114;
					break;
				}
				case 4: { 
					key = 59;
					break;
				}
				case 5: { 
					key = 37;
					break;
				}
				default: { 
					key = 90;
				}
			}
			chars[n] = (char)(chars[n] ^ (18 ^ key));
			n++;
		} while (n < chars.length);
		title = new String(chars).intern();
	}
}
