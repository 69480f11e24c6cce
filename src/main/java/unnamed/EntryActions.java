package unnamed;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.jdesktop.swingx.JXTreeTable;

public class EntryActions {

  private static final String[] strings;

  static {
    String[] decoded = new String[30];
    int count = decodeChunks( "", '\u000b', 15, decoded, 0 );
    decodeChunks( "", '3', 37, decoded, count );
    strings = decoded;
  }

  // The blob holds XOR-masked chunks; every chunk after the first is preceded by its length as a char.
  private static int decodeChunks( String blob, int firstLength, int key, String[] out, int count ) {
    int[] mask = { 51, 60, 89, 2, 47, 61, 71 };
    int length = firstLength;
    int pos = 0;
    while ( true ) {
      if ( blob.isEmpty() ) return count; // the table is empty: the strings stay unset
      char[] chars = blob.substring( pos, pos + length ).toCharArray();
      int j = 0;
      do {
        chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
        j++;
      } while ( j < chars.length );
      out[count++] = new String( chars ).intern();

      pos += length;
      if ( pos >= blob.length() )
        return count;
      length = blob.charAt( pos );
      pos++;
    }
  }

  public static void showPageTree( AppContext2 window, ItemGroup3 item ) {
    
    ChoiceSource project = window.getSession();

    if ( item.isEmpty() ) {
      new JOptionPane();
      JOptionPane.showMessageDialog( window, strings[21], strings[3],
          JOptionPane.INFORMATION_MESSAGE );
      return;
    }

    TreeNodeTableModel model = new TreeNodeTableModel(new ChooserEntry(new TaskBase(), false, false));
    ChooserEntry root = model.getRootNode();

    TimelineBar selectedGroup = null;

    for ( int i = 0; i < project.getProjects().size(); i++ ) {
      ObjectGroup2 item2 = new ObjectGroup2( project.getProjects().get( i ) );

      if ( item2.isActive() ) {
        ChooserEntry layer = new ChooserEntry(item2, false, false);

        for ( int j = 0; j < item2.getBars().size(); j++ ) {
          TimelineBar group = (TimelineBar) item2.getBars().get( j );

          if ( group.isActive() ) {
            boolean selected = group.getAssignments().contains( item );
            if ( selected )
              selectedGroup = group;

            ChooserEntry entry = new ChooserEntry(group, selected, true);
            layer.getChildren().add( entry );
          }
        }

        root.getChildren().add( layer );
      }
    }

    String windowTitle = strings[25];

    SelectionDialog dialog = new SelectionDialog((AppContext5.getInstance() != null ? AppContext5.getInstance().getFrame() : null), model, windowTitle);
    JXTreeTable treeTable = dialog.getTable();

    treeTable.addMouseListener(new TreeMouseListener( treeTable, item, project, selectedGroup, dialog ));

    dialog.setAlwaysOnTop( true );
    dialog.setVisible( true );
  }

