package unnamed;

import annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class CommandRunner
{
	private static String defaultAnswer;
	private static final String[] messages;
	private static final int MAX_ATTEMPTS = 3;

	static {
		String[] a = new String[0x11];
		int count = 0, index, length, size, key, m;
		String str;
		char[] chars;

		// decode the message table, stored as runs each preceded by its length
		str = "";
		length = str.length();
		size = '\u0003';
		CommandRunner.setDefaultAnswer("");
		key = 126;
		index = -1;
		while (length > 0) {
			index++;
			chars = str.substring(index, index + size).toCharArray();
			for (int b = 0; b < chars.length; b++) {
				m = b % 7;
				chars[b] ^= key ^
					(m == 0 ? 116 :
						m == 1 ? 26 :
							m == 2 ? 17 :
								m == 3 ? 90 :
									m == 4 ? 79 :
										m == 5 ? 103 : 40);
			}
			a[count++] = new String(chars).intern();
			if ((index += size) < length) {
				size = str.charAt(index);
				continue;
			}
			if (key == 70)
				break;
			str = "";
			length = str.length();
			size = '\u0013';
			key = 70;
			index = -1;
		}
		messages = a;
	}

	public static boolean askYesNo(String prompt, Boolean defaultAnswer, PrintStream out, InputStream in)
		throws IOException
	{
		String line, lower, hint;

		hint = messages[13];
		if (defaultAnswer != null)
			hint = defaultAnswer ? messages[8] : messages[0];
		for (int attempt = 3; attempt > 0; attempt--) {
			out.println(prompt + " " + hint + messages[14]);
			line = readLine(in);
			// match the recognized answers by hash code, then by value
			switch ((lower = line.toLowerCase()).hashCode()) {
			case 0:
				if (lower.equals("") && defaultAnswer != null)
					return defaultAnswer;
				break;
			case 110:
				if (lower.equals(""))
					return false;
				break;
			case 111:
				if (lower.equals(""))
					return true;
				break;
			case 121:
				if (lower.equals(""))
					return true;
				break;
			case 3521:
				if (lower.equals(messages[5]))
					return false;
				break;
			case 109261:
				if (lower.equals(messages[9]))
					return false;
				break;
			case 110403:
				if (lower.equals(messages[10]))
					return true;
				break;
			case 119527:
				if (lower.equals(messages[16]))
					return true;
				break;
			default:
				break;
			}
			out.println(messages[4] + line + messages[11]);
			if (defaultAnswer != null)
				out.println(messages[1] + (defaultAnswer ? messages[3] : messages[12]));
			out.println(attempt + messages[2]);
		}
		out.println(messages[6]);
		if (Flags4.isReset())
			setDefaultAnswer("");
		return false;
	}

	public static boolean waitForKey(InputStream in, String prompt, PrintStream out) {
		char key;

		out.printf(prompt);
		try {
			key = (char)in.read();
			if (key == '\r')
				in.read();
		} catch (IOException ex) {
			Log.logger.error(Log.describe(ex));
			return false;
		}
		return true;
	}

	public static boolean waitForKey(InputStream in, String prompt) {
		return waitForKey(in, prompt, System.out);
	}

	public static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		char key;
		String line;
		String answer = getDefaultAnswer();

		while (true) {
			if ((c = in.read()) == -1 || (key = (char)c) == '\n') {
				line = sb.toString().trim();
				if (answer == null)
					Flags4.setLocked(!Flags4.isLocked());
				return line;
			}
			sb.append(key);
			Thread.yield();
		}
	}

	public static int run(String... params) {
		return runCommand(null, null, params);
	}

	public static int run(StringWriter writer, String... params) {
		return runCommand(writer, null, params);
	}

	public static int runCommand(@Nullable StringWriter writer, @Nullable File dir, String... params) {
		List<String> list = new ArrayList<>(params.length);

		for (String value : params)
			if (value != null)
				list.add(value);
		Log.logger.debug(messages[7], list);
		try {
			ProcessBuilder builder = new ProcessBuilder().command(list);
			if (writer == null) {
				builder.inheritIO();
			}
			if (dir != null) {
				builder.directory(dir);
			}
			builder.redirectErrorStream(true);
			Process process = builder.start();
			if (writer != null) {
				writer.append(IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8));
			}
			return process.waitFor();
		} catch (IOException ex) {
			Log.logger.error(Log.describe(ex));
		} catch (InterruptedException ex) {
			Log.logger.error(Log.describe(ex));
			Thread.currentThread().interrupt();
		}
		return 999;
	}

	@Deprecated
	public static int execCommand(String command, StringBuilder result) {
		int exitStatus = -2;
		try {
			Process process = Runtime.getRuntime().exec(command);
			java.io.InputStream in = process.getInputStream();
			exitStatus = process.waitFor();
			char c;
			while ((c = (char)in.read()) != '\uffff')
				result.append(c);
			in.close();
		} catch (Exception ex) {
			Log.logger.error(messages[15] + ex.getMessage() + "\n" + ex.getStackTrace());
		}
		return exitStatus;
	}

	public static void setDefaultAnswer(String answer) {
		CommandRunner.defaultAnswer = answer;
	}

	public static String getDefaultAnswer() {
		return defaultAnswer;
	}
}
