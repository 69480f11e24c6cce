/*
 * Passes every Swing change event on to its MeasurePanel, which then refreshes its label through
 * updateLabel.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ChangeHandler implements ChangeListener
{
    final MeasurePanel owner;

    ChangeHandler(MeasurePanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
        owner.updateLabel();
    }
}
