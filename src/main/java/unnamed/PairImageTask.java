/*
 * Renders measurement images between two routes. It walks the first route in unit steps and, at
 * each step, finds the nearest crossing point on the second route. For each pair it creates a
 * two-point disc, renders the surrounding field to an image, and draws the connecting line and its
 * distance labels on top. canAccept checks each incoming route, buildOptions declares the two
 * route inputs, and fetchValue reads them from items in that order. Project settings decide
 * whether images are rendered, but discs are built either way. Every label comes from the strings
 * table, which the static initializer fills once through decode.
 */
package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Point2;

import app.render.IsolationFilter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.util.Pair;

import javax.imageio.ImageIO;
import javax.swing.JToolBar;

public class PairImageTask extends ToolbarAction
{
	public PairImageTask( List<MenuEntry> entries, int index )
	{
		super( entries, index );
	}
	
	public PairImageTask( JToolBar toolbar, int index )
	{
		super( toolbar, index );
	}

	public PairImageTask( int sourceMode, List<ButtonFactory> destPanels )
	{
		super( sourceMode, destPanels );
	}

	@Override
	public Message2 getIcon()
	{
		return new Message2( PairImageTask.strings[ 13 ] );
	}

	@Override
	public String getLabel()
	{
		return null;
	}

	@Override
	public boolean canAccept( Object value )
	{
		Flags4[] local = ToolbarAction.getKeys();
		// The parent check runs first, so a value the base action rejects is refused before the
		// route-specific test.
		boolean result = super.canAccept( value );
		
		if( !result  ) return false;

		result = false;
		
		if( value instanceof Ranged || ( local == null ) )
		{
			Ranged route = (Ranged)value;
			
			// A route needs at least two points, because fetchValue reads pointsL.get(n + 1) to
			// form a segment direction.
			result = route.isValid() && route.getPointCount() >= 2;
		}

		
		if( !result )
		{
			Log.logger.error( PairImageTask.strings[ 6 ] );
			
			// notify an invalid route has been passed
			
			return false;
		}
		return true;
	}

