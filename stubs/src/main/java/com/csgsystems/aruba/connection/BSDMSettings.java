// Stand-in for the CSG billing API: com.csgsystems.aruba.connection.BSDMSettings, the settings a
// connection is created with. Here they name the classpath resource the stand-in's data is read
// from.
package com.csgsystems.aruba.connection;

public class BSDMSettings {

	static final String DEFAULT_DATA = "/csg-billing-data.txt";

	private final String dataResource;

	private BSDMSettings(String dataResource) {
		this.dataResource = dataResource;
	}

	public static BSDMSettings getDefault() {
		return new BSDMSettings(DEFAULT_DATA);
	}

	String getDataResource() {
		return dataResource;
	}
}
