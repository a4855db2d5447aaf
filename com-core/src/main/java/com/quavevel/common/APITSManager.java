/*
 * Finds API_TS accounts and the servers that hold them, by account number or by service number,
 * using an APITSConnection for every query. locateServerByAccount stores the first matching
 * account's details in fields and reuses them while the same number and type are asked again.
 * locateServerByService groups located accounts by internal id, keeps only those with a matching
 * service on their own server, then adds group-user accounts found through two stored procedures.
 * Several methods change the connection's server id as they go, so the connection is left pointing
 * at whatever server was set last.
 */
package com.quavevel.common;

import com.quavevel.exception.AccountNotFoundException;
import com.quavevel.exception.ServiceNotFoundException;
import com.ibm.ebiz.base.ObjectBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 功能：APITS库的账户帐号，服务号码查找 </br> 主要方法列表 locateServerByAccount 根据账户号码找到APITS服务器 </br>
 * findService 根据账户id和号码查找服务 </br> locateServerByService
 * 根据服务号码区分账户在APITS中 </br> getAccountCountByService 根据服务号码获得账户数量</br>
 */
public class APITSManager extends ObjectBase {
	// PROPERTY
	protected APITSConnection apitsCon;

	/**
	 * Set only after a successful lookup; together with accountType it is the cache key that
	 * locateServerByAccount checks.
	 */
	protected String accountNo;

	/**
	 * This field and the fields below are filled from the first row of the latest successful
	 * account lookup.
	 */
	protected Integer accountInternalId;

	protected String accountName;

	protected Integer accountType;

	protected Integer serverId;

	protected String billAddress;

	protected String billZip;

	/**
	 * 构造方法
	 */
	public APITSManager() {
	}

	/**
	 * 构造方法
	 * 
	 * @param connection
	 *            APITSConnection
	 */
	public APITSManager(APITSConnection connection) {
		// A null connection leaves apitsCon null. Otherwise the server id is read from the
		// connection's context, so the connection must already be logged in.
		if (null != connection) {
			this.apitsCon = connection;
			this.serverId = apitsCon.getServeId();
		}
	}

	/**
	 * 获取APITS库的连接池对象
	 * 
	 * @return APITS库的连接池对象
	 */
	public APITSConnection getApitsCon() {
		return apitsCon;
	}

	/**
	 * 设置APITS库的连接池对象
	 * 
	 * @param connection
	 *            APITS库的连接池对象
	 */
	public void setApitsCon(APITSConnection connection) {
		this.apitsCon = connection;
	}

	/**
	 * 根据账户号码找到APITS服务器
	 * 
	 * @param accountNo
	 *            参数accountNo
	 * @return APITS服务器对象
	 * @throws APITSException
	 */
	public Integer locateServerByAccount(String accountNo) {
		// Uses external id type 1 by default.
		return locateServerByAccount(accountNo, new Integer(1));
	}

