package com.quatatec.rich.http.bean;

/**
 * The app-version answer: the fields are UpdateInfoEntity's, this adds the getters the splash reads.
 */
public class UpdateInfoBean extends UpdateInfoEntity {

    public String getAppVersion() {
        return appVersion;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }
}
