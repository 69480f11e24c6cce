package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation lists the locations of various plugin libraries 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LibraryLocation
{
	/**
	 * define the relative paths to the various plugin library folders
	 */
	String[] libraryDirs();

	/**
	 * define the filenames of the plugin modules
	 */
	String[] libraryNames();
}
