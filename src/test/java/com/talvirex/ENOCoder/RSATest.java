/*
 * Encrypts a short ASCII string with the app's RSA public key, then decrypts it with the private
 * exponent read from a key file. The test checks both the ciphertext length and the recovered
 * bytes.
 */
package com.talvirex.ENOCoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class RSATest {
	// the session key as the app sends it, decrypted as the server stand-in does with its private half
	@Test
	public void encodedKeyDecryptsWithPrivateKey() throws Exception {
		Map<String, BigInteger> key = new HashMap<String, BigInteger>();
		// Each usable line has the form name=hex, and lines starting with # are skipped. Only the
		// values n and d are used afterwards.
		for (String line : Files.readAllLines(Paths.get("stubs/data/rsa-private.txt")))
			if (!line.startsWith("#") && line.contains("="))
				key.put(line.substring(0, line.indexOf('=')), new BigInteger(line.substring(line.indexOf('=') + 1).trim(), 16));

		RSA rsa = new RSA();
		assertTrue(rsa.loadPublicKey());
		byte[] plain = "k3Y9v0QzT1".getBytes("US-ASCII");
		byte[] c = rsa.encode(plain);
		// The ciphertext is as long as the modulus in bytes. For example, a 2048-bit n gives (2048
		// + 7) / 8 = 256 bytes.
		assertEquals((key.get("n").bitLength() + 7) / 8, c.length);
		byte[] m = new BigInteger(1, c).modPow(key.get("d"), key.get("n")).toByteArray();
		// Leading zero bytes of the decrypted number are skipped before the comparison with the
		// original text.
		int z = 0;
		while (m[z] == 0)
			z++;
		assertArrayEquals(plain, java.util.Arrays.copyOfRange(m, z, m.length));
	}
}
