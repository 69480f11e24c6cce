/*
 * Serves point records from a text file. The constructor counts the file's lines and the format's
 * header lines. sample and iterator2 each open a fresh reader, skip the header lines and parse the
 * rest, so every call rereads the file.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

/**
 * Reads {@link PointState}s line by line from a data file, skipping the leading lines given by the format.
 */
final class LineSource implements Entry {
	final File file;
	private final int totalLines,skipLines;

	LineSource(final OutputFormat format, final File file1) throws IOException {
		int total= LineIo.countLines(file1, format);
		// A count of -1 marks a file that could not be counted, so construction fails instead of
		// leaving a negative line count.
		if (total == -1) {
			throw new IOException("" + file1);
		}
		int base= LineIo.headerLines(format);
		totalLines = total;
		skipLines = base;
		file= file1;
	}

	@Override
	public long getLineCount() {
		// Only data lines count: a file of 100 lines with 2 header lines reports 98.
		return (totalLines-skipLines);
	}

	@Override
	public String getSourceName() {
		return ""+file;
	}

	@Override
	public CompletableFuture<Boolean> ready() {
		return CompletableFuture.completedFuture(true);
	}

	@Override
	public Stream<PointState> sample(int inc, boolean includeStagingPoints) {
		AtomicInteger counter= new AtomicInteger(0);		
		try {
			return new BufferedReader(new FileReader(file))
					.lines().skip(skipLines)
					.filter(l-> counter.incrementAndGet() % inc == 0)
					.map(l-> LineIo.parseLine(l, counter.get() == 1));
		} catch (ArrayIndexOutOfBoundsException | FileNotFoundException e) {
			Log.logger.error(""+file);
			Log.logger.error(""+counter.get());
			Log.logger.error(Log.stackTrace(e));
		} catch (Exception e) {
			Log.logger.error(Log.stackTrace(e));
		}
		return Stream.empty();
	}

	@Override
	public Iterator<PointState> iterator2(int stage) {
		BufferedReader reader0= null;
		AtomicInteger counter= new AtomicInteger();
		try {
			reader0= new BufferedReader(new FileReader(file));
			BufferedReader br= reader0;
			while (true) {
				// getAndIncrement leaves the counter at skipLines + 1 when the reader is handed
				// over, after skipLines lines have been read.
				if (counter.getAndIncrement() >= skipLines) {
					MutableBasePoint pe= new MutableBasePoint();
					return new PointStateReader(this, pe, br, counter, stage);
				} else {
					br.readLine();
				}
			}
		} catch (FileNotFoundException e) {
			Log.logger.error(""+file);
		} catch (IOException e) {
			try {
				reader0.close();
			} catch (IOException ignored) {}
			Log.logger.error(""+skipLines+""+file);
		}
		return new ArrayList<PointState>().iterator();
	}

	@Override
	public boolean isSequential() {
		return true;
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}
}
