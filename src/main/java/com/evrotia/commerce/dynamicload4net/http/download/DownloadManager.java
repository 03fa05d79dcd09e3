/*
 * Downloads a file from a URL to a local path in one of two ways, and can check the saved file
 * against an expected MD5. addTaskForBreakPoint hands the job to a DownloadBuilder task and turns
 * its callbacks into DownloadListener calls. addTask queues a DownloadTask on a static two-thread
 * pool that streams the response body to disk itself. In addTask, the caller's listener is wrapped
 * so that any fail, success or cancel callback removes the MD5 from mDownloadingSet under the
 * manager's lock, which lets the same MD5 be queued again. clearAllTask empties that set and shuts
 * the pool down; the next addTask builds a new pool.
 */
package com.evrotia.commerce.dynamicload4net.http.download;

import android.content.Context;

import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.thread.CustomThreadExecutorProxy;
import com.evrotia.commerce.dynamicload4net.util.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.DownloadBuilder;
import unnamed.DownloadTaskHandle;
import unnamed.DownloadTaskListener;

public class DownloadManager {

	/**
	 * Passed to onFail when the saved file's MD5 differs from the expected one, and also when the
	 * hash could not be computed; the file is deleted only in the mismatch case.
	 */
	public static final int REASON_MD5_NOT_MATCH = -1;
	/**
	 * Passed to onFail by DownloadTask when connecting, reading or writing throws; the partly
	 * written file is deleted first.
	 */
	public static final int REASON_DOWNLOAD_FAILED = -2;

	/**
	 * Core and maximum size are equal, so the pool runs at most two downloads at once and queues
	 * the rest.
	 */
	private static final int CORE_POOL_SIZE = 2;
	private static final int MAXIMUM_POOL_SIZE = 2;
	private static final int KEEP_ALIVE = 1;
	/**
	 * Static and shared; created lazily in addTask and set to null by clearAllTask.
	 */
	private static ExecutorService sExecutor;

	private Context mContext;
	private static DownloadManager sInstance = null;

	/**
	 * MD5 values of tasks queued or running through addTask, guarded by this instance's monitor,
	 * which the wrapper callbacks also take from worker threads.
	 */
	private HashSet<String> mDownloadingSet = new HashSet<String>();

	/**
	 * Lazy creation with a double check; the context matters only on the first call, and later
	 * calls ignore it.
	 */
	public static DownloadManager getInstance(Context context) {
		if (sInstance == null) {
			synchronized (DownloadManager.class) {
				if (sInstance == null) {
					sInstance = new DownloadManager(context);
				}
			}
		}
		return sInstance;
	}

