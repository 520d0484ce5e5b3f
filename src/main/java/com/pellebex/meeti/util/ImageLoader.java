/*
 * Loads images from URLs into ImageViews and caches each download as a file on external storage,
 * named by the MD5 of its URL, under the "meeti" directory. setImagSrc shows a cached file at
 * once; otherwise it pushes a TaskItem onto a shared stack and wakes the background LoaderThread.
 * The thread pops the newest task and downloads and saves the bytes if no cache file exists. It
 * then posts the task to the Handler, which hides the progress bar and decodes the cached file
 * into the view with rounded corners. The loaderThread object is the lock and wait/notify monitor
 * for the stack and for creating directories.
 */
package com.pellebex.meeti.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Stack;

/*
 * 
 * 图片加载类封装
 * 
 */

public class ImageLoader {

	/**
	 * Requests are served last-in-first-out, so the most recently queued image is fetched first;
	 * every access holds the loaderThread monitor.
	 */
	private Stack<TaskItem> tasks = new Stack<TaskItem>();
	private LoaderThread loaderThread = new LoaderThread();

	/**
	 * Receives the TaskItem posted by the loader thread and checks the cache again, so a failed or
	 * deleted download hides the progress bar but leaves the view unchanged.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final TaskItem ti = (TaskItem) msg.obj;
			String path = null;
			if (ti.progressBar != null) {
				ti.progressBar.setVisibility(View.INVISIBLE);
			}

			path = getImageCachePath(ti.url);

			if (path != null) {

				setImageByFilePath(path, ti.image, true, ti.cornerSize);
			}
		};
	};

	/**
	 * The flag must be set before start(), or run() would find it false and return at once.
	 */
	public ImageLoader() {
		loaderThread.setPriority(Thread.NORM_PRIORITY);
		loaderThread.startThread();
		loaderThread.start();
	}

	
	/**
	 * A cache hit is decoded synchronously on the caller's thread; a miss is queued for the loader
	 * thread.
	 */
	public void setImagSrc(ImageView img, ProgressBar progressBar, String url, int cornerSize) {
		
		String imgCachePath = getImageCachePath(url);
		
		if (imgCachePath != null) {
			setImageByFilePath(imgCachePath, img, true, cornerSize);
		}else {
			addTaskToQueen(img, progressBar, url, cornerSize);
			
		}
	}
	
	/**
	 * On a cache hit the bitmap is shown unrounded, but a queued task gets TaskItem's default
	 * corner size of 20 and is rounded by the handler.
	 */
	public void setImagSrc(ImageView img, ProgressBar progressBar, String url) {
		
		String imgCachePath = getImageCachePath(url);
		
		if (imgCachePath != null) {
			setImageByFilePath(imgCachePath, img);
		}else {
			addTaskToQueen(img, progressBar, url);
			
		}
	}
	
	public void addTaskToQueen(ImageView iv, ProgressBar progressBar, String url) {
		// Pushing and notifying under the same monitor the loader waits on ensures the wake-up
		// cannot be missed; the handler hides the progress bar shown here.
		synchronized (loaderThread) {
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			tasks.push(new TaskItem(url, iv, progressBar));
			loaderThread.notifyAll();

		}

	}
	
	public void addTaskToQueen(ImageView iv, ProgressBar progressBar, String url, int cornerSize) {
		synchronized (loaderThread) {
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			tasks.push(new TaskItem(url, iv, progressBar, cornerSize));
			loaderThread.notifyAll();

		}

	}

	/**
	 * A Thread can be started only once, so a terminated one is replaced; the isAlive check keeps
	 * a running thread from being started twice.
	 */
	public void start() {
		if (loaderThread.getState() == Thread.State.TERMINATED) {
			loaderThread = new LoaderThread();
			loaderThread.setPriority(Thread.NORM_PRIORITY);
		}
		loaderThread.startThread();

		if (!loaderThread.isAlive()) {
			loaderThread.start();
		}

	}

