/*
 * Wraps android.util.Log with a shared tag and can also append error and info messages to a file
 * on external storage. Those logging methods queue messages through write2file, which starts one
 * background thread running this class on first use. That thread drains the queue into an
 * appending FileWriter. Loading the class reads CMApplication's context, so CMLog must not be
 * touched before that context exists.
 */
package com.android.common.uitl;

import android.os.Environment;
import android.util.Log;

import com.android.common.CMApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CMLog implements Runnable {

	public static final boolean mISDebugOn = true;

	/**
	 * Turned on at class load when the check file holds exactly "true". The e and i methods write
	 * to the file only while this is set.
	 */
	public static boolean mIsSaveToSDcard = false;

	private static final String CHECK_FILE = "showlog.txt";
	/**
	 * Class name of the application context object. It serves as the default tag and as the prefix
	 * of most messages.
	 */
	public static final String PACKAGE_NAME_TAG = CMApplication
										.getApplicationContext().getClass()
										.getName();
	public static final String LOG_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "debug_lv.txt";
	/**
	 * Lock-free queue, so logging threads can offer while the writer thread polls.
	 */
	private static Queue<String> msgQueue = new ConcurrentLinkedQueue<String>();
	/**
	 * Current writer thread; the loop in run keeps going only while this still points at it.
	 */
	private static volatile Thread blinker;

	static FileWriter logWriter;

	static {
		if (mISDebugOn) {
			mIsSaveToSDcard |= isFileExist();
		}
	}

	public static void d(String msg) {
		if (mISDebugOn) {
			Log.d(PACKAGE_NAME_TAG, PACKAGE_NAME_TAG + ":" + msg);
		}
	}

	public static void e(String TAG, String msg) {
		if (mISDebugOn) {
			Log.e(TAG, PACKAGE_NAME_TAG + ":" + msg);
			if (mIsSaveToSDcard) {
				write2file(msg);
			}
		}
	}

	public static void e(String msg) {
		if (mISDebugOn) {
			Log.e(PACKAGE_NAME_TAG, PACKAGE_NAME_TAG + ":" + msg);
			if (mIsSaveToSDcard) {
				write2file(msg);
			}
		}
	}

	public static void i(String TAG, String msg) {
		if (mISDebugOn) {
			Log.i(TAG, PACKAGE_NAME_TAG + ":" + msg);
			if (mIsSaveToSDcard) {
				write2file(msg);
			}
		}
	}

	public static void i(String msg) {
		if (mISDebugOn) {
			Log.i(PACKAGE_NAME_TAG, PACKAGE_NAME_TAG + ":" + msg);
			if (mIsSaveToSDcard) {
				write2file(msg);
			}
		}
	}

	public static void v(String msg) {
		if (mISDebugOn) {
			Log.v(PACKAGE_NAME_TAG, PACKAGE_NAME_TAG + ":" + msg);
		}
	}

	public static void v(String TAG, String msg) {
		if (mISDebugOn) {
			Log.v(TAG, msg);
		}
	}

	public static void w(String TAG, String msg) {
		if (mISDebugOn) {
			Log.w(TAG, msg);
		}
	}

	public static void d(String TAG, String msg) {
		if (mISDebugOn) {
			Log.d(TAG, msg);
		}
	}

	public static void e(String TAG, String msg, Throwable tr) {
		if (mISDebugOn) {
			Log.e(TAG, msg, tr);
		}
	}

	/**
	 * Synchronized so two callers can't both see a null blinker and start two writer threads.
	 */
	public static synchronized void write2file(String msg, boolean defaultWriteFile) {
		if (defaultWriteFile) {
			if (blinker == null) {
				blinker = new Thread(new CMLog());
				blinker.start();
			}

			msgQueue.offer(msg);
		}
	}

	/**
	 * The file content must equal "true" byte for byte, so a file holding "true" followed by a
	 * newline does not enable saving. Unmounted storage and read errors also give false.
	 */
	private static boolean isFileExist() {
		String file_path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + CHECK_FILE;
		File log_check_file = new File(file_path);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (log_check_file.exists()) {
				FileInputStream fis;
				try {
					fis = new FileInputStream(log_check_file);
					byte[] buffer = new byte[fis.available()];
					fis.read(buffer);

					String check_text = new String(buffer);
					fis.close();
					if ("true".equals(check_text)) {
						return true;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	private static void write2file(String msg) {
		// 将log写入sd卡
		write2file(msg, mIsSaveToSDcard);
	}

	@Override
	public void run() {
		int i = 1;
		try {
			 // One message is written per 200 ms pass, so the file gets at most five lines a
			 // second. stop() ends the loop.
			 while (blinker == Thread.currentThread()) {
				if (msgQueue.size() > 0) {
					String msg = msgQueue.poll();
					try {
						if (logWriter == null) {
							// Opened in append mode, so lines accumulate across runs. After an
							// IOException it is closed and set to null, so the next message
							// reopens it.
							logWriter = new FileWriter(LOG_FILE_PATH,true);
						}
						logWriter.write(msg + "\r\n");
						i = i + 1;
						// flush every second written line, counted before this write
						if ((i % 2) != 0) {
							logWriter.flush();
						}
					} catch (IOException e) {
						try {
							if (logWriter != null) {
								logWriter.close();
							}
						} catch (IOException e2) {
						}
						logWriter = null;
						e.printStackTrace();
					}
				}

				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			blinker = null;
			stop();
			return;
		}
	}

	/**
	 * Clearing blinker ends run's loop after its current sleep; the next write2file call then
	 * starts a fresh thread.
	 */
	public void stop() {
		blinker = null;
	}
}
