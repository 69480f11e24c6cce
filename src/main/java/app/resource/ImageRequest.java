package app.resource;

import java.awt.image.BufferedImage;
import java.util.Objects;

import annotations.Contract;
import annotations.NotNull;
import annotations.Nullable;
import unnamed.CollectionUtil;
import unnamed.ImageFormat;
import unnamed.Log;
import unnamed.ResolvedSource;

/**
 *  Can serve as a message asking image to be invoked from specific
 * {@code Source} with optional transform.
 */
@Deprecated
public class ImageRequest extends ValueRequest
{
	private static final String[] STRINGS;
	
	// Decodes the packed message table: two packed parts, each entry prefixed by its length.
	static
	{
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		char partLength = '\u000b';
		int mask = 41;
		boolean secondPart = false;
		int pos = -1;
		while ( !packed.isEmpty() ) // the table is empty: the strings stay unset
		{
			pos++;
			char[] chars = packed.substring( pos, pos + partLength ).toCharArray();
			for ( int i = 0; i < chars.length; i++ )
			{
				int xor;
				switch ( i % 7 )
				{
					case 0: xor = 20; break;
					case 1: xor = 110; break;
					case 2: xor = 17; break;
					case 3: xor = 2; break;
					case 4: xor = 47; break;
					case 5: xor = 34; break;
					default: xor = 56; break;
				}
				chars[i] = (char) ( chars[i] ^ ( mask ^ xor ) );
			}
			decoded[count++] = new String( chars ).intern();
			pos += partLength;
			if ( pos < packed.length() )
			{
				partLength = packed.charAt( pos );
				continue;
			}
			if ( secondPart )
				break;
			packed = "";
			partLength = '\u0005';
			pos = -1;
			mask = 1;
			secondPart = true;
		}
		STRINGS = decoded;
	}
	
	@NotNull final ImageSource<?> source;
	@NotNull final ImagePolicy policy;
	@Nullable final ImageTransform transform;
	final boolean enabled;
	public boolean isEnabled()
	{ return enabled; }
	@Contract
	public ImageRequest asEnabled()
	{ return new ImageRequest( source, policy, transform, true ); }
	
	
	/** Creates request for {@code key} looked up by {@code by},
	 * using {@code ImagePolicy.ANY}. */
	public static <K> ImageRequest ofKey( @NotNull Locator<K> by, @NotNull K key )
	{ return ofKeyPolicy( by, key, ImagePolicy.ANY ); }
	
	/** Creates an instance for {@code image} (forwarded as-is). */
	public static ImageRequest ofImage( @NotNull BufferedImage image )
	{ return new ImageRequest( image ); }
	
	/** Creates request corresponding to {@code source} object,
	 * using {@code ImagePolicy.ANY}. */
	public static ImageRequest ofSource( @NotNull ImageSource<?> source )
	{ return ofSourcePolicy( source, ImagePolicy.ANY ); }
	
	/** Creates request corresponding to {@code source} object, using specified {@code policy}. */
	@NotNull
	public static ImageRequest ofSourcePolicy
	( @NotNull ImageSource<?> source, @NotNull ImagePolicy policy )
	{ return ofSourcePolicyTransform( source, policy, null ); }
	
	/** Creates selection instruction based on the {@code source} object, {@code transform}, and specified
	 * {@code policy}. */
	@NotNull
	public static ImageRequest ofSourcePolicyTransform
	( @Nullable ImageSource<?> source, @NotNull ImagePolicy policy,
			@Nullable ImageTransform transform )
	{ return build( source, policy, transform, false ); }
	
	/** Common instance creation method. */
	@NotNull
	public static ImageRequest build( @Nullable ImageSource<?> source,
			@NotNull ImagePolicy policy, @Nullable ImageTransform transform, boolean enabled )
	{
		if ( source == null )
		{
			Log.LOGGER.error( STRINGS[4] );
			source = FallbackSource.FALLBACK;
		}
		
		// resolved sources build the request themselves; the transform is not applied
		if ( source.isResolved() )
		{
			if ( transform != null )
				Log.LOGGER.warn( STRINGS[6] );
			
			return ( (ResolvedSource) source ).request( policy );
		} else return new ImageRequest( source, policy, transform, enabled );
	}
	
