// Stand-in for the CSG billing API: com.csgsystems.aruba.connection.ConnectionFactory, which
// opens connections to the billing server. Each stand-in connection reads the data file named by
// the settings.
package com.csgsystems.aruba.connection;

public class ConnectionFactory {

	private static final ConnectionFactory INSTANCE = new ConnectionFactory();

	private ConnectionFactory() {
	}

	public static ConnectionFactory instance() {
		return INSTANCE;
	}

	public Connection createConnection(BSDMSettings settings) throws ServiceException {
		if (null == settings) {
			throw new ServiceException("no settings to create a connection with");
		}
		return new Connection(BillingData.load(settings.getDataResource()));
	}
}
