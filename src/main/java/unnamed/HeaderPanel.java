/*
 * A Swing panel showing the app context's name in bold at its left edge; it keeps the context it
 * was given, and setting a new one relabels the title.
 */
package unnamed;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Font;

// The top of the main panel: the name of the application it belongs to.
public class HeaderPanel extends JPanel
{
    private final JLabel title = new JLabel();
    private App appContext;

    public HeaderPanel(final App appContext)
    {
        super(new BorderLayout());
        title.setFont(title.getFont().deriveFont(Font.BOLD));
        title.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
        add(title, BorderLayout.WEST);
        // Going through the setter sets the label and the stored context just as a later change
        // would.
        setAppContext(appContext);
    }

    public void setAppContext(final App appContext)
    {
        this.appContext = appContext;
        // A null context blanks the title instead of failing.
        title.setText(appContext == null ? "" : appContext.getAppName());
    }

    public App getAppContext()
    {
        return appContext;
    }
}
