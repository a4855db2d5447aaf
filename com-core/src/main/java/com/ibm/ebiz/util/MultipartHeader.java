/*
 * Holds the parsed description of one part of a multipart/form-data body, which
 * UploadReader.getHeader fills through the setters: the form field name, whether the part is a
 * file, and for a file part its file name and content type. The strings start empty and the flag
 * starts false.
 */
package com.ibm.ebiz.util;

public class MultipartHeader {
	protected static byte[] m_baBuffer = new byte[2048]; 
	protected boolean m_bIsFile;
	protected String m_strParamName;
	protected String m_strFileName;
	protected String m_strContentType;

	public MultipartHeader() {
		super();
		m_bIsFile = false;
		m_strParamName = "";
		m_strFileName = "";
		m_strContentType = "";
	}
	
	public String getFileName() {
		return m_strFileName;
	}

	public String getParamName() {
		return m_strParamName;
	}
	
	public boolean isFile() {
		return m_bIsFile;
	}
	
	public void setContentType(String strContentType) {
		m_strContentType = strContentType;
	}
	
	public void setFileName(String strFileName) {
		m_strFileName = strFileName;
	}
	
	public void setIsFile(boolean bIsFile) {
		m_bIsFile = bIsFile;
	}
	
	public void setParamName(String strParamName) {
		m_strParamName = strParamName;
	}
}