	/**
	 * 根据账户号码、账号类型找到APITS服务器
	 * 
	 * @param accountNo
	 *            accountNo
	 * @param acctExternalIdType
	 *            acctExternalIdType
	 * @return APITS服务器对象
	 * @throws AccountNotFoundException
	 */
	public Integer locateServerByAccount(String accountNo,
			Integer acctExternalIdType) {
		if (null == accountNo) {
			return null;
		}
		// The cache check compares concatenated strings. For example, "A100" with type 1 gives
		// "A1001". On the first call the fields give "nullnull", so the query always runs.
		if (!(accountNo + acctExternalIdType).equals(this.accountNo
				+ this.accountType)) {
			HashMap acctLocFilter = new HashMap();
			HashMap acctNoFilter = new HashMap();
			acctNoFilter.put("Equal", accountNo);
			acctLocFilter.put("AccountExternalId", acctNoFilter);
			if (null != acctExternalIdType) {
				HashMap typeFilter = new HashMap();
				typeFilter.put("Equal", acctExternalIdType);
				acctLocFilter.put("AccountExternalIdType", typeFilter);
			}
			acctLocFilter.put("Fetch", new Boolean(true));
			HashMap request = new HashMap();
			request.put("AccountLocate", acctLocFilter);
			HashMap callResponse = null;
			callResponse = apitsCon.call("AccountLocateFind", request);

			Integer count = (Integer) callResponse.get("Count");
			// No match throws AccountNotFoundException, with the type when one was given. The
			// cached fields are left as they were.
			if (count.intValue() == 0) {
				if (null != acctExternalIdType) {
					throw new AccountNotFoundException(acctExternalIdType,
							accountNo);
				} else {
					throw new AccountNotFoundException(accountNo);
				}
			}
			Object[] aList = (Object[]) callResponse.get("AccountLocateList");

			// 只在查找成功后记录账户号码，作为缓存判断依据
			this.accountNo = accountNo;
			// Only the first located row is used, even if Count is larger.
			HashMap map = (HashMap) aList[0];
			this.accountName = (String) map.get("BillLname");
			this.billAddress = (String) map.get("BillAddress1");
			this.billZip = (String) map.get("BillZip");
			this.accountType = (Integer) map.get("AccountExternalIdType");

			HashMap key = (HashMap) map.get("Key");
			this.accountInternalId = (Integer) key.get("AccountInternalId");
			// Through setServerId this also points the connection at the account's server, so
			// later calls run there.
			setServerId((Integer) map.get("ServerId"));
		}
		return this.serverId;
	}

	/**
	 * 根据账户id和号码查找服务
	 * 
	 * @param AccountExternalId
	 *            AccountExternalId
	 * @param ServiceExternalId
	 *            ServiceExternalId
	 * @param ServiceExternalIdType
	 *            ServiceExternalIdType
	 * @return 服务对象 Object[]
	 */
	private Object[] findService(String AccountExternalId,
			String ServiceExternalId, Integer ServiceExternalIdType) {
		// 构造参数并发送请求(ServiceExternalFind method)
		HashMap serviceFilter = new HashMap();
		HashMap accountExternalIdFilter = new HashMap();
		accountExternalIdFilter.put("Equal", AccountExternalId);
		serviceFilter.put("AccountExternalId", accountExternalIdFilter);
		HashMap service = new HashMap();
		service.put("Equal", ServiceExternalId);
		serviceFilter.put("ServiceExternalId", service);
		// The type filter is added only when a type is given; otherwise services of any type
		// match.
		if (ServiceExternalIdType != null) {
			HashMap serviceType = new HashMap();
			serviceType.put("Equal", ServiceExternalIdType);
			serviceFilter.put("ServiceExternalIdType", serviceType);
		}
		HashMap viewStatus = new HashMap();
		viewStatus.put("Equal", new Integer(2));
		serviceFilter.put("ViewStatus", viewStatus);
		serviceFilter.put("Fetch", new Boolean(true));
		HashMap request = new HashMap();
		request.put("Service", serviceFilter);
		HashMap callResponse = this.apitsCon.call("ServiceExternalFind",
				request);
		// May return null or an empty array. Callers check for both.
		return (Object[]) callResponse.get("ServiceList");
	}

