/*
 * A modal Swing dialog that edits the name, description, date, platform and demo mode of a project
 * held by a ModeProvider, and moves it through the DESIGN, COMPILED and PUBLISHED states. transfer
 * copies values between the fields and the provider in either direction. updateButtons and
 * refreshControls then recompute button text, icons and enabled flags from the shared fields
 * state, runState, mode, dirty and saved. The publish button runs startPublish, publish or compile
 * depending on the provider state, and startPublish advances or reverts the state when the
 * asynchronous AppSettings.publishAll future completes. showAndWait blocks on the modal dialog and
 * returns the changed flag.
 */
package unnamed;

import app.render.AppSettings;
import render.DemoMode;
import app.render.FilterMode;
import app.render.ModeProvider;
import app.render.ProjectState;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import lombok.val;
import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FileUtils;
import org.jdesktop.swingx.JXDatePicker;

public class PublishDialog extends JDialog implements KeyMatcher
{
	/**
	 * Dialog for publishing a project.
	 */
	
	private static final long      serialVersionUID = 1L;
	
	/**
	 * The provider this dialog edits; every transfer, setState and closeCurrent call reads or
	 * writes it, and it is transient so it is left out of the dialog's serialized form.
	 */
	private transient ModeProvider provider;
	private JTextField             nameField;
	private JTextArea              descriptionArea;
	private JXDatePicker           datePicker;
	private JComboBox<String>      platformBox;
	private JButton                generateButton;
	private JButton                patchButton;
	private JButton                publishButton;
	/**
	 * Returned by showAndWait; applyAndSave sets it from dirty or saved, and onPublishDone clears
	 * it.
	 */
	private boolean                changed = false;
	/**
	 * The state last passed to setState, which also writes it to the provider; updateButtons reads
	 * it to choose the publish button text.
	 */
	private ProjectState           state;
	private JComboBox<String>      modeBox;
	private DemoMode               mode;
	/**
	 * 0 when idle, 1 while a publish started by startPublish is running, 2 after compile, publish
	 * or onPublishDone; a value of 1 disables the controls and makes publish and compile return
	 * false.
	 */
	private int                    runState = 0;
	private JLabel                 statusLabel;
	
	/**
	 * When true the patch button is enabled and the publish button disabled; transfer resets it to
	 * the value of saved.
	 */
	private boolean                dirty = false;
	/**
	 * Set by any field edit and cleared by applyAndSave and onPublishDone; while true,
	 * refreshControls keeps the generate button disabled unless a publish is running.
	 */
	private boolean                saved = false;
	private JButton                closeButton;
	/**
	 * Busy flag captured from AppSettings before startPublish sets it busy; finishClose restores
	 * this value.
	 */
	private boolean                cleanupNeeded;
	
	/**
	 * Assigned in the static block after the table is built; resolveOutputPath appends it when the
	 * chosen path equals the fallback path.
	 */
	private static final String	   SUB_DIR;
	
	public ModeProvider getProject()
	{
		return provider;
	}
	
	/**
	 * Called by every field listener; it sets both dirty and saved, so patch stays enabled and
	 * publish disabled until applyAndSave clears saved and transfer copies that into dirty.
	 */
	private void markChanged()
	{
		saved = true;
		dirty = true;
		patchButton.setEnabled( true );
		publishButton.setEnabled( false );
		closeButton.setEnabled( mode != DemoMode.DISABLED );
	}
	
