/*
 * Runs GetOtpCode.main with standard output captured and checks what it prints: the one-time code
 * for a known seed, counter and code length, and, when a fourth argument is given, only the usage
 * text.
 */
package com.dc;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GetOtpCodeTest {
	private static final String SEED = "3132333435363738393031323334353637383930";

	private static String run(String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The PrintStream flushes on every write, so the buffer holds everything main printed
		// before it is read. The finally block puts the real stdout back even if main throws, so
		// later tests still print.
		System.setOut(new PrintStream(out, true));
		try {
			GetOtpCode.main(args);
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	// RFC 4226 appendix D values for counters 0 and 9
	@Test
	public void printsRfc4226CodesAndUsageOnWrongArguments() {
		assertTrue(run(SEED, "0", "6").contains("The OTP Code is : 755224"));
		assertTrue(run(SEED, "9", "6").contains("The OTP Code is : 520489"));

		// With four arguments instead of three, main must print the usage and nothing else.
		String usage = run(SEED, "0", "6", "extra");
		// nothing but the usage: no seed, no code, no exception's message after it
		assertTrue(usage.startsWith("Command parameter Error!"));
		assertTrue(usage.contains("Usage:"));
		assertTrue(usage.trim().endsWith("GetOtpCode  seedstring  movingfactor OtpLength"));
	}
}
