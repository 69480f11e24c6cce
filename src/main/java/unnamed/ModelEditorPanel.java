package unnamed;

import bibliothek.util.Path;

import annotations.NotNull;
import annotations.Nullable;

import benchmark.Scenario;

import transformer.Config;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * tool window with a toolbar of file, view and mode actions
 */
@SuppressWarnings ( "serial" ) //$NON-NLS-1$
public class ModelEditorPanel extends ToolBarDockable {

    /**
     * last input directory
     */
    public static @Nullable File currentDirectory;

    private static final String[] strings;

    static {
        String[] decoded = new String[32];
        int count = 0;
        String packed = ""; //$NON-NLS-1$
        int packedLength = "".length(); //$NON-NLS-1$
        char chunkLength = '\u0014';
        int index = -1;
        int key = 45;
        boolean lastPart = false;
        // each chunk is preceded by its length; the second packed string uses another key
        while( !packed.isEmpty() ) { // the table is empty: the strings stay unset
            index++;
            char[] chars = packed.substring( index, index + chunkLength ).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch( pos % 7 ) {
                    case 0:
                        mask = 86;
                        break;
                    case 1:
                        mask = 31;
                        break;
                    case 2:
                        mask = 63;
                        break;
                    case 3:
                        mask = 65;
                        break;
                    case 4:
                        mask = 22;
                        break;
                    case 5:
                        mask = 73;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                chars[pos] = (char) ( chars[pos] ^ ( key ^ mask ) );
                pos++;
            } while( pos < chars.length );
            decoded[count++] = new String( chars ).intern();
            index += chunkLength;
            if( index < packedLength ) {
                chunkLength = packed.charAt( index );
                continue;
            }
            if( lastPart ) {
                break;
            }
            packed = ""; //$NON-NLS-1$
            packedLength = "".length(); //$NON-NLS-1$
            chunkLength = '\u0004';
            index = -1;
            key = 125;
            lastPart = true;
        }
        strings = decoded;
        currentDirectory = null;
    }

    /**
     * @param application
     *            the owner
     * @param id
     *            the id of this view
     * @param appSettings
     *            the settings
     */

    public ModelEditorPanel( final @NotNull AppContext6 application,
                             final @NotNull Path id,
                             final @NotNull Settings3 appSettings ) {

        super( application, id, appSettings );

        initialize2( appSettings );
    }

    protected final void initialize2( final Settings3 appSettings ) {
        initSettings();
        initActions();
        toolBar = createToolBar();
        display = initialize( appSettings );
        rebuildContent();
        setActionOffers( createActionOffers() );
    }

    /**
     * gives the default path of this view
     *
     * @return the default {@link java.nio.file.Path}
     */

    @Override
    protected java.nio.file.Path getDefaultPath() {
        return Paths.get( strings[9] );
    }

    /**
     * The name to show for this view.
     *
     * @return some title
     */

    @Override
    public String getDisplayName() {
        return Message2
            .format( strings[1] );
    }

    /**
     * provides a title with the current campaign file
     *
     * @return title and campaign file path
     */

    @Override
    public final String getTitleText() {
        Options2 currentOptions = AppContext4.getInstance().getActiveOptions();
        String result = Message2.format( strings[17] ); //$NON-NLS-1$
        if( currentOptions instanceof Campaign ) {
            java.nio.file.Path campaignPath = ((Campaign) currentOptions).getFilePath();
            if( !CollectionUtils.isNullOrEmpty( campaignPath ) ) {
                String pathString = campaignPath.toString();
                result += strings[31] + pathString + ""; //$NON-NLS-1$
                if( !campaignPath.toFile().exists() ) {
                    JDialog parent = (JDialog) AppContext3.findMainWindow()
                        .map( AppContext3::getDialog ).orElse( null );
                    String message = Message2.format( strings[3], //$NON-NLS-1$
                                                      strings[11], strings[10],
                                                      campaignPath.toString() );
                    JOptionPane.showMessageDialog( parent, message, strings[14],
                                                   JOptionPane.INFORMATION_MESSAGE );
                }
            }
        }
        return result;
    }

    @Override
    protected final JToolBar createToolBar() {
        JToolBar toolBar = super.createToolBar();
        toolBar.add( new JToolBar.Separator() );
        addFileButton( toolBar );
        addViewButton( toolBar );
        addEditButton( toolBar );
        addDemolitionToggle( toolBar );
        addExtraButtons( toolBar );
        addTrailingButton( toolBar );
        return toolBar;
    }

