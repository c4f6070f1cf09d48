/*
 * Checks that DBBuilder removes database files it cannot use: one that fails the readiness check,
 * and one whose asset is missing.
 */
package org.talvavex.android.scgf.db;

import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.talvavex.android.scgf.lib.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class DBBuilderTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aFileFailingItsCheckIsDeleted() throws Exception {
		File file = context.getDatabasePath(AppConfig.getInstance().getDbName());
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Plain text at the database path, so SQLite cannot open it as a database.
			out.write("not a database".getBytes("utf-8"));
		}
		assertFalse(new DBBuilder(context, false).dbReady());
		assertFalse(file.exists());
	}

	@Test
	public void aMissingPieceFailsTheCopyAndLeavesNoPartialFile() throws Exception {
		// absent.db has no asset behind it, so the copy returns false and must not leave a
		// half-written file.
		assertFalse(new DBBuilder(context, "absent.db", 1, false).checkAndCopyDB());
		assertFalse(context.getDatabasePath("absent.db").exists());
	}
}
