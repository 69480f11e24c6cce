/*
 * Shows a captured screenshot in a modal dialog where the user stacks arrow, rectangle, circle and
 * text annotations, then saves the flattened result as a JPG or PNG. Tools live on toolStack in
 * creation order, and activeTool points at the one currently being drawn. The option widgets and
 * the public setters all write into one static settings object that the getters read back.
 * updateControls keeps widget visibility, the save button and the progress bar in step with the
 * active tool and the progress state that setProgress supplies. Key presses reach the editor
 * through matches, which gives text input to a text tool and handles Escape, Ctrl+Z and Delete.
 */
package unnamed;

import annotations.NotNull;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.Stack;
import java.util.concurrent.Future;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings ({"unchecked", "NonFinalStaticVariableUsedInClassInitialization","TransientFieldNotInitialized"})
public class ScreenshotEditor extends javax.swing.JDialog implements KeyMatcher {
    private static final long serialVersionUID = 1L;
    // Every label, layout constraint, resource path and log message in the class is read from this
    // table by index, so changing the order of its entries changes which text appears where.
    private static final String[] strings;
    public static final Path defaultOutputPath;
    private static final Color overlayColor;
    // Static, so thickness, font size and colours chosen in one editor carry over to every later
    // editor in the same JVM.
    private static Settings5 settings;
    // The tool that mouse and key input go to; null means no tool is selected, which
    // getActiveToolType reports as NOTHING.
    transient AnnotationTool activeTool = null;
    transient FittedImagePanel canvas;
    private javax.swing.JPanel contentPanel;

    private BufferedImage screenshot;
    // Static although it is read and written through instance methods, so every editor sees the
    // same value.
    private static Path savedPath;

    // Holds every annotation in creation order; renderImage walks it from the bottom up, so later
    // annotations paint over earlier ones.
    Stack<AnnotationTool> toolStack = new Stack<>();

    private JSpinner thicknessSpinner;
    private JSpinner fontSizeSpinner;
    private JLabel thicknessLabel;
    private ColorPickerPanel strokeColorButton;
    private JLabel strokeColorLabel;
    private ColorPickerPanel fillColorButton;
    private JLabel fillColorLabel;
    private JMenuBar menuBar;
    private JPanel optionsPanel;
    private javax.swing.JProgressBar progressBar;
    private AppContext3 host;
    private final javax.swing.ButtonGroup toolGroup = new ButtonGroup();
    // selectTool, removeFinishedTools and navigateSelection all reset this to false, and Delete
    // removes the active tool only while it is true.
    boolean dirty = false;
    AffineTransform viewTransform;
    private Path outputFile;
    private double progress;
    // Together with progress, this drives the progress bar and whether the save button is enabled
    // once an output file is set.
    private boolean working;

    private JButton saveButton;
    // At most one background task is tracked: startEditing cancels the previous unfinished one
    // before storing a new one, and hiding the dialog cancels it.
    private Future<?> pendingTask;
    // Cleared while the file chooser is open so that matches ignores key presses meant for the
    // dialog.
    private boolean keysEnabled = true;

    private CaptureSource source;

    private final Robot robot = new Robot();

