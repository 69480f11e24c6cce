/*
 * Binds a Boolean property to a toggle button. createComponent chooses either a JCheckBox or a
 * button from the ButtonFactory, adds the action listener and enables the button only in ENABLED
 * mode. Values come in through applyValue and go out through currentValue, fetchValue reads the
 * raw property value, and each accepted click triggers refresh.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;

public class CheckBoxEditor extends ComponentBinding<Boolean> {
  private AbstractButton checkBox;
  public ButtonFactory item;
  protected CheckBoxEditor(
    final EditorContext context, final ButtonFactory editorState
  ) {
    super(context);
    item = editorState;
  }
  @Override protected AbstractButton createComponent() {
    final int[] selection = EditorState.getSelection();
    // Non-empty entries give a factory button, as do empty entries with entryCount above 0 when no
    // selection is present. Otherwise a JCheckBox is labelled with item.label or an empty string,
    // and it is then replaced by a factory button if a selection is present.
    basicButton: {
      if (CollectionUtil.isEmpty((Collection)item.entries)) {
        if (item.entryCount > 0) {
          checkBox = item.createButton();
          if (selection == null)
            break basicButton;
        }
        checkBox = new JCheckBox(
          item.label != null? item.label.toString() : ""
        );
        if (selection != null)
          checkBox = item.createButton();
      } else {
        checkBox = item.createButton();
      }
    }
    checkBox.addActionListener(this::onAction);
    // The enabled state reflects the mode only at creation time.
    checkBox.setEnabled(context.getState()==EditMode.ENABLED);
    return checkBox;
  }
  @Override public AbstractButton getComponent() {
    return (AbstractButton)super.getComponent();
  }
  @Override public void applyValue(final Boolean value) {
    // A null value shows as unchecked.
    checkBox.setSelected(value!=null && value);
  }
  @Override protected Boolean fetchValue() {
    final Object propertyValue = this.getRawValue();

    // Any non-Boolean raw value, null included, gives null.
    if (propertyValue instanceof Boolean)
      return (Boolean)propertyValue;
    return null;
  }
  @Deprecated
  @Override protected void updateState(final PropertyEvent editorState) {
    super.updateState(editorState);
    handleChange(fetchValue());
  }
  private void onAction(final ActionEvent actionEvent) {
    // Events from other sources are ignored. Outside ENABLED mode the click is undone by clearing
    // the selection before refresh.
    if (actionEvent.getSource() != checkBox)
      return;
    if (this.getContext().getState() != EditMode.ENABLED)
      checkBox.setSelected(false);
    this.refresh();
  }
  @Override public Boolean currentValue() {
    return checkBox.isSelected();
  }
  @Override protected String getLabelText() {
    // A non-empty labelText on the factory takes priority over the superclass label.
    if (item != null &&
        !CollectionUtil.isEmpty(item.labelText)
    ) {
      return item.labelText.toString();
    }
    return super.getLabelText();
  }
}
