package com.ibm.ebiz.util;

import java.util.Vector;

/**
 * Paging state for one query result.
 */
public class DataObjectList {
	public int m_iTotalCount=0;			// total recordset count of quering 
	public int m_iItemsPerPage=10;		// show recordset count per page
	/**
	 * Expected to hold the total count divided by items per page, rounded up.
	 */
	public int m_iPageCount=0;			// total page count
	public int m_iPageNo=0;				// no of current page
	public Vector m_vecObjects=new Vector();	// vector of DataObject objects
}