	/**
	 * Components are added in MigLayout order, with their constraints taken from the string table.
	 */
	public PublishDialog( Window parent, ModeProvider provider )
	{
		super( parent, Message2.format( strings[51]), Dialog.ModalityType.APPLICATION_MODAL );
		
		this.provider = provider;

		getContentPane().setLayout( new MigLayout( "", strings[53], strings[10]) );

		JLabel lblNewLabel = new JLabel( Message2.format( strings[13]) );
		getContentPane().add( lblNewLabel, strings[4]);

		nameField = new JTextField();
		getContentPane().add( nameField, strings[22]);

		JLabel lblNewLabel_2 = new JLabel( Message2.format( strings[16]));
		
		getContentPane().add( lblNewLabel_2, strings[47]);
		
		descriptionArea = new JTextArea();
		
		descriptionArea.setFont( lblNewLabel_2.getFont() );
		descriptionArea.setLineWrap( true );
		descriptionArea.setWrapStyleWord( true );
		
		JScrollPane scrollPane = new JScrollPane( descriptionArea );
		
		getContentPane().add( scrollPane, strings[3]);
		
		JLabel lblNewLabel_3 = new JLabel( Message2.format( strings[9]));
		
		getContentPane().add( lblNewLabel_3, strings[67]);
		
		datePicker = new JXDatePicker();
		
		getContentPane().add( datePicker, strings[26]);
		
		JLabel lblNewLabel_1 = new JLabel( Message2.format( strings[8]));
		
		getContentPane().add( lblNewLabel_1, strings[59]);
		
		// Every FilterMode except NONE is listed, so combo index i stands for the constant at
		// ordinal i + 1 in selectedPlatform and setPlatform; that mapping needs NONE to be the
		// first constant.
		Vector<String> vector = new Vector<>( FilterMode.values().length );
		
		for( val mode : FilterMode.values() )
		{
			if( mode != FilterMode.NONE )
			{
				vector.add( mode.getLabel() );
			}
		}
		
		platformBox = new JComboBox<>( vector );
		
		getContentPane().add( platformBox, strings[23]);
		
		JLabel lblNewLabel_4 = new JLabel( Message2.format( strings[15]) );
		getContentPane().add( lblNewLabel_4, strings[46]);
		
		// Index 0, 1 and 2 become DISABLED, DEMO_PATCH and DEMO_HQ_FLATTEN in getSelectedMode when
		// the lookup is null.
		Vector<String> vec = new Vector<>();
		vec.add( Message2.format( strings[39]) );
		vec.add( Message2.format( strings[43]) );
		vec.add( Message2.format( strings[63]) );
		
		modeBox = new JComboBox<>( vec );
		getContentPane().add( modeBox, strings[17]);
		
		JLabel lblNewLabel_5x = new JLabel( Message2.format( strings[60]));
		getContentPane().add( lblNewLabel_5x, strings[41]);
		
		statusLabel = new JLabel(strings[27]);		
		getContentPane().add( statusLabel, strings[2]);
		
		closeButton = new JButton(Message2.format( strings[49]));
		
		getContentPane().add( closeButton, strings[38]);
		
		closeButton.addActionListener( (e) ->
		{
			saveAndClose();
		});
		
		patchButton = new JButton();
		patchButton.setIcon( IconLoader.load( strings[57], strings[35], 12) );
		
		getContentPane().add( patchButton, strings[42]);
		
		publishButton = new JButton( Message2.format( strings[34]));
		
		getContentPane().add( publishButton, strings[5]);
		
		generateButton = new JButton();
		generateButton.setIcon( IconLoader.load( strings[18], strings[68], 12) );
		
		getContentPane().add( generateButton, strings[50]);
		
		// pack runs before setLocationRelativeTo so the dialog already has its final size when it
		// is placed over the parent.
		pack(); 
		
		setLocationRelativeTo( parent );
		
		// Loads the provider values into the fields before bindListeners runs, so filling the
		// fields here does not reach markChanged.
		transfer( false );
		
		bindListeners();
		
		// When Flags4.verify fails, a two-element Flags4 array becomes the SettingsDialog2 lookup;
		// most methods below branch on whether that lookup is null.
		if(!Flags4.verify() )
		{
			SettingsDialog2.setLookup(new Flags4[2]);
		}
	}
	
	/**
	 * Only when OptionsDialog3 returns true does it remove the provider from AppSettings, block
	 * the window close button and re-enter DESIGN; the answer is returned so startPublish can stop
	 * when the user declines.
	 */
	private boolean saveAndClose()
	{
		boolean save = OptionsDialog3.showDialog( SwingUtilities.getWindowAncestor( this ), getSelectedMode(), false );
		
		if( save )
		{
			closeCurrent();
			saved = true;
			setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
			prepareDesign();
			updateButtons();
			refreshControls();
		}
		
		return save;
	}	
	
