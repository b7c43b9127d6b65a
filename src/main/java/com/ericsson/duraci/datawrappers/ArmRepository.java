package com.ericsson.duraci.datawrappers;

import java.net.URL;

/**
 * A repository of an ARM, reached at its base URL.
 */
public class ArmRepository {

	private final URL http;

	/**
	 * Kept as given; null is not refused here.
	 */
	public ArmRepository(URL http) {
		this.http = http;
	}

	public URL getHttp() {
		return http;
	}
}
