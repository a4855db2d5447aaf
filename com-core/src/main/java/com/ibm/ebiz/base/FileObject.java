package com.ibm.ebiz.base;

/**
 * One uploaded file: its name and its bytes.
 */
public class FileObject {
	private String name;
	/**
	 * The array is stored and returned as given, not copied.
	 */
	private byte[] byteArray;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] getByteArray() {
		return byteArray;
	}

	public void setByteArray(byte[] byteArray) {
		this.byteArray = byteArray;
	}
}