	/**
	 * The interrupt breaks a pending wait(), so the loop re-checks the cleared flag and exits.
	 */
	public void stop() {
		loaderThread.stopThread();
		loaderThread.interrupt();
	}

	public void release() {
		synchronized (loaderThread) {
			tasks.clear();
		}
	}

	/**
	 * With tasks null, the run loop's null checks find no task, so ti stays null and the thread
	 * breaks out.
	 */
	private void finalRealse() {
		loaderThread.stopThread();
		release();
		synchronized (loaderThread) {
			tasks = null;
			loaderThread.notifyAll();
		}
	}

	public void destroy() {
		finalRealse();
	}

	/**
	 * 缓存到SD卡
	 * @param url
	 * @param dir
	 * @param data
	 * @return 保存在本地路径
	 * @throws Exception
	 */
	public String save2File(String url, String dir, byte[] data) throws Exception {
		// Without a storage path nothing is written and null is returned.
		String path = SdcardUtil.getSdcardPath();
		if (path != null) {
			String fileName = getFileName(url);
			File saveDir = new File(path, dir);
			File saveFile = new File(saveDir, fileName);

			synchronized (loaderThread) {
				makeDir(saveDir);
				// A .nomedia file keeps Android's media scanner from indexing the cached images.
				makeNoMediaFile(saveDir);
			}
			FileOutputStream fos = new FileOutputStream(saveFile);
			fos.write(data, 0, data.length);
			fos.close();

			return saveFile.getAbsolutePath();
		}

		return null;
	}