	@Override
	public Object fetchValue()
	{
		// Index 0 is the left route and index 1 the right route, matching the order of the two
		// bindings in buildOptions.
		Ranged routeL = (Ranged) items.get( 0 );
		Flags4[] local = ToolbarAction.getKeys();
		
		Ranged routeR = (Ranged) items.get( 1 );
		
		Campaign c = routeL.getCampaign();
		Library library = c.getLibrary();

		ProjectDocument project = c.getTarget();
		
		SettingsBase content = null;
		
		try
		{
			content = project != null ? project.getContent() : null;

			if( 1 == 0 )
			{
				throw new IOException();
			}
		}
		catch( IOException e )
		{
			throw rethrow( e );
		}
		
		// Each link in the chain content, settingsI, settings0, panelPrint stays null when the
		// previous one is null. A missing project therefore only turns off image printing; discs
		// are still built.
		Indexer settingsI = content instanceof Indexer ? (Indexer) content : null;
		
		Object tmp = null;
			
		try
		{
			tmp = settingsI != null ? settingsI.getSettings() : null;
			
			if( 1 == 0 )
			{
				throw new IOException();
			}
		}
		catch( IOException e )
		{
			throw rethrow( e );
		}
		
		SettingsBase settings0 = (SettingsBase)tmp;
		
		Item3 panelPrint = null;
				
		try
		{
			tmp = settings0 != null ?
					new Item3(
					settings0, null, true, PairImageTask.strings[ 2 ] ) : 
							null;

			if( 1 == 0 )
			{
				throw new IOException();
			}
		}
		catch( IOException e )
		{
			throw rethrow( e );
		}

		panelPrint = (Item3)tmp;
		
		List<FloatPoint3> pointsL = routeL.getPoints( false );
		double distanceL = routeL.getLength();
		List<FloatPoint3> pointsR = routeR.getPoints( false );
		
		// Only t and step drive the walk; d is not read again.
		double d = pointsL.size();
		double step = 1.0;
		double t = 0.0;
		
		String name = routeL.getName() + PairImageTask.strings[ 1 ];
		
		// Discs are grouped under a new library entry named after the left route and tied to its
		// document id.
		ElementBuilder geoPr = library.createEntry( name, 0, routeL.getDocument().getId(), null );
		
		geoPr.getDocument().setColor( AppearanceStyles.whiteColor );
		
		List<SettingsBase> iteratorL = CollectionUtil.listOf( content );

		Path dirOut =
				Paths.get( c.getDirectory().toString(), PairImageTask.strings[ 3 ], routeL.getName() + PairImageTask.strings[ 0 ] );
		
		Checks.ensureDirectory( dirOut );

		
		int suffix = 0;

		double tEps = 0.003;
		
		if( local == null )
		{
			// When getKeys returns null, the global Flags4 state is flipped once before the walk
			// starts.
			Flags4.set( !Flags4.isSet() );
		}
		
		boolean go = true;

		float rangeBeta = 1.5f;

		float rangeAlpha = 1.0f;
		float offsetAlpha = 0.5f;
		
		// These values set the render window. With rangeBeta 1.5, depth is 3.0 and startD is 1.5.
		// With rangeAlpha 1.0, aspect is 2.0 and startA is 1.0. So the local x range is -1.5 to
		// 1.5, and the y range is -1.0 to 1.0.
		double depth = 2.0f * rangeBeta;
		double startD = 0.5 * depth;
		
		double aspect = 2.0f * rangeAlpha;
		double startA = 0.5 * aspect;
		
		ImageFormat format = ImageFormat.PNG;

		while( go )
		{
			// suffix grows on every step, even when no segment or crossing is found. For a length
			// of 3.5, t takes the values 0, 1, 2 and 3, so suffix runs from 1 to 4, and names and
			// files can skip numbers.
			suffix++;
			
			// findSegment maps distance t to a segment index n and an offset t0 within that
			// segment. A null result skips the step.
			Pair<Integer, Double> tuple = ListLookup.findSegment( pointsL, t );

			if( tuple != null )
			{
				int n = tuple.getKey();

				double t0 = tuple.getValue();

				FloatPoint3 pc = pointsL.get( n );
				FloatPoint3 pcPlus = pointsL.get( n + 1 );

				FloatVector3 n0 = Distances.direction( pc, pcPlus );

				FloatPoint3 p0 = Distances.pointAlong( pc, n0, t0 );

				// The second route is searched using p0 and the left segment's direction n0. More
				// than one hit is logged, but work continues with the closest one.
				List<DoublePoint3> possible = ListLookup.findIntersections( pointsR, false, new DoublePoint3( p0 ), new DoubleVector3( n0 ) );

				if( !CollectionUtil.isEmpty( possible ) )
				{
					if( possible.size() > 1 )
					{
						Log.logger.error( PairImageTask.strings[ 9 ] );
					}

					DoublePoint3 pcOther = null;
					double distanceOther = Double.POSITIVE_INFINITY;

					Iterator<DoublePoint3> iteratorR = possible.iterator();

					double distance;
					
					// keep the candidate closest to the point on the first route
					while( true )
					{
						DoublePoint3 other;
						
						try
						{
							if( 1 == 0 )
							{
								throw new IOException();
							}
							
							if( !iteratorR.hasNext() )
							{
								break;
							}
						}
						catch( IOException e )
						{
							throw rethrow( e );
						}
						
						other = iteratorR.next();
						distance = Distances.distance( p0, other );
			
						if( distance < distanceOther )
						{
							distanceOther = distance;
							pcOther = other;
						}
					}
					
					if( pcOther != null )
					{
						Disc disc = new Disc( null, c ); 
						
						// create
						
						disc.setName( PairImageTask.strings[ 4 ] + suffix, false );

						List<DoublePoint3> pointsD = new ArrayList<>();
						
						pointsD.add( new DoublePoint3( p0 ) );
						pointsD.add( new DoublePoint3( pcOther ) );
						
						disc.setPoints( pointsD );
						
						if( panelPrint != null )
						{
							int direction = 0;
							
							// print image
							
							{
								DoubleVector3 down =
										Distances.difference( pointsD.get( 0 ), pointsD.get( 1 ) );
								
								// Zeroing y keeps only the horizontal part of the span, so the
								// view's side axis stays level. The up vector is passed
								// separately.
								DoubleVector3 left = new DoubleVector3( down.x, 0, down.z );
								
								left.normalize();
								
								Transform trn = new Transform();
								
								// The camera sits at the midpoint of the pair, so both endpoints
								// fall inside the symmetric window set by depth and aspect.
								trn.setOrigin( Distances.midpoint( pointsD.get( 0 ), pointsD.get( 1 ) ) );
								
								trn.setDirections( left, Distances.up(), false, false );
								
								// render
								
								ImageFormat formatI = format;
								
								String nameI = routeL.getName() + PairImageTask.strings[ 5 ] + suffix;
								
								ImageRenderer renderer = new ImageRenderer( trn, c, 
												depth, 
												aspect,
												tEps,
												Settings.DEFAULT_SAMPLES, false, false, false, Settings.DEFAULT_BLUR_RADIUS );
								
								Analysis scope = Analysis.create( trn, c, startD, startA, offsetAlpha );
								
								List shaders = new ArrayList<>();
															
								shaders.add( new IsolationFilter( scope ) );
								
								// The profiler renders the settings list through the
								// IsolationFilter built from scope, and the result lands in
								// renderer's image.
								new FieldProfiler( iteratorL, shaders, Segment::new ).validate( renderer, 0.0, true, false, null );

								BufferedImage image0 = renderer.getImage();

								Checks.ensureDirectory( dirOut );
								
								File file = dirOut.resolve( nameI + formatI.getExtension() ).toFile();
								
								try
								{
									// A write failure here is only printed. The overlay below is
									// still drawn and written.
									ImageIO.write( image0, formatI.getFormatName(), file );
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}

								int width1 = renderer.getWidth(), height1 = renderer.getHeight();
								
								final BufferedImage layerO = new BufferedImage( width1, height1, image0.getType() );
							
								{
									final Graphics2D graphics = layerO.createGraphics();
								
									graphics.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC );
									
									graphics.drawImage( image0, 0, 0, width1, height1, null );

									DoublePoint3 p0LocalNF = pointsD.get( 0 );
									DoublePoint3 p1LocalNF = pointsD.get( 1 );
									
									// local coordinates to pixels
									double xNF = trn.toLocalX( p0LocalNF ), yNF = -trn.toLocalY( p0LocalNF );
									
									// Local coordinates are shifted by half the window, then
									// scaled to pixels. Example with width 600 and height 400: xNF
									// 0 gives (0 + 1.5) * 600 / 3.0 = 300, the centre. yNF 0.5
									// gives (0.5 + 1.0) * 400 / 2.0 = 300. y is negated first so
									// that local up maps to smaller pixel rows.
									double xNFCentered = ( xNF + startD );
									double yNFCentered =
											( yNF + startA );
									
									double _xNR = ( xNFCentered )
											* width1 / depth;
									
									double _yNR = ( yNFCentered )
											* height1 / aspect;
								
									double xNF1 = trn.toLocalX( p1LocalNF ), yNF1 = -trn.toLocalY( p1LocalNF );
									
									double xNFCentered1 = ( xNF1 + startD );
									double yNFCentered1 =
											( yNF1 + startA );
									
									double _xNR1 = ( xNFCentered1 )
											* width1 / depth;
									
									double _yNR1 = ( yNFCentered1 )
											* height1 / aspect;
									
									// The green line joins the two endpoints and is labelled at
									// its middle with their 3D distance to 3 places. The orange
									// line drops straight down in pixel x from the first endpoint
									// and carries their y difference.
									FeatureFlags2.drawLine( graphics, new Point2( _xNR , _yNR  ), new Point2( _xNR1, _yNR1 ), Color.GREEN, new BasicStroke( 2.0f ), null );
									
									FeatureFlags2.drawLabel( 0.5 * ( _xNR + _xNR1 ), 0.5 * ( _yNR + _yNR1 ),
											CollectionUtil.formatNumber( Distances.distance( p0LocalNF, p1LocalNF ), 3, direction ), 
											true, true, Color.GRAY, Color.GREEN, 0, 0, 10, AppearanceStyles.textAttributes, graphics, true);
									
									FeatureFlags2.drawLine( graphics, new Point2( _xNR , _yNR  ), new Point2( _xNR , _yNR1 ), Color.ORANGE, new BasicStroke( 2.0f ), null );
									
									FeatureFlags2.drawLabel( _xNR, 0.5 * ( _yNR + _yNR1 ),
											CollectionUtil.formatNumber( p0LocalNF.y - p1LocalNF.y, 3, direction ), 
											true, true, Color.GRAY, Color.GREEN, 0, 0, 10, AppearanceStyles.textAttributes, graphics, true);
									
									graphics.dispose();
								}	

								try
								{
									// This uses the same path as the ImageIO write above, so the
									// annotated layer replaces the plain render on disk.
									ImageWriter.write( layerO,
											dirOut.resolve( nameI + formatI.getExtension() ),
											formatI );
								}
								catch( RuntimeException e )
								{
									throw rethrow( e );
								}
							}
						}
						
						// create
						
						disc.build( geoPr.getDocument(), null, routeL.getColor(), routeL.getLineWidth(), routeL.getLineStyle(), true );
					}
				}
			}
			
			t += step;
			
			// The walk stops once t reaches the left route's length, so a point exactly at the end
			// is not sampled.
			go = !( t >= distanceL );
		}
		
