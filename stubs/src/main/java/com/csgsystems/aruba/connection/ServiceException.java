// Stand-in for the CSG billing API: com.csgsystems.aruba.connection.ServiceException, the error a
// billing call, a transaction or opening a connection fails with. The item holds what the failed
// call was about (its name and request); printItem and printMap print such maps readably.
package com.csgsystems.aruba.connection;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ServiceException extends Exception {

	private final HashMap item;

	public ServiceException(String message) {
		this(message, null);
	}

	public ServiceException(String message, HashMap item) {
		super(message);
		this.item = item;
	}

	/**
	 * Prints the message and the item to standard error.
	 */
	public void printItem() {
		try {
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(System.err));
			out.write("ServiceException: " + getMessage());
			out.newLine();
			if (null != item) {
				printMap(out, item, 2);
			}
			out.flush();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Writes one line per entry, keys sorted, each level indented by indent more spaces. Nested
	 * maps and the maps in Object[] lists are written below their key.
	 */
	public static void printMap(BufferedWriter out, HashMap map, int indent) throws IOException {
		writeMap(out, map, indent, indent);
	}

	private static void writeMap(BufferedWriter out, Map map, int margin, int indent)
			throws IOException {
		if (null == map) {
			writeLine(out, margin, "null");
			return;
		}
		Map sorted = new TreeMap();
		for (Object key : map.keySet()) {
			sorted.put(String.valueOf(key), map.get(key));
		}
		for (Object entry : sorted.entrySet()) {
			Map.Entry e = (Map.Entry) entry;
			writeValue(out, (String) e.getKey(), e.getValue(), margin, indent);
		}
	}

	private static void writeValue(BufferedWriter out, String name, Object value, int margin,
			int indent) throws IOException {
		if (value instanceof Map && ((Map) value).isEmpty()) {
			writeLine(out, margin, name + " = {}");
		} else if (value instanceof Map) {
			writeLine(out, margin, name + ":");
			writeMap(out, (Map) value, margin + indent, indent);
		} else if (value instanceof Object[]) {
			Object[] list = (Object[]) value;
			writeLine(out, margin, name + ": [" + list.length + "]");
			for (int i = 0; i < list.length; i++) {
				writeValue(out, "[" + i + "]", list[i], margin + indent, indent);
			}
		} else {
			writeLine(out, margin, name + " = " + value);
		}
	}

	private static void writeLine(BufferedWriter out, int margin, String text) throws IOException {
		char[] blanks = new char[Math.max(0, margin)];
		Arrays.fill(blanks, ' ');
		out.write(blanks);
		out.write(text);
		out.newLine();
	}
}
