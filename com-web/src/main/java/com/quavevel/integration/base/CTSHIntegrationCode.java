/*
 * Defines the eight-digit result codes the integration layer reports, and a table from code to
 * Chinese message text. The leading digits group the codes by family: 0000 for success, 3000 for
 * business rules, 4000 for malformed input, 5000 through 5040 for parameter, account, service,
 * data and rate errors, 6000 for system failures, 7000 for orders installed ahead, 8000 for device
 * and date mismatches, and 9999 for special order states. The constants and the table are kept
 * apart. The static block keys each text by a literal code string, not by a constant, so
 * getMassage knows only codes that were put there and returns null for the rest. getCommonMassage
 * supplies one fixed generic failure text.
 */
package com.quavevel.integration.base;

import java.util.Hashtable;

public class CTSHIntegrationCode {
 /**
  * Shares the 0000 prefix with INTEGRATION_SUCCESS but is a different value, and messages has no
  * entry for 00000002, so getMassage returns null for it.
  */
 static public final String ERR_INT_RECOVERY = "00000002";
 
 /**
  * 0000XXXX; 操作成功
  */
 static public final String INTEGRATION_SUCCESS = "00000000";
 
 /**
  * 5000XXXX；基本错误错误返回代码
  */
 static public final String INTEGRATION_COMMON_ERRKEY = "50000001"; //访问后台程序出错

 /**
  * The three 5001 configuration codes have no text in messages, so a lookup of any of them yields
  * null.
  */
 static public final String INTEGRATION_NOT_CFG_RevRcvCostCenter = "50010001";
 static public final String INTEGRATION_NOT_CFG_EmfConfigId = "50010002";
 static public final String INTEGRATION_NOT_CFG_RateClassDescr = "50010003";
 
 /**
  * 5002XXXX；账户相关错误返回代码
  */
 static public final String INTEGRATION_Account_CommonError = "50021001"; //Integration 公共异常退出代码
 /**
  * Has a text entry ("账户不存在"), while 50021001 and 50021007 next to it have none.
  */
 static public final String INTEGRATION_ACCOUNT_NOTFOUND = "50021002"; //账户没有找到
 static public final String INTEGRATION_AccountInterID_NOPARM = "50021003"; //新设备账户内部标识号为空
 static public final String INTEGRATION_AccountExternalID_NOPARM = "50021004"; //新设备新设备外部标识号为空
 static public final String INTEGRATION_AccountbillName_NOPARM = "50021005"; //新设备新设备账户名称为空
 static public final String INTEGRATION_AccountCategory_NOPARM = "50021006"; //新设备新设备新设备分类为空
 static public final String INTEGRATION_AccountmktCode_NOPARM = "50021007"; //新设备新设备市场代码为空
 static public final String INTEGRATION_AccountExternalID_TYPE_NOPARM = "50021008"; //新设备新设备类型为空
 static public final String INTEGRATION_ALREADY_EXIST_Account = "50021009"; //新设备已经存在账户，不能多次创建
 static public final String INTEGRATION_CRM_INTEGRATION_ID_NOPARM = "50021010"; //CRM端标识号为空。
 static public final String INTEGRATION_DEALTYPE_NOPARM = "50021011"; //处理类型为空
 static public final String INTEGRATION_CLEARING_HOUSE_ID_NOPARAM = "50021012"; //账户没有设置客户分账信息
 static public final String INTEGRATION_COMPARE_DIFFERENT =  "50021013";// 源系统与目标系统的账期不同，不能进行设备转移操作
 static public final String INTEGRATION_CUSTOMER_NOT_EXSIT = "50021014";//客户不存在
 
 /**
  * 5002XXXX；服务相关错误返回代码
  */
 static public final String INTEGRATION_SERVICE_ID_NOTFOUND = "50022001"; //设备不存在
 /**
  * 50022002 has no text entry, unlike its 50022001, 50022003 and 50022004 neighbours.
  */
 static public final String INTEGRATION_NO_EXTERNAL_ID = "50022002"; //无相应外部标识类型
 static public final String INTEGRATION_ALREADY_EXIST_SI = "50022003"; //该设备编号已经存在
 static public final String INTEGRATION_NO_INTERNAL_ID = "50022004"; //无相应内部标识类型
 
 
 
