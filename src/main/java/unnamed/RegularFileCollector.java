/*
 * Walks a file tree and adds a File to the caller's list for each entry whose attributes report a
 * regular file that is not a directory, then continues the walk.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

class RegularFileCollector extends SimpleFileVisitor<Path> {

	private final List files;

	RegularFileCollector(List files) {
		this.files = files;
	}

	@Override
	public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
		if (!attrs.isDirectory()) {
			if (attrs.isRegularFile()) {
				files.add(file.toFile());
			}
		}
		return super.visitFile(file, attrs);
	}

}
