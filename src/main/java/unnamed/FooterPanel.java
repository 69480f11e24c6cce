package unnamed;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;

// The bottom of the main panel: a status line with the number of capture sources the app has.
public class FooterPanel extends JPanel
{
    private final JLabel status = new JLabel();
    private App appContext;

    public FooterPanel(final App appContext)
    {
        super(new BorderLayout());
        status.setBorder(BorderFactory.createEmptyBorder(2, 8, 2, 8));
        add(status, BorderLayout.WEST);
        setAppContext(appContext);
    }

    public void setAppContext(final App appContext)
    {
        this.appContext = appContext;
        // Each new context refreshes the label at once; a null context leaves it empty.
        refresh();
    }

    public void refresh()
    {
        // Shows only the count, e.g. "3" for three sources. refresh must be called again when the
        // sources change.
        status.setText(appContext == null ? "" : String.valueOf(appContext.getSources().size()));
    }

    public App getAppContext()
    {
        return appContext;
    }
}