	/**
	 * 根据组用户号码找到帐户的信息
	 * 
	 * @param accountInternalId
	 *            账户id
	 * @return 帐户的信息
	 */
	private HashMap getSbuAccountInfo(Integer accountInternalId) {
		// The current server is saved so it can be restored after the procedure runs on server 1.
		Integer serverId = this.apitsCon.getServeId();
		this.apitsCon.setServer(new Integer(1));
		HashMap queryInput = new HashMap();
		queryInput.put("StoredProcedureName", "pay_query_acct"); // 存储过程名
		HashMap[] paramInputList = new HashMap[1];
		paramInputList[0] = new HashMap();
		paramInputList[0].put("Type", "INT32"); // 类型
		paramInputList[0].put("Name", "account_internal_id");
		queryInput.put("InputParameterList", paramInputList);
		HashMap paramInput = new HashMap();
		paramInput.put("account_internal_id", accountInternalId); // 实际传入的参数
		queryInput.put("InputParameters", paramInput);
		HashMap[] paramOutputList = new HashMap[2];
		paramOutputList[0] = new HashMap();
		paramOutputList[0].put("Type", "STRING"); // 类型
		paramOutputList[0].put("Length", new Integer(144)); // 长度
		paramOutputList[0].put("Name", "external_id");
		paramOutputList[1] = new HashMap();
		paramOutputList[1].put("Type", "INT32"); // 类型
		paramOutputList[1].put("Name", "server_id");
		queryInput.put("OutputParameterList", paramOutputList);

		HashMap request = new HashMap();
		request.put("StoredProcedureCall", queryInput);

		HashMap callResponse = this.apitsCon.call("StoredProcedureCall",
				request);
		Object[] aList = (Object[]) callResponse.get("StoredProcedureResultList");
		HashMap map = null;
		if (null != aList && aList.length > 0) {
			map = (HashMap) aList[0];
		}
		// Restores the caller's server id. It is reached only if the call above returns normally.
		this.apitsCon.setServer(serverId);
		// Returns the first result row, holding external_id and server_id, or null when the
		// procedure returns no rows.
		return map;
	}

	/**
	 * 根据组用户业务号码查找组用户的账户信息，放入idToMap
	 * 
	 * @param serviceNo
	 *            业务号码
	 * @param idToMap
	 *            账户id到账户信息的映射
	 */
	private void locateSbuByService(String serviceNo, HashMap idToMap) {

		// Runs on whatever server the connection currently points at. Each account id it returns
		// is then looked up through getSbuAccountInfo.
		HashMap queryInput = new HashMap();
		queryInput.put("StoredProcedureName", "pay_query_sbu_acct1"); // 存储过程名
		HashMap[] paramInputList = new HashMap[1];
		paramInputList[0] = new HashMap();
		paramInputList[0].put("Type", "STRING"); // 类型
		paramInputList[0].put("Length", new Integer(255)); // 长度
		paramInputList[0].put("Name", "service_external_id");
		queryInput.put("InputParameterList", paramInputList);
		HashMap paramInput = new HashMap();
		paramInput.put("service_external_id", serviceNo); // 实际传入的参数
		queryInput.put("InputParameters", paramInput);
		HashMap[] paramOutputList = new HashMap[1];
		paramOutputList[0] = new HashMap();
		paramOutputList[0].put("Type", "INT32"); // 类型
		paramOutputList[0].put("Name", "account_internal_id");
		queryInput.put("OutputParameterList", paramOutputList);

		HashMap request = new HashMap();
		request.put("StoredProcedureCall", queryInput);

		HashMap callResponse = this.apitsCon.call("StoredProcedureCall",
				request);
		Object[] aList = (Object[]) callResponse.get("StoredProcedureResultList");
		HashMap map = null;
		java.util.ArrayList retnList = new java.util.ArrayList(aList.length);
		for (int i = 0; i < aList.length; i++) {
			map = (HashMap) aList[i];
			HashMap keymap = new HashMap();
			Object internalId = map.get("account_internal_id");
			keymap.put("AccountInternalId", internalId);
			HashMap datamap = new HashMap();
			datamap.put("Key", keymap);
			HashMap acctmap = getSbuAccountInfo((Integer) map
					.get("account_internal_id"));
			// Accounts with no info row are skipped. Otherwise the entry replaces any existing
			// entry with the same internal id and is marked IsSbu.
			if (null != acctmap) {
				datamap.put("ServerId", acctmap.get("server_id"));
				datamap.put("AccountExternalId", acctmap.get("external_id"));
				datamap.put("AccountExternalIdType", new Integer(1));
				datamap.put("IsSbu", new Boolean(true));
				idToMap.put(internalId, datamap);// 组用户的账户类型固定为1
			}
		}
	}

