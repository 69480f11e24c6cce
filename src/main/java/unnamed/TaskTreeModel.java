package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * Keeps the task hierarchy and notifies TaskEventListeners about changes to it.
 */
public class TaskTreeModel implements NodeVisitor {

	private PropertyBag selectionModel = new PropertyBag();
	public PropertyBag getSelectionModel( ) {
		return selectionModel;
	}
	
	/** Listeners for changes to this model */
	private final EventListenerList listenerList = new EventListenerList();
	
	/** A pointer to the top of the Task hierarchy */
	protected TreeNode7 rootNode = null;
	
	protected AppContext3 model;
	public AppContext3 getModel() {
		return model;
	}
	
	protected ActivityTreeController owner = null;
	public ActivityTreeController getOwner() {
		return owner;
	}

	private static final String[] STRINGS;

	static {
		String[] table = new String[10];
		int count = decode("", '\t', 95, table, 0);
		decode("", '\t', 45, table, count);
		STRINGS = table;
	}

	/** Decodes the length-prefixed segments of the given data into the table, starting at the given index. */
	private static int decode(String data, int length, int seed, String[] out, int count) {
		int pos = 0;
		while (true) {
		    if (data.isEmpty()) return count; // the table is empty: the strings stay unset
			char[] chars = data.substring(pos, pos + length).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 55;
					break;
				case 1:
					mask = 51;
					break;
				case 2:
					mask = 73;
					break;
				case 3:
					mask = 19;
					break;
				case 4:
					mask = 87;
					break;
				case 5:
					mask = 72;
					break;
				default:
					mask = 54;
					break;
				}
				chars[i] = (char) (chars[i] ^ (seed ^ mask));
				i++;
			} while (i < chars.length);
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) {
				return count;
			}
			length = data.charAt(pos);
			pos++;
		}
	}

	/**
	 * Constructs the model for the given controller, context and tasks.
	 */
	public TaskTreeModel(ActivityTreeController _owner,  AppContext3 _model, List<DataSection> _tasks ) {
		owner = _owner;
		model = _model;
		setTasks(_tasks);
	}
	
	/** 
	 * Adds a listener to changes in this model.
	 * 
	 * @param _listener The listener to be added.
	 */
	public void addTaskListener( TaskEventListener _listener ) {
		
		// Get the array of listeners
		TaskEventListener[] listeners = this.listenerList
				.getListeners( TaskEventListener.class );
		
		// Search for the object to be added.
		for ( int i = 0; i < listeners.length; i++ ) {
			if ( listeners[i] == _listener ) return;
		}
		
		// Add to the list
		this.listenerList.add( TaskEventListener.class, _listener );
		
	}
	
	/** 
	 * Removes a listener from the model.
	 * 
	 * @param _listener The listener for the object to be removed.
	 */
	public void removeTaskListener( TaskEventListener _listener ) {
		this.listenerList.remove( TaskEventListener.class, _listener );
	}
	
	@SuppressWarnings("unchecked")
	public TaskEventListener[] getTaskListeners() {
		return this.listenerList.getListeners( TaskEventListener.class ) ;
	}
	
	public SceneNode buildDocument() {
		SceneNode _document = new SceneNode();
		_document.setOwner( new NodeData( null ));
		if( rootNode != null )
			rootNode.buildTree(_document);
		return _document;
	}
	
	public void setTasks(List<DataSection> tasks) {
		this.rootNode = new TreeNode7(this);
		this.rootNode.setPage((DataSection)null);
		
		if(tasks!=null) {
			for ( DataSection projectPage : tasks ) {
				TreeNode7 node = new TreeNode7(this);			
				node.setPage(projectPage);
				rootNode.addChild(node);
			}
		}
	}
	
	/* ---------------------------- NodeVisitor methods ---------------------------- */
	
	/** 
	 * Replaces the tasks and sends an update event to all listeners.
	 * 
	 * @param _event The event that triggered this method call.
	 */
	@Override
	public void onStart(ProjectEvent _event) {
		ActivityTreeController controller = (ActivityTreeController)_event.get( STRINGS[1] );
		ArrayList<DataSection> tasks = (ArrayList<DataSection>)_event.get( STRINGS[7] );
		if(tasks==null)
			return;
		this.setTasks(tasks);	
		if(this.getTaskListeners()!=null && this.getTaskListeners().length>0) {
			
			EventArgs args = new EventArgs();
			args.put(STRINGS[0], this);
			args.put(STRINGS[1], controller);
			
			for(TaskEventListener listener : this.getTaskListeners()) {
				listener.onUpdate( args );				
			}	
		}
	}	

	
	 /** Sends a remove event to all listeners.
    *  @param _event the Event
    */
   @Override
   public void onPause(final ProjectEvent _event) {
   	   ActivityTreeController controller = (ActivityTreeController)_event.get( STRINGS[1] );
   	   if(this.getTaskListeners()!=null && this.getTaskListeners().length>0) {
   	      EventArgs args = new EventArgs();
   	      args.put(STRINGS[0],  this);
		  args.put(STRINGS[1], controller);
		  args.put(STRINGS[5], _event.get(STRINGS[9]));
   	      for(TaskEventListener listener : this.getTaskListeners()) {
   	         listener.onRemove( args );				
   	      }	
   	   }
   }

	
	 /** Sends an update event to all listeners.
   *  @param _event the Event  
   */
  @Override
  public void onResume(final ProjectEvent _event) {
	  ActivityTreeController controller = (ActivityTreeController)_event.get( STRINGS[3] );
	  if(this.getTaskListeners()!=null && this.getTaskListeners().length>0) {
	    EventArgs args = new EventArgs();
		args.put(STRINGS[8], this);
	    args.put(STRINGS[1], controller);
	    args.put(STRINGS[4], _event.get( STRINGS[2] ) );
	    for(TaskEventListener listener : this.getTaskListeners()) {
	      listener.onUpdate( args );				
	    }	
	  }
   }

	
	 /** Sends an update event to all listeners.
	   *  @param _event the Event
	   */
	  @Override
	  public void onRefresh(final ProjectEvent _event) {
		  ActivityTreeController controller = (ActivityTreeController)_event.get( STRINGS[1] );
		  if(this.getTaskListeners()!=null && this.getTaskListeners().length>0) {
		    EventArgs args = new EventArgs();
			args.put(STRINGS[0], this);
		    args.put(STRINGS[1], controller);
		    for(TaskEventListener listener : this.getTaskListeners()) {
		      listener.onUpdate( args );				
		    }	
		  }
	  }


	 /** Sends a refresh event to all listeners.
    *  @param _event the Event
    */
   @Override
   public void onError(final ProjectEvent _event) {
	   ActivityTreeController controller = (ActivityTreeController)_event.get( STRINGS[1] );
	   if(this.getTaskListeners()!=null && this.getTaskListeners().length>0) {
	      EventArgs args = new EventArgs();
	      args.put(STRINGS[0], this);
	      args.put(STRINGS[1], controller);
	      for(TaskEventListener listener : this.getTaskListeners()) {
	          listener.onRefresh( args );				
	      }	
	   }
   }
	 

	
	/** Replaces the tasks and sends an update event to all listeners.
    *  @param _event the Event
    */
   @Override
   public void onStop(final ProjectEvent _event) {
   	   ActivityTreeController controller = (ActivityTreeController)_event.get( STRINGS[1] );
   	   ArrayList<DataSection> tasks = (ArrayList<DataSection>)_event.get( STRINGS[6] );
   	   this.setTasks(tasks);	
   	   if(this.getTaskListeners()!=null && this.getTaskListeners().length>0) {
   	      EventArgs args = new EventArgs();
   	      args.put(STRINGS[0], this);
   	      args.put(STRINGS[1], controller);
   	      for(TaskEventListener listener : this.getTaskListeners()) {
   	         listener.onUpdate( args );				
   	      }	
   	   }
   }

	@Override
	public void onChange(ProjectEvent event) 		{}	

	@Override
	public void onSelect(final ProjectEvent _event) {}
	
	@Override
	public void onDeselect(ProjectEvent _event)   {} 
	
	@Override
	public void onAdd(ProjectEvent _event)   {}

	@Override
	public void onOpen(ProjectEvent event) {}

	@Override
	public void onClose(ProjectEvent event) {}

	@Override
	public void onLoad(ProjectEvent event) 		{}

	@Override
	public void onSave(ProjectEvent event) 		{}

	@Override
	public void onRemove(ProjectEvent event) {}

	@Override
	public void onRename(ProjectEvent event) {}

	@Override
	public void onMove(ProjectEvent event) {}

	@Override
	public void onExpand(ProjectEvent event) {}

	@Override
	public void onCollapse(ProjectEvent event) {}

	@Override
	public void onSort(ProjectEvent event) {}

	@Override
	public void onFilter(ProjectEvent event) {}

	@Override
	public void onReset(ProjectEvent event) {}

	@Override
	public void onValidate(ProjectEvent event) {}

}
