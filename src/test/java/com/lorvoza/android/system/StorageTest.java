/*
 * Checks that AccountManager accepts the same account twice, with both adds returning true, and
 * that its helper's database is closed afterwards.
 */
package com.lorvoza.android.system;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	// a second trade login with the same fund account saves it again
	@Test
	public void savingAnAccountAgainClosesTheDatabase() {
		AccountManager accMgr = new AccountManager(RuntimeEnvironment.getApplication());
		assertTrue(accMgr.addAccount("Zhang San", "00001234", "Centre", "0101", "Z", "010100001234"));
		assertTrue(accMgr.addAccount("Zhang San", "00001234", "Centre", "0101", "Z", "010100001234"));
		// mDb is read straight from the helper, so this check depends on addAccount closing the
		// database after the repeated save.
		assertFalse(accMgr.mDBHelper.mDb.isOpen());
	}
}