	/**
	 * 根据服务号码定位到帐户信息及服务信息
	 * 
	 * @param serviceNo
	 *            服务号码
	 * @param serviceType
	 *            服务类型
	 * @return Object[] 帐户信息数组
	 */
	public Object[] locateServerByService(String serviceNo,
			Integer serviceType) {
		HashMap acctLocFilter = new HashMap();
		HashMap noFilter = new HashMap();
		noFilter.put("Equal", serviceNo);
		acctLocFilter.put("ServiceExternalId", noFilter);
		if (null != serviceType) {
			HashMap typeFilter = new HashMap();
			typeFilter.put("Equal", serviceType);
			acctLocFilter.put("ServiceExternalIdType", typeFilter);
		}
		HashMap accttypeFilter = new HashMap();
		// Only accounts with external id type 1 are located. Results are sorted by
		// AccountInternalId in ascending order.
		accttypeFilter.put("Equal", new Integer(1));
		acctLocFilter.put("AccountExternalIdType", accttypeFilter);

		HashMap sort = new HashMap();
		sort.put("SortOrder", new Integer(0)); // 第一个排序字段
		sort.put("SortDescending", new Boolean(false));
		HashMap accountInternalIdSort = new HashMap();
		accountInternalIdSort.put("Sort", sort);
		HashMap keySort = new HashMap();
		keySort.put("AccountInternalId", accountInternalIdSort);
		acctLocFilter.put("Key", keySort);

		acctLocFilter.put("Fetch", new Boolean(true));
		HashMap request = new HashMap();

		request.put("ExternalIdEquipMap", acctLocFilter);
		HashMap callResponse = null;

		callResponse = apitsCon.call("AccountLocateFindByServiceId", request);

		Integer count = (Integer) callResponse.get("Count");
		// A zero count throws ServiceNotFoundException, carrying the type when one was given.
		if (count.intValue() == 0) {
			if (null != serviceType) {
				throw new ServiceNotFoundException(serviceType, serviceNo);
			}
			throw new ServiceNotFoundException(serviceNo);
		}

		Object[] aList = (Object[]) callResponse.get("AccountLocateList");

		HashMap acctId2map = new HashMap();
		// Local, so the field keeps the server of the account that locateServerByAccount found.
		Integer serverId = null;
		for (int i = 0; i < aList.length; i++) {
			HashMap map = (HashMap) aList[i];

			serverId = (Integer) map.get("ServerId");
			HashMap keymap = (HashMap) map.get("Key");
			Integer acctInternalId = (Integer) keymap.get("AccountInternalId");

			// Keying by internal id collapses duplicate rows for an account, and the last row
			// wins.
			acctId2map.put(acctInternalId, map);
		}
		// Points the connection at the server of the last row before the per-account service
		// checks.
		apitsCon.setServer(serverId);
		for (Iterator it = acctId2map.values().iterator(); it.hasNext();) {
			HashMap map = (HashMap) it.next();
			serverId = (Integer) map.get("ServerId");

			String AccountExternalId = (String) map.get("AccountExternalId");
			Integer AccountExternalIdType = (Integer) map.get("AccountExternalIdType");
			// Each account's services are searched on that account's own server.
			apitsCon.setServer(serverId);
			Object[] serviceList = findService(AccountExternalId, serviceNo,
					serviceType);

			if (null != serviceList && serviceList.length > 0) {
				for (int i = 0; i < serviceList.length; i++) {
					// 假定同一号码，同一类型号码，唯一
					HashMap servicemap = (HashMap) serviceList[i];
					// An active service (no inactive date) sets InactiveDate to null and stops the
					// loop. Otherwise InactiveDate ends up as the last service's date.
					if (null == servicemap.get("ServiceInactiveDt")) {
						map.put("InactiveDate", null);
						break;
					} else {
						map.put("InactiveDate", servicemap
								.get("ServiceInactiveDt"));
					}
				}
			} else {
				// Accounts with no matching service are dropped through the iterator, which is how
				// the map can be changed while iterating.
				it.remove();
			}
		}
		// 增加组用户侦测
		locateSbuByService(serviceNo, acctId2map);
		// The order follows the HashMap's values, not the sort requested from the server.
		java.util.ArrayList retnList = new java.util.ArrayList(
				acctId2map.values());
		return retnList.toArray(new Object[retnList.size()]);
	}

