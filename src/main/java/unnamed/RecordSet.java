package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class RecordSet {

	List<Record2> entries;
	private int slot = -1; // if >= 0 bound to slot
	private int totalSize = 0; // if bound, sum of the entry sizes
	private static final String[] messages;

	// decodes the string table, which is stored in two parts with different keys
	static {
		String[] decoded = new String[8];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u000e';
		int pos = -1;
		int key = 52;
		boolean secondPart = false;
		while (!data.isEmpty()) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 6;
						break;
					case 1:
						mask = 104;
						break;
					case 2:
						mask = 68;
						break;
					case 3:
						mask = 52;
						break;
					case 4:
						mask = 23;
						break;
					case 5:
						mask = 99;
						break;
					default:
						mask = 52;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = '\u0014';
			pos = -1;
			key = 5;
			secondPart = true;
		}
		messages = decoded;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public boolean isBound() {
		return slot >= 0 ? true : false;
	}

	public List<Record2> getEntries() {
		return entries;
	}

	/** The number of long values a point of this set carries: one per entry. */
	public int getLongCount() {
		return entries.size();
	}

	public RecordSet(int slot) {
		this.entries = new ArrayList<>();
		this.slot = slot;
	}

	public RecordSet(int slot, RecordSet diff) {
		this(slot);
		if (diff != null) {
			addEntries(diff.getEntries());
		}
	}

	public RecordSet(DataInputStream in) throws IOException {
		read(in);
	}

	public boolean addEntry(Record2 r) {
		boolean b = canAdd(r);
		if (b) {
			entries.add(r);
			if (isBound()) {
				totalSize += r.getSize();
			}
		}
		return b;
	}

	public List<Record2> findMatching(Record2 r) { // unbound
		return entries.stream().filter(h -> h.getType() == r.getType()).filter(h -> h.getSlotRange().overlaps(r.getSlotRange())).collect(Collectors.toList());
	}

	public List<Record2> findByType(Record2 r) {
		return entries.stream().filter(h -> h.getType() == r.getType()).collect(Collectors.toList());
	}

	public boolean canAdd(Record2 r) {
		return isBound() ? canAddBound(r) : canAddUnbound(r);
	}

	public boolean canAddBound(Record2 r) {
		if (!r.getSlotRange().includes(slot)) {
			return false;
		}
		List<Record2> existing = findByType(r);
		if (existing.isEmpty()) {
			return true;
		}
		if (r.getType() == RecordType.FLAG) {
			if (r.getId() < 0) {
				Log.logger.error(r + messages[6]);
			}
			for (Record2 re : existing) {
				if (re.getId() == r.getId()) {
					Log.logger.error(r.getType() + messages[2] + slot);
					return false;
				}
			}
			return true;

		} else {
			Log.logger.error(r + messages[5] + slot);
			return false;
		}
	}

	public boolean canAddUnbound(Record2 r) {
		List<Record2> matches = findMatching(r);
		if (matches.isEmpty()) {
			return true;
		}
		Log.logger.error(r + messages[4]);
		for (Record2 r2 : matches) {
			Log.logger.error(r2);
		}
		return false;
	}

	public void addEntries(List<Record2> records) {
		for (Record2 r : records) {
			if (r.getSlotRange().includes(slot)) {
				addEntry(r);
			}
		}
	}

	public Record2 findByKind(RecordType type) {
		for (Record2 record : entries) {
			if (!(record.getType() == type)) {
				continue;
			}
			return record;
		}
		return null;
	}

	public int countFlags() {
		int count = 0;
		for (Record2 record : entries) {
			if (!(record.getType() == RecordType.FLAG)) {
				continue;
			}
			count = (count + 1);
		}
		return count;
	}

	public int write(DataOutputStream out) throws IOException {
		try {
			if (isBound()) {
				throw new IOException(messages[7]);
			}
		} catch (IOException ex) {
			throw ioError(ex);
		}
		out.writeInt(entries.size());
		int written = 4;
		for (Record2 entry : entries) {
			written += entry.write(out);
		}
		return written;
	}

	public void read(DataInputStream in) throws IOException {
		try {
			if (isBound()) {
				throw new IOException(messages[1]);
			}
		} catch (IOException ex) {
			throw ioError(ex);
		}
		int num = in.readInt();
		entries = new ArrayList<>();
		for (int i = 0; (i < num); ++i) {
			Record2 he = new Record2(in);
			entries.add(he);
		}
	}

	public void dump(PrintWriter out) {
		out.println(entries.size() + messages[0]);
		for (Record2 r : entries) {
			out.println(messages[3] + r.toString());
		}
	}

	private static IOException ioError(IOException x) {
		return x;
	}

}
