/*
 * Supplies the content behind a URL resource as an input stream, along with that resource's file
 * metadata. Each openContent call opens the URL again; if opening fails, it logs the error and
 * stack trace and returns an empty stream instead of throwing.
 */
package app.resource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.AppInfo;
import unnamed.Log;

/** Gives raw image stream from {@code UrlResource}. */
class UrlSource implements ContentSource
{
	private static final String OPEN_FAILED;
	
	// Decodes the message logged when the URL cannot be opened.
	static
	{
		char[] chars = "".toCharArray();
		for ( int i = 0; i < chars.length; i++ )
		{
			int xor;
			switch ( i % 7 )
			{
				case 0: xor = 82; break;
				case 1: xor = 104; break;
				case 2: xor = 86; break;
				case 3: xor = 106; break;
				case 4: xor = 88; break;
				case 5: xor = 71; break;
				default: xor = 94; break;
			}
			chars[i] = (char) ( chars[i] ^ ( 62 ^ xor ) );
		}
		OPEN_FAILED = new String( chars ).intern();
	}
	
	final UrlResource source;
	
	UrlSource( UrlResource source )
	{ this.source = source; }
	
	@Override
	public InputStream openContent()
	{
		InputStream in;
		// The stream is returned unclosed, so closing it falls to the caller.
		try { in = source.url.openStream(); }
		catch ( IOException ex )
		{
			// An unreachable URL therefore reads as zero bytes rather than surfacing an exception.
			Log.LOGGER.error( OPEN_FAILED );
			Log.LOGGER.error( Log.stackTrace( ex ) );
			in = new ByteArrayInputStream( new byte[0] );
		}
		
		return in;
	}
	
	@Override
	public AppInfo getMeta()
	{ return source.getFileInfo(); }
	
}