	private DownloadManager(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Unlike addTask, this path does not check or update mDownloadingSet, so a repeat call is not
	 * filtered here.
	 */
	public synchronized void addTaskForBreakPoint(final String url,
			final String savePath, final String mMd5,
			final DownloadListener listener) {
		LogUtils.i("hzw", "addTask4BreakPoint:"+url);
		// Kept for the MD5 check in completed().
		final File file = new File(savePath);
		//配置下载功能
		DownloadBuilder.create()
				.setUrl(url)
				.setPath(savePath, false)
				.setConcurrentTaskCount(1)
			.setShowNotification(true)
			.setThreadCount(-1)
			.setListener(new DownloadTaskListener() {//配置任务下载监听器
                //pending 任务等待中
				@Override
                protected void pending(DownloadTaskHandle downloadTaskHandle,
                                       int completedBytes, int totalBytes) {
					super.pending(downloadTaskHandle, completedBytes, totalBytes);
					LogUtils.i("download", "pending:"+completedBytes+" "+totalBytes);
                }

                //progress 任务执行中，执行时回调
                @Override
                protected void progress(DownloadTaskHandle downloadTaskHandle,
                                        int completedBytes, int totalBytes) {
                	super.progress(downloadTaskHandle, completedBytes, totalBytes);
                	LogUtils.i("download", "progress:"+completedBytes+" "+totalBytes);
					if (listener != null) {
						// Converts bytes to a fraction, e.g. 512 of 2048 bytes gives 0.25.
						listener.onUpdateProgress(completedBytes * 1.0f / totalBytes);
					}
                }

                //error 任务下载发生错误
                @Override
                protected void error(DownloadTaskHandle downloadTaskHandle,
                                     Throwable tr) {
                	super.error(downloadTaskHandle, tr);
                	LogUtils.i("download", "error");
                	tr.printStackTrace();
					if (listener != null) {
						// This path reports its own fixed code rather than REASON_DOWNLOAD_FAILED.
						listener.onFail(-111111);
					}
                }

                //connected 连接成功
                @Override
                protected void connected(DownloadTaskHandle downloadTaskHandle,
                                         String etag, boolean isAcceptRanges,
                                         int completedBytes, int totalBytes) {
                	super.connected(downloadTaskHandle, etag, isAcceptRanges, completedBytes, totalBytes);
                	LogUtils.i("download", "connected："+etag+" "+isAcceptRanges+" "+completedBytes+" "+totalBytes);

                	LogUtils.i("hzw", "下载：" + url + " , 是否在上一次的断点续传："
							+ isAcceptRanges + " ,已下载：" + completedBytes
							+ " bytes ,总大小：" + totalBytes + " bytes");

					if (listener != null) {
						// The listener's cancel check runs only once a connection is made; if it
						// returns true the handle is paused, and paused() below reports onCancel.
						if (listener.cancelDownloadBeforeStart()) {
							downloadTaskHandle.pause();
						}else{
							listener.onStart();
						}
					}
                }

                //paused 任务暂停
                @Override
                protected void paused(DownloadTaskHandle downloadTaskHandle,
                                      int completedBytes, int totalBytes) {
                	super.paused(downloadTaskHandle, completedBytes, totalBytes);
                	LogUtils.i("download", "paused:"+completedBytes+" "+totalBytes);
                	if (listener != null) {
                		listener.onCancel();
                	}
                }

                //completed 任务下载完成
                @Override
                protected void completed(DownloadTaskHandle downloadTaskHandle) {
                	super.completed(downloadTaskHandle);
                	LogUtils.i("download", "completed");
					boolean md5Success = true;
					// A null or blank expected MD5 skips the check and counts as success.
					if(mMd5 != null && !mMd5.trim().equals("")){
						try {
							md5Success = true;
							String fileMD5String = MD5Util.getFileMD5String(file);
							if (!mMd5.equals(fileMD5String)) {
								md5Success= false;
								// A file whose hash does not match is removed before failure is
								// reported.
								file.delete();
								LogUtils.e("hzw", "md5不匹配："+mMd5+"  "+fileMD5String);
							}
						} catch (IOException e) {
							// A hash that cannot be read is treated as a mismatch and reported as
							// REASON_MD5_NOT_MATCH.
							md5Success= false;
							e.printStackTrace();
							LogUtils.e("hzw", "获取md5失败："+savePath);
						}
					}
					if (listener != null) {
                		if (md5Success) {
							listener.onSuccess();
						}else{
							listener.onFail(REASON_MD5_NOT_MATCH);
						}
                	}
                }

                //warn 任务已存在
                @Override
                protected void warn(DownloadTaskHandle downloadTaskHandle) {
                	super.warn(downloadTaskHandle);
                	LogUtils.i("download", "warn:任务已存在");
                }
            }).start();
	}

	public synchronized void addTask(String url, String savePath,
			DownloadListener listener) {
		addTask(url, savePath, null, listener);
	}

	public synchronized void addTask(String url, String savePath,
			final String md5, final DownloadListener listener) {
		// Rebuilds the pool after clearAllTask; the deque is unbounded, so tasks beyond the two
		// running ones wait in order.
		if (sExecutor == null) {
			sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE,
					MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.MILLISECONDS,
					new LinkedBlockingDeque());
		}
		// A repeat MD5 that is still queued or running is dropped with no callback; a null MD5 is
		// never treated as a repeat.
		if (md5 != null && mDownloadingSet.contains(md5)) {
			LogUtils.i("hzw", "下载中，勿重复操作：" + md5);
			return;
		}
		// Added before execute; only the wrapper's onFail, onSuccess or onCancel removes it again.
		mDownloadingSet.add(md5);
		sExecutor.execute(new DownloadTask(url, savePath, md5, new DownloadListener() {

			@Override
			public void onWait() {
				if (listener != null) {
					listener.onWait();
				}
			}

			@Override
			public void onStart() {
				if (listener != null) {
					listener.onStart();
				}
			}

			@Override
			public void onUpdateProgress(float progress) {
				if (listener != null) {
					listener.onUpdateProgress(progress);
				}
			}

			@Override
			public void onFail(int reason) {
				// These callbacks run on a pool thread, so the removal takes the same lock as
				// addTask.
				synchronized (DownloadManager.this) {
					mDownloadingSet.remove(md5);
				}
				if (listener != null) {
					listener.onFail(reason);
				}
			}

			@Override
			public void onSuccess() {
				synchronized (DownloadManager.this) {
					mDownloadingSet.remove(md5);
				}
				if (listener != null) {
					listener.onSuccess();
				}
			}
			
			@Override
			protected boolean cancelDownloadBeforeStart() {
				if (listener != null) {
					return listener.cancelDownloadBeforeStart();
				}
				// With no caller listener, the base default of false lets the download go ahead.
				return super.cancelDownloadBeforeStart();
			}
			
			@Override
			public void onCancel() {
				synchronized (DownloadManager.this) {
					mDownloadingSet.remove(md5);
				}
				if (listener != null) {
					listener.onCancel();
				}
			}
		}));
	}

	/**
	 * Progress values are fractions from 0 to 1; onFail receives one of the REASON codes or the
	 * fixed code used by the break-point path.
	 */
	public static abstract class DownloadListener {
		public abstract void onWait();

		public abstract void onStart();

