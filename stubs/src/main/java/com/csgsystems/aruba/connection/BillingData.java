// Stand-in for the CSG billing API: the rows behind the stand-in Connection (no such class in
// the real API). Reads the data file (csg-billing-data.txt on the classpath, its format is
// described at its top) into tables of row maps.
package com.csgsystems.aruba.connection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BillingData {

	private final Map<String, List<HashMap>> tables = new HashMap<>();

	private BillingData() {
	}

	/**
	 * The rows of a table, or null when the file has no table of that name.
	 */
	List<HashMap> table(String name) {
		return tables.get(name);
	}

	/**
	 * The account row with this internal id, or null.
	 */
	HashMap account(Object accountInternalId) {
		for (HashMap row : tables.getOrDefault("account", new ArrayList<>())) {
			HashMap key = (HashMap) row.get("Key");
			if (null != accountInternalId && accountInternalId.equals(key.get("AccountInternalId"))) {
				return row;
			}
		}
		return null;
	}

	static BillingData load(String resource) throws ServiceException {
		InputStream in = BillingData.class.getResourceAsStream(resource);
		if (null == in) {
			throw new ServiceException("billing data " + resource + " is not on the classpath");
		}
		BillingData data = new BillingData();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			List<HashMap> rows = null;
			String[] columns = null;
			String line;
			int lineNo = 0;
			while (null != (line = reader.readLine())) {
				lineNo++;
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]")) {
					rows = new ArrayList<>();
					data.tables.put(line.substring(1, line.length() - 1).trim(), rows);
					columns = null;
				} else if (null == rows) {
					throw new ServiceException(resource + " line " + lineNo + ": row outside a [table]");
				} else if (null == columns) {
					columns = cells(line);
				} else {
					String[] cells = cells(line);
					if (cells.length != columns.length) {
						throw new ServiceException(resource + " line " + lineNo + ": " + cells.length
								+ " cells for " + columns.length + " columns");
					}
					HashMap row = new HashMap();
					for (int i = 0; i < cells.length; i++) {
						put(row, columns[i], cells[i], resource + " line " + lineNo);
					}
					rows.add(row);
				}
			}
		} catch (IOException ioe) {
			throw new ServiceException("cannot read billing data " + resource + ": " + ioe.getMessage());
		}
		return data;
	}

	private static String[] cells(String line) {
		String[] cells = line.split("\\|", -1);
		for (int i = 0; i < cells.length; i++) {
			cells[i] = cells[i].trim();
		}
		return cells;
	}

	/**
	 * Puts one cell into the row: "name:type" gives the value's type, dots in the name nest maps.
	 */
	private static void put(HashMap row, String column, String cell, String where)
			throws ServiceException {
		String name = column;
		String type = "";
		int colon = column.indexOf(':');
		if (colon >= 0) {
			name = column.substring(0, colon);
			type = column.substring(colon + 1);
		}
		Object value = null;
		try {
			if (cell.isEmpty()) {
				value = null;
			} else if ("int".equals(type)) {
				value = Integer.valueOf(cell);
			} else if ("date".equals(type)) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				format.setLenient(false);
				value = format.parse(cell);
			} else if (type.isEmpty()) {
				value = cell;
			} else {
				throw new ServiceException(where + ": unknown column type " + type);
			}
		} catch (NumberFormatException | ParseException e) {
			throw new ServiceException(where + ": " + cell + " is not of type " + type);
		}
		String[] path = name.split("\\.");
		HashMap map = row;
		for (int i = 0; i < path.length - 1; i++) {
			HashMap inner = (HashMap) map.get(path[i]);
			if (null == inner) {
				inner = new HashMap();
				map.put(path[i], inner);
			}
			map = inner;
		}
		map.put(path[path.length - 1], value);
	}
}
