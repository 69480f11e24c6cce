/*
 * Loads two sets of images from classpath resources once, at class initialization, and exposes
 * them as unmodifiable constants. iconList reads resource names from a whitespace-separated
 * listing resource. iconMap reads key-to-file pairs from a properties resource. Both prefix each
 * name with a fixed path before ImageIO reads it. openResource turns a missing resource into a
 * FileNotFoundException.
 */
package unnamed;

import java.awt.Image;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public
class IconLoader2 {

	public static final List<Icon>              iconList;
	public static final Map<String,Icon>        iconMap;
	private static final String[]               C;
	static
	{
		String[] strings = new String[5];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		int chunkLength = 21;
		int pos = -1;
		int key = 96;
		boolean secondBlob = false;

		// the strings are kept in two blobs of length-prefixed chunks
		while ( !blob.isEmpty() ) {

			pos++;
			strings[count++] = decode( blob.substring( pos, pos + chunkLength ), key );

			if ( ( pos += chunkLength ) < blobLength ) {
				chunkLength = blob.charAt( pos );
				continue;
			}

			if ( secondBlob )
				break;

			secondBlob = true;
			blob = "";
			blobLength = blob.length();
			chunkLength = 20;
			pos = -1;
			key = 115;
		}

		C = strings;
	}

	private static String decode( String chunk, int key ) {

		char[] chars = chunk.toCharArray();
		int i = 0;

		do {
			int mask;
			switch ( i % 7 ) {
				case 0:
					mask = 47;
					break;
				case 1:
					mask = 91;
					break;
				case 2:
					mask = 10;
					break;
				case 3:
					mask = 36;
					break;
				case 4:
					mask = 74;
					break;
				case 5:
					mask = 40;
					break;
				default:
					mask = 39;
					break;
			}
			chars[i] ^= key ^ mask;
			i++;
		}
		while ( i < chars.length );

		return new String( chars ).intern();

	} // decode

	/**
	 * An IOException stops the loop and is logged, and the icons already read are kept, so the
	 * list can be partial or empty but is never null.
	 */
	private static List< Icon > loadIconList( ) {

		List< Icon > iconList = new ArrayList( );

		try {

			Scanner scr = new Scanner( openResource( C[2]));

			while ( scr.hasNext() ) {

				String s = scr.next();
				InputStream is = openResource( C[3] + s );
				iconList.add( new ImageIcon( ImageIO.read( is ) ) );
				is.close();
			}

			scr.close();
		}
		catch ( IOException exc ) {
			Log.logger.error(exc);
		}

		return Collections.unmodifiableList( iconList );

	} // loadIconList

	/**
	 * Map keys are the property names and values the images named by the property values; as with
	 * the list, an IOException leaves only the entries loaded before it.
	 */
	private static Map< String, Icon> loadIconMap() {

		Map< String, Icon> map = new HashMap<>();

		try {

			Properties props = new Properties( );
			InputStream is = openResource(C[0]);

			props.load( is );
			is.close(  );

			for ( Map.Entry< Object, Object> m : props.entrySet() ) {

				final String s = String.valueOf( m.getValue( ) );
				InputStream img = openResource( C[1] + s);

				map.put( m.getKey().toString(), new ImageIcon(ImageIO.read( img )));
				img.close();
			}
		}
		catch (IOException exc) {
			Log.logger.error(exc);
		}

		return Collections.unmodifiableMap(map);

	} // loadIconMap

	public static InputStream openResource(String s) throws IOException {

		InputStream input = s == null ? null : IconLoader2.class.getResourceAsStream(s);

		try {
			// Class.getResourceAsStream returns null for a missing resource, so the null check
			// makes the caller see an exception instead of a null stream.
			if (input == null)
				throw new FileNotFoundException(C[4] + s);

			return input;
		}
		catch (IOException exc) {
			throw unwrap(exc);
		}

	} // openResource

	/**
	 * Only an ImageIcon carries an Image; any other Icon, or null, gives null.
	 */
	public static Image toImage(Icon icon) {

		if (icon instanceof ImageIcon)
			return  ((ImageIcon) icon).getImage();

		return null;

	} // toImage

	/**
	 * Static initializers run in textual order, so this block runs after C is filled and the
	 * loaders can read it.
	 */
	static
	{
		iconList = loadIconList();
		iconMap  = loadIconMap();
	}

	/**
	 * Returns the same exception unchanged.
	 */
	private static IOException unwrap(IOException exc)
	{
		return exc;
	}
}