	/**
	 * Removes the single provider from the AppSettings provider list, passing false as the second
	 * argument.
	 */
	public static void closeProject( ModeProvider provider )
	{
		AppSettings.instance().removeProviders( Arrays.asList( provider ), false );
	}
	
	private void closeCurrent()
	{
		closeProject( provider );
	}
	
	/**
	 * Marking dirty enables patch and disables publish, and setState with runState 0 leaves the
	 * controls enabled.
	 */
	private void prepareDesign()
	{
		dirty = true;
		provider.beginEdit();
		setState( ProjectState.DESIGN, 0 );
		
	}
	
	private void bindListeners()
	{
		SwingHelper.bindChangeListener( nameField, e -> markChanged() );
		SwingHelper.bindChangeListener( descriptionArea, e -> markChanged() );
		
		datePicker.addActionListener( e -> markChanged() );
		platformBox.addActionListener( e -> markChanged()	);
		
		// getSelectedMode runs first so the mode field is current when markChanged reads it to
		// enable the close button.
		modeBox.addActionListener( e ->
		{
			getSelectedMode();
			markChanged();
		});
		
		patchButton.addActionListener( e -> applyAndSave() );
		publishButton.addActionListener( e -> performAction() );
		generateButton.addActionListener( e -> closeDialog() );
	}
	
	/**
	 * changed is taken from dirty and saved before saved is cleared; transfer(true) inside
	 * beginEdit and endEdit pushes the fields to the provider and, through dirty = saved, clears
	 * dirty so publish can be enabled again.
	 */
	private void applyAndSave()
	{
		changed = dirty || saved;
		provider.beginEdit();
		saved = false;
		transfer( true );
		closeCurrent();
		provider.endEdit();
	}

	/**
	 * With a null lookup each state runs a single step: DESIGN runs startPublish, COMPILED runs
	 * publish and PUBLISHED runs compile. With a non-null lookup DESIGN falls through to publish
	 * and then compile. The future from startPublish is not awaited, so once it has set runState
	 * to 1 the following publish and compile return at once.
	 */
	private void performAction()
	{
		val flags = SettingsDialog2.getLookup();
		
		switch( provider.getState() )
		{
			case DESIGN :
			{
				startPublish();
				
				if( flags == null )
				{
					refreshControls();
					return;
				}
			}
			
			// falls through
			case COMPILED :
			{
				publish();
				
				if( flags == null )
				{
					refreshControls();
					return;
				}
				
				compile();
				refreshControls();
				return;
			}
			
			case PUBLISHED :
			{
				compile();
				refreshControls();
				return;
			}
			
			default :
			{
				refreshControls();
				return;
			}
		}
	}
	
	/**
	 * Hides the dialog unless a publish is running; with a null lookup that ends the call,
	 * otherwise, or while running, AppSettings is flushed and runState is reset to 0.
	 */
	private void closeDialog()
	{
		val flags = SettingsDialog2.getLookup();
		
		if( runState != 1 )
		{
			setVisible( false );
			
			if( flags == null )
			{
				return;
			}
		}
		
		AppSettings.instance().flush();
		runState = 0;
	}

	/**
	 * Text and icons are chosen from runState and state. With a null lookup the first matching
	 * block wins; with a non-null lookup each case falls through to default, leaving empty publish
	 * text. For example, state COMPILED with runState 0 and a null lookup gives text from
	 * strings[0] and an icon from strings[18] and strings[54].
	 */
	private void updateButtons()
	{
		val state      = getState();
		val flags      = SettingsDialog2.getLookup();
		val patchText  = Message2.format( strings[58]);
		val genSubKey  = runState!= 1 ? strings[61] : strings[11];
		val genText    = Message2.format( genSubKey );
		
		String    publishText;
		ImageIcon icon;
		
		// break chosen leaves the block with both variables set; default also assigns both, so
		// they are definitely assigned at the setText calls.
		chosen:
		{
			if( runState == 1 )
			{
				publishText = Message2.format( strings[29] );
				icon        = IconLoader.load( strings[7], strings[44], 16);
				
				if( flags == null )
				{
					break chosen;
				}
			}
			
			switch( state )
			{
				case DESIGN :
				{
					publishText = Message2.format( strings[28] );
					icon        = IconLoader.load( strings[20], strings[21], 16);
					
					if( flags == null )
					{
						break chosen;
					}
				}
				
				// falls through
				case COMPILED :
				{
					publishText = Message2.format( strings[0] );
					icon        = IconLoader.load( strings[18], strings[54], 16);
					
					if( flags == null )
					{
						break chosen;
					}
				}
				
				// falls through
				case PUBLISHED :
				{
					publishText = Message2.format( strings[55] );
					icon        = IconLoader.load( strings[25], strings[12], 16);
					
					if( flags == null )
					{
						break chosen;
					}
				}
				
				// falls through
				default :
				{
					publishText = "";
					icon        = IconLoader.load( strings[31], "", 16);
				}
			}
		}
		
		publishButton.setText( publishText );
		publishButton.setIcon( icon );
		patchButton.setText( patchText );
		generateButton.setText( genText );	
		closeButton.setIcon( IconLoader.load( strings[64], strings[40], 16) );
	}
	