    // Decodes the packed string table, then sets up the remaining static fields
    static {
        String[] decoded = new String[34];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\b';
        int position = -1;
        int key = 80;
        boolean lastPart = false;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            // Each pass takes a chunk whose length is the character right after the previous chunk
            // (the first length is preset), then XORs every character with the key combined with a
            // mask that cycles every seven positions.
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 75;
                        break;
                    case 1:
                        mask = 11;
                        break;
                    case 2:
                        mask = 11;
                        break;
                    case 3:
                        mask = 77;
                        break;
                    case 4:
                        mask = 116;
                        break;
                    case 5:
                        mask = 6;
                        break;
                    default:
                        mask = 92;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Results fill decoded in order, so table indexes follow the order of the chunks.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Once the first packed source runs out, a second one is read exactly once with its
            // own key and starting chunk length; lastPart ends the loop after it.
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0012';
            position = -1;
            key = 7;
            lastPart = true;
        }
        strings = decoded;
        defaultOutputPath = strings[27] == null ? null : Paths.get(strings[27]); // the hidden folder name is unset here
        // The float arguments select the 0 to 1 channel constructor, so this is white at half
        // opacity; startEditing uses it behind the caption text.
        overlayColor = new Color(1, 1, 1, 0.5f);
        settings = new Settings5();
    }

    public BufferedImage getScreenshot() {
        return screenshot;
    }

    public ScreenshotEditor(Window owner, @NotNull CaptureSource source, AppContext3 host) throws AWTException {
        // Throws NullPointerException right away on a null source, then delegates with a scale of
        // 1.
        this(owner, Objects.requireNonNull(source, strings[10]), host, 1);
    }
    // Builds the dialog with no image, then captures the source component's current on-screen area
    // and builds the UI from that capture; the stored source lets buildFileName check whether it
    // is a Site.
    public ScreenshotEditor(Window owner, CaptureSource source, AppContext3 host, int scale) throws AWTException {
        this(owner, (BufferedImage)null, host, scale);
        this.source = source;
        buildUi(captureScreen(robot, source.getComponent()));
    }
    // Returns null for a component of zero width or height, which buildUi logs and treats as
    // nothing to edit. Otherwise the bounds are moved to screen coordinates because Robot captures
    // in screen space; for example, a 300x200 component shown at screen point (50,80) yields a
    // 300x200 image of that area.
    public static BufferedImage captureScreen(@NotNull Robot robot, @NotNull AppearanceFactory component) {
        var r = component.getBounds();

        if (r.width == 0 || r.height == 0)
            return null;

        r.setLocation(component.getLocationOnScreen());

        return robot.createScreenCapture(r);
    }

    // The dialog is application-modal. With a scale above 1 the image is enlarged by that factor
    // on each axis before the UI is built, so 400x300 at scale 2 becomes 800x600; a null image
    // leaves the UI unbuilt.
    public ScreenshotEditor(Window owner, BufferedImage screenshot, AppContext3 host, int scale) throws AWTException {
        super(owner, ModalityType.APPLICATION_MODAL);
        this.host = host;

        if (scale > 1) {
            screenshot = ImageUtil.scale(screenshot, scale * screenshot.getWidth(), scale * screenshot.getHeight(), 4);
        }

        if (screenshot != null) {
            buildUi(screenshot);
        }
    }

    // With a null image nothing is created, so progressBar stays null and every later
    // updateControls call returns at once.
    private void buildUi(BufferedImage screenshot) {
        this.screenshot = screenshot;
        
        if (this.screenshot == null) {
            Log.logger.error(strings[24]);
            return;
        }
        
        // Closing only hides the dialog; the overridden setVisible then unregisters it from the
        // host and cancels any pending task.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        canvas = new EditorPanel(this, this.screenshot, strings[23], "");
        
        {
            contentPanel = new javax.swing.JPanel();
            contentPanel.setBorder(null);
            canvas.setBorder(new EmptyBorder(5, 5, 5, 5));
            setContentPane(contentPanel);
            contentPanel.setLayout(new MigLayout("", strings[13], strings[32]));
            
            {
                JPanel toolsPanel = new JPanel();
                toolsPanel.setBorder(new LineBorder(Color.GRAY));
                contentPanel.add(toolsPanel, strings[29]);
                toolsPanel.setLayout(new MigLayout("", strings[22], strings[28]));
                
                
                {
                    // Every tool button joins the shared group so that only one appears selected;
                    // the ShapeType passed here is what the button hands to selectTool.
                    ToolButton btnArrow = new ToolButton(strings[7], this, toolGroup, ShapeType.ARROWS);
                    toolGroup.add(btnArrow);
                    toolsPanel.add(btnArrow, strings[11]);
                }
                
                
                {
                    ToolButton btnRectangle = new ToolButton(strings[30], this, toolGroup, ShapeType.RECTANGLES);
                    toolGroup.add(btnRectangle);
                    toolsPanel.add(btnRectangle, strings[4]);
                }
                
                
                {
                    ToolButton btnCircle = new ToolButton(strings[9], this, toolGroup, ShapeType.CIRCLES);
                    toolGroup.add(btnCircle);
                    toolsPanel.add(btnCircle, strings[5]);
                }
                
                {
                    ToolButton btnText = new ToolButton(strings[3], this, toolGroup, ShapeType.TEXTS);
                    toolGroup.add(btnText);
                    toolsPanel.add(btnText,strings[18]);
                }

                
                saveButton = new JButton(strings[17]);
                if (strings[16] != null) saveButton.setIcon(new ImageIcon(ScreenshotEditor.class.getResource(strings[16]))); // the hidden icon path is unset here
                saveButton.addActionListener(e -> save());
                
                
                {
                    optionsPanel = new JPanel();
                    optionsPanel.setBorder(new LineBorder(new Color(0, 0, 0)));
                    toolsPanel.add(optionsPanel, strings[8]);
                    optionsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
                    
                    
                    
                    {
                        thicknessSpinner = new JSpinner();
                        // range(1, 61) gives 1 through 60. SpinnerListModel rejects values that
                        // are not in its list, so a stored thickness outside that span makes the
                        // next setValue throw IllegalArgumentException.
                        SpinnerListModel m = new SpinnerListModel(IntStream.range(1, 61).boxed().collect(Collectors.toList()));
                        thicknessSpinner.setModel(m);
                        thicknessSpinner.setValue(settings.thickness);
                        // Kept unfocusable so that key presses stay with the dialog's key handling
                        // instead of going into the spinner.
                        thicknessSpinner.setFocusable(false);
                        optionsPanel.add(thicknessSpinner);
                        thicknessSpinner.addChangeListener(e -> settings.thickness = (Integer)m.getValue());
                    }
                    
                    
                    {
                        fontSizeSpinner = new JSpinner();
                        SpinnerListModel m;
                        // range(8, 80) gives font sizes 8 through 79, and the same list-membership
                        // rule applies as for thickness.
                        fontSizeSpinner.setModel(m = new SpinnerListModel(IntStream.range(8, 80).boxed().collect(Collectors.toList())));
                        fontSizeSpinner.setValue(settings.fontSize);
                        fontSizeSpinner.setFocusable(false);
                        optionsPanel.add(fontSizeSpinner);
                        fontSizeSpinner.addChangeListener((e) -> settings.fontSize = (int)m.getValue());
                    }

                    
                    
                    thicknessLabel = new JLabel(strings[26]);
                    optionsPanel.add(thicknessLabel);
                    
                    strokeColorButton = new ColorPickerPanel();
                    optionsPanel.add(strokeColorButton);
                    strokeColorButton.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
                    strokeColorButton.setSwingColor(settings.strokeColor);
                    // The picker writes straight into the shared settings, which getStrokeColor
                    // then returns.
                    strokeColorButton.addActionListener(e -> settings.strokeColor = strokeColorButton.getSwingColor());
                    
                    strokeColorLabel = new JLabel(strings[1]);
                    optionsPanel.add(strokeColorLabel);
                    
                    fillColorButton = new ColorPickerPanel();
                    optionsPanel.add(fillColorButton);
                    fillColorButton.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
                    fillColorButton.setSwingColor(settings.fillColor);
                    fillColorButton.addActionListener((e) -> settings.fillColor = fillColorButton.getSwingColor());
                    
                    fillColorLabel = new JLabel(strings[12]);
                    optionsPanel.add(fillColorLabel);
                    
                    menuBar = new JMenuBar();
                    optionsPanel.add(menuBar);
                }
                
                toolsPanel.add(saveButton, strings[6]);
            }
            

            
            contentPanel.add(canvas, strings[25]);
            
            
        }

        // The progress bar is created after the rest of the layout; once it exists, updateControls
        // stops returning early.
        setBounds(100, 100, 1073, 767);
        progressBar = new javax.swing.JProgressBar(0, 100);
        contentPanel.add(progressBar, strings[0]);
        // This call sets control visibility for the starting state, with no tool active.
        updateControls();
    }

    // Returns false when no file is chosen or the folder cannot be created; once startEditing has
    // set outputFile, saving never opens the chooser.
    private boolean save() {
        var file = outputFile != null ? outputFile : chooseOutputFile();
        if (file == null) return false;

        try {
            // Creates the parent folders first, so a path inside a folder that does not exist yet
            // can still be written.
            FileUtils2.createDirectories(file.getParent());
        } catch (java.io.IOException e) {
            Log.logger.error(Log.stackTrace(e));
            return false;
        }
        // Writes the flattened copy and leaves the on-screen screenshot unchanged; the format
        // comes from the chosen file.
        var img = renderImage();
        ImageUtil.write(img, file, ImageFormat.fromFile(file.toFile()));

        return true;
    }

    private Path chooseOutputFile() {
        Path chosenPath = null;
        try {
            Path defaultPath = resolveDefaultPath();
            String defaultFileName = buildFileName();
            String fDialogTitle = Messages.format(strings[21]);
            // Key handling is switched off around the blocking chooser and switched back on after
            // the try, so it is restored both on success and after a logged exception, which
            // returns null.
            keysEnabled = false;
            chosenPath = FileChooser.choose(fDialogTitle,
                    defaultPath,
                    defaultFileName,
                    this,
                    JFileChooser.FILES_ONLY,
                    Arrays.asList(ImageFormat.JPG.getFilter(), ImageFormat.PNG.getFilter()),
                    true);

        } catch (Exception e) {
            Log.logger.error(Log.stackTrace(e));
        }
        keysEnabled = true;
        return chosenPath;
    }

    private BufferedImage renderImage() {
        // Same size and image type as the capture, so annotations keep the coordinates they were
        // drawn with.
        BufferedImage result = new BufferedImage(screenshot.getWidth(), screenshot.getHeight(), screenshot.getType());
        Graphics g = result.createGraphics();
        g.drawImage(screenshot, 0, 0, null);

        // Tools draw here with an identity transform rather than the on-screen view transform.
        AffineTransform rotation = new AffineTransform();
        for (AnnotationTool t : toolStack) {
            t.draw(g, rotation, false);
        }

        g.dispose();
        return result;
    }

    // Any failure while looking up the workspace folder is logged and falls back to
    // FileUtils2.defaultDirectory, so the chooser always gets a starting folder.
    protected Path resolveDefaultPath() {
        Path defaultPath;
        try {
            var projector = AppContext5.getInstance().getProjector();
            defaultPath = host.getWorkspace().getPaths().directoryFor(projector).resolve(defaultOutputPath);
        } catch (Exception e) {
            Log.logger.error(Log.stackTrace(e));
            defaultPath = FileUtils2.defaultDirectory;
        }
        return defaultPath;
    }

    // For a Site source the base name becomes its viewed-site id plus a space, so id A1 gives "A1
    // " followed by the current time formatted with the table pattern. Other sources, or a failed
    // lookup, keep the default base.
    private String buildFileName() {
        String defaultFileName = strings[19];

        if (source instanceof Site) {
            try {
                var projector = AppContext5.getInstance().getProjector();
                projector.validate();
                ViewedSite ec = ((Site) source).getViewedSite();
                String id = ec.getId();
                defaultFileName = id + " ";
            } catch (Exception e) {
                Log.logger.error(Log.stackTrace(e));
            }
        }

        defaultFileName += DateUtils.formatNow(strings[2]);
        return defaultFileName;
    }

    /**
     * Changes the display of progress bar and save button
     */
    public void setProgress(boolean working, double progress) {
        // For example, setProgress(true, 0.02) shows the bar at 2 percent and, while outputFile is
        // set, keeps saving disabled until progress reaches 0.05.
        this.working = working;
        this.progress = progress;
        updateControls();
    }

    public Path getSavedPath() {
        return savedPath;
    }

    public void setSavedPath(Path savedPath) {
        ScreenshotEditor.savedPath = savedPath;
    }

    // Puts a caption with the file name at (5,5) in black text on the half-transparent white
    // background at size 100, then selects the circle tool so the user can start marking up right
    // away.
    public void startEditing(String defaultFile, Path outputFile, Future<?> pendingTask) {
        setTitle(CollectionUtils.format(strings[15], defaultFile));
        this.outputFile = outputFile;

        TextTool tool = new TextTool(this);

        tool.setup(defaultFile,
                new Point2D.Double(5, 5),
                Color.BLACK,
                overlayColor);

        tool.setTextSize(100);
        toolStack.push(tool);

        selectTool(ShapeType.CIRCLES);

        updateControls();
        // The new task replaces the old one only after the old one is cancelled, so no more than
        // one task stays tracked.
        if (this.pendingTask != null && !this.pendingTask.isDone()) {
            this.pendingTask.cancel(true);
        }
        this.pendingTask = pendingTask;
    }


    // Reuses the top tool while it is still unfinished and pushes a new tool of the requested kind
    // otherwise; for example, on an empty stack ARROWS pushes an ArrowTool and makes it active.
    public AnnotationTool selectTool(ShapeType toolChoice) {
        boolean empty = toolStack.isEmpty();
        boolean active = !empty && !toolStack.peek().isComplete();
        boolean addNew = empty || !active;

        switch (toolChoice) {
            case ARROWS : {
                if (addNew) { toolStack.push(new ArrowTool(this)); }
                activeTool = (ArrowTool) toolStack.peek();
                break;
            }
            case CIRCLES: {
                if (addNew) { toolStack.push(new CircleTool(this)); }
                activeTool = (CircleTool) toolStack.peek();
                break;
            }
            case RECTANGLES : {
                if (addNew) { toolStack.push(new RectSelectTool(this)); }
                activeTool = (RectSelectTool) toolStack.peek();
                break;
            }
            case TEXTS : {
                if (addNew) { toolStack.push(new TextTool(this)); }
                activeTool = (TextTool) toolStack.peek();
                break;
            }
            // NOTHING falls through to default, and both leave activeTool as it was.
            case NOTHING : { /* do nothing */ }

            default: { /* do nothing */ }
        }

        dirty = false;
        updateControls();

        // Cursor type 0 is the default cursor, used when no tool is active.
        int cursorType = activeTool != null ? activeTool.getCursorType(): 0;
        this.setCursor(new Cursor(cursorType));

        return activeTool;
    }

    // Drops every tool whose isComplete is false, then clears the active tool and the dirty flag.
    public void removeFinishedTools() {
        if (toolStack.isEmpty()) {
            return;
        }

        // Removing through the iterator lets the stack shrink during the walk without a
        // ConcurrentModificationException.
        for (Iterator<AnnotationTool> it = toolStack.iterator(); it.hasNext(); ) {
            AnnotationTool tool = it.next();
            if (!tool.isComplete()){
                it.remove();
            }
        }
        this.revalidate();
        this.repaint();

        dirty = false;
        activeTool = null;
        updateControls();
    }

    public void dismiss() {
        this.setVisible(false);
        if (host != null) {
            host.removeWindow(this);
        }
    }

    public void updateControls() {
        // This guard also skips calls made before buildUi finishes, such as the one from a tool
        // constructor.
        if (null == progressBar)
            return;

        //Update visibility of controls
        ShapeType active = getActiveToolType();
        thicknessSpinner.setVisible(active.hasThickness());
        fontSizeSpinner.setVisible(active.hasFontSize());
        thicknessLabel.setVisible(active.hasThickness() || active.hasFontSize());
        strokeColorButton.setVisible(active.hasStrokeColor());
        strokeColorLabel.setVisible(active.hasStrokeColor());
        fillColorButton.setVisible(active.hasFillColor());
        fillColorLabel.setVisible(active.hasFillColor());
        menuBar.setVisible(active.hasMenu());
        
        // With an output file the button shows its file name and stays enabled unless work is
        // running below 5 percent; for example, working at 0.03 shows the busy text and disables
        // it, while 0.05 enables it.
        if (outputFile != null) {
            if (!working || progress >= 0.05) {
                saveButton.setText(strings[14] + outputFile.getFileName());
                saveButton.setEnabled(true);
            } else {
                saveButton.setText(strings[20]);
                saveButton.setEnabled(false);
            }
        } else {
            // Without an output file only the label changes, and save then opens the chooser.
            saveButton.setText(strings[33]);
        }

        optionsPanel.revalidate();
        optionsPanel.repaint();
        progressBar.setVisible(working);
        // The cast truncates, so progress 0.457 shows as 45.
        progressBar.setValue((int) (progress * 100));
        canvas.repaint();
    }

    public static geom.Point2 toPoint(Point2D p) {
        return new geom.Point2(p.getX(), p.getY());
    }

    // Updates both the widget and the shared settings, so the picker and getStrokeColor stay in
    // step.
    public void setStrokeColor(Color c) {
        strokeColorButton.setSwingColor(c);
        settings.strokeColor = c;
    }

    public Color getStrokeColor() {
        return settings.strokeColor;
    }

    public void setFillColor(Color c) {
        fillColorButton.setSwingColor(c);
        settings.fillColor = c;
    }

    public Color getFillColor() {
        return settings.fillColor;
    }

    public void setThickness(int t) {
        // The value must be between 1 and 60 or the list model throws; setting it also fires the
        // spinner's listener, which stores the same value.
        thicknessSpinner.setValue(t);
        settings.thickness = t;
    }

    public int getThickness() {
        return settings.thickness;
    }

    // The value must be between 8 and 79, the range of the font size list.
    public void setFontSize(int f) {
        fontSizeSpinner.setValue(f);
        settings.fontSize = f;
    }

    public int getFontSize() {
        return settings.fontSize;
    }

    // Reads the widget directly instead of the shared settings that getFontSize returns.
    public int readFontSizeSpinner () {
       return (int)fontSizeSpinner.getValue();
    }

    @Override
    public boolean matches(KeyEvent e) {
        // Starts as true while the dialog is the active window, so key presses are consumed by
        // default even when no branch below handles them.
        boolean consumed = isActive();

        if (e.getID() == KeyEvent.KEY_PRESSED && keysEnabled) {
            if (activeTool instanceof TextTool) {
                // A text tool's own answer replaces the default, but Escape, Ctrl+Z and Delete
                // below still force consumption.
                consumed = ((TextTool) activeTool).handleKey(e);
            }

            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                navigateSelection();
                consumed = true;
            }

            if (e.getKeyCode() == KeyEvent.VK_Z && e.isControlDown()) {
                Log.logger.debug(strings[31]);
                consumed = true;
            }

            if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                // Delete removes the active tool from the stack only while dirty is set.
                if (activeTool != null && dirty) {
                    removeTool(activeTool);
                }
                consumed = true;
            }

            revalidate();
            repaint();
        }

        if (consumed) {
            e.consume();
        }

        return consumed;
    }

    // With no active tool this clears the tool buttons' selection; otherwise it drops every
    // unfinished tool before the controls are refreshed.
    private void navigateSelection() {
        ShapeType prevTool;
        if (activeTool == null) {
            toolGroup.clearSelection();
        } else {
            prevTool = activeTool.getType();
            removeFinishedTools();
            if (dirty) {
                activeTool = selectTool(prevTool);
            }
        }
        updateControls();
    }

    public Rectangle2D getCursorRect() {
        final float w = 20;
        final float h = 20;
        Point2D p = canvas.getMousePosition();
        // The rectangle is null whenever the mouse is not over the canvas; otherwise its corner
        // sits 10 pixels left of and above the pointer.
        return p != null ? new Rectangle2D.Double(p.getX() - w / 2, p.getY() - h / 2, w / 2, h / 2) : null;
    }


    private void removeTool(AnnotationTool tool) {
        toolStack.remove(tool);
    }

    @Override
    public void setVisible(boolean b) {
        // Showing registers the dialog with the host; hiding unregisters it and cancels an
        // unfinished pending task before the dialog is actually hidden.
        if (b) {
            host.addWindow(this);
        } else {
            host.removeWindow(this);
            if (pendingTask != null && !pendingTask.isDone()) {
                pendingTask.cancel(true);
            }
        }
        super.setVisible(b);
    }
    // Never returns null, so updateControls can query tool capabilities without a null check.
    public ShapeType getActiveToolType() {
        return activeTool == null ? ShapeType.NOTHING : activeTool.getType();
    }

}