		public abstract void onUpdateProgress(float progress);

		public abstract void onFail(int reason);

		public abstract void onSuccess();

		/**
		 * Returning true stops a DownloadTask before it opens a connection, and onCancel is called
		 * instead of onStart.
		 */
		protected boolean cancelDownloadBeforeStart() {
			return false;
		}

		public void onCancel() {
		}

	}

	/**
	 * Gives empty bodies for the abstract callbacks so callers override only the ones they need.
	 */
	public static class SimpleDownloadListener extends DownloadListener {

		@Override
		public void onWait() {
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onUpdateProgress(float progress) {
		}

		@Override
		public void onFail(int reason) {
		}

		@Override
		public void onSuccess() {
		}

	}

	private static class DownloadTask implements Runnable {

		private String mUrl;
		private String mSavePath;
		private String mMd5;
		private DownloadListener mListener;

		/**
		 * With no MD5 given, mMd5 stays null and run() skips verification.
		 */
		public DownloadTask(String url, String savePath,
				DownloadListener listener) {
			mUrl = url;
			mSavePath = savePath;
			mListener = listener;
		}

		public DownloadTask(String url, String savePath, String md5,
				DownloadListener listener) {
			mUrl = url;
			mSavePath = savePath;
			mListener = listener;
			mMd5 = md5;
		}

		@Override
		public void run() {
			// Checked before any network work, so a cancelled task costs no connection.
			if (mListener != null && mListener.cancelDownloadBeforeStart()) {
				mListener.onCancel();
				return;
			}
			if (mListener != null) {
				mListener.onStart();
			}
			InputStream is = null;
			FileOutputStream fos = null;
			boolean result = true;
			try {
				URL url = new URL(mUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Ten-second limits for connecting and for each read.
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(10 * 1000);
				// getContentLength gives -1 when the length is unknown; then only the initial 0
				// progress is published.
				int contentLength = conn.getContentLength();
				is = conn.getInputStream();
				File f = new File(mSavePath);
				File parentFile = f.getParentFile();
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
				// Opens the file without append, so any earlier content is replaced from the
				// start.
				fos = new FileOutputStream(f);
				byte[] b = new byte[10 * 1024];
				int length = -1;
				int progressLength = 0;
				publishProgress(0f);
				while ((length = is.read(b)) != -1) {
					fos.write(b, 0, length);
					progressLength += length;
					if (contentLength > 0) {
						// For example, 30720 bytes read of 102400 gives 0.3.
						publishProgress(progressLength * 1.0f / contentLength);
					}
				}
				// The stream is flushed and closed before hashing so the MD5 covers the whole
				// file; the finally block closing it again has no effect.
				fos.flush();
				fos.close();
				
				if(mMd5 != null && !mMd5.trim().equals("")){
					try {
						String fileMD5String = MD5Util.getFileMD5String(f);
						LogUtils.d("hzw", "md5："+mMd5+"  "+fileMD5String);
						if (!mMd5.equals(fileMD5String)) {
							result = false;
							f.delete();
							LogUtils.e("hzw", "md5不匹配："+mMd5+"  "+fileMD5String);
						}
					} catch (IOException e) {
						result = false;
						e.printStackTrace();
						LogUtils.e("hzw", "获取md5失败："+mSavePath);
					}
				}
				if (mListener != null) {
					if (result) {
						mListener.onSuccess();
					}else{
						mListener.onFail(REASON_MD5_NOT_MATCH);
					}
				}
			} catch (Error e) {
				LogUtils.e("hzw", "下载出错:"+e.getMessage());
				if (mListener != null) {
					// The partial file is deleted only when a listener is present.
					new File(mSavePath).delete();
					mListener.onFail(REASON_DOWNLOAD_FAILED);
				}
				e.printStackTrace();
			} catch (Exception e) {
				LogUtils.e("hzw", "下载出错:"+e.getMessage());
				if (mListener != null) {
					new File(mSavePath).delete();
					mListener.onFail(REASON_DOWNLOAD_FAILED);
				}
				e.printStackTrace();
			} finally {
				// Close failures are ignored so they cannot replace the result already reported.
				try {
					if (is != null) {
						is.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Only progress is posted to the main thread; onStart, onSuccess, onFail and onCancel run
		 * on the pool thread.
		 */
		private void publishProgress(final float progress) {
			CustomThreadExecutorProxy.getInstance()
					.runOnMainThread(new Runnable() {

						@Override
						public void run() {
							if (mListener != null) {
								mListener.onUpdateProgress(progress);
							}
						}
					});
		}

	}

	/**
	 * shutdownNow tries to interrupt running tasks and discards queued ones without calling their
	 * listeners; the set is cleared here, so none of those MD5s stays blocked.
	 */
	public synchronized void clearAllTask() {
		mDownloadingSet.clear();
		if (sExecutor != null) {
			sExecutor.shutdownNow();
		}
		// Setting the field to null makes the next addTask create a fresh pool.
		sExecutor = null;
	}

}
