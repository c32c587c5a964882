/*
 * Holds a release's fields as strings. UpdateHelper downloads from url, names the saved file after
 * appName, parses versionCode as an integer to compare with the installed version, and shows
 * versionName in its dialog.
 */
package com.tellerio.yizhengtong.data;

/**
 * A published release, as the update service describes it.
 */
public class UpdateInfo {
	private String url;
	private String appName;
	private String versionCode;
	private String versionName;
	private String changLog;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getChangLog() {
		return changLog;
	}

	public void setChangLog(String changLog) {
		this.changLog = changLog;
	}
}