	/**
	 * Shifts past NONE: combo index 0 gives FilterMode.values()[1], and no selection (index -1)
	 * gives values()[0].
	 */
	private FilterMode selectedPlatform()
	{
		return FilterMode.values()[platformBox.getSelectedIndex() + 1 ];
	}
	
	private ProjectState getState()
	{
		return state;
	}
	
	/**
	 * Stores its result in the mode field as well as returning it; markChanged and refreshControls
	 * read that field. With a null lookup index 1 gives DEMO_PATCH, 2 gives DEMO_HQ_FLATTEN and
	 * anything else gives DISABLED; with a non-null lookup each case falls through to DISABLED.
	 */
	private DemoMode getSelectedMode()
	{
		val flags = SettingsDialog2.getLookup();
		
		switch( modeBox.getSelectedIndex() )
		{
			case 1 :
			{
				mode = DemoMode.DEMO_PATCH;
				
				if( flags == null )
				{
					break;
				}
			}
			
				case 2 :
				{
					mode = DemoMode.DEMO_HQ_FLATTEN;
					
					if( flags == null )
					{
						break;
					}
				}
					
				default :
				{
					mode = DemoMode.DISABLED;
					break;
				}
		}	
		
		return mode;
	}
	
	/**
	 * The AppSettings dirty flag is cleared only when the mode actually changes. With a null
	 * lookup DEMO_PATCH selects index 1 and DEMO_HQ_FLATTEN index 2; with a non-null lookup every
	 * mode selects index 0.
	 */
	private void setMode( DemoMode mode )
	{
		val flags = SettingsDialog2.getLookup();
		
		if( this.mode != mode )
		{
			AppSettings.instance().clearDirty();
		}
		
		this.mode = mode;
		
		int index;
		
		switch( this.mode )
		{
			case DEMO_PATCH :
			{
				index = 1;
				
				if( flags == null )
				{
					break;
				}
			}
			
			// falls through
			case DEMO_HQ_FLATTEN :
			{
				index = ( flags == null ) ? 2 : 0;
				break;
			}
			
			default :
			{
				index = 0;
			}
		}
		
		modeBox.setSelectedIndex( index );
	}
	
	/**
	 * Accepts every key event.
	 */
	@Override
	public boolean matches( KeyEvent e )
	{
		return true;
	}

	/**
	 * setVisible blocks on this application-modal dialog until it is hidden, so pop runs only
	 * after the dialog closes, and changed reflects the whole session.
	 */
	public boolean showAndWait()
	{
		AppContext3.instance().push( this );
		setVisible( true );
		AppContext3.instance().pop( this );
		
		return changed;
	}
	
