/*
 * Robolectric tests for the crash handler. Each crash() installs a listener, runs the handler on a
 * spare thread and returns the log the listener received. The test checks that a log reaches the
 * listener, and what file is written under the external storage folder.
 */
package com.android.common;

import static org.junit.Assert.*;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CMApplicationTest {

	/**
	 * Runs the installed crash handler on a thread of its own. The listener hands the log over and
	 * then holds that thread, so the handler never reaches System.exit.
	 */
	private static String crash() throws InterruptedException {
		final BlockingQueue<String> logs = new ArrayBlockingQueue<String>(1);
		CMApplication.getInstance().setUncaughtExceptionSaveTpSDcardUpload(true, true, new CMApplication.CMAppCrashListener() {
			@Override
			public void onMyAppCrash(String crashLog, int networkWay) {
				logs.add(crashLog);
				try {
					Thread.sleep(Long.MAX_VALUE);
				} catch (InterruptedException e) {
				}
			}
		});
		final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(null);
		Thread thread = new Thread() {
			@Override
			public void run() {
				handler.uncaughtException(this, new IllegalStateException("坏了"));
			}
		};
		// A daemon thread, so the thread parked forever in the listener cannot keep the test JVM
		// alive.
		thread.setDaemon(true);
		thread.start();
		// Returns null after ten seconds if the listener never ran, which makes the caller's
		// contains throw and the test fail.
		return logs.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void crashReachesTheListenerAndIsLoggedToAFileNamedWithoutColons() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "应用管理");
		// An empty file at the folder's path stops the log folder from being created.
		Files.write(folder.toPath(), new byte[0]); // a file where the log folder should be
		assertTrue(crash().contains("IllegalStateException: 坏了")); // no log file, but the listener hears of it

		folder.delete();
		assertTrue(crash().contains("IllegalStateException: 坏了"));
		File logs = new File(folder, "应用管理_Log");
		String[] names = logs.list();
		// Exactly one file shows that the first crash wrote none; the name pattern uses hyphens in
		// the time part and no colons.
		assertEquals(1, names.length);
		assertTrue(names[0], names[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d_bug\\.txt"));
		assertTrue(new String(Files.readAllBytes(new File(logs, names[0]).toPath()), "UTF-8").contains("坏了"));
	}
}