 /**
  * 5004XXXX；API TS error!
  */
 static public final String INTEGRATION_API_TS_COMMON_ERR = "50040001";
 /**
  * Its value 50000002 falls in the 5000 range rather than the 5004 range of the comment above, and
  * it has no text entry.
  */
 static public final String INTEGRATION_API_TS_NOCONN = "50000002"; //API LOST!
 
 /**
  * 5003XXXX API DB_ERROR!
  */
 static public final String INTEGRATION_SQL_COMMON_ERR = "50030001"; 

 /**
  * The run 50050500–50050517 has one code per interface parameter; only 508, 509 and 512 have text
  * in messages, and every other code in the run returns null from getMassage.
  */
 static public final String INTEGRATION_INTF_PAR_DEVICE_ID = "50050500";
 static public final String INTEGRATION_INTF_PAR_DEVICE_ID_TYPE = "50050501";
 static public final String INTEGRATION_INTF_PAR_SERVICE_ACTIVE_DT = "50050502";
 static public final String INTEGRATION_INTF_PAR_EMF_CONFIG_ID = "50050503";
 static public final String INTEGRATION_INTF_PAR_EXTERNAL_ID = "50050504";
 static public final String INTEGRATION_INTF_PAR_EXTERNAL_ID_TYPE = "50050505";
 static public final String INTEGRATION_INTF_PAR_EXTERNAL_ID_ACTIVE_DT = "50050506";
 static public final String INTEGRATION_INTF_PAR_CRM_EXTERNAL_INST_ID = "50050507"; 
 static public final String INTEGRATION_INTF_PAR_UPDATE_CUSTOMER_ID = "50050508";
 
 /**
  * Its table text is "查不到该帐户" (account not found), not a BPID message; 40000004 is the code whose
  * text mentions BPID.
  */
 static public final String INTEGRATION_INTF_NO_BPID = "50050509";
 static public final String INTEGRATION_INTF_PAR_COMPONENT_ID = "50050510";
 static public final String INTEGRATION_INTF_PAR_COMPONENT_ID_CODE_ERR = "50050511";
 static public final String INTEGRATION_INTF_PAR_DISCOUNT_TYPE = "50050512";
 static public final String INTEGRATION_INTF_PAR_PROMOTION_ID ="50050513";
 static public final String INTEGRATION_INTF_PAR_PROVISION_TYPE = "50050514";
 static public final String INTEGRATION_INTF_PAR_ACTIVE_DT = "50050515";
 static public final String INTEGRATION_INTF_PAR_INACTIVE_DT = "50050516";
 static public final String INTEGRATION_INTF_PAR_CONTRACT_ID = "50050517";
 
 /** BANK COD 银行卡号相关错误 **/
 static public final String INTEGRATION_BEAN_BANK_ACCOUNTNO_NOT_NUMERIC_ID = "50050400";
 static public final String INTEGRATION_BEAN_BANK_ACCOUNTNO_NOT_RMB_ID = "50050401";
 static public final String INTEGRATION_BEAN_BANK_ACCOUNTNO_ERROR_ID = "50050402";
 static public final String INTEGRATION_BEAN_BANK_ACCOUNTNO_NOTFOUND_ID = "50050403";
 
 /**
  * 50AAXXXX； General ERROR CODE
  */
 static public final String INTEGRATION_BEAN_CANT_LOCATEDATA = "50080001";
 static public final String INTEGRATION_BEAN_DUPLICATEPACKAGE ="50080002";
 
/**
  *  Product Rate metching failure
  */
 static public final String INTEGRATION_ProductRateOverride_NOPARM = "50090000";
 /**
  *  Discount Rate metching failure
  */
 static public final String INTEGRATION_OverrideDiscountRate_NOPARM = "50100000";
 /**
  *  Product Rate Key ,寻找产品费率键值的错误.
  */
 static public final String INTEGRATION_PRODUCTRATEKEY_NOPARM = "50200000";
 /**
  * 没找到跟指定的专线和记录类型相关的折扣,请配置
  */
 static public final String INTEGRATION_MAPPING_NO_DISCOUNT = "50400000";
 
