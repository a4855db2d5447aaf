// Stand-in for the CSG billing API: com.csgsystems.aruba.connection.BSDMSessionContext, the
// session values sent with each call: the server the call goes to and the block size, the most
// rows one answer holds (null means no limit, 0 asks for the counts only).
package com.csgsystems.aruba.connection;

public class BSDMSessionContext {

	private Integer blockSize;

	private Integer serverId;

	private BSDMSessionContext() {
	}

	/**
	 * Returns a new context each time, so connections do not share their server or block size.
	 */
	public static BSDMSessionContext getDefaultContext() {
		return new BSDMSessionContext();
	}

	public Integer getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(Integer blockSize) {
		this.blockSize = blockSize;
	}

	public Integer getServerId() {
		return serverId;
	}

	public void setServerId(Integer serverId) {
		this.serverId = serverId;
	}
}
