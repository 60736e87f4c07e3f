package com.seltavel.sg.facade.csp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SGCryptoServiceProviderTest {

	@Test
	public void startsAndNamesTheLibcryptoVersion() throws Exception {
		String version = new SGCryptoServiceProvider().GET_jni_version();
		assertTrue(version, version.matches(".*OpenSSL 3\\.\\d+\\.\\d+.*"));
	}
}
