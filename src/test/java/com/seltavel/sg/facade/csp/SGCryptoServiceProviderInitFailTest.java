/*
 * Checks start-up failures: a null module path and an empty temporary folder each make the
 * constructor throw SGCryptoException with a fixed code and message, and Example run in a child
 * JVM reports the library load error on standard error.
 */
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

	@Test
	public void missingLibraryIsReported() throws Exception {
		// The child JVM gets only target/classes and no library path option; its standard error is
		// read in full.
		var run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes", "example/Example.java", "x").start();
		assertTrue(new String(run.getErrorStream().readAllBytes()).startsWith("error while loading library"));
	}

	private static void assertFails(String path, int code, String message) {
		try {
			new SGCryptoServiceProvider(path);
			// fail throws AssertionError, which the catch below does not handle, so a constructor
			// that succeeds fails the test.
			fail();
		} catch (SGCryptoException e) {
			assertEquals(code, e.getErrorcode());
			assertEquals(message, e.getMessage());
		}
	}
}
