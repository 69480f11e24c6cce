/*
 * Writes one numbered segment to a freshly recreated file, keeping the open streams on the shared
 * FileUtil context. writeSegment picks the segment's file, prepareFile recreates it and opens the
 * streams, context.writeTo fills them, close releases them, and the context is refreshed. Because
 * the streams live on the context, prepareFile must run before writeTo and close after it.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class DataFileWriter implements Predicate<File>, AutoCloseable {

	final FileUtil context;

	private static final String[] strings;

	// decodes the string table
	static {
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u001e';
		int pos = -1;
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 85;
						break;
					case 1:
						mask = 86;
						break;
					case 2:
						mask = 119;
						break;
					case 3:
						mask = 120;
						break;
					case 4:
						mask = 117;
						break;
					case 5:
						mask = 44;
						break;
					default:
						mask = 100;
						break;
				}
				chars[index] = (char) (chars[index] ^ (87 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			break;
		}
		strings = decoded;
	}

	public DataFileWriter(FileUtil context) {
		this.context = context;
	}

	/**
	 * Any old file is deleted first so createNewFile should succeed; if it still returns false, an
	 * IOException is thrown before any stream is opened.
	 */
	protected void prepareFile(File file) throws IOException {
		RandomAccessFile rf;
		BufferedOutputStream bfo;
		try {
			Log.logger.info(strings[2] + file);
			if (file.exists()) {
				Files.delete(file.toPath());
			}
		} catch (IOException ex) {
			throw ioError(ex);
		}
		try {
			if (!file.createNewFile()) {
				throw new IOException(strings[0]);
			}
		} catch (IOException ex) {
			throw ioError(ex);
		}
		rf = new RandomAccessFile(file, strings[1]);
		context.output = new ConfigStore(rf);
		// The buffer sits between the DataOutputStream and the ConfigStore, so bytes reach the
		// file only on flush or close.
		bfo = new BufferedOutputStream(context.output);
		context.dataOutput = new DataOutputStream(bfo);
	}

	protected long writeSegment(int segment) throws IOException {
		context.currentFile = context.getSegmentFile(segment);
		prepareFile(context.currentFile);
		long size = context.writeTo(context.dataOutput, (Consumer) null);
		// Closing before refresh makes sure the buffered bytes are in the file when the context
		// reloads.
		close();
		context.refresh(true, true);
		return size;
	}

	@Override
	public boolean test(File s) {
		// Rejects every file.
		return false;
	}

	@Override
	public void close() throws IOException {
		// The DataOutputStream is closed first so its buffer is flushed into output. Each stream
		// is nulled, so a second close does nothing.
		try {
			if (context.dataOutput != null) {
				context.dataOutput.close();
				context.dataOutput = null;
			}
		} catch (IOException ex) {
			throw ioError(ex);
		}
		try {
			if (context.output != null) {
				context.output.close();
				context.output = null;
			}
		} catch (IOException ex) {
			throw ioError(ex);
		}
	}

	private static IOException ioError(IOException x) {
		return x;
	}

}
