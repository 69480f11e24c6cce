/*
 * Builds an always-on-top Swing frame for moving a scene node's target: one slider per active and
 * shown axis of the node's extras, a time slider when the node has animation, and buttons that
 * apply the identity matrix or recenter the sliders. Each slider listener receives this frame, and
 * the frame's offset, distance, pivot, angle and scale fields are the state those listeners and
 * updateView share. updateView turns offset, distance and pivot into a matrix, applies it to the
 * node's target and then passes it down the child nodes through applyToChildren, which recurses
 * through every level.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix4;
import geom.Matrix42;
import net.miginfocom.swing.MigLayout;

public class Owner extends JFrame
{
	private JPanel mainPanel;
	private JPanel controlsPanel;
	private JPanel identityPanel;
	private JPanel sliderPanel;
	private JPanel timePanel;
	
	/**
	 * Set only when the constructor gets a non-null node; updateView and applyToChildren
	 * dereference shot without checking it.
	 */
	ActivityTreeController scene;
	SceneNode4             shot;
	
	/**
	 * Each slider's listener receives this frame; updateView reads offset, distance and pivot,
	 * while createSlider sets the angle and scale fields to each slider's starting value.
	 */
	DoubleVector3 offset     = new DoubleVector3();
	double        angleX     = 0;
	double        angleY     = 0;
	double        angleZ     = 0;
	DoubleVector3 pivot      = VectorMath.zero();
	double        distance   = 0;
	double        scaleX      = 0;
	double        scaleY      = 0;
	double        scaleZ      = 0;
	
	/**
	 * A slider field stays null when its axis is inactive or hidden, which is why resetSliders
	 * checks each one.
	 */
	private JSlider firstSlider;
	private JSlider secondSlider;
	private JSlider thirdSlider;
	private JSlider fourthSlider;
	private JSlider fifthSlider;
	private JSlider sixthSlider;
	
	/**
	 * Created only when the node has an animation; otherwise it stays null.
	 */
	private JSlider timeSlider;
	
	/**
	 * Filled by the static block below and used for layout constraints, labels, titles and the
	 * dialog text.
	 */
	private static final String[] STRINGS;
	
	// decodes the obfuscated string table
	static
	{
		String[] strings = new String[33];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = '\r';
		int pos = -1;
		int key = 51;
		boolean lastPart = false;
		
		while( !data.isEmpty() ) // the table is empty: the strings stay unset
		{
			pos++;
			char[] chars = data.substring( pos, pos + chunkLength ).toCharArray();
			
			int index = 0;
			do
			{
				int mask;
				switch( index % 7 )
				{
					case 0:
						mask = 75;
						break;
					case 1:
						mask = 73;
						break;
					case 2:
						mask = 43;
						break;
					case 3:
						mask = 53;
						break;
					case 4:
						mask = 123;
						break;
					case 5:
						mask = 31;
						break;
					default:
						mask = 105;
						break;
				}
				// Each character is XORed with the key combined with a mask that repeats every
				// seven positions.
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				index++;
			}
			while( index < chars.length );
			
			strings[count++] = new String( chars ).intern();
			
			pos += chunkLength;
			if( pos < dataLength )
			{
				// The character just after a chunk gives the length of the next chunk.
				chunkLength = data.charAt( pos );
				continue;
			}
			
			if( lastPart ) break;
			
			data = "";
			dataLength = "".length();
			chunkLength = 5;
			pos = -1;
			key = 110;
			lastPart = true;
		}
		
		STRINGS = strings;
	}
	
	
	/**
	 * Create the frame.
	 */
	public Owner(AppContext2 session, SceneNode4 node )
	{
		// A null node leaves the frame with only the defaults of JFrame; nothing below runs.
		if (node == null) return;
		
		setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
		this.setBounds(100, 100, 700, 300);
		Dimension size = new Dimension(700,700);
		this.setPreferredSize(size);
		mainPanel = new JPanel();
		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(mainPanel);
		mainPanel.setLayout(new MigLayout("", STRINGS[6], STRINGS[13]));
		
		setAlwaysOnTop( true );
		
		scene = session.getSession(); 
		this.shot = node;
		
		SceneNode3 target = shot.getTarget();
		// Without a target the frame keeps only the empty main panel.
		if( target == null ) return;
		
		if( shot == null ) return;
		
		controlsPanel = new JPanel();
		controlsPanel.setLayout(new MigLayout("", STRINGS[9], STRINGS[23]));
		mainPanel.add(controlsPanel, STRINGS[18]);
		
		identityPanel = new JPanel();
		identityPanel.setLayout(new MigLayout("", STRINGS[9], STRINGS[32]));
		identityPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), STRINGS[19], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		controlsPanel.add(identityPanel, STRINGS[0]);
		
		JLabel lblActiveModel = new JLabel(STRINGS[20]);
		identityPanel.add(lblActiveModel, STRINGS[21]);
		
		JLabel lblName = new JLabel( target.getName() );
		identityPanel.add(lblName, STRINGS[11]);
		
		JButton btnIdentity = new JButton(STRINGS[1]);
		// Applies a fresh identity matrix to the target with its current attributes, then reports
		// the change through AppContext2.handleEvent.
		btnIdentity.addActionListener( (e) -> 
		{
			Matrix4 identity = new Matrix4();
			identity.setIdentity();
			target.apply( identity, target.getAttributes(),true,true,true );
			
			AppContext2.handleEvent( target );
		});
		
		identityPanel.add(btnIdentity, STRINGS[4]);
		
		JButton btnReset = new JButton(STRINGS[2]);
		btnReset.addActionListener((e) -> resetSliders());
		identityPanel.add(btnReset, STRINGS[17]);
		
		sliderPanel = new JPanel();
		sliderPanel.setLayout(new MigLayout("", STRINGS[9], STRINGS[32]));
		sliderPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), STRINGS[3], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		
		controlsPanel.add(sliderPanel, STRINGS[16]);
		
		Axis firstAxis  = this.shot.getExtras().first;
		Axis secondAxis = this.shot.getExtras().second;
		Axis thirdAxis  = this.shot.getExtras().third;
		
		Axis fourthAxis = this.shot.getExtras().fourth;
		Axis fifthAxis  = this.shot.getExtras().fifth;
		Axis sixthAxis  = this.shot.getExtras().sixth;
		
		// Counts the sliders actually placed; createSlider uses the count as the row number in its
		// layout constraints and increments it only for shown sliders, so skipped axes leave no
		// empty rows.
		Collector collector = new Collector(0);
		
		firstSlider  = createSlider( firstAxis, collector );
		secondSlider = createSlider( secondAxis, collector );
		thirdSlider  = createSlider( thirdAxis, collector );
		
		fourthSlider = createSlider( fourthAxis, collector );
		fifthSlider  = createSlider( fifthAxis, collector );
		sixthSlider  = createSlider( sixthAxis, collector );
		
		timePanel     = new JPanel();
		timePanel.setLayout(new MigLayout("", STRINGS[9], STRINGS[32]));
		timePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), STRINGS[30], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		
		controlsPanel.add(timePanel, STRINGS[7] );
		
		// getState is read here, before resetState below, so the end state holds the node's state
		// as it was when the frame opened.
		if( this.shot.getAnimation() != null )
		{
			Settings3 state = this.shot.getState();
			this.shot.setEndState( state );
			timeSlider = createTimeSlider();	
		}
		
		this.shot.resetState();
		if( this.shot.getAnimation() != null )
		{
			this.shot.resetAnimation();
		}
		
		// Centers every slider and runs updateView with markModified and sendEvent both true, so
		// the target is placed from a zeroed offset and distance.
		resetSliders();
		
	}


	@Deprecated
	@SuppressWarnings("deprecation")
	private void resetSliders()
	{
		// Offset and distance are zeroed before the sliders move, because setValue fires the
		// change listeners when a value changes.
		offset.set( 0, 0, 0 );
		distance = 0;
		
		if( firstSlider != null )
		{
			// Integer midpoint of the range: min -180 and max 180 give 0, min 0 and max 5 give 2.
			firstSlider.setValue( (firstSlider.getMaximum() + firstSlider.getMinimum() ) / 2 );
		}
		
		if( secondSlider != null )
		{
			secondSlider.setValue( (secondSlider.getMaximum() + secondSlider.getMinimum() ) / 2 );
		}
		
		if( thirdSlider != null )
		{
			thirdSlider.setValue( (thirdSlider.getMaximum() + thirdSlider.getMinimum() ) / 2 );
		}
		
		if( fourthSlider != null )
		{
			fourthSlider.setValue( (fourthSlider.getMaximum() + fourthSlider.getMinimum() ) / 2 );
		}
		
		if( fifthSlider != null )
		{
			fifthSlider.setValue( (fifthSlider.getMaximum() + fifthSlider.getMinimum() ) / 2 );
		}
		
		if( sixthSlider != null )
		{
			sixthSlider.setValue( (sixthSlider.getMaximum() + sixthSlider.getMinimum() ) / 2 );
		}
		
		if( timeSlider != null )
		{
			// Zero is the time slider's minimum, so the time goes back to the start.
			timeSlider.setValue( 0 );	
		}	
		
		updateView( true, true );
	}
	
	/**
	 * The slider counts whole seconds from start to end: times 95,000 ms apart give a range of 0
	 * to 95 with major ticks every 9. A span under 10 seconds gives a tick spacing of 0, and an
	 * end before the start makes JSlider throw IllegalArgumentException because the maximum would
	 * be below the minimum.
	 */
	private JSlider createTimeSlider()
	{
		JSlider slider = null;
		
		JLabel lblD = new JLabel(STRINGS[25]);
		timePanel.add(lblD, STRINGS[0]);
		
		long start = shot.startCalendar().getTimeInMillis();
		long end = shot.getEndTime().getTimeInMillis();
		
		long delta = ((end - start) / 1000);
		
		// The first argument is the orientation, and 0 is JSlider.HORIZONTAL.
		slider = new JSlider(  0, 0,(int)delta, 0 );
			
		slider.addChangeListener( new OffsetSliderListener( this, start ) );
		slider.setMajorTickSpacing( (int) delta / 10 );
		slider.setPaintTicks(true);
		slider.setPaintLabels(true);
		timePanel.add(slider, STRINGS[5] );

		return slider;
	}
	
	/**
	 * Returns null for an inactive or hidden axis. The start value truncates the sum before
	 * halving: min -90.5 and max 45 give (int)(-45.5) = -45, then -45 / 2 = -22.
	 */
	@Deprecated
	private JSlider createSlider( Axis a, Collector collector )
	{
		String[] s = EntryManagerFrame.getSharedStrings();
		
		JSlider slider = null;
		
		//add the slider only if its axis is active and shown.
		if( a.active && a.shown )
		{	
			JLabel sliderLabel = new JLabel(a.label);
			sliderPanel.add(sliderLabel, STRINGS[10] + collector.getCount() + STRINGS[31] );
						
			int init = (int)(a.min + a.max)/2;
			
			slider = new JSlider( JSlider.HORIZONTAL, (int)a.min, (int)a.max, (int)init);
			
			// The matching field among the angle and scale fields takes the start value; when
			// getSharedStrings returns non-null the first match ends the block, otherwise the
			// later labels are still compared.
			labels:
			{
				if( a.label.equals( STRINGS[24]))
				{
					angleX = init;
					if( s != null ) break labels;
				}
				
				if( a.label.equals( STRINGS[29]))
				{
					angleY = init;
					if( s != null ) break labels;
				}
				
				if( a.label.equals( STRINGS[14]))
				{
					angleZ = init;
					if( s != null ) break labels;
				}
				
				if( a.label.equals( STRINGS[22]))
				{
					scaleX = init;
					if( s != null ) break labels;
				}
				
				if( a.label.equals( STRINGS[12]))
				{
					scaleY = init;
					if( s != null ) break labels;
				}
				
				if( a.label.equals( STRINGS[15]))
				{
					scaleZ = init;
				}
			}
			
			slider.addChangeListener( new AngleListener( this, init, a )); //this is the event handler for the slider
			
			slider.setMajorTickSpacing( (int)a.tickSpacing ); //steps
			
			slider.setPaintTicks(true);
			slider.setPaintLabels(true);
			
			sliderPanel.add(slider, STRINGS[28] + collector.getCount() + STRINGS[8]);
			collector.setCount( collector.getCount() + 1  );
		}
		
		return slider;
	}
	
	@Deprecated
	void updateView( boolean markModified, boolean sendEvent )
	{
		// The offset goes through the options transform; the unit scale goes through it as well,
		// and its components are made positive so a transform that flips an axis gives 1, not -1.
		Options2 options = Session.getContext().getOptions();
		DoubleVector3 o = options.transform( offset, true );
		
		DoubleVector3  newScale = new DoubleVector3( 1, 1, 1 );
		newScale = options.transform( newScale, true );
		
		newScale.x = Math.abs( newScale.x );
		newScale.y = Math.abs( newScale.y );
		newScale.z = Math.abs( newScale.z );
		
		Settings3 attr = null;

		Matrix42 mr = new Matrix42();
		mr.setIdentity();
		
		Matrix4 mat = Transforms.compose(
			o.x,        o.y,        o.z,
			distance,
			pivot.x,    pivot.y,    pivot.z,
			mr.m03,     mr.m13,      mr.m23,
			newScale.x, newScale.y, newScale.z
		);
		
		SceneNode3 target = shot.getTarget();
		if( target == null ) return;
		
		attr = null;
		// With sendEvent the node's state is used as the attributes; otherwise the target's own
		// current attributes are used.
		if( sendEvent == true )
		{
			attr = shot.getState();
		}
		else
		{
			attr = target.getAttributes();
		}
				
		target.apply( mat, attr, true, markModified, true );
		
		// The base transform is taken after apply, from the same attributes, and every child
		// transform is expressed relative to it.
		Matrix4 base = new Matrix4(SceneNode4.extractTransform( attr, target ));
		applyToChildren( this.shot, mat, base, markModified );
	}
	
	/**
	 * Expects each child's first constraint to be a Child. An enabled constraint whose child's
	 * bounds center lies more than 0.1 from the parent's box skips that child when
	 * getSharedStrings returns non-null; otherwise the user is asked whether to disable the
	 * constraint. The last parameter receives updateView's markModified value.
	 */
	@SuppressWarnings("unused")
	@Deprecated
	private void applyToChildren( SceneNode4 parent, Matrix4 mat, Matrix4 base, boolean sendEvent )
	{
		String[] s = EntryManagerFrame.getSharedStrings();
		
		ArrayList<SceneNode4> multiTargets = parent.getChildren();
		
		// contains now basic multi-target pipeline.
		if( multiTargets != null && multiTargets.size() > 0)
		{
			BoundingBox2 box = parent.getTarget().getBounds();
			
			Matrix4 mul = new Matrix4();
			
			for( SceneNode4 e : multiTargets)
			{
				Child constraint = (Child)e.getConstraints().get(0);
							
				SceneNode3 session = e.getTarget();
				Settings3 attr = session.getAttributes();
				
				if( constraint.isEnabled() == true )
				{
					//test to see if bounds cross boundary.
					DoublePoint3 center = session.getBounds().getCenter();
					
					if( box.distanceTo( center.x, center.y, center.z ) > .1 && s != null )
					{
						continue;
					}
					
					if( constraint.isEnabled() == true )
					{
						int v = JOptionPane.showConfirmDialog( this, STRINGS[27],STRINGS[26], JOptionPane.YES_NO_OPTION );
						
						if( v == JOptionPane.YES_OPTION )
						{
							constraint.setEnabled( false );
						}
					}
				}

				// One mul matrix serves every child, so it must go back to identity before each
				// child's product is built.
				mul.setIdentity();
				
				Matrix4 o = new Matrix4( SceneNode4.extractTransform( attr, session ) );
				
				// mat is multiplied between base and base's inverse, so the grandchildren get the
				// same change expressed relative to the parent's base.
				mul.mul              ( base );
				mul.mul              ( mat ); //incremental
				
				Matrix4 invert = new Matrix4( base );
				invert.invert();
				
				if( invert != null )
				{
					mul.mul( invert );
				}
				
				//work on all subsets
				applyToChildren( e, mul, base, sendEvent );
				
				//apply to final target
				mul.mul    ( o );
				
				session.apply( mul, attr, sendEvent,true );
			}
			
		}
	}
}
