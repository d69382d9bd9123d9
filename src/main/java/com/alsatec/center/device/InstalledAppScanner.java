/*
 * Lists installed applications, filters them by an install-category code and maps each match to an
 * AppInfo2. queryInstalledApps asks PackageManager for all applications, including those flagged
 * with GET_UNINSTALLED_PACKAGES. It sorts them by display label and then keeps those matching the
 * requested type. buildAppInfo copies the package name, label and version into an AppInfo2 and
 * tags the entry with the same type code. The query is static synchronized, so concurrent callers
 * wait on the class lock. A type outside 0–3 matches no case and yields an empty list.
 */
package com.alsatec.center.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alsatec.center.payload.AppInfo2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InstalledAppScanner {
    /**
     * These category codes select the filter and are also stored in AppInfo2.local.
     */
    public static final int ALL = 0;
    public static final int INSTALL_ADDED_TO_SYSTEM = 1;
    public static final int INSTALL_USER = 2;
    public static final int INSTALL_EXTERNAL_STORAGE = 3;

    public static synchronized List<AppInfo2> queryInstalledApps(int type, Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> appInfos = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        // DisplayNameComparator loads each label to compare, so the result is alphabetical by
        // label rather than by package name.
        Collections.sort(appInfos, new ApplicationInfo.DisplayNameComparator(pm));
        List<AppInfo2> installedApps = new ArrayList<>();
        switch (type) {
            case ALL:
                installedApps.clear();
                for (ApplicationInfo appInfo : appInfos) {
                    installedApps.add(buildAppInfo(appInfo, pm, type));
                }
                break;
            case INSTALL_ADDED_TO_SYSTEM:
                installedApps.clear();
                for (ApplicationInfo appInfo : appInfos) {
                    if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        installedApps.add(buildAppInfo(appInfo, pm, type));
                    }
                }
                break;
            case INSTALL_USER:
                installedApps.clear();
                for (ApplicationInfo appInfo : appInfos) {
                    // Keeps non-system apps plus system apps that have an installed update. Flags
                    // FLAG_SYSTEM with FLAG_UPDATED_SYSTEM_APP pass; FLAG_SYSTEM alone fails.
                    if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0 || (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        installedApps.add(buildAppInfo(appInfo, pm, type));
                    }
                }
                break;
            case INSTALL_EXTERNAL_STORAGE:
                installedApps.clear();
                for (ApplicationInfo appInfo : appInfos) {
                    // Only apps whose ApplicationInfo carries FLAG_EXTERNAL_STORAGE, meaning they
                    // are installed on external storage.
                    if ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                        installedApps.add(buildAppInfo(appInfo, pm, type));
                    }
                }
                break;
        }
        return installedApps;
    }

    private static AppInfo2 buildAppInfo(ApplicationInfo appInfo, PackageManager pm, int type) {
        AppInfo2 applicationInfo = new AppInfo2();
        applicationInfo.setPkgName(appInfo.packageName);
        applicationInfo.setLabel(appInfo.loadLabel(pm).toString());
        try {
            // If the package has vanished since the list was read, NameNotFoundException skips the
            // rest of the block. The entry is still returned, with name and label, a null version
            // and local left at 0.
            PackageInfo pkgInfo = pm.getPackageInfo(appInfo.packageName, 0);
            applicationInfo.setAppVersion(pkgInfo.versionName);
            applicationInfo.setAppVersion(String.valueOf(pkgInfo.versionCode));
            // Stores the caller's type unchanged. An unknown type falls through, leaving the int
            // default 0, which equals ALL.
            switch (type) {
                case ALL:
                    applicationInfo.setLocal(ALL);
                    break;
                case INSTALL_ADDED_TO_SYSTEM:
                    applicationInfo.setLocal(INSTALL_ADDED_TO_SYSTEM);
                    break;
                case INSTALL_USER:
                    applicationInfo.setLocal(INSTALL_USER);
                    break;
                case INSTALL_EXTERNAL_STORAGE:
                    applicationInfo.setLocal(INSTALL_EXTERNAL_STORAGE);
                    break;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return applicationInfo;
    }
}
