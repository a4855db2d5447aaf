// Stand-in for the CSG billing API: com.csgsystems.bali.connection.ApiMappings, which turns a
// call name as the project writes it (e.g. AccountLocateFind) into the name the connection is
// called with. The stand-in's connection knows its calls by the same names.
package com.csgsystems.bali.connection;

public class ApiMappings {

	private ApiMappings() {
	}

	public static String getCallName(String name) {
		return name;
	}
}
