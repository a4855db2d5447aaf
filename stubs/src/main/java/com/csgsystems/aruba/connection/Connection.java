// Stand-in for the CSG billing API: com.csgsystems.aruba.connection.Connection, a connection to
// the billing server. Requests and answers are nested HashMaps, lists are Object[] of HashMap.
// The stand-in answers AccountLocateFind, ServiceExternalFind, AccountLocateFindByServiceId and
// StoredProcedureCall from the rows of its data file (see BillingData); it changes no data, and
// its transactions only track whether one is open.
package com.csgsystems.aruba.connection;

import com.csgsystems.fx.security.util.FxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Connection {

	private final BillingData data;

	private boolean inTransaction = false;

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
	 * Keeps the rows that match the filter's "Equal" values (in the data file's order) and answers with Count (rows in this answer), TotalCount (rows that matched) and, when the
	 * filter's "Fetch" is true, the list of rows.
	 */
	private HashMap find(BSDMSessionContext context, HashMap filter, List<HashMap> rows,
			String listName) throws ServiceException {
		List<HashMap> matched = new ArrayList<>();
		for (HashMap row : rows) {
			if (matches(filter, row)) {
				matched.add(copy(row));
			}
		}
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
		if (inTransaction) {
			throw new ServiceException("a transaction is already open on this connection");
		}
		inTransaction = true;
	}

	public void endTransaction(int flags) throws ServiceException {
		checkTransaction("end");
	}

	public void abortTransaction(int flags) throws ServiceException {
		checkTransaction("abort");
	}

	public void close() {
		inTransaction = false;
	}

	private void checkTransaction(String what) throws ServiceException {
		if (!inTransaction) {
			throw new ServiceException("cannot " + what + " a transaction: none is open");
		}
		inTransaction = false;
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
	 * and/or "Sort" (ignored); a map of field filters applies to the row's nested map of that
	 * name (e.g. "Key"). "Fetch" is no field.
	 */
	private boolean matches(Map filter, Map row) throws ServiceException {
		for (Object key : filter.keySet()) {
			if (!(filter.get(key) instanceof Map)) {
				continue;
			}
			if (!row.containsKey(key)) {
				throw fail("unknown field " + key);
			}
			Map field = (Map) filter.get(key);
			Object value = row.get(key);
			if (field.containsKey("Equal") ? !same(field.get("Equal"), value)
					: value instanceof Map && !matches(field, (Map) value)) {
				return false;
			}
		}
		return true;
	}

	private static boolean same(Object wanted, Object value) {
		if (null == wanted || null == value) {
			return wanted == value;
		}
		return String.valueOf(wanted).equals(String.valueOf(value));
	}

	/**
	 * The rows of this answer: from the request's "Index" (0 when absent), at most the context's
	 * block size of them (all when it is null).
	 */
	private List<HashMap> block(BSDMSessionContext context, List<HashMap> rows) {
		Object index = request.get("Index");
		int from = Math.min(null == index ? 0 : ((Number) index).intValue(), rows.size());
		Integer blockSize = context.getBlockSize();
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
