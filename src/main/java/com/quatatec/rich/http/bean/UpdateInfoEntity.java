/*
 * Describes an available app update as both a full package and a patch variant, each with a
 * version, version code, download address, encryption code and start and end times. All of these
 * are kept as strings in public fields. Unlike the beans beside it, this class is not
 * Serializable.
 */
package com.quatatec.rich.http.bean;

public class UpdateInfoEntity {

    public String appName;
    public String updateUrl;
    /**
     * Text rather than boolean, so callers compare the string value themselves.
     */
    public String forceUpdate;
    public String updateDescription;
    public String appVersion;
    public String appVersionCode;
    public String encryptCode;
    public String startTime;
    public String endTime;

    public String appVersionPatch;
    public String updateUrlPatch;
    public String appVersionCodePatch;
    public String encryptCodePatch;
    public String startTimePatch;
    public String endTimePatch;

    /**
     * Lists every field in declaration order with single quotes around each value, so a null field
     * shows as 'null'.
     */
    @Override
    public String toString() {
        return "UpdateInfoEntity{" +
                "appName='" + appName + '\'' +
                ", updateUrl='" + updateUrl + '\'' +
                ", forceUpdate='" + forceUpdate + '\'' +
                ", updateDescription='" + updateDescription + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", appVersionCode='" + appVersionCode + '\'' +
                ", encryptCode='" + encryptCode + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", appVersionPatch='" + appVersionPatch + '\'' +
                ", updateUrlPatch='" + updateUrlPatch + '\'' +
                ", appVersionCodePatch='" + appVersionCodePatch + '\'' +
                ", encryptCodePatch='" + encryptCodePatch + '\'' +
                ", startTimePatch='" + startTimePatch + '\'' +
                ", endTimePatch='" + endTimePatch + '\'' +
                '}';
    }
}