	/**
	 * With true, the fields are written to the provider, the state becomes DESIGN when the
	 * provider is valid, and the mode is set; with a null lookup it stops there. With false, or a
	 * non-null lookup, the provider values are read back into the fields, and setState keeps the
	 * current runState. Both paths end by setting dirty to saved and refreshing the buttons.
	 */
	private void transfer( boolean to_ModeProvider )
	{
		val flags = SettingsDialog2.getLookup();
		
		if( to_ModeProvider )
		{
			provider.setName( nameField.getText() );
			provider.setDescription( descriptionArea.getText() );
			provider.setDate( datePicker.getDate() );
			provider.setPlatform( selectedPlatform() );
			
			if( provider.isValid() )
			{
				setState( ProjectState.DESIGN, 0 );
			}
			
			provider.setMode( getSelectedMode() );
			
			if( flags == null )
			{
				dirty = saved;
				updateButtons();
				refreshControls();
				return;
			}
		}
		
		nameField.setText( provider.getName() );
		descriptionArea.setText( provider.getDescription() );
		datePicker.setDate( provider.getDate() );
		setPlatform( provider.getPlatform() );
		mode = provider.getMode();
		setMode( mode );
		
		setState( provider.getState(), runState );
		
		dirty = saved;
		updateButtons();
		refreshControls();
	}
	
	/**
	 * Writes the provider as well as the combo box; the index is ordinal - 1, matching the
	 * NONE-less list built in the constructor.
	 */
	private void setPlatform( FilterMode mode )
	{
		provider.setPlatform( mode );
		platformBox.setSelectedIndex( mode.ordinal() - 1 );
	}
	
	/**
	 * runState is updated together with the state. The status label shows the state's own label
	 * only when this provider is the current one in AppSettings and the lookup is null; otherwise
	 * it shows a fixed message.
	 */
	private void setState( ProjectState state, int runState )
	{
		val flags = SettingsDialog2.getLookup();
		
		this.runState = runState;
		this.state = state;
		
		provider.setState( state );
		
		if( provider == AppSettings.instance().getCurrent() )
		{
			statusLabel.setText( this.state.getLabel() );
			
			if( flags == null )
			{
				return;
			}
		}
		
		statusLabel.setText( Message2.format( strings[36]) );
	}
	
	/**
	 * The whole dialog is disabled recursively while runState is 1, and then each button's flag is
	 * set on its own. Publish also needs this provider to be current and no unapplied edits.
	 */
	private void refreshControls()
	{
		boolean enabled = ( runState != 1 );
		
		SwingHelper.setEnabledRecursive( this, enabled );
		
		patchButton.setEnabled( enabled && dirty );
		
		closeButton.setEnabled( enabled && mode != DemoMode.DISABLED );
		
		publishButton.setEnabled( 
			( provider ==  AppSettings.instance().getCurrent() ) && enabled && !dirty );
		
		// While a publish is running, generate becomes enabled once AppSettings reports it is no
		// longer running, so closeDialog can flush and reset runState.
		generateButton.setEnabled( ( runState == 1 && !AppSettings.instance().isRunning() ) 
				|| ( enabled && !saved ) );
	}
	
	/**
	 * A second call during a running publish returns a SKIPPED future without side effects; the
	 * cancel paths return null, which performAction ignores.
	 */
	private CompletableFuture<Context2> startPublish()
	{
		if( runState == 1 )
		{
			return CompletableFuture.supplyAsync( () -> Context2.SKIPPED );
		}
		
		val settings = AppSettings.instance();
			
		if( settings.hasPending() )
		{
			Log.logger.error( strings[32]);
			settings.abort( true, true, this );
			settings.flush();
			settings.reset();
		}
		
		val total = settings.getItems();
		
		// The prompt includes the item count; only CANCEL_OPTION stops here, so closing the prompt
		// returns CLOSED_OPTION and the publish continues.
		if( JOptionPane.showConfirmDialog(
			this, Message2.format( strings[37], total.size() ), 
			Message2.format( strings[1], 3 ), JOptionPane.OK_CANCEL_OPTION ) == JOptionPane.CANCEL_OPTION )
		{
			return null;
		}
			
		// Publishing needs DEMO_HQ_FLATTEN; switching to it requires the user's consent in
		// saveAndClose, and applyAndSave then pushes the new mode to the provider.
		if( getSelectedMode() != DemoMode.DEMO_HQ_FLATTEN )
		{
			setMode( DemoMode.DEMO_HQ_FLATTEN );
			
			if( !saveAndClose() )
			{
				return null;
			}
			
			applyAndSave();
		}
		
		// Read before setBusy(true) so finishClose can put back the earlier value.
		cleanupNeeded = settings.needsCleanup();
		settings.setBusy( true );
		setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
		// runState becomes 1 before transfer so the refreshControls inside it disables the
		// controls.
		runState = 1;
		transfer( true );
		
		
		val future = settings.publishAll( null );
		
		// On SUCCESS onPublishDone runs, and with a non-null lookup revertState runs after it; any
		// other result reverts to DESIGN.
		return future.thenApplyAsync( (result) ->
		{
			val flags = SettingsDialog2.getLookup();
			
			if( result == Context2.SUCCESS )
			{
				onPublishDone();
				
				if( flags == null )
				{
					return result;
				}
			}
			
			revertState();
			
			return result;
			
		}).exceptionally( (p) ->
		{	
			Log.logger.error( strings[62]);
			Log.logger.error( Log.stackTraceOf( p ) );
				
			// runState is 2 once onPublishDone has set COMPILED, so a failure after that point
			// keeps the finished state instead of reverting.
			if( runState < 2 )
			{
				revertState();
			}
			
			return Context2.SKIPPED;
		});
	}