	/**
	 * Unlike the URL variant, fileName is used as given; write errors are only printed, and the
	 * path is still returned.
	 */
	public String save2File(String fileName, Bitmap bitmap) throws Exception {

		String path = SdcardUtil.getSdcardPath();

		if (path != null) {

			File saveDir = new File(path, CACHE_DIR);
			File saveFile = new File(saveDir, fileName);
			ByteArrayOutputStream baos = null;
			FileOutputStream fos = null;

			BufferedOutputStream bos = null;

			synchronized (loaderThread) {
				makeDir(saveDir);
				makeNoMediaFile(saveDir);
			}
			try {

				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] bytes = baos.toByteArray();
				// Deleting first ensures the PNG replaces any earlier file rather than being
				// written over it.
				saveFile.delete();
				if (!saveFile.exists()) {
					saveFile.createNewFile();
				}
				fos = new FileOutputStream(saveFile);
				bos = new BufferedOutputStream(fos);
				bos.write(bytes);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (baos != null) {
					try {
						baos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (bos != null) {
					try {
						bos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			return saveFile.getAbsolutePath();
		}

		return null;
	}

	private void makeNoMediaFile(File dir) {
		File file = new File(dir, ".nomedia");

		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	private void makeDir(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	private static String CACHE_DIR = "meeti";

	/**
	 * The same URL always maps to the same name, the MD5 text plus ".png", whatever the real image
	 * format.
	 */
	public String getFileName(String url) {
		String name = MD5Util.Md5(url);
		return name + ".png";
	}

	public byte[] Stream2byte(InputStream inStream) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte buff[] = new byte[1024]; // buff用于存放循环读取的临时数据
		int rc = 0;

		// read() returns -1 at end of stream, which ends the loop.
		while ((rc = inStream.read(buff)) > 0) {
			bout.write(buff, 0, rc); // 将读取的输出流写入到bout中
		}

		byte[] data = bout.toByteArray();

		return data;
	}

	/**
	 * A null or empty URL gives null. A file under 10 bytes is treated as broken, deleted and
	 * reported as missing; for a missing file, length() is 0, so delete does nothing.
	 */
	public String getImageCachePath(String url) {
		String localPath = null;
		if (url != null && url.length() != 0) {
			String fileName = getFileName(url);
			File saveDir = new File(SdcardUtil.getSdcardPath(), CACHE_DIR);
			File file = new File(saveDir, fileName);
			localPath = file.getAbsolutePath();
			if (!file.exists()) {
				localPath = null;
			}

			if (file.length() < 10) {
				file.delete();
				localPath = null;
			}

		}
		return localPath;
	}

	public void setImageByFilePath(String filePath, ImageView iv) {
		Bitmap bmp = BitmapUtil.decodeFile(filePath);

		if (iv != null) {
			iv.setImageBitmap(bmp);
		}
	}

	public void setImageByFilePath(String filePath, ImageView iv,
			boolean Corners) {
		setImageByFilePath(filePath, iv, Corners, 20);
	}

	/**
	 * cornerSize is passed to BitmapUtil.toRoundCorner only when Corners is true.
	 */
	public void setImageByFilePath(String filePath, ImageView iv,
			boolean Corners, int cornerSize) {
		Bitmap bmp = BitmapUtil.decodeFile(filePath);
		if (Corners) {
			bmp = BitmapUtil.toRoundCorner(bmp, cornerSize);
		}

		if (iv != null) {
			iv.setImageBitmap(bmp);
		}
	}

	private class LoaderThread extends Thread {

		private boolean flag = false;

		public synchronized void stopThread() {
			flag = false;
		}

		public synchronized void startThread() {
			flag = true;
		}

		public void run() {
			// The inner loop sleeps while the stack is empty; a notifyAll from a new task,
			// finalRealse or an interrupt wakes it to check again.
			while (flag) {
				System.out.println("running....");
				while (flag && tasks != null && tasks.size() == 0) {
					synchronized (loaderThread) {
						try {
							loaderThread.wait();
						} catch (InterruptedException e) {
						}
					}
				}

				// Popping is rechecked under the lock because the stack may have been cleared or
				// nulled since the wake-up; no task ends the thread.
				TaskItem ti = null;
				synchronized (loaderThread) {
					if (tasks != null && !tasks.isEmpty()) {
						ti = tasks.pop();
					}
				}
				if (ti == null) {
					break;
				}
				String path = null;
				String url = ti.url;

				path = getImageCachePath(url);

				if (path == null) {
					
					try {

						URL urlBitmap = new URL(ti.url);
						HttpURLConnection conn = (HttpURLConnection) urlBitmap
								.openConnection();
						conn.setConnectTimeout(30000);
						InputStream inStream = conn.getInputStream();

						byte[] data = Stream2byte(inStream);

						path = save2File(urlBitmap.toString(), CACHE_DIR, data);
						Log.i("other", "filePath : "+path);
						File temp=new File(path);
						// Content-Length is -1 when unknown; otherwise a size mismatch deletes the
						// file, so the handler finds no cache and a later request downloads again.
						long fileSize = temp.length();
						// drop incomplete downloads
						if (conn.getContentLength() >= 0 && fileSize != conn.getContentLength()) {
							temp.delete();
						}
						
						inStream.close();
						conn.disconnect();
						conn = null;
						urlBitmap = null;

					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					System.gc();
				}

				// Posted even after a failed download; the handler then finds no file and only
				// hides the progress bar.
				Message msg = handler.obtainMessage(0, ti);
				handler.sendMessage(msg);

			}
		}

	}

	/**
	 * Holds one request; the three-argument constructor gives a corner size of 20.
	 */
	private class TaskItem {
		public String url;
		public ImageView image;
		public ProgressBar progressBar;
		public int cornerSize = 0;

		public TaskItem(String url, ImageView image, ProgressBar progressBar) {
			this.url=url;
			this.image=image;
			this.progressBar=progressBar;
			this.cornerSize=20; //default is 20
		}
		
		public TaskItem(String url, ImageView image, ProgressBar progressBar, int cornerSize) {
			this.url = url;
			this.image = image;
			this.progressBar = progressBar;
			this.cornerSize = cornerSize;
		}
	}

}
