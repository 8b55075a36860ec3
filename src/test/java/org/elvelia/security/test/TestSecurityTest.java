/*
 * Runs TestSecurity.main with standard output captured. It requires exactly three successful
 * verifies, three finish lines and no authentication failure message.
 */
package org.elvelia.security.test;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

public class TestSecurityTest
{
	@Test
	public void threeRunsVerify ()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream ();
		System.setOut (new PrintStream (captured, true));
		try {
			TestSecurity.main (new String[0]);
		}
		finally {
			System.setOut (out);
		}
		String text = captured.toString ();
		// Splitting with limit -1 keeps trailing empty parts, so the piece count minus one counts
		// the markers even when one ends the text.
		assertEquals (3, text.split ("TEST VERIFY <<<<true>>>>", -1).length - 1, text);
		assertEquals (3, text.split ("TEST FINISHED", -1).length - 1, text);
		assertFalse (text.contains ("Authentication is failed"));
	}
}
