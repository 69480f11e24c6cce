package unnamed;

import com.sun.management.OperatingSystemMXBean;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class MemoryStats {
	private static final String[] messages;

	public static void printMemory(Boolean verbose) {
		if (!verbose) {
			long freeValue;
			System.out.print(messages[3]);
			freeValue = Runtime.getRuntime().freeMemory();
			freeValue = freeValue / 1024 / 1024;
			System.out.print(messages[6] + freeValue);
			long maxValue = Runtime.getRuntime().maxMemory();
			maxValue /= (1024 * 1024);
			System.out.print(messages[0] + (maxValue == Long.MAX_VALUE ? messages[9] : maxValue));
			long totalValue = Runtime.getRuntime().totalMemory();
			totalValue = totalValue / 1024 / 1024;
			System.out.println(messages[8] + totalValue);
		}
		long givenUsed = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		long givenFree = Runtime.getRuntime().maxMemory() - givenUsed;
		long givenInMB = 1024 * 1024;

		givenUsed = givenUsed / givenInMB;
		givenFree = givenFree / givenInMB;

		System.out.println(messages[7] + givenUsed + messages[10] + givenFree);
		return;
	}

	public static long usedMemoryMb() {
		long usedValue = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		long freeValue = Runtime.getRuntime().maxMemory() - usedValue;
		long megaBytesFactor = 1024 * 1024;
		freeValue /= megaBytesFactor;
		return freeValue;
	}

	@SuppressWarnings("unused")
	public static long imageMemoryMb(Dimension dims) {
		long imageMemInBytes = (dims.width * dims.height) * 3L * 8;
		long imageMemoryInMB = imageMemInBytes / 8 / (1024 * 1024);
		return imageMemoryInMB;
	}

	@SuppressWarnings("unused")
	public static String formatMegabytes(long bytesCount) {
		long megBytes = bytesCount / 1024 / 1024;
		String out = new DecimalFormat(messages[11]).format(megBytes);
		return out;
	}

	@SuppressWarnings("unused")
	public static long totalPhysicalMemory() {
		long size = 0;
		OperatingSystemMXBean operatingSystemMXBean =
				(OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		size = operatingSystemMXBean.getTotalPhysicalMemorySize();
		return size;
	}

	@SuppressWarnings("unused")
	public static long freePhysicalMemory() {
		long size = 0;
		OperatingSystemMXBean operatingSystemMXBean =
				(OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		size = operatingSystemMXBean.getFreePhysicalMemorySize();
		String line = MemoryStats.formatMegabytes(size) + messages[1];
		return size;
	}

	@SuppressWarnings("unused")
	public static void logSystemMemory() {
		long size = 0;
		OperatingSystemMXBean operatingSystemMXBean =
				(OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		size = operatingSystemMXBean.getTotalPhysicalMemorySize();
		String line = MemoryStats.formatMegabytes(size);
		Log.logger.debug(messages[4] + line + messages[2]);
		size = operatingSystemMXBean.getFreePhysicalMemorySize();
		line = MemoryStats.formatMegabytes(size);
		Log.logger.debug(messages[5] + line + messages[2]);
	}

	@SuppressWarnings("unused")
	private static void drainProcess(Process proc) {
		InputStream inStream = proc.getInputStream();
		int readVal;
		try {
			while ((readVal = inStream.read()) != -1) {
				Log.logger.debug((char) readVal);
			}
			inStream.close();
		} catch (IOException exc) {
			Log.logger.debug(Log.stackTraceText(exc));
		}

	}

	public static String formatLogLine(String prefixText, long previousTime) {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		int[] probeResult = Checks.probe();
		currentTime -= previousTime;
		currentTime -= 1000 * 3600;
		Date dateOfMessage = new Date(currentTime);
		String format = DateFormat.getTimeInstance().format(dateOfMessage);
		String line = prefixText + messages[12] + format;
		if (Log.logger == null) {
			System.out.println(line);
			if (probeResult != null) {
				return line;
			}
		}
		Log.logger.debug(line);
		return line;
	}

	static {
		String[] decoded = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0007';
		int offset = -1;
		int key = 82;
		boolean lastPart = false;
		while (!packed.isEmpty()) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			// each chunk is XOR-decoded with the part key and a seven-step mask
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 110;
						break;
					case 1:
						mask = 42;
						break;
					case 2:
						mask = 113;
						break;
					case 3:
						mask = 24;
						break;
					case 4:
						mask = 127;
						break;
					case 5:
						mask = 99;
						break;
					default:
						mask = 22;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < packedLength) {
				// the next chunk's length is stored right after the current chunk
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0005';
			offset = -1;
			key = 107;
			lastPart = true;
		}
		messages = decoded;
	}
}