  public static void openEditor(AppContext2 window, ItemGroup3 item ) {

    ChoiceSource project = window.getSession();
    if ( item.isEmpty() ) {
      new JOptionPane();
      JOptionPane.showMessageDialog(window, strings[26], strings[0],
          JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    MainWindow3 childWindow = new MainWindow3( project, item );
  }

  public static void moveNodeToSelection( AppContext2 window, SceneNode4 node ) {
    ChoiceSource project = window.getSession();

    SceneNode3 targetNode = node.getTarget();

    if ( targetNode instanceof Node7 ) {
      Node7 sequenceNode = (Node7) targetNode;

      if ( project.getProfile().getSelection() == null )
        return;

      project.getProfile().removeArchive( (SequenceBase) targetNode );
      project.getProfile().attachNode( sequenceNode, project.getProfile().getSelection(), null );
    }

    if ( (targetNode instanceof Document3) && project.getProfile().getSelection() != null ) {
      Document3 item = (Document3) targetNode;
      project.getProfile().attachDocument( item, project.getProfile().getSelection(), null );
    }
  }

  public static void openSequenceEditor(AppContext2 window, ItemGroup3 item1 ) {
    if ( !item1.isEmpty() ) {
      SequenceEditPanel childWindow = new SequenceEditPanel( strings[12], window,
          item1 );

      window.getSession().addDialog( childWindow );

      childWindow.setVisible( true );
      childWindow.pack();
      return;
    }

    new JOptionPane();
    JOptionPane.showMessageDialog(window, strings[18],
        strings[3], JOptionPane.INFORMATION_MESSAGE);
  }

  public static void openEditDialog( AppContext2 window, SceneNode4 node ) {

    ChoiceSource project = window.getSession();
    ItemGroup3 item = (ItemGroup3) node.getItem();

    if ( !item.isEmpty() ) {
      EditDialog childWindow = new EditDialog( strings[5], window, node );

      window.getSession().addDialog( childWindow );
      project.addDialog( childWindow );

      childWindow.setVisible( true );
      childWindow.pack();
      return;
    }

    new JOptionPane();
    JOptionPane.showMessageDialog( window, strings[6],
        strings[3], JOptionPane.INFORMATION_MESSAGE );
  }

  public static void deleteNode( AppContext2 window, SceneNode4 node ) {
    ChoiceSource project = window.getSession();

    ItemGroup3 item1 = (ItemGroup3) node.getItem();

    if ( item1.isEmpty() ) {
      new JOptionPane();
      JOptionPane.showMessageDialog( window, strings[10],
          strings[3], JOptionPane.INFORMATION_MESSAGE );
      return;
    }

    int choice = JOptionPane.showConfirmDialog( window, strings[28],
        strings[14], JOptionPane.YES_NO_OPTION );

    if ( choice == 0 )
      project.deleteNode( node );
  }

  public static void removeNode( AppContext2 window, SceneNode4 node ) {
    ChoiceSource project = window.getSession();

    int choice = JOptionPane
        .showConfirmDialog(window, strings[16], strings[22], JOptionPane.YES_NO_OPTION);
    if ( choice == 0 ) {
      project.removeNode( node );
    }
  }

  public static void openNodeInfo( AppContext2 window, SceneNode4 node ) {

    ItemGroup3 product = (ItemGroup3) node.getItem();

    NodeInfoDialog childWindow = new NodeInfoDialog( strings[8], window, node );
    childWindow.setVisible( true );
    childWindow.pack();
  }

  public static void openEntryManager( AppContext2 window, SceneNode4 node ) {
    EntryManagerFrame childWindow = new EntryManagerFrame( strings[20], window, node );
    childWindow.buildUi();

    childWindow.setVisible( true );
    childWindow.pack();
  }

  public static void openHistory( AppContext2 window, SceneNode4 node ) {
    HistoryPanel childWindow = new HistoryPanel( strings[15], window, node );

    childWindow.setVisible( true );
    childWindow.pack();
  }

  public static void replaceItem( ChoiceSource project, ItemGroup3 item ) {
    ItemGroup3 newItem = (ItemGroup3) project.createCopy( (BaseNode) item );

    project.registerItem( newItem, false );
    project.openItem( newItem );
  }

  public static void exportFile( AppContext2 window, ItemGroup3 item ) {
    CustomFileChooser fileChooser = new CustomFileChooser();
    fileChooser.setDialogTitle( Message2.format( strings[2], new Object[0] ) );
    fileChooser.setFileSelectionMode( JFileChooser.FILES_ONLY );

    boolean ok = BaseNode.currentTag() != null;

    fileChooser.setAcceptAllFileFilterUsed( false );
    fileChooser.addChoosableFileFilter( AppContext2.audioFilter );
    fileChooser.setFileFilter( AppContext2.audioFilter );

    File file = new File( item.getName() );
    fileChooser.setSelectedFile( file.getAbsoluteFile() );

    int answer = fileChooser.showDialog( window, Message2.format( strings[11], new Object[0] ) );
    if ( answer == JFileChooser.APPROVE_OPTION ) {
      String fileName = fileChooser.getSelectedFile().getAbsolutePath();
      fileName += strings[24];

      try ( FileOutputStream stream = new FileOutputStream( fileName ) ) {
        StreamWriter writer = new StreamWriter( stream );
        item.exportTo( writer, strings[23], strings[27], null, false, null );

        System.out.println( strings[19] );
      } catch ( Exception ex ) {
        Log.logger.error( strings[7] + Log.stackTraceOf( ex ) );
      }

      fileChooser.setVisible( true );
    }
  }

  public static void removeItem( AppContext2 window, ItemGroup3 item ) {
    ChoiceSource project = window.getSession();

    if ( item.isEmpty() ) {
      new JOptionPane();
      JOptionPane.showMessageDialog(window, strings[17],
          strings[3], JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    int choice = JOptionPane
        .showConfirmDialog( window, strings[4], strings[29], JOptionPane.YES_NO_OPTION );

    if ( choice == 0 )
      project.removeItem( item );
  }

  public static void showStatus(AppContext2 window, ItemGroup3 record, boolean header) {
    String errorMessage = window.getDashboard().validateItem( record, header, window.getSession()
        .getVisibleItems(), window.getSession().getStart(), window.getSession().getEnd() );

    window.repaint();

    if ( CollectionUtil.isEmpty( errorMessage ) ) {
      return;
    }

    new JOptionPane();
    JOptionPane.showMessageDialog( window, errorMessage, strings[3],
        JOptionPane.INFORMATION_MESSAGE );
  }

  public static void scrollToRecord( AppContext2 window, BaseNode record ) {

    TimelineCanvas canvas = window.getListView();

    Calendar date = canvas.getCalendar();
    Schedule schedule = canvas.getSchedule();
    PaintState state = (PaintState) canvas.getPaintState();

    if ( record == null )
      return;

    int y = record.getRowTop() - ModelDefaults.topMargin;
    int heightCenter = window.getHeight() / 2;
    window.getScrollPane().getVerticalScrollBar().setValue( (y - heightCenter) );

    date.setTime( record.getDate().getTime() );
    schedule.frequency = Formatter.format(
        TimeUtil.largestTimeUnit( (long) record.getDuration() ) );
    canvas.alignTo( date, schedule.frequency, (-schedule.count / 2) );

    int id = (int) window.getTabIndexes().get(strings[9]);

    window.getTabbedPane().setSelectedIndex( id );
    state.anchorNode = record;
  }

  public static void openPrintPreview(AppContext2 window, ItemGroup3 item ) {
    ChoiceSource project = window.getSession();
    TimelineCanvas printOverlay = null;

    ChoiceSource printingUnit = null;
    project.prepareItem( item );

    printOverlay = new TimelineCanvas( window, item );
    final JScrollPane scrollView = new JScrollPane( printOverlay );
    scrollView.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
    scrollView.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );
    printOverlay.attachTo( scrollView );
    int preferredHeight = printOverlay.getContentHeight();
    Dimension preferredSize = new Dimension( window.getWidth(), preferredHeight );
    scrollView.getVerticalScrollBar().setUnitIncrement( AppContext2.scrollSpeed );

    printOverlay.setPreferredSize( preferredSize );
    String title = item.getName();

    JFrame frame = new JFrame( strings[1] + title );
    frame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
    frame.getContentPane().add( scrollView, strings[13] );
    frame.setPreferredSize( preferredSize );
    frame.pack();

    frame.setVisible( true );
  }
}
