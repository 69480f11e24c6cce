package unnamed;

import geom.ClickEvent;

import f.NonNull;
import f.Nullable;

import java.awt.Color;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public abstract class ToolbarAction
{
  public static boolean DEFER_REFRESH_CALL;

  protected int index = 0;
  
  @NonNull
  protected List<Entity> items = new ArrayList<>();

  protected TooltipWindow statusDialog;

  protected Function<Object, Outcome> resultMapper;

  protected final Observer observer = this::update;

  @Nullable
  private CompletableFuture<Outcome> future;

  private boolean visible = true;

  @NonNull
  private List<ClassBinding> options = new ArrayList<>();



  /** The flags the tools read while they run: none are set. */
  public static Flags4[] getKeys()
  {
    return new Flags4[ 0 ];
  }

  protected boolean isBusy()
  {
    return getFuture() != null && !getFuture().isDone();
  }

  public CompletableFuture<Outcome> getFuture()
  {
    return future;
  }

  public int getIndex()
  {
    return index;
  }

  public List<Entity> getItems()
  {
    return items;
  }

  public boolean isAtEnd()
  {
    return getOptions().size() == index;
  }

  /** Hands an input to the step the tool is at; it is taken when the step accepts it. */
  public boolean addInput( ToolInput input )
  {
    return trySelect( input, true );
  }

  /** @return whether every step has its input */
  public boolean isComplete()
  {
    return isAtEnd();
  }

  public boolean isValidIndex()
  {
    return index >= 0;
  }

  public boolean isActive()
  {
    return (isValidIndex() && !isAtEnd()) || isBusy();
  }

  public void clear()
  {
    resetState();
    options.clear();
  }

  protected abstract List<ClassBinding> buildOptions();

  public abstract Message2 getIcon();

  public abstract String getLabel();

  public void setVisible( boolean value )
  {
    visible = value;
  }

  public final List<ClassBinding> getOptions()
  {
    if( options.isEmpty() )
      options = buildOptions();

    return options;
  }

  public void resetState()
  {
    index = 0;
    items.clear();

    if( getFuture() != null )
    {
      getFuture().cancel( true );
      future = null;
    }
  }

  protected ToolbarAction()
  {
    this( (List<MenuEntry>) null, 20 );
  }

  public Entity getGlobalItem()
  {
    return Session.getInstance().getHit();
  }

  protected ToolbarAction( int size, List<ButtonFactory> anchor )
  {
    var item = getGlobalItem();

    if( item != null && !canAccept( item ) )
      return;

    if( anchor == null )
      return;

    var handler = new SelectNodeAction( this, "" );

    anchor.add(

      new ButtonFactory(

        getIcon(), getIcon(), "", getLabel(), size, EditMode.ENABLED, true, JButton.class, null, null, handler ) );
  }

  protected ToolbarAction( List<MenuEntry> items, int size )
  {
    var item = getGlobalItem();

    if( item != null && !canAccept( item ) )
      return;

    if( items == null )
      return;

    var action =
      (Runnable) () -> Session.getInstance().startAction( this, item );

    items.add( new ActionProperty( getIcon(), false, getLabel(), action, size ) );
  }

  protected ToolbarAction( JToolBar toolBar, int size )
  {
    var toolBarButton = ButtonFactory.createButton(

      Message2.EMPTY,

      ButtonFactory.toTextList( new String[] { getLabel() } ),

      "",

      null,

      new SelectCurrentAction( this, null ),

      getIcon(),

      size );

    toolBar.add( toolBarButton );
  }

  public void reload( Object reference, Function<Object, Outcome> resultMapper )
  {
    resetState();
    setResultMapper( resultMapper );

    if( reference != null )
      trySelect( reference, false );
    else
      refresh();

    if( isMouseListening() )
      Session.getInstance().addHitObserver( EventType4.MOUSE_ANY, observer );
  }

  protected boolean isMouseListening()
  {
    return false;
  }

  public final boolean start()
  {
    return tryBegin( true );
  }

  public synchronized boolean tryBegin( boolean mustLog )
  {
    if( isBusy() )
      return false;

    if( isAtEnd() )
      return true;

    index = -1;
    updateStatus( mustLog );
    return true;
  }

  protected void showMessage(

    @NonNull Message2 message,

    int mode,

    @Nullable Message2 footer )
  {
    showMessage( message, mode, footer, null, null );
  }

  protected void showMessage(

    @NonNull Message2 message,

    int mode,

    @Nullable Message2 footer,

    @Nullable Color foreground,

    @Nullable Color background )
  {
    if( !message.isEmptyPattern() && !visible )
      return;

    var context = AppContext3.current();

    if( context == null )
      return;

    context.showStatus( message, mode, footer, foreground, background );
  }

  protected void dispose()
  {
    if( statusDialog != null )
    {
      statusDialog.hide();
      statusDialog = null;
    }

    if( isMouseListening() )
      Session.getInstance().removeHitObserver( EventType4.MOUSE_ANY, observer );
  }

  protected final Outcome refresh()
  {
    return updateStatus( true );
  }

  protected synchronized Outcome updateStatus( boolean mustLog )
  {
    Outcome outcome;
    Message2 topic = null;
    Message2 bottom = null;
    Color backgroundColor = null;
    Color foregroundColor = null;

    if( !isValidIndex() )
      outcome = Outcome.ABORT;
    else if( isAtEnd() )
    {
      bottom = Message2.EMPTY;
      outcome = fetchStatus();
    }
    else
      outcome = getCurrentOption() != null

        ? Outcome.NORMAL

        : Outcome.FAILED;

    switch( outcome )
    {
      case SUCCESS:
        topic = new Message2( messages[ 3 ] );
        backgroundColor = Color.GREEN;
        break;

      case WARN:
        topic = new Message2( messages[ 7 ] );
        backgroundColor = Color.YELLOW;
        break;

      case ABORT:
        topic = new Message2( messages[ 9 ] );
        bottom = Message2.EMPTY;
        backgroundColor = Color.YELLOW;
        break;

      case NORMAL:
        topic = getCurrentOption().getDispatcher();
        var context = AppContext3.current();
        var frame = context == null ? null : context.getFrame();

        if( statusDialog == null )
        {
          statusDialog = new TooltipWindow( topic, frame );
          statusDialog.show();
        }
        else
          statusDialog.setMessage( topic );

        backgroundColor = Color.GREEN;
        bottom = topic;
        break;

      case SILENT:
        topic = Message2.EMPTY;
        break;

      case IN_PROGRESS:
        topic = new Message2( messages[ 6 ] );
        bottom = topic;
        break;

      default:
        topic = new Message2( messages[ 4 ] );
        backgroundColor = Color.YELLOW;
        break;
    }

    if( outcome != Outcome.NORMAL )
      dispose();

    if( mustLog && topic != null )
      showMessage( topic, bottom == null ? 0 : 4, bottom, foregroundColor, backgroundColor );

    return outcome;
  }

  public ClassBinding getCurrentOption()
  {
    return index >= 0 && index < getOptions().size()

      ? getOptions().get( index )

      : logCurrentOptionInvalidIndex();
  }

  private ClassBinding logCurrentOptionInvalidIndex()
  {
    Log.logger.error( messages[ 1 ] + index + "" + (getOptions().size() - 1) );
    return null;
  }

  public final boolean select( Entity item )
  {
    return trySelect( item, true );
  }

  public boolean trySelect( @Nullable Object input, boolean sayNo )
  {
    if( input == null )
      return false;

    if( !isValidIndex() )
      return false;

    if( isAtEnd() )
      return false;

    var item = toItem( input );

    if( sayNo && !canAccept( item ) )
    {
      Toolkit.getDefaultToolkit().beep();
      showMessage( new Message2( messages[ 2 ] ), 2, null, Color.BLACK, Color.RED );
      return false;
    }

    addItem( item );

    if( DEFER_REFRESH_CALL )
      SwingUtilities.invokeLater( this::refresh );
    else
      refresh();

    return true;
  }

  protected void update( Observable o, Object hit )
  {
    if( hit instanceof Hit )
      dispatchEvent( (Hit) hit );
  }

  protected final boolean dispatchEvent( Hit hit )
  {
    return switch( hit.mode )
      {
        case MOUSE_HOVER -> onHover( hit );
        case MOUSE_CLICK -> onClick( hit );
        default          -> false;
      };
  }

  protected boolean onClick( Hit hit )
  {
    return false;
  }

  protected boolean onHover( Hit hit )
  {
    return false;
  }

  protected synchronized Outcome fetchStatus()
  {
    if( getFuture() == null )
    {
      load();
      return Outcome.IN_PROGRESS;
    }

    return getFuture().isCancelled() || getFuture().isCompletedExceptionally()

      ? Outcome.FAILED

      : getFuture().getNow( Outcome.FAILED );
  }

  public final void load()
  {
    future = CompletableFuture

      .supplyAsync( () ->
      {
        Object value = fetchValue();

        if( resultMapper != null

            && resultMapper.apply( value ) == Outcome.FAILED )

          value = null;

        return processResult( value );
      } )

      .exceptionally( e ->
      {
        Log.logger.error( Log.stackTraceOf( e ) );
        return Outcome.FAILED;
      } )

      .thenApplyAsync( targetStatus ->
      {
        getFuture().complete( targetStatus );
        refresh();
        return targetStatus;
      } );
  }

  public abstract Object fetchValue();

  protected Outcome processResult( Object result )
  {
    var session = Session.getInstance();

    if( result == null || session == null )
      return Outcome.FAILED;

    if( result instanceof Node7 )
    {
      session.selectArchive( (Archive) result );
      return Outcome.SUCCESS;
    }

    if( result instanceof Node7[] )
    {
      var array = (Node7[]) result;
      return array.length == 0 ? Outcome.WARN : processResult( array[ 0 ] );
    }

    if( result instanceof List )
    {
      var array = (List) result;
      return array.isEmpty() ? Outcome.WARN : processResult( array.get( 0 ) );
    }

    if( result instanceof LocalizableTarget )
    {
      var array = (LocalizableTarget) result;
      session.setProvider( array );
      return Outcome.SUCCESS;
    }

    if( result instanceof ItemList2 )
    {
      session.setSourceList( (ItemList2) result );
      return Outcome.SUCCESS;
    }

    if( result instanceof Hit )
      return Outcome.SUCCESS;

    Log.logger.debug( messages[ 0 ] );

    return Outcome.FAILED;
  }

  protected boolean addItem( Entity item )
  {
    items.add( item );
    index = items.size();

    Log.logger.debug( messages[ 5 ] + (index - 1) + messages[ 8 ] + item.getClass().getSimpleName() );
    return true;
  }

  public boolean canAccept( Object item )
  {
    if( item == null || getCurrentOption() == null )
      return false;

    if( item instanceof Archive )
    {
      var input = (Archive) item;

      if( input.isExcluded() )
        return false;
    }

    var classes = getCurrentOption().getClasses();

    if( classes == null )
      return false;

    for( var node : classes )
      if( node.isAssignableFrom( item.getClass() ) )
        return !getItems().contains( item );

    return false;
  }

  public Entity toItem( Object o )
  {
    return

      o instanceof ClickEvent

        ? new Hit( (ClickEvent) o, EventType4.MOUSE_CLICK )
      
        : (o instanceof Entity ? (Entity) o : null );
  }

  protected void setResultMapper( Function<Object, Outcome> resultMapper )
  {
    this.resultMapper = resultMapper;
  }

  public boolean isEnabled()
  {
    return true;
  }

  private static final String[] messages;

  // the message table is stored as two xor-masked blobs of length-prefixed chunks
  static
  {
    var decoded = new String[ 10 ];
    int[] masks = { 115, 93, 96, 15, 25, 109, 117 };
    int count = 0;

    String packed = "";
    int key = 21;
    char chunkLength = '\u0017';
    int position = -1;
    boolean lastPart = false;

    while (!packed.isEmpty()) // the table is empty: the strings stay unset
    {
      position++;
      char[] chunk = packed.substring( position, position + chunkLength ).toCharArray();

      int offset = 0;

      do
      {
        chunk[ offset ] = (char) (chunk[ offset ] ^ (key ^ masks[ offset % 7 ]));
        offset++;
      }
      while( offset < chunk.length );

      decoded[ count++ ] = new String( chunk ).intern();
      position += chunkLength;

      if( position < packed.length() )
      {
        chunkLength = packed.charAt( position );
        continue;
      }

      if( lastPart )
        break;

      lastPart = true;
      packed = "";
      key = 124;
      chunkLength = '\u0002';
      position = -1;
    }

    messages = decoded;
    DEFER_REFRESH_CALL = true;
  }

}
