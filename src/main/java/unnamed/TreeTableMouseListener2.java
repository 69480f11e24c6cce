/*
 * Handles mouse presses on a JXTreeTable whose rows wrap ItemGroup2 records. A left press in
 * column 1 flips the row's checkbox and adds or removes the assignment between the task and the
 * record, running that change through the undo manager. A right press opens a context menu at the
 * pointer. Releases, clicks, enters and exits are ignored.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.tree.TreePath;

import geom.Point3;

import org.jdesktop.swingx.JXTreeTable;

class TreeTableMouseListener2 implements MouseListener {	
		    final ScheduleTreeTable scheduleTable;	
			private final JXTreeTable treeTable;	
			private final ActivityItem taskModel;	
			private final ActivityTreeController controller;	
			/**
			 * Receives the assignment change as a Runnable instead of it running directly.
			 */
			private final SelectionDialog undoManager;	
			
			TreeTableMouseListener2( ScheduleTreeTable _table,	

				final JXTreeTable _treeTable,	
				final ActivityItem _taskModel,	
				final ActivityTreeController _controller,
				final SelectionDialog _undoManager)	
		    {	
		        super();	
                scheduleTable = _table;	
		        treeTable = _treeTable;	
		        taskModel = _taskModel;	
		        controller = _controller;	
		        undoManager = _undoManager;	
		    }	


			@Override
			public void mouseReleased(java.awt.event.MouseEvent e) {
			}
			
			@Override
			public void mousePressed(java.awt.event.MouseEvent e) {
				final Point3 screenPos = new Point3( e.getX(), e.getY() );
			    // Row and column come from the table's current selection, not from the pressed
			    // point.
			    int row = treeTable.getSelectedRow();
			    int column = treeTable.getSelectedColumn();
			    TreePath path = treeTable.getPathForRow( row );
			    ChooserEntry entry = (ChooserEntry) path.getLastPathComponent();
			    final ItemGroup2 record = (ItemGroup2) entry.getValue();
			    // Rows without a record are ignored for both buttons.
			    if( record == null )
			    	return;
			    switch( e.getButton() )  {
					case MouseEvent.BUTTON1  : {		
					    new ArrayList<>();
					    if( column == 1 ) {	
					    	// Column 1 holds a Boolean. The checkbox is set to its negation right
					    	// away, while the runnable branches on the old value: unchecked means
					    	// link task and record both ways, checked means unlink both.
					    	final boolean booleanValue = ((Boolean) treeTable.getValueAt( row,column));
							boolean assigned = !booleanValue;
					        entry.setChecked( assigned );
					        final ActivityItem task = taskModel;
					        final ActivityTreeController controller = this.controller;
					        Runnable run = () -> {
					        	if(!booleanValue) {
					        		task.addAssignment(record);
					        		record.addShape(task, true);					        		
					        	}
                                else {
                                	task.removeAssignment(record);
                                	record.removeShape( task, true );
                                }
		        		        // The record's row is refreshed after either branch so the table
		        		        // shows the new state.
		        		        controller.refreshItem(record);
	        		        };
	        		        undoManager.execute(run);
					    }
					}
					break;
					case MouseEvent.BUTTON3  : {
						// The menu opens at the event's x/y, cast from the Point3 to ints.
						new MenuContext(e.getComponent(), record, (int)screenPos.x, (int)screenPos.y).show();
				    }
			    }
			}
			@Override
			public void mouseExited(MouseEvent e) {}
			@Override
			public void mouseEntered(MouseEvent e) {}
			@Override
			public void mouseClicked(MouseEvent e) {}
		}