 /**
  * 5030XXXX； NRC ACTION LOG ERROR
  */
 static public final String INTEGRATION_NRCACTIONLOG_NOPARM = "50300000";
 /**
  * Sits next to 50400000 numerically but belongs to no declared family heading and has no text
  * entry.
  */
 static public final String INTEGRATION_CURRENT_FREE_MONTH = "50400001"; //该费用 不需要产生帐单
 /**
  * special order
  */
 static public final String INTEGRATION_LATE_GD = "99999998"; //迟到的定单。
 static public final String INTEGRATION_HAS_ERROR_LOG = "99999997"; //该设备前面有执行过的定单。
 static public final String INTEGRATION_HAS_DUPLICATE_LOG = "99999996"; //重复定单，
 static public final String INTEGRATION_HAS_PROCESSING_LOG = "99999995"; //并发导致的定单。
 static public final String INTEGRATION_HAS_RECOVERY_LOG = "99999994"; //上一个业务操作错误的定单，正在回收。

 /**
  * 5000XXXX； 基本代码 start 0 end 9 结束
  */  
 static public final String INTEGRATION_NO_PARAM = "50000000"; //无参
 static public final String INTEGRATION_NO_ASSET_INTEGRATION_ID = "50000009"; //无内部标识号
/**
 * getMassage("50000008") returns "文件路径参数错误" from the later put, not "文件路径参数不足", the earlier text
 * that matches the comment here.
 */
static public final String INTEGRATION_FILEPATH_NOTENOUGH = "50000008"; //文件路径参数不足

static public final String INTEGRATION_SERVICE_DISCONNECTED = "50000007"; //设备拆机
 /**
  * 4000XXXX 输入数据格式错误
  */
 static public final String INTEGRATION_XML_NO_PARAM = "40000001"; //xml文件中字段为空 
 static public final String INTEGRATION_NO_INNER_PARAM = "40000002"; //程序错误：参数为空
 static public final String INTEGRATION_ILLEGAL_PARAM = "40000003";//参数非法

 static public final String INTEGRATION_XML_NO_BPID = "40000004";//xml文件中BPID未找到  
 
 static public final String INTEGRATION_ILLEGAL_ETC = "40000005";//错误的节点/属性

 static public final String INTEGRATION_DATA_CHANGED = "40000006";//数据自查询开始到提交期间，已被其他程序或会话修改

 /**
  * 7000XXXX 先装的订单
  */
 static public final String INTEGRATION_TRANSFER_ORDER = "70000001";//移机先装的定单
 static public final String INTEGRATION_CHANGE_CUSTOMER_ID_ORDER = "70000002";//过户先装的订单
 static public final String INTEGRATION_TRANSFER_OR_CHANGE_ID_ORDER = "70000003";//( 移机/过户 )先装的订单，完工时间为未来时间
 
 /**
  * 3000XXXX 业务错误
  */
 static public final String INTEGRATION_DEPOSIT_OVERZERO = "30000001"; //押金金额不能大于0
 static public final String INTEGRATION_ACCT_CONTRACT_EXSIT = "30000002"; //账户级优惠已经存在，不能多次创建!
 static public final String INTEGRATION_CONTRACT_NOTEXSIT = "30000006"; //优惠不存在，解除失败!
 static public final String INTEGRATION_NRC_NOTATTR = "30000009"; //找不到对应的NRC入库处理规则!

 static public final String INTEGRATION_PART_NUMBER_ERROR = "30000008";//PART_NUMBER和本处分配的IP不一致
 static public final String INTEGRATION_Q_ACCOUNT_BOOK_ERROR = "30000007";//资费字符串和账户资料中不一致
 /**
  * Unlike the others it lacks the INTEGRATION_ prefix, but its value is in the 3000 family; it has
  * no text entry.
  */
 static public final String PAY_CPREPAY_EXPDATE_NOT_FOUND = "30000010";// 对应的账户扣除状态中没有找到, 不能激活预付费IVPN群
 static public final String INTEGRATION_CARD_FILE_ERROR = "30000003";//读卡转付文件名出错
 static public final String INTEGRATION_ACCOUNT_ALREADY_CARD = "30000004";//帐户已是卡转付
 static public final String INTEGRATION_ACCOUNT_NOT_CARD = "30000005";//帐户不是卡转付
 static public final String INTEGRATION_EFT_CARD_QUERY_ERROR = "30000011";//转付卡查账户错误
 static public final String INTEGRATION_IVPN_IS_INACTIVE = "30000012";//所加入的IVPN群设备未开通
 /**
  * 6000XXXX；系统错误返回代码
  */
 static public final String INTEGRATION_APITS_TIMEOUT = "60000001";
 static public final String INTEGRATION_ORACLE_TIMEOUT = "60000002";
 static public final String INTEGRATION_TUXEDO_ERROR = "60000003";