	@Override
	protected ImageRequest clone()
	{ return new ImageRequest( this ); }
	
	/** Creates request which would allow to receive image belonging to {@code K}-typed object
	 * looked up by {@code by}, using {@code policy}. */
	@NotNull
	public static <K> ImageRequest ofKeyPolicy( @NotNull Locator<K> by,
			@NotNull K key, @NotNull ImagePolicy policy )
	{ return ofSourcePolicyTransform( new ImageSource<>( by, key ), policy, null ); }
	
	/** Creates request which would allow to receive image belonging to {@code K}-typed object
	 * looked up by {@code by}, using {@code policy}, and {@code transform}, if any. */
	@NotNull
	public static <K> ImageRequest ofKeyPolicyTransform
	( @NotNull Locator<K> by, @NotNull K key,
			@NotNull ImagePolicy policy, @Nullable ImageTransform transform )
	{
		return ofSourcePolicyTransform( new ImageSource<>( by, key ),
				policy, transform );
	}
	
	/** Initializes policy and {@code Source} object reference, and {@code transform}. */
	protected ImageRequest( @NotNull ImageSource<?> source,
			ImagePolicy policy, ImageTransform transform, boolean enabled )
	{
		this.source = source.copy();
		this.policy = Objects.requireNonNull( policy, STRINGS[1] );
		this.transform = transform;
		this.enabled = enabled;
	}
	
	/** Copies {@code other} values. */
	protected ImageRequest( @NotNull ImageRequest other )
	{ this( other.source, other.policy, other.transform, other.enabled ); }
	
	/** Wraps {@code image} with default policy, no transform, not enabled. */
	protected ImageRequest( @NotNull BufferedImage image )
	{
		source = new InMemoryImageSource( image );
		policy = ImagePolicy.ANY;
		transform = null;
		enabled = false;
	}
	
	@Override
	@NotNull
	public Class<?> getType()
	{ return BufferedImage.class; }
	
	@Override
	public boolean equals( Object o )
	{
		if ( this == o )
			return true;
		
		if ( o instanceof ImageRequest )
		{
			ImageRequest copy = (ImageRequest) o;
			if ( CollectionUtil.equal(
							transform, copy.transform )
					&& CollectionUtil.equal(
							policy, copy.policy )
					&& CollectionUtil.equal(
							enabled, copy.enabled )
					&& CollectionUtil.equal(
							source, copy.source ) )
				return true;
		}
		
		return false;
	}
	
	@Override
	public int hashCode()
	{ return Objects.hash( transform, policy, enabled, source ); }
	
	/** Applies {@code transforms} to a newly created instance, which is returned. */
	@Contract
	public ImageRequest withTransforms( ImageFormat... transforms )
	{
		ImageRequest p = new ImageRequest( source,
				policy, transform, isEnabled() );
		p.source.setFormats( transforms );
		return p;
	}
	
	@Override
	public String toString()
	{
		String sourceStr = source.toString();
		String policyStr = policy.toString();
		
		String pString = STRINGS[5] + sourceStr + STRINGS[3]
				+ policyStr + STRINGS[2] + enabled;
				
		if ( transform != null )
		{
			String transformStr = transform.toString();
			pString += ( STRINGS[0] + transformStr );
		}
		return pString;
	}
	
	public ImageRequest withoutTransform()
	{
		return ofSourcePolicyTransform( source, policy, null );
	}
	
	/** The source the image is asked of. */
	public ImageSource<?> getLocation()
	{
		return source;
	}
	
	@Override
	public Locator<?> getSource()
	{
		return source.locator;
	}
}
