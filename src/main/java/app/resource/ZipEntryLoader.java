package app.resource;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

import annotations.NotNull;
import annotations.Nullable;
import unnamed.ImageFormat;
import unnamed.LoaderSettings;
import unnamed.ResourceLoader;

/** Provides image entries inside {@code ZIP} archive. */
public final class ZipEntryLoader extends ResourceLoader<Path, InputStream> implements Locator<Path>
{
	private Path zipPath;
	
	private static final String[] STRINGS;
	
	// Decodes the packed message table: each part is prefixed by its length.
	static
	{
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		char partLength = '\u000f';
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
					case 0: xor = 120; break;
					case 1: xor = 103; break;
					case 2: xor = 28; break;
					case 3: xor = 41; break;
					case 4: xor = 48; break;
					case 5: xor = 14; break;
					default: xor = 62; break;
				}
				chars[i] = (char) ( chars[i] ^ ( 91 ^ xor ) );
			}
			decoded[count++] = new String( chars ).intern();
			pos += partLength;
			if ( pos >= packed.length() )
				break;
			partLength = packed.charAt( pos );
		}
		STRINGS = decoded;
	}
	
	public ZipEntryLoader( Path zipPath )
	{
		super( LoaderSettings.DEFAULT, Path.class, InputStream.class );
		this.zipPath = zipPath;
	}
	
	@Override
	public Resource createFetcher( ImageFactory img, Path key,
			Object... args )
	{ return new ZipEntryResource( key, this, img ); }
	
	public @NotNull ZipFile openZip() throws ZipException, IOException
	{ return new ZipFile( zipPath.toFile(), ZipFile.OPEN_READ ); }
	
	@Override
	public String toString()
	{ return STRINGS[1]+zipPath; }
	
	@Override
	public boolean contains( @Nullable Path key )
	{
		try
		( ZipFile zip = openZip() )
		{ return findEntry( key, zip ) != null; }
		catch ( Exception e )
		{ return false; }
	}
	
	// throws when ZIP damaged/no entry found.
	@Override
	protected @NotNull InputStream openStream( Path key ) throws IOException
	{
		try
		( ZipFile zip = openZip() )
		{
			ZipEntry entry = findEntry( key, zip );
			if ( entry == null )
				throw new FileNotFoundException( key.toString() );
			InputStream in = zip.getInputStream( entry );
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageFormat fmt = ImageFormat.fromPath( key );
			IOUtils.copy( in, out );
			return ContentSource.of( out.toByteArray(), fmt ).open();
		}
		catch ( IllegalStateException ex )
		{ throw new IOException( STRINGS[0]+describe( key ), ex ); }
	}
	
	private @Nullable static ZipEntry findEntry( Path key,
			@NotNull ZipFile zip )
	{
		ArrayList<? extends ZipEntry> names = Collections.list( zip.entries() );
		for ( ZipEntry ze : names )
		{
			Path path = Paths.get( ze.getName() );
			if ( path.equals( key ) )
				return ze;
		}
		return null;
	}
	
	@Override
	protected @NotNull String describe( @NotNull Path key )
	{ return String.format( STRINGS[2],
				key.toString(), zipPath.toString() ); }
	
}