    public void addFileButton( final JToolBar toolBar ) {
        ResetAction3 fileAction = new ResetAction3( this, null );
        final Message2 tt = new Message2( strings[4], new Message2( strings[8] ) ); //$NON-NLS-1$
        final List<String> iconLabels = ButtonFactory.listOf( strings[13], strings[18] );
        toolBar.add( ButtonFactory.createButton( Message2.EMPTY, iconLabels, strings[15], null, fileAction,
                                                 tt, 32 ) );
    }

    public void addViewButton( final JToolBar toolBar ) {
        HideAction filter = new HideAction( this, null );
        final List<String> iconLabels = ButtonFactory.listOf( strings[20], strings[16] );
        Message2 tt = new Message2( strings[26] );
        toolBar.add( ButtonFactory.createButton( Message2.EMPTY, iconLabels, strings[6], null, filter, tt,
                                                 32 ) );
    }

    public void addEditButton( final JToolBar toolBar ) {
        ShowAction importer = new ShowAction( this, null );
        final List<String> iconLabels = ButtonFactory.listOf( strings[12], strings[24] );
        Message2 tt = new Message2( strings[0] );
        toolBar.add( ButtonFactory.createButton( Message2.EMPTY, iconLabels, strings[6], null, importer, tt,
                                                 32 ) );
        toolBar.add( new JToolBar.Separator() );
    }

    public void addDemolitionToggle( final JToolBar toolBar ) {
        ShowDemolitionAction demolitionAction = new ShowDemolitionAction( this, null );
        final List<String> iconLabels = ButtonFactory.listOf( strings[28], strings[25] );
        Message2 demolitionTooltip = new Message2( strings[29] );
        JToggleButton demolitionModeButton = ButtonFactory.createToggleButton( Message2.EMPTY, iconLabels, strings[6], null,
                                                                               demolitionAction, demolitionTooltip,
                                                                               32 );
        toolBar.add( demolitionModeButton );
        demolitionModeButton.setSelected( Scenario.DEMOLITION.isActive() );
    }

    public void addExtraButtons( final JToolBar toolBar ) {
        // no additional buttons
    }

    public void addTrailingButton( final JToolBar toolBar ) {
        final List<String> campaignSaverIcons = ButtonFactory.listOf( strings[2] );
        Message2 cst = new Message2( strings[23] );
        ExportAction campaignSaver = new ExportAction( this, null );
        toolBar.add( ButtonFactory.createButton( Message2.EMPTY, campaignSaverIcons, strings[21],
                                                 null, campaignSaver, cst,
                                                 32 ),
                     strings[30] );
    }

    private Message2 getToggleLabel() {
        boolean selected = Config.getInstance().isSelected();
        return new Message2( selected ? strings[7] : strings[22] );
    }

    final void openFiles() {
        List<FileExtensionFilter> filters = new ArrayList<>();
        filters.add( Config.fileExtension.createFilter( new Message2(
                strings[27] ) ) );
        Message2 tt = new Message2( strings[19] ); //$NON-NLS-1$
        FileSelection fileSelection = FileDialogs.chooseFiles( ChooserMode.OPEN_MULTIPLE,
                                                               currentDirectory, null,
                                                               filters, null, tt );
        if( !fileSelection.hasFiles() ) return;
        List<File> files = fileSelection.getFiles();
        currentDirectory = fileSelection.getFirstFile().getParentFile();
        Config.getInstance().openFiles( files );
    }

    final void openDirectory() {
        File directory = Config.chooseDirectory( null, currentDirectory );
        if( directory == null ) return;
        currentDirectory = directory.getParentFile();
        Config.getInstance().openFile( directory );
    }

    @SuppressWarnings ( "boxing" ) //$NON-NLS-1$
    public void buildPanel() {

        if( display.getState() != null ) {
            Log.logger.error( strings[5] ); //$NON-NLS-1$
        }
        if( getPanel().getComponentCount() > 1 ) {
            getPanel().remove( 1 );
        }
        Presenter presenter = new Presenter();
        PresenterHandler presenterHandle = new PresenterHandler( presenter, settings);
        display.register( presenter, settings, presenterHandle );
        Context context = Config.getInstance().getContext();
        ContextHandler contextHandle = new ContextHandler( context, settings);
        display.register( context, settings, contextHandle );
        if( Feature2.anyEnabled( Feature2.DebugMode ) ) {
            DebugInfo debugInfo = new DebugInfo( Config.getInstance() );
            DebugInfoHandler debugHandle = new DebugInfoHandler( debugInfo, settings);
            display.register( debugInfo, settings, debugHandle );
        }
        display.build();
        getPanel().add( display.getComponent(), 1 );
    }
}
