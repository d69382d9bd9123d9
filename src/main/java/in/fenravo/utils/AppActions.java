/*
 * Static helpers for app-level actions: opening navigation settings, sending feedback, switching
 * day and night skins, rating and sharing the app, and handling on-disk caches. The cache methods
 * form a set: createCacheDirs prepares the data directories, trimCache deletes files by
 * modification time, clearAllCache wipes the account, image and video caches, and getCacheSize
 * sums the image and video cache sizes. No state is kept here; each method works through the given
 * Context or app-wide singletons.
 */
package in.fenravo.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.alsatec.center.feedback.FeedbackManager;
import com.orhanobut.logger.Logger;
import com.zhy.changeskin.SkinManager;

import in.fenravo.App;
import in.fenravo.social.SocialManager2;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.social.share.ShareDialog2;
import in.fenravo.ui.setting.NavSettingsActivity;

import java.io.File;
import java.io.IOException;

public class AppActions {


	public static void openNavSettings(Context context) {
		Intent intent = new Intent(context, NavSettingsActivity.class);
		// openNavSettingsAlt starts the same screen and differs only in passing 1003 under this
		// key.
		intent.putExtra("nav_settings_enter_mode", 1001);
		context.startActivity(intent);
	}

	public static void sendFeedback(Context context, String content, String contact) {
		FeedbackManager.sendFeedback(context, null, content, contact, null);
	}

	public static void setNightMode(Activity activity, boolean nightMode) {
		String nightStr = nightMode ? "night" : "day";
		// The Activity argument is not read; the shared SkinManager switches to the skin named
		// "night" or "day".
		SkinManager.getInstance().changeSkin(nightStr);
	}

	public static void rateApp(Context context) {
		Intent intent;
		try {
			PackageManager packageManager = context.getPackageManager();
			// With no store app installed this returns null, the next call throws, and the catch
			// opens the web store page instead.
			intent = packageManager.getLaunchIntentForPackage("com.android.vending");
			intent.setComponent(
					new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=en"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(intent);
		}
	}


	public static void shareApp(Context context) {
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setTitle("Share Fenravo");
		shareInfo.setContent("Download Fenravo, Fenravo More Fun.");
		shareInfo.setUrl("https://play.google.com/store/apps/details?id=" + context.getPackageName());

		// The cast requires an Activity context; any other Context throws ClassCastException here.
		new ShareDialog2.Builder((Activity) context).
				withShareInfo(shareInfo).build().show();
	}


	public static void openFacebookPage(Context context) {
		try {
			Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
			String facebookUrl = "https://www.facebook.com/examplepage/";
			facebookIntent.setData(Uri.parse(facebookUrl));
			context.startActivity(facebookIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static void openNavSettingsAlt(Context context) {
		Intent intent = new Intent(context, NavSettingsActivity.class);
		intent.putExtra("nav_settings_enter_mode", 1003);
		context.startActivity(intent);
	}

	public static boolean clearAllCache(Context context) {
		// Glide requires clearDiskCache below to run off the main thread, so call this method from
		// a background thread.
		App.getInstance().getDataStore().clearAccountCache(SocialManager2.getInstance().getUserInfo().getAccountId().intValue());
		Glide.get(context).clearDiskCache();
		try {
			CacheUtils.clearVideoCache(context);
			CacheUtils.clearVideoFiles(context);
		} catch (IOException e) {
			Logger.e(e, "Error cleaning video cache");
		}
		// Always true; a failed video cleanup is only logged.
		return true;
	}

	public static boolean trimCache() {
		long trimLimit = App.getInstance().getDataStore().getCacheExpireTime();
		// Zero or a negative expire time turns trimming off and returns false; otherwise the value
		// is a cutoff compared against each file's lastModified in milliseconds.
		if (trimLimit > 0) {
			return deleteFilesOlderThan(StoragePaths.fenravoDir, trimLimit);
		}
		return false;

	}


	/**
	 * Deletes plain files whose lastModified is below keepTimeLimit and descends into directories;
	 * newer files and every directory are kept. With a limit of 1000, a file modified at 999 is
	 * deleted and one at 1000 stays. Returns true whenever the top directory has at least one
	 * entry, whatever was deleted.
	 */
	private static boolean deleteFilesOlderThan(String path, long keepTimeLimit) {
		File f = new File(path);
		boolean result = false;
		if (f != null && f.exists()) {
			File[] files = f.listFiles();
			if (files != null && files.length > 0) {
				result = true;
				for (File file : files) {
					if (file != null && file.exists()) {
						if (file.isDirectory() || file.lastModified() >= keepTimeLimit) {
							// An entry with this fixed name is not descended into, so its contents
							// are never trimmed.
							if (!file.getName().equals(".6468732353377665573")) {
								deleteFilesOlderThan(file.getAbsolutePath(), keepTimeLimit);
							}
						} else {
							file.delete();
						}
					}
				}
			}
		}
		return result;
	}


	public static void createCacheDirs() {
		String[] dataDirs = StoragePaths.dataDirs;
		for (String dirPath : dataDirs) {
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// A .nomedia file makes Android media scanners skip the directory, which keeps cached
			// media out of galleries.
			String noMediaPath = dirPath + File.separator + ".nomedia";
			File noMediaFile = new File(noMediaPath);
			if (!noMediaFile.exists()) {
				try {
					noMediaFile.createNewFile();
				} catch (IOException e) {
					Logger.e("createCacheAndNoMediaFile fail!" + e.getLocalizedMessage());
				}
			}
		}
	}

	public static long getCacheSize(Context context) {
		return CacheUtils.getImageCacheSize(context) + CacheUtils.getVideoCacheSize(context);
	}

	public static void logoutSocial(Context context) {
		SocialManager2.getInstance().logout(context);
	}

}
