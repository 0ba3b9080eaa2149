/*
 * Turns on CMLog's file output and logs two messages, one without a tag and one with a tag. It
 * then checks that the log file on external storage holds exactly the two message texts, in call
 * order, with no tag or other decoration.
 */
package com.android.common.uitl;

import static org.junit.Assert.*;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * CMLog fixes its log path when it loads. Instrumenting its package gives this class a sandbox of
 * its own, so CMLog loads in this test, on this test's external storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.android.common.uitl")
public class CMLogTest {

	@Test
	public void fileLoggingWritesEachMessageToExternalStorage() throws Exception {
		File log = new File(Environment.getExternalStorageDirectory(), "debug_lv.txt");
		CMLog.mIsSaveToSDcard = true; // as showlog.txt holding "true" does
		CMLog.e("第一条");
		CMLog.i("TAG", "第二条");
		// Polls every 50 ms, at most 100 times (about 5 s), until the file holds two lines, so the
		// assertion also passes when the writes land after the log calls return.
		for (int i = 0; i < 100 && !(log.exists() && Files.readAllLines(log.toPath()).size() == 2); i++) {
			Thread.sleep(50);
		}
		assertEquals(List.of("第一条", "第二条"), Files.readAllLines(log.toPath()));
	}
}