 static public final String INTEGRATION_CONTRACT_CONFIG_NOTFOUNT = "60000004";//查不到合同配置
 static public final String INTEGRATION_PROMOTION_CONFIG_NOTFOUNT = "60000005";//查不到营销配置
 static public final String INTEGRATION_KENAN_CONSTRAINT_VIOLATE = "60000006";//核心库发生主键冲突
 
 static public final String INTEGRATION_EXTEND_CONSTRAINT_VIOLATE = "60000007";//数据库发生主键冲突
 
 static public final String INTEGRATION_NOT_IN_GROUP = "60000008";//设备不在群中
 static public final String INTEGRATION_EXIST_IN_GROUP = "60000009";//设备已在群中 
 static public final String INTEGRATION_GROUP_NOT_FOUND = "60000010";// 群组不存在
 static public final String INTEGRATION_DISCOUNT_NOT_FOUND = "60000011";// 折扣不存在

 
 
 static public final String INTEGRATION_MEMERORY_ERROR = "60000012";//内存分配错误
 
 static public final String INTEGRATION_SERVICE_ID_TYPE_ERR = "60000013";//号码携带设备的外部类型应该为:11
 
 
 /**
  * Each 8000 code, 80000001 through 80000006, has a text entry that repeats its comment.
  */
 static public final String SERVICEIDTYPE_NOTMATCH = "80000001";//新计费保存的设备主编号类型和xml传入的不匹配

 static public final String SERVICEID_NOTMATCH = "80000002";//新计费保存的设备主编号和xml传入的不匹配

 static public final String INTEGRATION_DATE_INVALID = "80000003";//日期越界：合法日期应该在1970/01/01到2200/12/31之间

 static public final String INTEGRATION_DATE_OVERLAP_DISCONNECT = "80000004";//拆机日期在设备的当前状态的生效时间之前
 
 static public final String INTEGRATION_DATE_OVERLAP_SUSPEND = "80000005";//停机日期在设备的当前状态的生效时间之前
 
 static public final String INTEGRATION_DATE_OVERLAP_RESUME = "80000006";//复机日期在设备的当前状态的生效时间之前

