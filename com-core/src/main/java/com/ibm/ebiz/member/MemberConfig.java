package com.ibm.ebiz.member;

/**
 * member config information
 */
public class MemberConfig {

	/**
	 * Each row is a department type code and its display name. getDpNameByID searches the first
	 * column.
	 */
	public static final String[][] DEPARTTYPE={	
										{"00","上海证券交易所"},
										{"01","上市公司"},
										{"02","会员公司"},
										{"03","基金管理公司"},
										{"04","债券发行单位"},
										{"05","国债一级承销商"},	
										{"06","上证所上市基金"},
										{"99","其他"} 
											};	

	// Department Type to related department's table
	public static final String[][] DTABLE={ 	{"00","S_SSEDEPARTMENTCODE","DEPARTMENTCODE","DEPARTMENTCODE"},
														    {"01","LC_COMPANY","COMPANY_CODE","CMP_SEQ"},
														    {"06","FD_BASIC_INFO","FUNID","FUNID"}
										 };
	
	// Department Type to options id
	//General Admin
	public static final String ADMIN_SUP="41";			//数据维护
	public static final String ADMIN_LIST="38";			//上市公司管理
	public static final String ADMIN_MEMB="39";			//会员公司管理
	public static final String ADMIN_FUND="42";			//基金管理公司管理
	public static final String ADMIN_OTR="40";			//其他用户管理
	
	/**
	 * Maps a department type code to an option id from the constants above. Several codes share
	 * one id, for example "03", "04" and "06" all give ADMIN_FUND.
	 */
	public static final String[][] TYPETORIGHT={
														{"00",ADMIN_SUP},	//System Support
														{"01",ADMIN_LIST},	//Compaines
														{"02",ADMIN_MEMB},	//Members
														{"03",ADMIN_FUND},	//Fungis Inc.
														{"04",ADMIN_FUND}, //BOND Inc.
														{"05",ADMIN_SUP},
														{"06",ADMIN_FUND},
														{"99",ADMIN_OTR}	//Others
											 };
	
	/**
	 * @param ddtype given department typecode
	 * @return id field name of the department table
	 */
	public static String getDpFieldByID(String ddtype){
		// Only codes "00", "01" and "06" have a DTABLE row. Any other code, or null, gives null
		// here and in the other DTABLE lookups.
		for (int i=0;i<DTABLE.length;i++){
			// Column 0 is the type code, 1 the table name, 2 the code field and 3 the ID field.
			// For "01" this returns "CMP_SEQ".
			if (DTABLE[i][0].equalsIgnoreCase(ddtype)){
				return DTABLE[i][3];
			}
		}
		
		return null;
	}

	/**
	 * @param dnumber given department typecode
	 * @return department name
	 */
	public static String getDpNameByID(String dnumber){
		for (int i=0;i<DEPARTTYPE.length;i++){
			if (DEPARTTYPE[i][0].equalsIgnoreCase(dnumber)){
				return DEPARTTYPE[i][1];
			}
		}
		
		return null;
	}
	
	/**
	 * @param dnumber department typecode string
	 * @return The Table Name
	 */
	public static String getDpTableByID(String dnumber){
		for (int i=0;i<DTABLE.length;i++){
			if (DTABLE[i][0].equalsIgnoreCase(dnumber)){
				return DTABLE[i][1];
			}
		}
		
		return null;
	}

	/**
	 * @param ddtype given department typecode
	 * @return code field name of the department table
	 */
	public static String getInFieldByID(String ddtype){
		for (int i=0;i<DTABLE.length;i++){
			if (DTABLE[i][0].equalsIgnoreCase(ddtype)){
				return DTABLE[i][2];
			}
		}
		
		return null;
	}
}