	/**
	 * 根据服务号码获得账户数量
	 * 
	 * @param serviceNo
	 *            服务号码
	 * @param serviceType
	 *            服务类型
	 * @return count 账户数量
	 */
	public int getAccountCountByService(String serviceNo, Integer serviceType) {
		int count = 1;

		Object[] aList = locateServerByService(serviceNo, serviceType);
		HashMap map = null;
		HashMap key = null;
		HashSet set = new HashSet();
		// The map was keyed by internal id, so the set size equals the array length. An empty
		// result gives 0, and the starting 1 is always overwritten.
		for (int i = 0; i < aList.length; i++) {
			map = (HashMap) aList[i];
			key = (HashMap) map.get("Key");
			set.add(key.get("AccountInternalId"));
		}

		count = set.size();

		return count;
	}

	/**
	 * 根据服务号码定位到帐户信息及服务信息
	 * 
	 * @param serviceNo
	 *            服务号码
	 * @return Object[] 帐户信息数组
	 */
	public Object[] locateServerByService(String serviceNo) {
		return locateServerByService(serviceNo, null);
	}

	/**
	 * 根据账户号码找到APITS所在服务器
	 * 
	 * @param apitscon
	 *            连接池
	 * @param accountNo
	 *            账户号码
	 * @return APITS所在服务器
	 * @throws APITSException
	 */
	public static Integer getServerId(APITSConnection apitscon, String accountNo) {
		Integer serverId = new Integer(-1);
		// A new manager per call means no cached account carries over. A null accountNo returns
		// null, and the -1 starting value is overwritten.
		APITSManager apitsmgr = new APITSManager(apitscon);
		serverId = apitsmgr.locateServerByAccount(accountNo);
		return serverId;
	}

	/**
	 * 复制APITS对象
	 * 
	 * @param other
	 *            原APITS对象
	 */
	public void copyProperties(APITSManager other) {
		// billAddress and billZip are not copied.
		this.apitsCon = other.apitsCon;
		this.serverId = other.serverId;
		this.accountInternalId = other.accountInternalId;
		this.accountName = other.accountName;
		this.accountNo = other.accountNo;
		this.accountType = other.accountType;
	}

	/**
	 * 获取accountInternalId
	 * 
	 * @return accountInternalId
	 */
	public Integer getAccountInternalId() {
		return accountInternalId;
	}

	/**
	 * 获取accountName
	 * 
	 * @return accountName
	 */
	public String getAccountName() {
		return accountName;
	}

	/**
	 * 获取accountNo
	 * 
	 * @return accountNo
	 */
	public String getAccountNo() {
		return accountNo;
	}

	/**
	 * 获取accountType
	 * 
	 * @return accountType
	 */
	public Integer getAccountType() {
		return accountType;
	}

	/**
	 * 获取serverId
	 * 
	 * @return serverId
	 */
	public Integer getServerId() {
		return serverId;
	}

	/**
	 * 设置Integer serverId, apitsCon(APITSConnection)
	 * 
	 * @param serverId
	 */
	public void setServerId(Integer serverId) {
		this.serverId = serverId;
		// Also changes the shared connection's server, so apitsCon must be set, or this throws
		// NullPointerException.
		apitsCon.setServer(serverId);
	}

	/**
	 * 获取账单地址
	 * 
	 * @return billAddress
	 */
	public String getBillAddress() {
		return billAddress;
	}

	/**
	 * 获取账单编码
	 * 
	 * @return billZip
	 */
	public String getBillZip() {
		return billZip;
	}
}
