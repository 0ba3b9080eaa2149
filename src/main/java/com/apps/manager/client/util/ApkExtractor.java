package com.apps.manager.client.util;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.android.common.uitl.CMAppPhoneInformation;
import com.android.common.uitl.ToastUtil;
import com.apps.manager.client.ManagerApplaction;
import com.apps.manager.client.bean.BackupApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ApkExtractor {
	private static final String TAG = "ApkExtractor";
	/**
	 * Created lazily by getInstance. Only the constructor sets the folder path and icon width, so
	 * both stay fixed after the first call.
	 */
	private static ApkExtractor mApkExtractor = null;
	/**
	 * External storage root + "/" + the name from CMAppPhoneInformation + "/app备份". It is static
	 * but set only in the constructor, so getSavePath gives null until getInstance has run.
	 */
	private static String mApkFilesPath = null;
	/**
	 * Target width for list icons. getApkInfoListFromSDCard scales larger icons down to a square
	 * of this size.
	 */
	private int mAppIconWidth;
	private String mMyAppName = null;

	public static ApkExtractor getInstance() {
		if (mApkExtractor == null) {
			mApkExtractor = new ApkExtractor();
		}
		return mApkExtractor;
	}

	private ApkExtractor() {
		mMyAppName = CMAppPhoneInformation.getInstance().getMyAppName();
		mApkFilesPath = Environment.getExternalStorageDirectory().toString()
				+ "/" + mMyAppName + "/app备份";
		mAppIconWidth = ManagerApplaction.getInstance().getMyAppIconWidth();
	}

	public String getSavePath() {
		return mApkFilesPath;
	}

	/**
	 * Parses every entry of the backup folder with getPackageArchiveInfo and adds the result
	 * unchecked, so a file that cannot be parsed yields a null entry. A missing folder makes
	 * listFiles return null, and the list then comes back empty.
	 */
	public List<PackageInfo> getApkInfoList() {
		List<PackageInfo> list = new ArrayList<PackageInfo>();
		File file = new File(mApkFilesPath);
		File[] filePathList = file.listFiles();
		if (filePathList == null) {
			return list;
		}
		for (int i = 0; i < filePathList.length; i++) {
			File pathFile = filePathList[i];
			Log.d(TAG, "pathFile=" + pathFile);
			PackageManager pm = ManagerApplaction.getInstance()
					.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(
					pathFile.getAbsolutePath(),
					PackageManager.GET_ACTIVITIES);
			list.add(info);
		}
		return list;

	}

	/**
	 * Builds one BackupApp row per package archive in the backup folder; files that the package
	 * manager cannot parse are skipped. It returns an empty list when the folder is missing or holds
	 * no files.
	 */
	public List<BackupApp> getApkInfoListFromSDCard() {
		List<BackupApp> list = new ArrayList<BackupApp>();
		File file = new File(mApkFilesPath);
		// new File never returns null, so only the exists check decides this branch.
		if (file == null || !file.exists()) {
			return list;
		}
		File[] filePathList = file.listFiles();
		if (filePathList == null || filePathList.length <= 0) {
			return list;
		}
		for (int i = 0; i < filePathList.length; i++) {
			BackupApp ba = new BackupApp();
			File pathFile = filePathList[i];
			Log.d(TAG, "pathFile=" + pathFile);
			PackageManager pm = ManagerApplaction.getInstance()
					.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(
					pathFile.getAbsolutePath(),
					PackageManager.GET_ACTIVITIES);
			if (info == null) {
				continue;
			}
			Drawable appDrawable = info.applicationInfo.loadIcon(pm);
			// 自适应、矢量图标不是 BitmapDrawable，按固有宽度比较
			int myAppWidth = appDrawable.getIntrinsicWidth();
			// For example, an icon 192 wide with mAppIconWidth 96 is zoomed to 96x96, while one 96
			// or narrower is kept. A drawable with no intrinsic size reports -1 and is kept too.
			if (myAppWidth > mAppIconWidth) {
				appDrawable = GraphUtils.zoomDrawable(appDrawable, mAppIconWidth, mAppIconWidth);
			}
			ba.drawableIcon = appDrawable;
			ba.packageName = info.applicationInfo.packageName;
			ba.filePath = pathFile.getAbsolutePath();
			ba.appName = info.applicationInfo.loadLabel(pm).toString();
			ba.fileName = pathFile.getName();
			// installType compares the backup with the installed copy. It is 0 when the backup's
			// versionCode is at most the installed one (backup 12, installed 15 gives 0), 2 when
			// the backup is newer (20 against 15), and 1 when no copy is installed.
			try {
				PackageInfo p = pm.getPackageInfo(ba.packageName,
						PackageManager.GET_PERMISSIONS);
				if (p == null) {
					ba.installType = 1;
				} else {
					if (info.versionCode <= p.versionCode) {
						ba.installType = 0;
					} else {
						ba.installType = 2;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ba.installType = 1;
			}

			Log.e(TAG, "appName=" + ba.appName + "  installType="
					+ ba.installType + "  =" + info.applicationInfo.name);
			list.add(ba);
		}
		return list;

	}

	/**
	 * Copies the package's publicSourceDir to <folder>/<filename>.apk and returns its absolute
	 * path. It returns null when the copy throws an IOException, and then deletes the partial copy.
	 * The folder is the backup folder while external storage is mounted, and otherwise the app's
	 * cache directory.
	 */
	public String extractapk(PackageInfo packageInfo, String filename) {
		// result stays null unless every step in the try completes; the finally block closes
		// whatever streams were opened.
		String result = null;
		InputStream inSteam = null;
		OutputStream outStream = null;
		File sourceFileLocation = new File(
				packageInfo.applicationInfo.publicSourceDir);
		File targetFileLocation = null;
		try {
			// The backup folder is used only while external storage is mounted; otherwise the file
			// goes to the app's private cache directory.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				targetFileLocation = new File(mApkFilesPath);
			} else {
				targetFileLocation = ManagerApplaction.getInstance()
						.getCacheDir();
			}
			if (!targetFileLocation.exists()) {
				targetFileLocation.mkdirs();
			}
			targetFileLocation = new File(targetFileLocation.getPath() + "/"
					+ filename + ".apk");
			// If a file with this name already exists, no copy is made and its path is still
			// returned. A second backup of the same app version therefore reuses the first file,
			// which is why a failed copy must not leave a partial file behind.
			if (!targetFileLocation.exists()) {
				targetFileLocation.createNewFile();
				inSteam = new FileInputStream(sourceFileLocation);
				outStream = new FileOutputStream(targetFileLocation);
				// Copies in 1024-byte chunks until read returns -1 at end of file.
				byte[] buf = new byte[1024];
				int len;
				while ((len = inSteam.read(buf)) > 0) {
					outStream.write(buf, 0, len);
				}
				// Closed here on success. The finally block closes them again, and a second close
				// on these file streams does nothing.
				inSteam.close();
				outStream.close();
			}
			result = targetFileLocation.getAbsolutePath();
		} catch (FileNotFoundException ex) {
			System.out.println(ex.getMessage() + " in the specified directory.");

		} catch (IOException e) {
			System.out.println(e.getMessage());

		} finally {
			try {
				if (inSteam != null) {
					inSteam.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
		}
		// 复制失败时删掉不完整的文件，免得以后当作已有的备份
		if (result == null && targetFileLocation != null) {
			targetFileLocation.delete();
		}
		return result;
	}

	/**
	 * Returns the backup path, for example label "Notes", versionName "2.1" and versionCode 21
	 * give "<folder>/Notes_2.1_21.apk". It returns null when the package is not installed, because
	 * getPackageInfo throws into the catch, or when extractapk fails.
	 */
	public String saveApck(String packageName) {
		String path = null;
		try {
			PackageManager pm = ManagerApplaction.getInstance()
					.getPackageManager();
			PackageInfo p = pm.getPackageInfo(packageName,
					PackageManager.GET_PERMISSIONS);
			String location = p.applicationInfo.publicSourceDir;
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("application");
			MimeTypeMap type = MimeTypeMap.getSingleton();
			sharingIntent.setType(type.getMimeTypeFromExtension(MimeTypeMap
					.getFileExtensionFromUrl(location)));
			String appName = pm.getApplicationLabel(p.applicationInfo)
					.toString();
			path = extractapk(
					p,
					appName + "_" + p.versionName + "_" + p.versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Backs up the package first, then opens a chooser to send the copied file rather than the
	 * installed one. When the backup fails, a toast says so.
	 */
	public void sendApk(final String packageName) {
		try {
			PackageManager pm = ManagerApplaction.getInstance()
					.getPackageManager();
			PackageInfo p = pm.getPackageInfo(packageName,
					PackageManager.GET_PERMISSIONS);
			String location = p.applicationInfo.publicSourceDir;
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("application");
			MimeTypeMap type = MimeTypeMap.getSingleton();
			// The type comes from the installed file's extension, for example ".../base.apk" gives
			// "apk" for the MimeTypeMap lookup. This setType replaces the "application" set just
			// before.
			sharingIntent.setType(type.getMimeTypeFromExtension(MimeTypeMap
					.getFileExtensionFromUrl(location)));
			String appName = pm.getApplicationLabel(p.applicationInfo)
					.toString();
			String path = extractapk(
					p,
					appName + "_" + p.versionName + "_" + p.versionCode);
			if (path == null) {
				ToastUtil.show("备份失败");
				return;
			}
			File file = new File(path);
			file.setReadable(true, false);
			Uri uri = Uri.fromFile(file);
			sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, p.packageName);
			Intent chooserIntent = Intent.createChooser(sharingIntent,
					"发送本软件给");
			// FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on the
			// application object rather than on an Activity.
			chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ManagerApplaction.getInstance().startActivity(chooserIntent);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Hands the file URI to whatever activity views the package-archive MIME type, normally the
	 * system installer; nothing is copied or checked first.
	 */
	public void installAPK(File file) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		ManagerApplaction.getInstance().startActivity(intent);
	}

	/**
	 * The package must have a launcher entry for getLaunchIntentForPackage to return an intent;
	 * without one a toast says so.
	 */
	public void openAPK(String packagename) {
		PackageManager packageManager = ManagerApplaction.getInstance()
				.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(packagename);
		if (intent == null) {
			ToastUtil.show("该应用没有可打开的界面");
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ManagerApplaction.getInstance().startActivity(intent);
	}

	/**
	 * Sends a file that already exists at path. packageName only supplies the text extra.
	 */
	public void shareApkFile(String path, String packageName) {
		try {
			// The file's own extension gives the type, so its app need not be installed.
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("application");
			MimeTypeMap type = MimeTypeMap.getSingleton();
			// For example "/sdcard/x/Notes_2.1_21.apk" gives "apk", and the dots inside the
			// version do not matter since only the last one counts. A path with no dot gives
			// lastIndexOf -1, so the whole path is used as the extension.
			sharingIntent.setType(type.getMimeTypeFromExtension(path
					.substring(path.lastIndexOf('.') + 1)));

			File file = new File(path);
			file.setReadable(true, false);
			Uri uri = Uri.fromFile(file);
			sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, packageName);
			Intent chooserIntent = Intent.createChooser(sharingIntent,
					"发送本软件给");
			chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ManagerApplaction.getInstance().startActivity(chooserIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}	
	
	/**
	 * Builds the same send intent as shareApkFile but addresses one fixed activity of another
	 * package directly, with no chooser. If that package or activity is absent, startActivity
	 * throws and the catch only prints the trace.
	 */
	public void shareApkFileToPC(String path, String packageName) {
		try {
			// The file's own extension gives the type, so its app need not be installed.
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("application");
			MimeTypeMap type = MimeTypeMap.getSingleton();
			sharingIntent.setType(type.getMimeTypeFromExtension(path
					.substring(path.lastIndexOf('.') + 1)));

			File file = new File(path);
			file.setReadable(true, false);
			Uri uri = Uri.fromFile(file);
			sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, packageName);


			String toPackageName = "com.tencent.mobileqq";
			String toActivityName = "com.tencent.mobileqq.activity.qfileJumpActivity"; 
		    ComponentName componetName = new ComponentName(toPackageName, toActivityName);
		    sharingIntent.setComponent(componetName);
		   
			// setFlags replaces every flag on the send intent itself, since no chooser wraps it
			// here.
			sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ManagerApplaction.getInstance().startActivity(sharingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}	
	/**
	 * Same as shareApkFileToPC except for the target activity name.
	 */
	public void shareApkFileToFirend(String path, String packageName) {
		try {
			// The file's own extension gives the type, so its app need not be installed.
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("application");
			MimeTypeMap type = MimeTypeMap.getSingleton();
			sharingIntent.setType(type.getMimeTypeFromExtension(path
					.substring(path.lastIndexOf('.') + 1)));

			File file = new File(path);
			file.setReadable(true, false);
			Uri uri = Uri.fromFile(file);
			sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, packageName);


			String toPackageName = "com.tencent.mobileqq";
			String toActivityName = "com.tencent.mobileqq.activity.JumpActivity"; 
		    ComponentName componetName = new ComponentName(toPackageName, toActivityName);
		    sharingIntent.setComponent(componetName);
		   
			sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ManagerApplaction.getInstance().startActivity(sharingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}	
}
