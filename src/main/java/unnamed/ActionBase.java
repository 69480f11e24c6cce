/*
 * Base Swing listener that keeps the target, label and component it is built with and gives empty
 * actionPerformed and stateChanged bodies for subclasses to override. One static text value is
 * shared by every instance and starts as an empty string.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ActionBase
        implements ActionListener, ChangeListener {
    protected Object target = null;
    protected String label;
    protected Component component;
    private static String sharedText;

    static {
        if (getSharedText() == null)
            setSharedText("");
    }

    public ActionBase(Object target, String label, Component component) {
        String str = getSharedText();
        this.target = target;
        this.label = label;
        this.component = component;
        // Because the text is static, building any instance clears it for all instances unless
        // Flags4.isFlagSet() returns true.
        if (!Flags4.isFlagSet())
            setSharedText("");
    }

    @Override
    public void actionPerformed(ActionEvent event) {
    }

    @Override
    public void stateChanged(ChangeEvent event) {
    }

    public static void setSharedText(String text) {
        sharedText = text;
    }

    public static String getSharedText() {
        return sharedText;
    }
}
