/*
 * Checks a server for a newer release and installs it. A Builder sets the check URL and two flags.
 * check() fetches and parses the release on a background thread and posts onChecked to the main
 * thread, which compares version codes and either asks through UpdateVersionDialog or downloads at
 * once. download() streams the file on another thread, posting progress and then onDownloaded,
 * which opens the package installer or reports the saved path. Every UI step goes through
 * mHandler, so the worker threads never touch views.
 */
package com.tellerio.yizhengtong.updateversion;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tellerio.yizhengtong.data.UpdateInfo;
import com.tellerio.yizhengtong.updateversion.utils.JSONHandler;
import com.tellerio.yizhengtong.view.UpdateVersionDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：检查服务器上发布的版本，下载新版本并安装
 */
public class UpdateHelper {
	private static final String APK_TYPE = "application/vnd.android.package-archive";
	private Context mContext;
	private String checkUrl;
	private boolean isAutoInstall;
	private boolean isHintVersion;
	/**
	 * Bound to the main looper so worker threads can post dialog, progress and toast work to the
	 * UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Created by download and dismissed by onDownloaded or by the failure path.
	 */
	private ProgressDialog progressDialog;

	private UpdateHelper(Builder builder) {
		this.mContext = builder.context;
		this.checkUrl = builder.checkUrl;
		this.isAutoInstall = builder.isAutoInstall;
		this.isHintVersion = builder.isHintNewVersion;
	}

	/**
	 * Reads the published release off the main thread, then compares it on the main thread.
	 */
	public void check() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(checkUrl).openConnection();
					final UpdateInfo info = JSONHandler.toUpdateInfo(connection.getInputStream());
					connection.disconnect();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onChecked(info);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					toast("检查更新失败，请稍后再试！");
				}
			}
		}).start();
	}

	private void onChecked(final UpdateInfo info) {
		PackageInfo current;
		try {
			current = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (Exception e) {
			// Without the installed version there is nothing to compare, so the check ends
			// silently.
			return;
		}
		// versionCode must be an integer string, since parseInt throws otherwise. A published 12
		// against an installed 11 offers the update, while 11 reports the current version as
		// latest.
		if (Integer.parseInt(info.getVersionCode()) <= current.versionCode) {
			toast("当前已是最新版本！");
		} else if (isHintVersion) {
			final UpdateVersionDialog dialog = new UpdateVersionDialog(mContext, "发现新版本",
					info.getVersionName(), current.versionName);
			dialog.setClicklistener(new UpdateVersionDialog.ClickListenerInterface() {
				@Override
				public void doConfirm() {
					dialog.dismiss();
					download(info);
				}

				@Override
				public void doCancel() {
					dialog.dismiss();
				}
			});
			dialog.show();
		} else {
			download(info);
		}
	}

	/**
	 * Saves the release in the app's files, showing the percentage downloaded.
	 */
	private void download(final UpdateInfo info) {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载新版本");
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
					int length = connection.getContentLength();
					// Saved as appName plus .apk in the app's files directory; an existing file of
					// that name is overwritten.
					final File file = new File(mContext.getFilesDir(), info.getAppName() + ".apk");
					InputStream in = connection.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int len, count = 0;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						count += len;
						// Example: 500000 of 2000000 bytes gives 25; when the server sends no
						// length, getContentLength is -1 and progress stays 0.
						final int progress = length > 0 ? count * 100 / length : 0;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.setProgress(progress);
							}
						});
					}
					in.close();
					out.close();
					connection.disconnect();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onDownloaded(file);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
						}
					});
					// toast posts through mHandler, so it can be called from this worker thread.
					toast("下载失败，请稍后再试！");
				}
			}
		}).start();
	}

	private void onDownloaded(File file) {
		progressDialog.dismiss();
		if (isAutoInstall) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), APK_TYPE);
			// Needed to start an activity from a Context that may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} else {
			toast("新版本已下载：" + file.getAbsolutePath());
		}
	}

	private void toast(final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Both flags default to false and checkUrl to null until set.
	 */
	public static class Builder {
		private Context context;
		private String checkUrl;
		private boolean isAutoInstall;
		private boolean isHintNewVersion;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder checkUrl(String checkUrl) {
			this.checkUrl = checkUrl;
			return this;
		}

		public Builder isAutoInstall(boolean isAutoInstall) {
			this.isAutoInstall = isAutoInstall;
			return this;
		}

		public Builder isHintNewVersion(boolean isHintNewVersion) {
			this.isHintNewVersion = isHintNewVersion;
			return this;
		}

		public UpdateHelper build() {
			return new UpdateHelper(this);
		}
	}
}
