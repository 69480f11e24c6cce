/*
 * Represents one activity row of a timeline. It keeps a list of assignments in step with each
 * assignment's own shape registration, along with a critical flag and a comment. The row is
 * painted in two passes: draw handles the name box, status icon and title in the left column,
 * while drawIfVisible and drawSegments place the schedule bars by converting dates to x positions
 * through Schedule.toX. drawHighlight overlays one trip's interval on the row. The execute flag
 * chooses between painting and hit testing, and a reported hit records this activity, and
 * sometimes the selected item, in the shared SessionState. Status texts, icon names, the font name
 * and the describe fragments come from the static string table S, which is filled once in the
 * static block before the pattern image is built.
 */
package unnamed;

import annotations.Exported;
import geom.Point2;
import geom.Point3;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

//=================================================================================
/**
 * An activity shown as a row of a timeline, with its assignments.
 */
public class ActivityItem extends TaskBase 
								  implements Comparable<ActivityItem>,Describable,TreeElement
{

	//=====================================================================
	// TreeElement interface
	private TaskBar timeline;
	
	@Override
	public TaskBar getTimeline(){return timeline;}
  
	@Override
	public String getName()
	{
		return title;
	}
			
	@Override
	@Exported
	public String getStatusText()
	{
		// Picks the status text from the string table: one entry when there are no assignments,
		// otherwise one of two entries chosen by the critical flag; hasAssignments also refreshes
		// assignedFlag as a side effect.
		if (!hasAssignments())
			return S[24];
		else
		{
			
			if (critical)
				return S[13];
			else
				return S[5];
		}
	}

	//=====================================================================
	private String comment = "";
	private EntryGroup style;
	
	public String getComment() { return comment;}
	public void setComment(String c)
	{
		comment = c;
	}
	public EntryGroup getStyle() {return style;}

	/**
	 * Selects between the critical and normal status texts and icons in getStatusText and draw; it
	 * changes only through setCritical.
	 */
	private boolean critical = false;
	
	public void setCritical(boolean c)
	{
		critical = c;
	}
	
	public boolean isCritical()
	{
		return critical;
	}
	
	@Override
	public boolean hasAssignments()
	{
		// Recomputes the inherited assignedFlag on every call, so the flag reflects the list's
		// current size rather than an earlier state.
		assignedFlag = assignments.size()>0;
		return assignedFlag;
	}
	/**
	 * When entries go through createAssignment, each Node7 gets at most one assignment, because
	 * that method checks existing entries by diagram identity first.
	 */
	private ArrayList<ItemGroup2> assignments = new ArrayList<ItemGroup2>();

	
	private static final String[] S;
	
	static
	{
		// The array has 26 slots, matching the highest index S[25] used below; each table unpacks
		// into consecutive slots through count.
		String[] decoded = new String[26];
		int count = 0;
		// Two packed tables; every entry after the first of a table is prefixed by its length.
		String[] tables = { "", "" };
		// Length of the first entry of each table; the length of every later entry is read from
		// the char placed just before it.
		int[] firstLengths = { 4, 18 };
		int[] tableKeys = { 98, 71 };
		int[] mask = { 94, 109, 30, 106, 27, 33, 90 };
		for( int table = 0; table < tables.length; table++ )
		{
			String packed = tables[table];
			int length = firstLengths[table];
			int pos = 0;
			while (!packed.isEmpty()) // the table is empty: the strings stay unset
			{
				char[] chars = packed.substring(pos, pos+length).toCharArray();
				for( int k = 0; k < chars.length; k++ )
				{
					// Each char is XORed with the table key combined with a mask value that cycles
					// every seven positions, so positions 0 and 7 of an entry use the same mask
					// value.
					chars[k] = (char) (chars[k] ^ (tableKeys[table] ^ mask[k % 7]));
				}
				decoded[count++] = new String(chars).intern();
				pos += length;
				// Unpacking stops once an entry ends at or past the end of the table; otherwise
				// the next char is taken as the following entry's length and skipped.
				if( pos >= packed.length() )
					break;
				length = packed.charAt(pos);
				pos++;
			}
		}
		S = decoded;

	// Create a pattern image. The pattern width and height.

		patternImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		// The static final field is declared further down; it may be assigned by simple name here,
		// but reading it before its declaration needs the qualified ActivityItem.patternImage
		// form.
		Graphics2D g2 = ActivityItem.patternImage.createGraphics();
		g2.setColor(Color.BLUE);
		// A 16x16 tile filled blue with one black corner-to-corner diagonal; drawSegments wraps it
		// in a TexturePaint for the slack bars.
		g2.fillRect(0, 0, ActivityItem.patternImage.getWidth(), ActivityItem.patternImage.getHeight());
		g2.setColor(Color.BLACK);
		g2.drawLine(0, 0, ActivityItem.patternImage.getWidth(), ActivityItem.patternImage.getHeight());

		
	}//=========================================================================
	
	/**
	 * Returns the field itself, so callers that change it skip the shape registration done in
	 * addAssignment and createAssignment.
	 */
	public ArrayList<ItemGroup2> getAssignments()
	{
		return assignments;
	}
	
	
	/**
	 * Adds w once and registers this activity with it, passing false where createAssignment passes
	 * true; a w already in the list is ignored and its shapes are left untouched.
	 */
	public void addAssignment(ItemGroup2 w)
	{
		if( ! assignments.contains(w) )
		{
			assignments.add(w);
			w.addShape(this,false);
		}
	}
	
	/**
	 * Creates an assignment for diagram h through the controller; returns null when there is no
	 * controller or an assignment for h already exists, and notifies the controller only when
	 * relation is true.
	 */
	public ItemGroup2 createAssignment(Node7 h, boolean relation)
	{
		ItemGroup2 w;
		ChoiceSource v = getController(); 
		if( v == null)
			return null;
		for( Iterator<ItemGroup2> iter = assignments.iterator(); iter.hasNext(); )
		{
			w = iter.next();
			if(w.getDiagram()==h) return null;
		}
		w = v.newAssignment(h);
		assignments.add(w);
		w.addShape(this,true);

		if( relation == true )
			v.notifyChanged(this);
		return w;
	}
	
	/**
	 * Removes the first assignment whose diagram is h, detaches this activity from it and returns
	 * it; returns null when there is no controller or no match.
	 */
	public ItemGroup2 removeAssignmentFor(Node7 h,boolean relation)
	{
		ItemGroup2 w = null;
		ChoiceSource v = getController(); 
		if( v == null)
			return null;
		for( Iterator<ItemGroup2> iter = assignments.iterator(); iter.hasNext(); )
		{
			w = iter.next();			
			if(w.getDiagram() == h )
				break;
			// Resetting w at the end of each non-matching pass makes a search that runs off the
			// end of the list leave w null.
			w = null;
		}
		if( w != null )
		{
			assignments.remove(w);
			w.removeShape(this, true);
			if( relation == true && v != null )
				v.notifyChanged(this);
			return w;
		}
		return null;
	}
	
	/**
	 * Unlike removeAssignmentFor, this only takes w out of the list, without calling removeShape
	 * or notifying the controller; it returns whether w was present.
	 */
	public boolean removeAssignment(ItemGroup2 w)
	{
		if( assignments.contains(w))
		{
			assignments.remove(w);
			return true;
		}
		else
			return false;
	}
	//======================================================================
	// Constructors
	
	ActivityItem()
	{
	}

	@Override
	public boolean hasAssignmentFor(Node7 h)
	{
		ItemGroup2 w = null;
		for( Iterator<ItemGroup2> iter = assignments.iterator(); iter.hasNext(); )
		{
			w = iter.next();			
			if(w.getDiagram() == h )
				return true;
		}
		return false;
	}
	
	
	ActivityItem(TaskBar t,String s)
	{
		
		timeline = t;
		title = s;
		
		// Start and end both take the current time, so the row begins with equal dates until they
		// are set.
		start = Calendar.getInstance();
		end = Calendar.getInstance();
	}
	
	/**
	 * @param t Timeline
	 */
	ActivityItem(TaskBar t,String s[],
			       String	type,
			       ArrayList<String> coords,
			       String startLabel,
			       String endLabel,
			       String wd,
			       Calendar st,
			       Calendar en,
			       Calendar baseStart,
			       Calendar baseEnd,
			       Calendar earliest,
					Calendar latest,
					String points,
					String aStatus
				)
	{
		// endLabel is appended to an empty string, so a null label reaches the superclass as the
		// text "null".
		super(s,type,
			     coords,
			     startLabel,
			     ""+endLabel,wd,st,en, baseStart,baseEnd,earliest,latest,points,aStatus);

		timeline = t;
			
	
	}

	@Override
	public boolean setIndent(int y)
	{
		// indent is the row's top y; draw, drawSegments and drawHighlight all position their
		// shapes from it.
		indent = y;
		return true;
	}
	
	/**
	 * Draws the name box and icon of this row; returns true when the box reports a hit.
	 */
	@Override
	public boolean draw(boolean execute,Point3 Point3,Graphics2D g,Calendar start,Schedule p,SessionState state,int width)
	{
		
		String s,label;
		// Hidden rows are skipped unless Source.isOn() is true.
		if( ! Source.isOn() && visible == false)
			return false; 
		
		   boolean drawn = false;
		   Color c1,c2,c3,c4; 
		   Point2 p1;
		   Stroke stroke0 = null;
		   Stroke stroke2 = new BasicStroke(2.0f);
		   Composite colored = null;
		   Composite translucent = null;
		   AffineTransform trans = new AffineTransform();
		   trans.setToIdentity();
		   
		   Counters lo = getLayout();
		   int rowHeight = lo.rowHeight;
		   // The name box runs from x 30 to startX, so with startX 200 it is 170 pixels wide and
		   // rowHeight tall.
		   int offset = lo.startX;
		  
		   
		   c1 = new Color(255,255,255);
		   c2 = new Color(0,0,200);
		   c3 = new Color(0,0,0);
		 // Title colour precedence: highlighted orange, then flagged red, otherwise black.
		 if( highlighted )
		   {
			   c4 = new Color(200,100,0);
		   }
		   else if( isFlagged() )
		   {
			   c4 = new Color(255,0,0);
		   }
		   else
			   c4 = new Color(0,0,0);
			int iconSize = lo.iconSize,iX = 30,iY;
			   
			Font font1;
		   
		   // The selected row gets a grey box; both branches choose the same grey.
		   if( state.item == this )
		   {
			   
			   if( visible )
			   {
			    c1 = new Color(200,200,200);
			  }
			   else
			   {
				   c1 = new Color(200,200,200);
			   }
		   }
		   // Draw some kind of selection box.
		   p1 = new Point2(iX,indent);
		   // A hit on the name box makes this the focused activity, and when state.limit is 500
		   // and state.status is 1 also the selected item, which greys the box on the next draw.
		   drawn = FeatureFlags2.drawBar(execute,Point3,g,p1,offset-iX,rowHeight,FillMode.FILLED,c1,c2,stroke0,stroke2,colored,translucent);
		   if( drawn ) 
		   {
			   state.activity = this;
			   if( state.limit == 500 && state.status == 1 )
			   {
				   state.item = this;
			   }
		   }
		  
		   // The icon and title are painted only in execute mode; a hit test ends after the box.
		   if( execute == true )
			{		
				s = ""; iY=iconSize;
				// Icon choice follows the same precedence as getStatusText (no assignments, then
				// critical, then normal), and hidden rows use an icon of their own.
				if( visible )
				{ 
					if( !hasAssignments() )
					{
						s = S[9];
					}
					else if( critical == true )
					{
						s = S[8];
					}
					else
						s = S[20];
				}
				else
					s = S[1];
				
				BufferedImage image = null;
				if( s != null)
				{
					image = AppSettings.loadImage(s);
				}
			
				if( image != null )
					g.drawImage(image,0,(int)(indent+0.5*rowHeight-0.5*iconSize),iconSize,iY,null);
				
			   label = ""+title;
				  font1 = new Font(S[21],Font.PLAIN,14);
			   
				   
			   float box2 = FeatureFlags2.measureText(g,label,font1);
			   // The text y is the row middle plus half the value returned by measureText, drawn
			   // in c4.
			   FeatureFlags2.drawText(g,label,new Point2(iX,indent+0.5*rowHeight+0.5*box2),font1,false,c4,c4,2.0f,0.5f,trans);
			}
		  
		   return drawn;
	}
	
	
	
	/**
	 * Draws the schedule bars unless the item is hidden.
	 */
	@Override
	public boolean drawIfVisible(boolean execute,Point3 Point3,Graphics2D g,Calendar start,Schedule p,SessionState state,int x)
	{
		boolean drawn = false;
		
		if( !Source.isOn() && !visible)
			return drawn;
		// drawSegments works relative to the left column, so startX is subtracted from x before
		// the call.
		drawn = drawSegments(execute,Point3,g,state,start,p,x-getLayout().startX);
		
		if( drawn ) 
		{
			state.activity = this;
			if( state.limit == 500 && state.status == 1 )
			{
			  state.item = this;
			}
		}
		return drawn;	
	}
	
	public boolean drawSegments(boolean execute,Point3 Point3,Graphics2D g,SessionState state,Calendar start,Schedule p,int x)
	{
			   boolean drawn = false;
			   
			   // Focus means this activity took the last hit; it outranks selection when strokes,
			   // bar height and colours are chosen.
			   boolean hasFocus = (state.activity == this);
			   boolean selected = (state.item == this);
			   
			   Counters lo = getLayout();
			   int rowHeight = lo.rowHeight, offset = lo.startX;
			   
			   Color c1,c2,c5,c6; 
			   Stroke square = new BasicStroke(1.0f);
			   Stroke s0 = null;
			   Stroke s2 = null;
			   Stroke deltaStroke = null;
			   Composite translucent = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.3f);
			   
			   if( highlighted )
			   {
				   c1 = new Color(200,100,0);
			   }
			   else
			       c1 = new Color(0,0,200);
			   c2 = new Color(200,0,0);

			 
			   // Stroke widths for the slack and main bar outlines are 4 and 8 with focus, 2 and 4
			   // when selected, otherwise 1 and 2.
			   if( hasFocus )
			   {
				   deltaStroke = new BasicStroke(4.0f);
				   s2 = new BasicStroke(8.0f);
			   }
				else if( selected)
				{
					deltaStroke = new BasicStroke(2.0f);
				    s2 = new BasicStroke(4.0f);
				}	
				else
				{
					deltaStroke = new BasicStroke(1.0f);
					s2 = new BasicStroke(2.0f);
				}
				// Rows that are neither focused nor selected use alpha 0.5 instead of 0.3.
				if( !hasFocus && !selected)
					translucent = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.5f);
				Composite t1 = null;

			    Composite t = translucent;
			   
			    c5 = new Color(0,0,255); // body of item
			    c6 = new Color(0,0,100);
			   
			    
			    // Visible rows use blue shades and hidden rows grey, lighter when focused; the
			    // flag check after this overrides the body and outline colours with red.
			    if( visible )
			    {
					if( hasFocus  )
					{
						c5 = new Color(0,0,255);c6 = new Color(0,0,100);
					}
					else if( selected )
					{
						c5 = new Color(0,0,200);c6 = new Color(0,0,100);
					}
					else
					{
						c5 = new Color(0,0,200);c6 = new Color(0,0,100);
					}
			    }
				else
				{
					if( hasFocus )
					{
						c5  = new Color(120,120,120);
						c6  = new Color(60,60,60);
					}
					else
					{
						c5  = new Color(100,100,100);
						c6  = new Color(50,50,50);
					}
					
				}
			    if( isFlagged() )
			    {
					if( hasFocus )
					{
						c5 = new Color(255,0,0);
					}
					else // flagged
					{
						c5 = new Color(255,0,0);
					}
					
					c1 = new Color(255,0,0);
			        
			    }
			    
			    int delta = 10;
			    // Bars are inset by delta on both sides and are 1.5 times taller with focus or
			    // selection: rowHeight 40 gives 20, or 30; yDiamond centres the bar on the row
			    // middle.
			    int yBar = hasFocus || selected ? (int)(1.5*(rowHeight-2*delta)) : (int)(rowHeight-2*delta);
			    int yDiamond  = (int) (indent+0.5f*rowHeight-0.5*yBar);
			    	
			    double x1=0.0, tX=x;
			    
			    // Every date is mapped with the same origin, frequency and width, so differences
			    // between these values are pixel widths.
			    double s_start = Schedule.toX(this.start,start,p.frequency,x);
			    double sd = Schedule.toX(baseStart,start,p.frequency,x);
			    double ed = Schedule.toX(baseEnd,start,p.frequency,x);
			    double s_end = Schedule.toX(end,start,p.frequency,x);
			    double es = Schedule.toX(earliest,start,p.frequency,x);
			    double ls = Schedule.toX(latest,start,p.frequency,x);
			    double dd = Schedule.toX(dueDate,start,p.frequency,x);
			    
		        double pA = Schedule.toX(completionDate,start,p.frequency,x);
			    
			    
			    // The visible span runs from max(earliest, 0) to min(due date, width); a negative
			    // span means the item lies outside the view, and nothing is drawn or hit.
			    double osX1 = Math.max(es,x1)-x1;
			    double osX2 = Math.min(dd,tX)-x1;
			    
			    if( osX2-osX1 < 0 )
			    	return drawn;
			 
			    // Slack before the start (earliest to start) and after the end (end to due date)
			    // are drawn as separate bars, with widths truncated to int.
			    double deltaWidth = s_start-es;
			    double extensionWidth = dd-s_end;
			    
			   float dashingThin[] = {5.0f};
			   
			   Stroke dashed = new BasicStroke(1,BasicStroke.CAP_ROUND,
		                BasicStroke.JOIN_MITER,
		                10.0f,dashingThin,0.0f);
			   // Need to determine if this item, a successor or a predecessor is flagged.
			   boolean failed = isFlagged();
			   if( ! failed )
			   {	   
				   for( TaskBase s1 : successors )
				   {
					   if( s1.isFlagged() )
					   {
						   failed = true;
						   break;
					   }
				   }
			   }
			   if( ! failed )
			   {
				   for( TaskBase p1 : predecessors )
				   {
					   if( p1.isFlagged() )
					   {
						   failed = true;
						   break;
					   }
				   }
			   }
			  
		       TexturePaint paint = new TexturePaint(patternImage, 
			                                        new Rectangle2D.Double(0.0,0.0,patternImage.getWidth(),patternImage.getHeight()));
		     
			    // Left hand side of item
			    Point2 p1 = new Point2(offset+es-x1,yDiamond);
		        
			    // Each slack part is drawn twice, first hatched with the pattern and then as an
			    // outlined bar; a hit on either counts.
			    if( FeatureFlags2.drawHatchedBar(execute,Point3,g,p1,(int)deltaWidth,yBar,FillMode.FILLED_AND_HEDGE,c6,paint,s0,deltaStroke,t,t1) )
			    	drawn = true;
			    if( FeatureFlags2.drawBar(execute,Point3,g,p1,(int)deltaWidth,yBar,FillMode.FILLED_AND_HEDGE,c6,c1,s0,deltaStroke,t,t1) )
			    	drawn = true;
			    
			    // Right hand side of item
			    p1 = new Point2(offset+s_end-x1,yDiamond);
			    if( FeatureFlags2.drawHatchedBar(execute,Point3,g,p1,(int)extensionWidth,yBar,FillMode.FILLED_AND_HEDGE,c6,paint,s0,deltaStroke,t,t1) )
			    	drawn = true;
			    if( FeatureFlags2.drawBar(execute,Point3,g,p1,(int)extensionWidth,yBar,FillMode.FILLED_AND_HEDGE,c6,c1,s0,deltaStroke,t,t1) )
			    	drawn = true;
			    
			    double xL = offset+s_start-x1;
				   
			    // Duration is 0: a diamond is drawn instead of the bar
			    if( durationMs == 0 )
			    {
			    	// The diamond is 1.6 times the bar height in both directions and is centred on
			    	// the start x; this branch always returns, so no main bar is drawn for zero
			    	// duration.
			    	float size = 1.6f*yBar;
				   	DiamondPath d = new DiamondPath(this,size,size);
				   	AffineTransform rAt = AffineTransform.getTranslateInstance(xL-0.5*size ,(int)((float)indent-0.5*size+1.5*(float)delta));					 
				   	Shape sh = rAt.createTransformedShape(d);
				 
				 
				   	if( execute )
				   	{
					      	g.setColor(c5);
					        // The composite and stroke of g are saved and restored, so later
					        // painting keeps its own settings.
					        Composite c_save = g.getComposite();
					        Stroke s_save = g.getStroke();
					     	g.setComposite(t);
					    	g.fill(sh);
					    	g.setComposite(c_save);
					    	g.setStroke(deltaStroke);
				    	g.draw(sh);
				    	g.setStroke(s_save );
				    	return drawn;
				 	}
					// In hit-test mode the diamond shape is tested against Point3 and combined
					// with any slack-bar hit already found.
					if( sh.contains(Point3.x,Point3.y) )
					{
						drawn = true;
					}
					return drawn;
			    }
			    
			    p1 = new Point2(offset+s_start-x1,yDiamond);
			    
			    // The main bar spans start to end in pixels, outlined with the heavier stroke s2.
			    int actualWidth = (int) (s_end-s_start);
			    if( FeatureFlags2.drawBar(execute,Point3,g,p1,(int)actualWidth,yBar,FillMode.FILLED_AND_HEDGE,c5,c1,s0,s2,t,t1) )
			    	drawn = true;

		    return drawn;
	}//=================================================================================
	
	
	public boolean drawHighlight(boolean execute,Point3 Point3,Graphics2D g,Tag2 t,SessionState state,Calendar start,
			                Schedule p,int x0,Calendar cs,Calendar ce)
	{
		   boolean drawn = false;
		   
		   if( ! Source.isOn() && visible == false)
			   return false; 
		   
		   boolean hasFocus = false;
		   
		   // Here focus means trip t is among the session's tags; it does not depend on which
		   // activity was hit.
		   if( state.tags != null )
		   {
			   hasFocus = state.tags.contains(t);
		   } 
		   //
		   // t is the trip we're interested in. 
		   //
		   
		   Color c4,c5; 
		   Stroke s0 = null;
		   Stroke deltaStroke;
		   Composite colored = null;
		   Composite translucent = null;
		   
		   if(hasFocus)
			   c4 = new Color(250,150,0);
		   else
			   c4 = new Color(200,100,0);
	  
		  
		      c5 = new Color(0,0,0);
			  if( hasFocus  )
				 deltaStroke = new BasicStroke(3.0f); 
			  else	  
				deltaStroke = new BasicStroke(1.0f);
			   
			   Counters lo = getLayout();
			   int rowHeight = lo.rowHeight;
			   int delta = 10;          
			   int yBar = hasFocus ? (int)(1.5*(rowHeight-2*delta)) : (int)(rowHeight-2*delta);
			   int y1 = (int) (indent+0.5f*rowHeight-0.5*yBar);
	          
			   
			   // Positions are relative to the left column; clamping to 0 and the width only
			   // decides visibility, while the bar itself spans the full ms to me range.
			   double x1=0.0, tX=x0-lo.startX;
			   
			   
			   double ms = Schedule.toX(cs,start,p.frequency,x0-lo.startX);
				 
			   double me = Schedule.toX(ce,start,p.frequency,x0-lo.startX);
			   double m1 = Math.max(ms,x1)-x1; // start offset
			   
			   double m2 = Math.min(me,tX)-x1;
			    
			   
			   
			   if( m2-m1 < 0 )
			    	return drawn;
			  
			    if( FeatureFlags2.drawBar(execute,Point3,g,new Point2(getLayout().startX+ms-x1,y1),(int)(me-ms),yBar,FillMode.FILLED_AND_HEDGE,c4,c5,s0,deltaStroke,translucent,colored) )
			    	drawn = true;
		
	  return drawn;  
	}
	
	private static final BufferedImage patternImage;
	
	/**
	 * Orders activities by their start time.
	 * @param w ActivityItem to-be-compared
	 * @return int values returned by formal definition.
	 */
	@Override
	public int compareTo(ActivityItem w)
	{
		// Ordering uses only the start time, so activities starting at the same instant compare as
		// equal.
		return Long.compare(start.getTimeInMillis(), w.start.getTimeInMillis());
					
	} 
	
	@Override
	public boolean writeTo(DataOutputStream os) 
	{
		// Only highlighted items are written; a failure while writing is logged and still returns
		// true, while other items write nothing and return false.
		if( highlighted)
		{
			try
			{
				String s = serialize();
				os.writeBytes(s);
			} catch (Exception e) {
				Log.logger.debug(Log.stackTrace(e));
			}
			return true;
		}
		return false;
	}
	
	//=====================================================================
	// Describable
	
	@Override
	public String describe()
	{
		// The report concatenates table fragments around the title, formatted start and end,
		// duration in milliseconds, one entry per predecessor and successor, and a formatted note
		// for flagged items.
		String d = S[6]+title+S[15];
	    d = d + S[7];
	    String d1 = DateUtils.formatDateWith(start.getTime(),S[10]);
	    String d2 = DateUtils.formatDateWith(end.getTime(),S[12]);
	    
	    d = d + S[22] + d1 + S[19] + d2 + S[0];
	    d = d + S[14] +  durationMs+ S[3];
	    if( predecessors != null && predecessors.size() > 0)
	    {
	    	d = d + S[25];
	    	for( Iterator<TaskBase> iter = getPredecessors().iterator(); iter.hasNext(); )
	    	{
	    		String name = iter.next().title;
	    		d = d + S[17]+name+S[3];
	    	}
	    }
	    if( successors != null && successors.size() > 0)
	    {
	    	d = d + S[11];
	    	for( Iterator<TaskBase> iter = getSuccessors().iterator(); iter.hasNext(); )
	    	{
	    		String name = iter.next().title;
	    		d = d + S[23]+name+S[3];
	    	}
	    }
	    
	    
	    if( isFlagged() )
	    {
	    	d = d + S[4];
	    	d = d + getFormatter().format(S[18],true);
	    }

	    return d;
	}
	
	@Override
	public String getKind()
	{
		return S[2];
	}
	
	private static Exception wrapException(final Exception e1) {
		// Returns its argument unchanged.
		return e1;
	}
	
	// Rethrows the exception unchanged, checked or not.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	//=====================================================================
	
	@Override
	public SceneNode buildNode(boolean planNode)
	{
	
		// Builds a node owned by this activity, with one child for each trip the roster finds; a
		// trip whose toElement throws is logged and skipped, while other failures are rethrown
		// unchecked through sneakyThrow.
		SceneNode h = new SceneNode();
		h.setOwner(new NodeData(this));
		Roster ro=null; 
		try
		{
			ChoiceSource c = getController();
			if( c != null )
				ro = c.getRoster();
		} catch (Exception e) {
			throw sneakyThrow(wrapException(e));
		}
		
		if( ro != null )
		{
			List<Tag2> trips = ro.findTripsFor(this);
	    
			try
			{
				if( trips != null  && trips.size() > 0)
				{
					for( Iterator<Tag2> i = trips.iterator(); i.hasNext(); )
					{
						Tag2 t = i.next();
						SceneNode treeNode;
						try {
							treeNode = t.toElement(false);
							h.addChild(treeNode);
						} 
						catch( Exception e1) 
						{
							Log.logger.error(S[16]);
							Log.logger.error(Log.stackTrace(e1));
						}
					}
				}
			} 
			catch (Exception e) 
			{
				throw sneakyThrow(wrapException(e));
			}
		}
		try
		{
			// With planNode true, size() is called and its result discarded; any exception it
			// throws is rethrown unchecked.
			if( planNode == true )
				h.size();
		} 
		catch (Exception e) 
		{
			throw sneakyThrow(wrapException(e));
		}
		
		return h;
	}
}
