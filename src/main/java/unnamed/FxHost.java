/*
 * Serves as an application context with no UI of its own: the frame and dialog getters, factories
 * and providers return null, dialog and message calls do nothing, and confirm and submit report
 * success. Its real work is starting the JavaFX runtime at most once per JVM through initFx, which
 * prepare calls, with the static fxInitialized flag shared by every instance. The current method
 * gives callers this host only when it is the installed global context.
 */
package unnamed;

import annotations.Exported;
import annotations.NotNull;
import annotations.Nullable;

import java.awt.Window;
import java.nio.file.Path;
import java.util.Map;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * An application context without windows of its own that can start the JavaFX runtime.
 */
@Deprecated
public class FxHost extends AppContext3 {

    /**
     * Indicates if the application runtime is currently running.
     */
    protected boolean running;

    /**
     * Indicates if the JavaFX runtime has already been initialized.
     */
    public static boolean fxInitialized = false;

    /**
     * Returns null, so callers must not expect Swing components to be built through this context.
     */
    @Override
    public ComponentFactory getComponentFactory() {
        return null;
    }

    /**
     * Is the application up and running?
     *
     * @return a boolean flag
     */
    @Override
    public boolean isRunning() {
        // The field is protected so subclasses can set it; start and stop here leave it unchanged.
        return running;
    }

    /**
     * Returns the UI scale level for this context.
     *
     * @return a {@link ScaleLevel} instance
     */
    @Override
    public ScaleLevel getScaleLevel() {
        return ScaleLevel.MEDIUM;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    @Deprecated
    public void stop() {
    }

    @Override
    @Deprecated
    public void start() {
    }

    /**
     * Constructor.
     */
    @Exported
    public FxHost() {
    }

    /**
     * Returns the current {@link FxHost} instance, or null if none.
     *
     * @return the host object
     */
    public static FxHost current() {
        // The global context may be any AppContext3 subclass, so the type check decides the
        // result.
        AppContext3 ctx = AppContext3.getInstance();
        if (ctx instanceof FxHost) {
            return (FxHost) ctx;
        }

        // Callers must handle null when another kind of context is installed.
        return null;
    }

    @Override
    public Object perform(ActionType task, Object parameter) {
        // Autoboxes to Boolean.TRUE for every task, whatever the parameter.
        return true;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean isSupported(Path arg0)
    {
        // Converts the Path to a File for FileAcceptor, so a null path fails with a
        // NullPointerException here.
        return FileAcceptor.acceptsAny(arg0.toFile());
    }

    @Override
    public void reset()
    {

    }

    @Override
    @Nullable
    public FileListPanel getFileListPanel()
    {
        return null;
    }

    @Override
    public ShareHandler getShareHandler()
    {
        return null;
    }

    @Override
    public FileChangeValidator getFileChangeValidator()
    {
        return null;
    }

    @Override
    public void addExtension(Extension extension)
    {
    }

    @Override
    public void flush()
    {
    }

    @Override
    public String getStatusText()
    {
        return "";
    }

    @Override
    public String getInfoText()
    {
        return "";
    }

    @Override
    public ServiceBinding getServiceBinding()
    {
        return null;
    }

    @Override
    public void setCaptureSource(CaptureSource captureSource)
    {
    }

    @Override
    public void refresh()
    {
    }

    @Override
    public boolean canOpen(ProjectDocument document)
    {
        return true;
    }

    @Override
    public boolean handleChoice(int choice, Measure2 param)
    {
        return false;
    }

    @Override
    public ButtonFactory createButtonFactory(Document3 object, ModelListener2 listener) {
        return null;
    }

    @Override
    public void attach(@NotNull Document3 object, @NotNull ModelListener2 listener) {
    }

    @Override
    public void addArchive(Archive archive) {

    }

    @Override
    public void post(ActionType task, Object parameter) {
    }

    @Override
    public MenuProvider getMenuProvider() {
        return null;
    }

    @Override
    public JFrame getMainFrame() {
        return null;
    }

    @Override
    @Deprecated
    public JDialog getDialog() {
        return null;
    }

    @Override
    public JFrame getOwnerFrame() {
        return null;
    }

    @Override
    public CaptureSource getCaptureSource() {
        return null;
    }

    @Override
    public void showError(Window dialog, Message2 title, Message2 msg, String infoUrl) {
    }

    @Override
    public void showDialog(ButtonDialog dialog) {
    }

    @Override
    public void showMessage(Message2 title, Message2 message, LogLevel level, Icon icon) {
    }

    @Override
    public boolean confirm(Message2 title, Message2 message, LogLevel level) {
        // Returns true without prompting, so callers proceed as if the user had agreed.
        return true;
    }

    @Override
    public RequestStatus submit(RequestContext context, Campaign campaign, Map<String, String> values) {
        // Reports success without sending the values anywhere.
        return RequestStatus.SUCCESS;
    }

    @Override
    public Campaign load(Map<String, String> values, RequestContext context, RequestOptions options) {
        return null;
    }

    @Override
    public void deselect(Object section) {
    }

    @Override
    public void select(Object section) {
    }

    @Override
    public boolean open(Item4 item, Campaign c) {
        return false;
    }

    @Override
    public boolean prepare() {
        // Delegates to initFx, whose guard makes repeated prepare calls return true without
        // starting JavaFX again.
        initFx();
        return true;
    }

    @Override
    public boolean isFxInitialized() {
        // Reads the static flag, so any instance reports true once any caller has run initFx.
        return fxInitialized;
    }

    @Override
    public String getDisplayName() {
        // Returns the second entry of the table filled by the static initializer; getIdentifier
        // uses the first.
        return strings[1];
    }

    @Override
    public String getIdentifier() {
        return strings[0];
    }

    @Override
    public boolean isStandalone() {
        return false;
    }

    /**
     * Requests JavaFX Runtime to exit without calling stop.
     */
    public static void exitFx() {
        // Since initFx disables implicit exit, closing the last JavaFX window does not end the
        // runtime; this call is the explicit way to end it.
        Platform.exit();
    }

    /**
     * Initializes the JavaFX Runtime once and disables JavaFX implicit exit.
     */
    public static void initFx() {
        // The flag is set before the panel is built, so if JFXPanel construction throws, later
        // calls will not retry.
        if (!fxInitialized) {
            fxInitialized = true;

            // Creating a JFXPanel starts the JavaFX runtime.
            new JFXPanel();
            // Keeps the runtime alive after the last JavaFX window closes; JavaFX cannot be
            // started again in the same JVM after it exits.
            Platform.setImplicitExit(false);
        }
    }

    @Override
    public void update() {
    }

    private static final String strings[];

    static {
        // Two slots, read by getIdentifier and getDisplayName.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 10;
        int offset = -1;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            // Each character is XOR-ed with the key and a rotating mask.
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 70;
                        break;
                    case 1:
                        mask = 49;
                        break;
                    case 2:
                        mask = 60;
                        break;
                    case 3:
                        mask = 59;
                        break;
                    case 4:
                        mask = 10;
                        break;
                    case 5:
                        mask = 18;
                        break;
                    default:
                        mask = 66;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (88 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // A chunk that reaches the end of the packed text ends the loop; otherwise the
            // character right after it gives the next chunk's length.
            if ((offset += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        // Runs even when the loop body never runs, so the final field is always assigned.
        strings = decoded;
    }

}
