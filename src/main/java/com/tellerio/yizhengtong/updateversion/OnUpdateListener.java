/*
 * Callbacks for each stage of an update check and a download; the check delivers an UpdateInfo and
 * downloading reports an int progress.
 */
package com.tellerio.yizhengtong.updateversion;

import com.tellerio.yizhengtong.data.UpdateInfo;

public interface OnUpdateListener {
	/** 开始检查 */
	void onStartCheck();

	/** 完成检查-返回UpdateInfo用于判断版本 */
	void onFinishCheck(UpdateInfo updateInfo);

	/** 开始下载 */
	void onStartDownload();

	/** 下载中 */
	void onDownloading(int progress);

	/** 下载完成 */
	void onFinshDownload();
}
