package com.seltavel.sg.facade.csp;

import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.Test;

/** In a JVM of its own: csp_init's state is static. */
public class SGCryptoServiceProviderInitFailTest {

	@Test
	public void nullPathAndFolderWithoutModulesFail() throws Exception {
		assertFails(null, 3, "fail - set cmvp path to env");
		assertFails(Files.createTempDirectory("empty").toString(), 11, "CSP Initialize fail (11)");
	}

	private static void assertFails(String path, int code, String message) {
		try {
			new SGCryptoServiceProvider(path);
			fail();
		} catch (SGCryptoException e) {
			assertEquals(code, e.getErrorcode());
			assertEquals(message, e.getErrormessage());
		}
	}
}
