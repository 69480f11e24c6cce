package unnamed;

import annotations.Nullable;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import java.util.List;

// The sequence editor of the main window: a dialog that lists the nodes of a sequence (an item group; none for a
// new sequence) in a read-only table. It registers with the window's session as a target.
public class SequenceEditPanel extends JDialog implements Target
{
    private final AppContext2 owner;
    @Nullable
    private final ItemGroup3 sequence;
    private final ReadOnlyTableModelB model;

    public SequenceEditPanel(final String title, final AppContext2 owner, @Nullable final ItemGroup3 sequence)
    {
        // Not modal, so the main window stays usable while it is open.
        super(owner, title, false);
        this.owner = owner;
        this.sequence = sequence;
        // The header is "#" followed by the dialog's title.
        this.model = new ReadOnlyTableModelB(this, rowsOf(sequence), new Object[]{"#", title});
        add(new JScrollPane(new JTable(model)));
    }

    private static Object[][] rowsOf(@Nullable final ItemGroup3 sequence)
    {
        // Without a sequence the table has no rows.
        final List<BaseNode> nodes = sequence == null ? List.of() : sequence.getNodes();
        final Object[][] rows = new Object[nodes.size()][];
        for(int i = 0; i < rows.length; i++)
            rows[i] = new Object[]{i + 1, String.valueOf(nodes.get(i))};
        return rows;
    }

    public AppContext2 getOwnerWindow()
    {
        return owner;
    }

    @Nullable
    public ItemGroup3 getSequence()
    {
        return sequence;
    }

    public ReadOnlyTableModelB getModel()
    {
        return model;
    }
}
