package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the points of one scan of an E57 file ({@link XmlShape}): the compressed vector section that its
 * {@code points} element names, packet by packet (bit-pack codec), each field's byte stream decoded by the
 * {@link ElementSpec} of its prototype field, into a table of values by field and record ({@link Matrix2}).
 * The columns of the position, colour, intensity and grid index and the mode that the scan description hands over
 * are for the table's reader (see {@link XmlShape#fillBounds} and {@link Matrix2#readVector}); the reading itself
 * takes every field.
 */
public class E57ScanReader {

	private static final int SECTION_HEADER_SIZE = 32;
	private static final int DATA_PACKET = 1;

	private final XmlShape shape;
	private final Consumer<Double> listener;

	public E57ScanReader(XmlShape shape, int x, int y, int z, int red, int green, int blue, int intensity, int row,
			int column, Consumer<Double> listener, int mode, boolean cartesian, boolean hasColor,
			boolean hasIntensity) {
		this.shape = shape;
		this.listener = listener;
	}

	/**
	 * Reads all records of the scan, telling the listener the share read (0 to 1) after each packet.
	 *
	 * @throws IOException when the file can't be read or its section is not a compressed vector
	 */
	public Matrix2 read() throws IOException {
		Element points = (Element) shape.node.getElementsByTagName("points").item(0);
		if (points == null) {
			// A scan without points reads as a table of no records.
			return new Matrix2(shape, 0);
		}
		long fileOffset = Long.parseLong(points.getAttribute("fileOffset").trim());
		// A count beyond the int range throws ArithmeticException instead of being cut.
		int recordCount = Math.toIntExact(Long.parseLong(points.getAttribute("recordCount").trim()));
		Matrix2 table = new Matrix2(shape, recordCount);
		int fields = shape.count();
		List<ElementSpec> specs = new ArrayList<>(fields);
		Node prototype = points.getElementsByTagName("prototype").item(0);
		// One spec per element child of the prototype, in order. Stream i is decoded with spec i,
		// so the prototype must have at least as many fields as the scan.
		for (Node child = prototype == null ? null : prototype.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element element) {
				specs.add(new ElementSpec(element));
			}
		}
		List<ArrayDeque<Number>> queues = new ArrayList<>(fields);
		Channel[] channels = new Channel[fields];
		boolean[] constant = new boolean[fields];
		for (int i = 0; i < fields; i++) {
			queues.add(new ArrayDeque<>());
		}
		SaveHeader header = SaveFileIo.readHeader(shape.loader.file);
		try (BlockReader in = new BlockReader(shape.loader.file, header.blockSize)) {
			in.seek(fileOffset);
			ByteBuffer section = readLogical(in, SECTION_HEADER_SIZE);
			// Byte 0 of the 32-byte section header gives the section kind, and 1 is a compressed
			// vector. Offset 16 holds the first packet's offset.
			if (section.get(0) != 1) {
				throw new IOException("no compressed vector section at " + fileOffset);
			}
			long packetOffset = section.getLong(16);
			int done = 0;
			while (done < recordCount) {
				in.seek(packetOffset);
				ByteBuffer packetHeader = readLogical(in, 4);
				int type = packetHeader.get(0) & 0xff;
				// The stored length is one less than the packet's: a stored 1023 is a 1024-byte
				// packet, which leaves 1020 after the 4-byte header.
				int length = (packetHeader.getShort(2) & 0xffff) + 1;
				ByteBuffer packet = readLogical(in, length - 4);
				// Advanced before the type check, so a packet that holds no data is stepped over
				// instead of being read again.
				packetOffset = SaveFileIo.adjustOffset(packetOffset, length, header.blockSize);
				if (type != DATA_PACKET) {
					continue;
				}
				int streams = packet.getShort(0) & 0xffff;
				// A 2-byte stream count is followed by 2-byte stream sizes. With 3 streams, the
				// first stream's bytes start at 8.
				int start = 2 + 2 * streams;
				for (int i = 0; i < streams && i < fields; i++) {
					int size = packet.getShort(2 + 2 * i) & 0xffff;
					if (size == 0) {
						// A stream that has given no bytes yet and has none now is taken as
						// constant. Once it has given data, an empty stream only means its values
						// come later.
						constant[i] = channels[i] == null && queues.get(i).isEmpty();
					} else {
						constant[i] = false;
						ByteBuffer bytes = packet.duplicate().order(ByteOrder.LITTLE_ENDIAN);
						bytes.position(start).limit(start + size);
						// The channel from this field's previous packet is handed in, and the
						// returned one is kept for its next packet.
						channels[i] = specs.get(i).readSamples(bytes.slice().order(ByteOrder.LITTLE_ENDIAN), channels[i]);
						while (channels[i] != null && channels[i].hasNext()) {
							queues.get(i).add(channels[i].next());
						}
					}
					start += size;
				}
				// Only whole records move on; values left in a queue wait for the next packet.
				done = fill(table, done, recordCount, specs, queues, constant);
				listener.accept(recordCount == 0 ? 1.0 : (double) done / recordCount);
			}
		}
		return table;
	}

	/** Moves the values that make whole records into the table; returns the number of records now in it. */
	private static int fill(Matrix2 table, int done, int recordCount, List<ElementSpec> specs,
			List<ArrayDeque<Number>> queues, boolean[] constant) {
		while (done < recordCount) {
			for (int i = 0; i < queues.size(); i++) {
				if (!constant[i] && queues.get(i).isEmpty()) {
					return done;
				}
			}
			for (int i = 0; i < queues.size(); i++) {
				// A constant field gives every record the scaled value of a raw 0.
				Number value = constant[i] ? specs.get(i).applyScale(0) : queues.get(i).poll();
				table.values[i][done] = value.doubleValue();
			}
			done++;
		}
		return done;
	}

	private static ByteBuffer readLogical(BlockReader in, int length) throws IOException {
		byte[] bytes = new byte[length];
		in.read(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}
}
