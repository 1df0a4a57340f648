package com.ds.dingsheng.menus;

/**
 * One entry of the build's output.json; only the version name of the published apk is read.
 */
public class VersionMenu {

    private ApkDataBean apkData;

    public ApkDataBean getApkData() {
        return apkData;
    }

    public static class ApkDataBean {

        private String versionName;

        public String getVersionName() {
            return versionName;
        }
    }
}
