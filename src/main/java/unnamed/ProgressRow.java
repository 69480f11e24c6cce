package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class ProgressRow implements ParserSettings2 {
    public static final int MAX_LABEL_LENGTH = 65;
    private List<String> lines = new ArrayList<>();
    protected long startTime;
    private JPanel panel;
    @NotNull
    private final ProgressPanel progressBar;
    @NotNull
    private ComponentFactory factory;
    @Nullable
    private GroupedLog note;
    private JButton actionButton;
    private int position;
    @Nullable
    private JButton noteButton;
    private JTextArea detailArea;
    private JLabel titleLabel;
    private static final MessageType kind;
    private static final String[] strings;

    public ProgressRow(ComponentFactory factory) {
        this.position = -1;
        this.panel = new JPanel();
        this.titleLabel = new JLabel(ProgressRow.strings[4]);
        this.factory = factory;
        this.lines.add(ProgressRow.strings[8]);
        final Box horizontalBox = Box.createHorizontalBox();
        horizontalBox.setBorder(new EtchedBorder(1, null, null));
        horizontalBox.add(this.titleLabel);
        this.panel.setBorder(BorderFactory.createBevelBorder(0));
        (this.detailArea = new JTextArea()).setLineWrap(true);
        this.detailArea.setMinimumSize(new Dimension(300, 0));
        this.detailArea.setWrapStyleWord(true);
        this.detailArea.setText(ProgressRow.strings[10]);
        this.detailArea.setOpaque(false);
        this.progressBar = new ProgressPanel();
        this.panel.setLayout(new MigLayout("", ProgressRow.strings[1], ProgressRow.strings[11]));
        this.panel.add(horizontalBox, ProgressRow.strings[2]);
        this.panel.add(this.actionButton = new JButton(), ProgressRow.strings[3]);
        this.actionButton.addActionListener(factory.createListener(this));
        this.panel.add(this.detailArea, ProgressRow.strings[12]);
        this.panel.add(this.progressBar, ProgressRow.strings[7]);
        this.resetStartTime();
    }
    
    public ComponentFactory getParent() {
        return this.factory;
    }
    
    @Override
    public void setPosition(final int position) {
        this.position = position;
    }
    
    @Override
    public int getPosition() {
        return (this.position < 0) ? -1 : this.position;
    }
    
    @Override
    public String getTitle() {
        return this.titleLabel.getText();
    }
    
    @Override
    public Handler getKind() {
        return ProgressRow.kind;
    }
    
    @Override
    public void setDetail(@Nullable String detail) {
        if (detail == null) {
            detail = "";
        }
        this.detailArea.setText(detail);
        this.refresh();
    }
    
    @Override
    public void setTitle(String title) {
        if (title.length() > 65) {
            title = title.substring(0, 64);
        }
        this.titleLabel.setText(title);
        this.refresh();
    }
    
    @Override
    public boolean setProgress(@Nullable Float progress) {
        boolean enabled = BuildFlags.isEnabled();
        if (progress == null) {
            return false;
        }
        boolean visible = true;
        update: {
            if (progress < 0.0f) {
                visible = false;
                if (!enabled) {
                    break update;
                }
            }
            if (progress >= 100.0f) {
                progress = 100.0f;
                visible = enabled;
            } else {
                visible = true;
            }
        }
        this.progressBar.setVisible(visible);
        this.progressBar.setProgress(progress);
        this.refresh();
        return true;
    }
    
    @Override
    public float getProgressFraction() {
        return this.progressBar.getProgress();
    }
    
    @Override
    public void reset() {
        ParserSettings2.super.reset();
        this.progressBar.setVisible(false);
        if (this.noteButton != null && this.getNote() != null) {
            this.noteButton.setVisible(!this.getNote().isEmpty());
        }
    }
    
    @Override
    public JPanel render(final ViewMode viewMode) {
        final boolean enabled = BuildFlags.isEnabled();
        switch (viewMode) {
            case HOVER: {
                this.getActionButton().setText("");
                this.getActionButton().setIcon(null);
                if (!enabled) {
                    break;
                }
            }
            case LIST: {
                this.getActionButton().setText("");
                this.getActionButton().setIcon(IconLoader.loadIcon(ProgressRow.strings[13], ProgressRow.strings[5], 16));
                break;
            }
        }
        this.panel.setBorder(new CompoundBorder(BorderFactory.createBevelBorder(0), BorderFactory.createEmptyBorder(1, 5, 0, 5)));
        this.panel.getPreferredSize();
        this.panel.setMaximumSize(new Dimension(viewMode.getWidth() - 2, (int)this.panel.getPreferredSize().getHeight()));
        this.panel.setAlignmentX(0.0f);
        return this.panel;
    }
    
    @Override
    public void refresh() {
        this.factory.start();
    }
    
    @Override
    public AbstractButton getActionButton() {
        return this.actionButton;
    }
    
    @Override
    public List<String> getLines() {
        return this.lines;
    }
    
    @Override
    public void addLine(final String line) {
        this.lines.add(line);
    }
    
    @Override
    public void addLines(final String[] array) {
        Collections.addAll(this.lines, array);
    }
    
    @Override
    public void removeLine(final String line) {
        this.lines.remove(line);
    }
    
    @Override
    public void removeLines(final String[] array) {
        final boolean checkFirst = BuildFlags.isActive();
        int index = 0;
        // Without the flag the first element is removed before any bounds check.
        if (!checkFirst) {
            this.lines.remove(array[index++]);
        }
        for (; index < array.length; index++) {
            this.lines.remove(array[index]);
        }
    }
    
    @Override
    public ProgressPanel getProgressBar() {
        return this.progressBar;
    }
    
    @Override
    public void detach() {
        this.factory.detach(this);
    }
    
    @Nullable
    @Override
    public GroupedLog getNote() {
        return this.note;
    }
    
    @Override
    public void addNote(final String s, final String s2) {
        if (this.note == null) {
            this.note = new GroupedLog();
            this.ensureNoteButton();
        }
        this.note.add2(s, s2);
        this.ensureNoteButton();
    }
    
    protected boolean ensureNoteButton() {
        if (this.noteButton != null) {
            return false;
        }
        this.noteButton = new JButton(ProgressRow.strings[9]);
        this.panel.add(this.noteButton, ProgressRow.strings[6]);
        this.noteButton.addActionListener(event -> new NoteDialog(App.getInstance().getMainFrame(), ProgressRow.strings[0], this.titleLabel.getText(), this.note.dump()).setVisible(true));
        return true;
    }
    
    @Override
    public void clearNote() {
        this.note = null;
        if (this.noteButton != null) {
            this.noteButton.setVisible(false);
        }
    }
    
    @Override
    public final void resetStartTime() {
        this.startTime = System.currentTimeMillis();
    }
    
    @Override
    public long getStartTime() {
        return this.startTime;
    }

    @Override
    public long getElapsed() {
        return System.currentTimeMillis() - this.startTime;
    }
    
    // Decodes the string table from two length-prefixed blobs.
    static {
        final String[] decoded = new String[14];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char partLength = '\u0010';
        int offset = -1;
        int key = 104;
        boolean lastBlob = false;
        while (!blob.isEmpty()) { // the table is empty: the strings stay unset
            final char[] chars = blob.substring(++offset, offset + partLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0: {
                        mask = 63;
                        break;
                    }
                    case 1: {
                        mask = 105;
                        break;
                    }
                    case 2: {
                        mask = 47;
                        break;
                    }
                    case 3: {
                        mask = 15;
                        break;
                    }
                    case 4: {
                        mask = 2;
                        break;
                    }
                    case 5: {
                        mask = 16;
                        break;
                    }
                    default: {
                        mask = 88;
                        break;
                    }
                }
                chars[pos] = (char)(chars[pos] ^ (key ^ mask));
                ++pos;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += partLength;
            if (offset < blobLength) {
                partLength = blob.charAt(offset);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            partLength = '\u000e';
            offset = -1;
            key = 30;
            lastBlob = true;
        }
        strings = decoded;
        kind = MessageType.PROGRESSBAR;
    }
}
