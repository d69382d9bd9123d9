package com.alsatec.center.device;

import android.content.Context;

import com.alsatec.center.payload.AppInfo2;

import java.util.ArrayList;
import java.util.List;

public class AppListCollector {

    /**
     * User-installed packages come first, then those from the INSTALL_EXTERNAL_STORAGE query. There is no
     * de-duplication, so a package matching both filters appears twice, once with each type.
     */
    public static List<AppInfo2> loadAppList(Context context) {
        List<AppInfo2> appInfoList = new ArrayList<>();
        appendAll(appInfoList, InstalledAppScanner.queryInstalledApps(InstalledAppScanner.INSTALL_USER, context));
        appendAll(appInfoList, InstalledAppScanner.queryInstalledApps(InstalledAppScanner.INSTALL_EXTERNAL_STORAGE, context));

        return appInfoList;
    }

    private static void appendAll(List<AppInfo2> appInfoList, List<AppInfo2> byInstallUser) {
        for (AppInfo2 info : byInstallUser) {
            appInfoList.add(info);
        }
    }

}
