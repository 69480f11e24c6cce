/*
 * Runtime exception that records the LineSource, file and line number where a failure arose, built
 * either from a message or from a wrapped exception.
 */
package unnamed;

import java.io.File;

class FileException extends RuntimeException{
    public FileException(LineSource owner, String message, File file, int lineNumber){
        super(message);this.owner=owner;this.file=file;this.lineNumber=lineNumber;

    }
    public FileException(LineSource owner, Exception ex, File file, int lineNumber){
        super(ex);this.owner=owner;this.file=file;this.lineNumber=lineNumber;

    }
    final LineSource owner;
    private File file;
    private int lineNumber;
}
