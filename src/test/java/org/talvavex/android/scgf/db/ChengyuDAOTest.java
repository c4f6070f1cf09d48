/*
 * Copies the poem database, then draws random poems from it: once with no history, and once with
 * 静夜思 left out as already seen.
 */
package org.talvavex.android.scgf.db;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.talvavex.android.scgf.lib.Chengyu;

@RunWith(RobolectricTestRunner.class)
public class ChengyuDAOTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aRandomPoemComesFromAClosingInstanceAndLeavesOutTheHistory() throws Exception {
		assertTrue(new DBBuilder(context, false).checkAndCopyDB());
		Field totalCount = ChengyuDAO.class.getDeclaredField("totalCount");
		totalCount.setAccessible(true);
		// Reflection sets the private static totalCount to 0 before any DAO is made, so the first
		// draw does not rely on a count already held in it.
		totalCount.setInt(null, 0);
		KingsaSQLiteHelper helper = new KingsaSQLiteHelper(context);
		assertNotNull(new ChengyuDAO(helper.getReadableDatabase(), true).getRandomItem());

		// The offset is drawn from all six poems, so with one left out a draw may miss; the app
		// draws again the same way.
		Object[] history = {"?", new String[] {"静夜思"}};
		Chengyu item = null;
		for (int i = 0; i < 20 && item == null; i++)
			item = new ChengyuDAO(helper.getReadableDatabase(), true).getRandomItem(history);
		assertNotNull(item);
		assertNotEquals("静夜思", item.getName());
	}
}