		boolean result = false;
		
		Log.logger.error( PairImageTask.strings[ 11 ] );
		
		return result ? routeL : null;
	}
	
	@Override
	public List<ClassBinding> buildOptions()
	{
		// Two bindings, both for Ranged, declare the pair of routes that fetchValue later reads as
		// items 0 and 1.
		return CollectionUtil.listOf( new ClassBinding( Ranged.class, new Message2( PairImageTask.strings[ 10 ] ), PairImageTask.strings[ 7 ] ),
				new ClassBinding( Ranged.class, new Message2( PairImageTask.strings[ 8 ] ), PairImageTask.strings[ 12 ] ) );
	}
	
	// rethrows the given exception unchanged, without declaring it
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
	{
		// The unchecked cast lets a checked exception leave without a throws clause. The
		// RuntimeException return type only lets callers write "throw rethrow(e)" so the compiler
		// sees the branch end.
		throw (T) thrown;
	}

	private static String decode( String s, int key )
	{
		// The do-while reads arr[0] before checking the length, so an empty s throws.
		char[] arr = s.toCharArray();
		
		int cycle = 7;
		
		int i = 0;
		
		do
		{
			char c = arr[ i ];
			
			// Each character is XORed with key ^ x, where x is chosen from a fixed cycle of seven
			// values by index mod 7. The same character therefore transforms differently depending
			// on its position.
			int j = i % cycle;
			
			int x;
			
			switch( j )
			{
				case 0:
					x = 65;
					break;
				case 1:
					x = 32;
					break;
				case 2:
					x = 49;
					break;
				case 3:
					x = 63;
					break;
				case 4:
					x = 123;
					break;
				case 5:
					x = 94;
					break;
				default:
					x = 68;
					break;
			}
			
			c = ( char )( c ^ ( key ^ x ) );
			
			arr[ i ] = c;
			
			i++;
		}
		while( i < arr.length );
		
		// intern makes decoded labels identical to equal string constants elsewhere.
		return new String( arr ).intern();
	}
	
	/**
	 * Holds 14 entries, and indices 0 through 13 are each read somewhere in the class.
	 */
	private static final String[] strings = new String[ 14 ];
	
	// decodes the string table, a length-prefixed chunk at a time
	static
	{
		int it = 0;
		
		String memS = "";
		
		int lo = memS.length();
		
		int step = 12;
		int s = - 1;
		
		int xV = 107;
		
		int kV = - 1;
		
		// s starts at -1 so the first s++ points at index 0. After a chunk of step characters, the
		// character at s gives the next chunk's length, and the next s++ skips it. For example,
		// with step 12, characters 0–11 are decoded, character 12 holds the next length, and the
		// next chunk starts at 13.
		while( !memS.isEmpty() )
		{
			s++;

			String memI = memS.substring( s, s + step );
			
			PairImageTask.strings[ it++ ] = decode( memI, xV );

			s += step;

			if( s < lo )
			{
				step = memS.charAt( s );

				continue;
			}
			
			// kV marks which table is in use: -1 for the first, 0 for the second. Running out of
			// the second table ends the loop.
			if( kV == 0 )
			{
				break;
			}
			
			// the second table is decoded with another key
			
			memS = "";
			lo = memS.length();
			
			s = - 1;

			step = 12;
			
			xV = 93;
			
			kV = 0;
		}
	}
}
