package net.soltebex.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The local record cache of a fresh install: there, and holding nothing yet.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheDaoTest {

	@Test
	public void aFreshInstallHasAnEmptyRecordCache() {
		assertTrue(CacheDao.getInstance().isEmpty());
		assertEquals(0, CacheDao.getInstance().getOfflineRecordIdentifiers().length);
	}
}