	/**
	 * Returns to DESIGN with runState 0, which re-enables the controls, and then restores the
	 * window settings in finishClose.
	 */
	private void revertState()
	{
		setState( ProjectState.DESIGN, 0 );
		finishClose();
	}
	
	/**
	 * After the state change and provider.finish, a Yes answer queues publish with invokeLater, so
	 * it runs after the current event instead of inside this callback.
	 */
	private void onPublishDone()
	{
		setState( ProjectState.COMPILED, 2 );
		saved = false;
		dirty = false;
		provider.finish();
		
		finishClose();
		changed = false;
		
		if( JOptionPane.showConfirmDialog( this, Message2.format( strings[30]), 
			Message2.format( strings[6]), JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION )
		{
			SwingUtilities.invokeLater( () ->
			{
				publish();
			});
		}
	}
	
	/**
	 * The busy flag goes back to the value captured in startPublish, and HIDE_ON_CLOSE lets the
	 * window close button hide the dialog again before the settings are saved.
	 */
	private void finishClose()
	{
		val settings = AppSettings.instance();
		
		settings.setBusy( cleanupNeeded );
		
		closeCurrent();
		
		setDefaultCloseOperation( HIDE_ON_CLOSE );
		updateButtons();
		refreshControls();
		
		AppSettings.instance().save();
	}
	
	/**
	 * Refuses while a publish runs; transfer(true) runs first so the provider name used by
	 * resolveOutputPath matches the field. The state is set to PUBLISHED before copying and goes
	 * back to COMPILED when any step throws.
	 */
	private boolean publish()
	{
		if( runState == 1 )
		{
			return false;
		}
		
		transfer( true );
		
		val dest = resolveOutputPath();
		
		if( dest == null )
		{
			return false;
		}
		
		val settings = AppSettings.instance();
		val sourcePath = settings.getOutputDir();
		
		try
		{
			if( !Checks.checkWritable( dest, true ) )
			{
				return false;
			}
			
			setState( ProjectState.PUBLISHED, 2 );
			FileUtils.copyDirectory( sourcePath.toFile(), dest.toFile() );		
			settings.setOutputDir( dest );
			provider.setOutputPath( dest );
		}
		
		catch( Exception e )
		{
			setState( ProjectState.COMPILED, 2 );
			
			Log.logger.error( strings[24] + sourcePath + strings[56] + dest );
			Log.logger.error( Log.stackTraceOf( e ) );
			closeCurrent();
			
			JOptionPane.showMessageDialog( null, strings[19] + dest, "", JOptionPane.OK_OPTION );
				
			return false;
		}
		
		updateButtons();
		
		val vol = strings[45];
		val chapter = strings[33];
		
		
		val response = JOptionPane.showConfirmDialog( null, 
			Message2.format( strings[52], vol, chapter, dest), "",
			JOptionPane.OK_OPTION, JOptionPane.INFORMATION_MESSAGE );
		
		if( response == JOptionPane.OK_OPTION )
		{
			// Only an OK answer cleans the destination directory after the copy.
			ChangeSource.clean( dest );
		}
		
		return true;
	}
	
	/**
	 * Refuses while a publish runs; otherwise it sets COMPILED with runState 2 and pushes the
	 * fields to the provider.
	 */
	private boolean compile()
	{
		if( runState == 1 )
		{
			return false;
		}
		
		setState( ProjectState.COMPILED, 2 );
		transfer( true );
		
		return true;
	}
	
	/**
	 * Returns null when the provider has no files, when there is no current context (logged), when
	 * the chooser returns null, when appending SUB_DIR fails, or when the result is not a valid
	 * directory. The chooser starts in the work path, or in the fallback path when the work path
	 * is empty.
	 */
	public Path resolveOutputPath()
	{
		Path resultPath = null;
		List<?> files = provider.getFiles();
		
		if( ! files.isEmpty() )
		{
			val current = AppContext4.current().get();
			
			if( current != null )
			{
				val workPath = current.getWorkPath();	
				val fallback = current.getFallbackPath();
				
				Path configPath = workPath;
				
				if( CollectionUtil.isEmptyPath( configPath ) )
				{
					configPath = fallback;
				}
				
				val destDir = CustomFileChooser.chooseFile(
					Message2.format( strings[65]), configPath, this );
				
				if( destDir != null )
				{
					try
					{
						// If the provider name cannot be resolved against the chosen directory, a
						// fixed name from the table is used instead.
						resultPath = destDir.resolve( provider.getName() );
					}
					
					catch( Exception e )
					{
						Log.logger.error( Log.stackTraceOf( e ));
						resultPath = destDir.resolve( strings[14] );
					}
					
					// When the result equals the fallback path, SUB_DIR is appended so the copy
					// goes below that path instead of into it.
					if( resultPath.equals( fallback ) )
					{
						try
						{
							resultPath = resultPath.resolve( SUB_DIR );
						}
						
						catch( Exception e )
						{
							Log.logger.error( Log.stackTraceOf( e ) );
							return null;
						}
					}
					
					resultPath = SystemInfo.normalize( resultPath );
					
					if( !Checks.isValidDirectory( resultPath ) )
					{
						resultPath = null;
					}
				}
				
				return resultPath;
			}
			
			Log.logger.error( strings[66]);
		}
		
		return resultPath;
	}

	
	/**
	 * Holds every label, message, layout constraint and icon key used above; the static block
	 * fills it once at class load.
	 */
	private static final String[] strings;
	
	static
	{
		// Decodes the string table from length-prefixed, XOR-masked segments
		String[] d     = new String[69];
		int      count = 0;
		String   pkg   = "";
		int      size  = pkg.length();
		// The first segment is base characters long; each later segment's length is read from the
		// character that comes before it.
		int      base  = 29;
		int      ch    = -1;
		int      shift = 16;
		boolean  last  = false;
		
		for( ;; )
		{
			ch++;
			if( pkg.isEmpty() ) break; // the table is empty: the strings stay unset
			char[] z = pkg.substring( ch, ch + base ).toCharArray();
			int    j = 0;
			
			do
			{
				int code;
				
				switch( j % 7 )
				{
					case 0: 
					{
						code = 59;
						break;
					}
					
					case 1: 
					{
						code = 92;
						break;
					}
						
					case 2: 
					{
						code = 60;
						break;
					}
	
					case 3: 
					{
						code = 72;
						break;
					}
						
					case 4: 
					{
						code = 69;
						break;
					}
						
					case 5: 
					{
						code = 50;
						break;
					}
						
					default: 
					{
						code = 50;
					}
				}
				
				// Each character is XORed with shift combined with a code that cycles through
				// seven values by position in the segment.
				z[j] = (char) ( z[j] ^ ( shift ^ code ) ); 
				j++;
			}
			while( j < z.length );
			
			d[count++] = ( new String( z ) ).intern();
			
			if( ( ch += base ) < size ) 
			{
				base = pkg.charAt( ch );
				continue;
			}
			
			if( last )
			{
				break;
			}
			
			// After the first source runs out, a second pass runs with its own starting length and
			// shift; last makes it the final pass.
			pkg   = "";
			size  = pkg.length();
			base  = 21;
			ch    = -1;
			shift = 98;
			last  = true;
		}
		
		strings = d;
		// Assigned after strings so it reads the completed table.
		SUB_DIR = strings[48];
	}
}
