package unnamed;

import java.util.Observable;
import java.util.Observer;

/**
 * When the measurement units change, the options dialog checks its fields again.
 */
@SuppressWarnings("deprecation")
class UnitObserver implements Observer {
    private final OptionsDialog2 dialog;

    UnitObserver(OptionsDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void update(Observable source, Object arg) {
        // The argument is ignored: any notice from the units rechecks all the fields.
        dialog.validateFields();
    }
}
