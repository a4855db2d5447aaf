// Stand-in for the CSG billing API: com.csgsystems.aruba.connection.Connection, a connection to
// the billing server. Requests and answers are nested HashMaps, lists are Object[] of HashMap.
// The stand-in answers AccountLocateFind, ServiceExternalFind, AccountLocateFindByServiceId and
// StoredProcedureCall from the rows of its data file (see BillingData); it changes no data, and
// its transactions only track whether one is open and when it times out.
package com.csgsystems.aruba.connection;

import com.csgsystems.fx.security.util.FxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Connection {

	private final BillingData data;

	private boolean closed = false;

	private boolean inTransaction = false;

	/** When the open transaction times out, in milliseconds; 0 for no time-out. */
	private long transactionDeadline = 0;

	/** The call in progress, shown in the item of the ServiceException it fails with. */
	private String callName;

	private HashMap request;

	Connection(BillingData data) {
		this.data = data;
	}

	/**
	 * Runs one call. The context gives the server and the block size, the request's top-level
	 * "Index" the first matching row to answer with.
	 */
	public HashMap call(BSDMSessionContext context, String callName, HashMap request)
			throws ServiceException, FxException, IOException {
		if (closed) {
			throw new IOException("the connection is closed");
		}
		if (null == context) {
			throw new FxException("call " + callName + " has no session context");
		}
		this.callName = callName;
		this.request = request;
		if (null == request) {
			throw fail("no request");
		}
		if ("AccountLocateFind".equals(callName)) {
			return find(context, filter("AccountLocate"), table("account"), "AccountLocateList");
		}
		if ("ServiceExternalFind".equals(callName)) {
			return serviceExternalFind(context);
		}
		if ("AccountLocateFindByServiceId".equals(callName)) {
			return accountLocateFindByServiceId(context);
		}
		if ("StoredProcedureCall".equals(callName)) {
			return storedProcedureCall(context);
		}
		throw fail("unknown call " + callName);
	}

	/**
	 * Services with their account's AccountExternalId; when the context names a server, only the
	 * services of accounts on that server.
	 */
	private HashMap serviceExternalFind(BSDMSessionContext context) throws ServiceException {
		HashMap filter = filter("Service");
		List<HashMap> rows = new ArrayList<>();
		for (HashMap service : table("service")) {
			HashMap account = accountOf(service);
			Integer serverId = context.getServerId();
			if (null != serverId && !serverId.equals(account.get("ServerId"))) {
				continue;
			}
			HashMap row = copy(service);
			row.put("AccountExternalId", account.get("AccountExternalId"));
			rows.add(row);
		}
		return find(context, filter, rows, "ServiceList");
	}

	/**
	 * One row per service: its account's row with the service's ServiceExternalId and
	 * ServiceExternalIdType, so one account shows once for each service it holds.
	 */
	private HashMap accountLocateFindByServiceId(BSDMSessionContext context) throws ServiceException {
		HashMap filter = filter("ExternalIdEquipMap");
		List<HashMap> rows = new ArrayList<>();
		for (HashMap service : table("service")) {
			HashMap row = copy(accountOf(service));
			row.put("ServiceExternalId", service.get("ServiceExternalId"));
			row.put("ServiceExternalIdType", service.get("ServiceExternalIdType"));
			rows.add(row);
		}
		return find(context, filter, rows, "AccountLocateList");
	}

	/**
	 * Keeps the rows that match the filter's "Equal" values, sorts them by its "Sort" fields and
	 * answers with Count (rows in this answer), TotalCount (rows that matched) and, when the
	 * filter's "Fetch" is true, the list of rows.
	 */
	private HashMap find(BSDMSessionContext context, HashMap filter, List<HashMap> rows,
			String listName) throws ServiceException {
		List<HashMap> matched = new ArrayList<>();
		for (HashMap row : rows) {
			if (matches(filter, row, "")) {
				matched.add(copy(row));
			}
		}
		sort(matched, filter);
		List<HashMap> block = block(context, matched);
		HashMap answer = new HashMap();
		answer.put("Count", Integer.valueOf(block.size()));
		answer.put("TotalCount", Integer.valueOf(matched.size()));
		if (Boolean.TRUE.equals(filter.get("Fetch"))) {
			answer.put(listName, block.toArray());
		}
		return answer;
	}

	/**
	 * Finds the rows of the procedure's table whose input columns equal the input parameters and
	 * answers with their output columns, typed as the OutputParameterList says.
	 */
	private HashMap storedProcedureCall(BSDMSessionContext context) throws ServiceException {
		HashMap call = filter("StoredProcedureCall");
		String name = (String) call.get("StoredProcedureName");
		List<HashMap> table = data.table("procedure " + name);
		if (null == table) {
			throw fail("unknown stored procedure " + name);
		}
		Object[] inputs = (Object[]) call.get("InputParameterList");
		HashMap values = (HashMap) call.get("InputParameters");
		Object[] outputs = (Object[]) call.get("OutputParameterList");
		if (null == outputs) {
			throw fail("stored procedure " + name + " has no OutputParameterList");
		}
		List<HashMap> matched = new ArrayList<>();
		for (HashMap row : table) {
			boolean match = true;
			for (int i = 0; null != inputs && i < inputs.length; i++) {
				String input = (String) ((HashMap) inputs[i]).get("Name");
				Object value = null == values ? null : values.get(input);
				if (!same(value, column(row, name, input))) {
					match = false;
				}
			}
			if (match) {
				HashMap result = new HashMap();
				for (int i = 0; i < outputs.length; i++) {
					HashMap output = (HashMap) outputs[i];
					String outputName = (String) output.get("Name");
					Object text = column(row, name, outputName);
					result.put(outputName, typed(text, (String) output.get("Type"), outputName));
				}
				matched.add(result);
			}
		}
		List<HashMap> block = block(context, matched);
		HashMap answer = new HashMap();
		answer.put("Count", Integer.valueOf(block.size()));
		answer.put("TotalCount", Integer.valueOf(matched.size()));
		answer.put("StoredProcedureResultList", block.toArray());
		return answer;
	}

	public void beginTransaction(int timeout, int flags) throws ServiceException {
		checkOpen();
		if (inTransaction) {
			throw new ServiceException("a transaction is already open on this connection");
		}
		if (timeout < 0) {
			throw new ServiceException("transaction time-out " + timeout + " is negative");
		}
		inTransaction = true;
		transactionDeadline = 0 == timeout ? 0 : System.currentTimeMillis() + timeout * 1000L;
	}

	public void endTransaction(int flags) throws ServiceException {
		checkTransaction("end");
		inTransaction = false;
		if (0 != transactionDeadline && System.currentTimeMillis() > transactionDeadline) {
			throw new ServiceException("the transaction timed out and was aborted");
		}
	}

	public void abortTransaction(int flags) throws ServiceException {
		checkTransaction("abort");
		inTransaction = false;
	}

	/**
	 * Closes the connection; an open transaction is aborted. Closing again does nothing.
	 */
	public void close() {
		inTransaction = false;
		closed = true;
	}

	private void checkOpen() throws ServiceException {
		if (closed) {
			throw new ServiceException("the connection is closed");
		}
	}

	private void checkTransaction(String what) throws ServiceException {
		checkOpen();
		if (!inTransaction) {
			throw new ServiceException("cannot " + what + " a transaction: none is open");
		}
	}

	/**
	 * The request's map under this name, that holds the filter or the procedure call.
	 */
	private HashMap filter(String name) throws ServiceException {
		Object filter = request.get(name);
		if (!(filter instanceof HashMap)) {
			throw fail("the request has no " + name + " map");
		}
		return (HashMap) filter;
	}

	private List<HashMap> table(String name) throws ServiceException {
		List<HashMap> rows = data.table(name);
		if (null == rows) {
			throw fail("the billing data has no [" + name + "] table");
		}
		return rows;
	}

	private HashMap accountOf(HashMap service) throws ServiceException {
		HashMap account = data.account(service.get("AccountInternalId"));
		if (null == account) {
			throw fail("service " + service.get("ServiceExternalId") + " has no account "
					+ service.get("AccountInternalId") + " in the billing data");
		}
		return account;
	}

	/**
	 * Whether the row matches every "Equal" of the filter. A field's filter map holds "Equal"
	 * and/or "Sort"; a map of field filters applies to the row's nested map of that name (e.g.
	 * "Key"). "Fetch" is no field.
	 */
	private boolean matches(Map filter, Map row, String path) throws ServiceException {
		boolean match = true;
		for (Object key : filter.keySet()) {
			if ("Fetch".equals(key)) {
				continue;
			}
			Object condition = filter.get(key);
			if (!(condition instanceof Map)) {
				throw fail("filter " + path + key + " is not a map");
			}
			if (!row.containsKey(key)) {
				throw fail("unknown field " + path + key);
			}
			Map field = (Map) condition;
			Object value = row.get(key);
			if (field.containsKey("Equal") || field.containsKey("Sort")) {
				for (Object operator : field.keySet()) {
					if (!"Equal".equals(operator) && !"Sort".equals(operator)) {
						throw fail("unsupported filter " + operator + " on " + path + key);
					}
				}
				if (field.containsKey("Equal") && !same(field.get("Equal"), value)) {
					match = false;
				}
			} else if (value instanceof Map) {
				if (!matches(field, (Map) value, path + key + ".")) {
					match = false;
				}
			} else {
				throw fail("unsupported filter " + field.keySet() + " on " + path + key);
			}
		}
		return match;
	}

	private static boolean same(Object wanted, Object value) {
		if (null == wanted || null == value) {
			return wanted == value;
		}
		return String.valueOf(wanted).equals(String.valueOf(value));
	}

	/**
	 * Sorts the rows by the filter's fields that have a "Sort" map, in the order of their
	 * "SortOrder", descending where "SortDescending" is true.
	 */
	private static void sort(List<HashMap> rows, HashMap filter) {
		TreeMap<Integer, Comparator<HashMap>> orders = new TreeMap<>();
		sortFields(filter, new ArrayList<>(), orders);
		Comparator<HashMap> all = null;
		for (Comparator<HashMap> order : orders.values()) {
			all = null == all ? order : all.thenComparing(order);
		}
		if (null != all) {
			rows.sort(all);
		}
	}

	private static void sortFields(Map filter, List<Object> path,
			TreeMap<Integer, Comparator<HashMap>> orders) {
		for (Object key : filter.keySet()) {
			if (!(filter.get(key) instanceof Map)) {
				continue;
			}
			Map field = (Map) filter.get(key);
			List<Object> fieldPath = new ArrayList<>(path);
			fieldPath.add(key);
			if (field.get("Sort") instanceof Map) {
				Map sort = (Map) field.get("Sort");
				Object order = sort.get("SortOrder");
				Comparator<HashMap> comparator = Comparator.comparing(row -> (Comparable) valueAt(row, fieldPath),
						Comparator.nullsFirst(Comparator.naturalOrder()));
				if (Boolean.TRUE.equals(sort.get("SortDescending"))) {
					comparator = comparator.reversed();
				}
				orders.put(order instanceof Integer ? (Integer) order : Integer.valueOf(orders.size()), comparator);
			} else if (!field.containsKey("Equal")) {
				sortFields(field, fieldPath, orders);
			}
		}
	}

	private static Object valueAt(Map row, List<Object> path) {
		Object value = row;
		for (Object key : path) {
			value = value instanceof Map ? ((Map) value).get(key) : null;
		}
		return value;
	}

	/**
	 * The rows of this answer: from the request's "Index" (0 when absent), at most the context's
	 * block size of them (all when it is null).
	 */
	private List<HashMap> block(BSDMSessionContext context, List<HashMap> rows) throws ServiceException {
		Object index = request.get("Index");
		int from = null == index ? 0 : ((Number) index).intValue();
		Integer blockSize = context.getBlockSize();
		if (from < 0 || (null != blockSize && blockSize.intValue() < 0)) {
			throw fail("negative Index " + from + " or block size " + blockSize);
		}
		from = Math.min(from, rows.size());
		long to = null == blockSize ? rows.size() : Math.min(rows.size(), (long) from + blockSize.intValue());
		return new ArrayList<>(rows.subList(from, (int) to));
	}

	private Object column(HashMap row, String procedure, String name) throws ServiceException {
		if (!row.containsKey(name)) {
			throw fail("stored procedure " + procedure + " has no parameter " + name);
		}
		return row.get(name);
	}

	private Object typed(Object text, String type, String name) throws ServiceException {
		if (null == text) {
			return null;
		}
		if ("STRING".equals(type)) {
			return String.valueOf(text);
		}
		if ("INT32".equals(type)) {
			try {
				return Integer.valueOf(String.valueOf(text));
			} catch (NumberFormatException nfe) {
				throw fail("output " + name + " = " + text + " is not an INT32");
			}
		}
		throw fail("unsupported parameter type " + type + " of " + name);
	}

	private static HashMap copy(Map map) {
		HashMap copy = new HashMap();
		for (Object key : map.keySet()) {
			Object value = map.get(key);
			copy.put(key, value instanceof Map ? copy((Map) value) : value);
		}
		return copy;
	}

	/**
	 * The exception the call in progress fails with; its item names the call and its request.
	 */
	private ServiceException fail(String message) {
		HashMap item = new HashMap();
		item.put("CallName", callName);
		item.put("Request", request);
		return new ServiceException("call " + callName + ": " + message, item);
	}
}