 /**
  * A raw Hashtable of code string to message string, filled once by the static block below.
  * Because keys are literal strings, changing a constant's value without changing the matching put
  * leaves getMassage returning null or a stale text.
  */
 public static Hashtable messages = new Hashtable();
 static {
   // Order matters where a code is put twice: the later put wins. "99999998", "99999997",
   // "50000009" and "50000008" are all put more than once, and only their last text is kept.
   messages.put("00000000","操作成功");
   messages.put("50000001","访问后台程序出错");
   messages.put("50021002","账户不存在");
   // Replaced at the later put for the same key: getMassage("99999998") returns "迟到的定单", not
   // "迟到的工单".
   messages.put("99999998","迟到的工单");
   messages.put("50400000","查不到该优惠");
   messages.put("50200000","产品费率缺少参数");
   messages.put("50090000","产品费率缺少参数");
   messages.put("50080002","重复的包");
   messages.put("50080001","查找数据出错");
   messages.put("50050402","错误的银行卡号");
   messages.put("50050401","银行卡不是人民币卡，不可受理");
   messages.put("50050400","银行卡号必须是数字");
   messages.put("50050512","优惠类型不存在");
   messages.put("50050509","查不到该帐户");
   messages.put("50050508","查不到该客户");
   messages.put("50030001","访问数据库发生异常");
   messages.put("50040001","访问核心数据库发生异常");
   messages.put("50022004","不存的内部编号");
   messages.put("50022003","该设备编号已经存在");//已经存在的外部设备编号
   messages.put("50022001","设备不存在");
   messages.put("50000009","设备不存在");
   messages.put("50000007","设备已拆机");
   messages.put("50021014","查不到该客户");
   messages.put("50021013","帐期不同");
   messages.put("50021010","CRM端编号不存在");
   messages.put("50021009","该帐户已经存在");
   messages.put("50021008","该帐户类型错误");
   messages.put("50021006","错误的帐户分类(Category类型错误)");
   messages.put("50021005","帐户帐户名为空");
   messages.put("50021004","帐户外部编号为空");
   messages.put("50021003","帐户内部编号为空");
   // Replaced later, so getMassage("99999997") returns "该定单之前有处理出错的定单".
   messages.put("99999997","该设备有工单时间在前执行出错的定单");
   messages.put("50000008","文件路径参数不足");

   messages.put("60000001","核心库操作超时");
   messages.put("60000002","数据库操作超时");
   messages.put("60000003","后台程序操作超时");
   messages.put("60000004","查不到合同配置");
   messages.put("60000005","查不到营销配置");
   messages.put("60000006","核心库发生主键冲突");
   messages.put("60000007","数据库发生主键冲突");
   messages.put("60000008","设备不在群中");
   messages.put("60000009","设备已在群中"); 
   messages.put("60000010", "群组不存在");
   messages.put("60000011", "折扣不存在");

   messages.put("40000001","消息文件中字段为空"); 
   messages.put("40000002","程序错误：参数为空");
   messages.put("40000003","参数非法");
   
   messages.put("70000001","移机先装的定单");
   messages.put("99999998","迟到的定单");
   messages.put("99999997","该定单之前有处理出错的定单");
   messages.put("99999995","并发产生的异常定单");
   messages.put("99999996","重复定单");
   messages.put("50000000","参数为空"); 
   // A second put of 50000009 with the same text as the first, so the order of the two has no
   // effect on this key.
   messages.put("50000009","设备不存在");
   messages.put("50000008","文件路径参数错误");
   messages.put("60000012","内存分配错误!");
   
   messages.put("40000004","消息中BPID为空!");
   
   messages.put("70000002","过户先装的订单");
   messages.put("80000001","新计费保存的设备主编号类型和xml传入的不匹配");
   messages.put("80000002","新计费保存的设备主编号和xml传入的不匹配");
   messages.put("60000013","号码携带设备的外部类型应该为:11");
   messages.put("80000003","日期越界：合法日期应该在1970/01/01到2200/12/31之间");
   messages.put("80000004","拆机日期在设备的当前状态的生效时间之前");
   messages.put("80000005","停机日期在设备的当前状态的生效时间之前");
   messages.put("80000006","复机日期在设备的当前状态的生效时间之前");
   messages.put("30000001","押金金额不能大于0");
   messages.put("40000006","本程序或会话要修改的数据自数据查询开始到提交期间，已被其他程序或会话修改");
   messages.put("30000002","账户级优惠已经存在，不能多次创建!");
   messages.put("30000006","优惠不存在，解除失败!");
   messages.put("30000003","读卡转付文件名出错!");
   messages.put("30000004","帐户已是卡转付!");
   messages.put("30000005","帐户不是卡转付!");
   messages.put("30000009","找不到对应的NRC入库处理规则!");
   messages.put("99999994","该设备之前有错误的订单正在做回收处理!");
   messages.put("30000011","转付卡查账户错误,所查账户数和count数不符合!");
   messages.put("30000012","所加入的IVPN群设备未开通！");
   
   //对先装日期进行越界判断的消息
   messages.put("70000003","( 移机/过户 )先装的订单，完工时间为未来时间。");
 }

/**
 * Returns the stored text cast to String. A code that was never put yields null, and a null code
 * throws NullPointerException because Hashtable rejects null keys. Example: "30000012" gives
 * "所加入的IVPN群设备未开通！", while "30000007" gives null.
 */
public static String getMassage(String code){
	 return (String)messages.get(code);
}

/**
 * Returns the same fixed text on every call, whatever code is involved.
 */
public static String getCommonMassage(){
	 return "后台程序执行出错!";
}
      
}
