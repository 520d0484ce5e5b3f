/*
 * Caches remote images on external storage and shows them in ImageView widgets. A cache hit is
 * decoded at once on the calling thread. A miss is pushed onto a stack of tasks that one
 * background LoaderThread pops, newest first. That thread downloads the image, saves it under the
 * "meeti" folder as the hashed URL plus ".png", and drops the file if its size does not match the
 * declared length. It then posts the task to the handler, which hides the progress bar and decodes
 * the cached file with rounded corners. The task stack is guarded by the loaderThread monitor,
 * which is also what the worker waits on.
 */
package com.pellebex.meeti.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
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

public class ImageLoader3 {
	/**
	 * A Stack, so the most recent request is served first. It is read and changed only while
	 * holding loaderThread's monitor, and finalRealse sets it to null.
	 */
	private Stack<TaskItem> tasks = new Stack<TaskItem>();
	private LoaderThread loaderThread = new LoaderThread();

	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * built this loader. The cache path is looked up again here, so a failed or discarded download
	 * leaves the image unchanged but still hides the progress bar.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TaskItem item = (TaskItem) msg.obj;
			if (item.progressBar != null) {
				item.progressBar.setVisibility(View.INVISIBLE);
			}
			String fPath = getImageCachePath(item.url);
			if (fPath != null) {
				setImageByFilePath(fPath, item.image, true, item.cornerSize);
			}
		}
	};

	public ImageLoader3() {
		loaderThread.setPriority(Thread.NORM_PRIORITY);
		// The flag must be set before start(), otherwise run() sees false and returns at once.
		loaderThread.startThread();
		loaderThread.start();
	}

	/**
	 * On a cache hit the file is decoded and rounded right here, on the caller's thread.
	 */
	public void setImagSrc(ImageView img,ProgressBar loading,String src,int cornersize){
		String mediaPath = getImageCachePath(src);
		if (mediaPath != null) {
			setImageByFilePath(mediaPath, img, true, cornersize);
		} else {
			// not in sdcard
			addTaskToQueen(img, loading, src,cornersize);
		}
	}
	/**
	 * A hit is shown without rounding. On a miss the TaskItem takes the default corner size of 20,
	 * so the downloaded image is shown rounded.
	 */
	public void setImagSrc(ImageView img,ProgressBar loading,String src){
		String mediaPath = getImageCachePath(src);
		if (mediaPath != null) {
			setImageByFilePath(mediaPath, img);
		} else {
			// not in sdcard
			addTaskToQueen(img, loading, src);
		}
	}

	public void addTaskToQueen(ImageView image, ProgressBar pb, String url) {
		// Pushing and notifying on the same monitor the worker waits on wakes it from wait().
		synchronized (loaderThread) {
			if (pb != null) {
				pb.setVisibility(View.VISIBLE);
			}
			tasks.push(new TaskItem(url, image, pb));
			loaderThread.notifyAll();
		}
	}

	public void addTaskToQueen(ImageView image, ProgressBar pb, String url, int cornerSize) {
		synchronized (loaderThread) {
			if (pb != null) {
				pb.setVisibility(View.VISIBLE);
			}
			tasks.push(new TaskItem(url, image, pb, cornerSize));
			loaderThread.notifyAll();
		}
	}

	/**
	 * A finished Thread cannot be started again, so a dead worker is replaced by a new one. A live
	 * worker only has its flag set again.
	 */
	public void start(){
		loaderThread.startThread();
		if(!loaderThread.isAlive()){
			loaderThread = new LoaderThread();
			loaderThread.setPriority(Thread.NORM_PRIORITY);
			loaderThread.startThread();
			loaderThread.start();
		}
	}
	public void stop(){
		loaderThread.stopThread();
		// The interrupt ends a pending wait(). The InterruptedException is swallowed, the inner
		// loop sees the cleared flag, and run() exits.
		loaderThread.interrupt();
	}
	/**
	 * Only pending tasks are dropped; a task already popped still downloads and is posted.
	 */
	public void release(){
		synchronized (loaderThread) {
			tasks.clear();
		}
	}
	private void finalRealse(){
		loaderThread.stopThread();
		release();
		// With tasks null, the worker's wait condition is false and nothing can be popped, so
		// after notifyAll the run loop breaks.
		synchronized (loaderThread) {
			tasks = null;
			loaderThread.notifyAll();
		}
	}
	public void destroy(){
		finalRealse();
	}
	/**
	 * Returns null without writing anything when SdcardUtil gives no path. Otherwise it writes to
	 * sdcard/savePath/getFileName(url).
	 */
	public String save2File(String url,String savePath,byte [] content)throws Exception {
		String retStr = null;
		String sdcard = SdcardUtil.getSdcardPath();
		if (sdcard != null) {
			String name = getFileName(url);
			File dir = new File(sdcard, savePath);
			File file = new File(dir, name);
			synchronized (loaderThread) {
				this.makeDir(dir);
				this.makeNoMediaFile(dir);
			}
			FileOutputStream out = new FileOutputStream(file);
			out.write(content, 0, content.length);
			out.close();
			retStr = file.getAbsolutePath();
		}
		return retStr;
	}
	
	/**
	 * The url argument is used verbatim as the file name, not hashed through getFileName. Write
	 * errors are only printed, so the path is returned even when nothing was written.
	 */
	public String save2File(String url, Bitmap bmp) throws Exception {
		String retStr = null;
		String sdcard = SdcardUtil.getSdcardPath();
		ByteArrayOutputStream baos = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		if (sdcard != null) {
			String name = url;
			File dir = new File(sdcard,"meeti");
			File file = new File(dir, name);
			synchronized (loaderThread) {
				this.makeDir(dir);
				this.makeNoMediaFile(dir);
			}
			try {
				baos = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] content = baos.toByteArray();

				// Deleting first means a new, empty file receives the bytes in place of any
				// earlier one.
				file.delete();
				if (!file.exists()) {
					file.createNewFile();
				}
				fos = new FileOutputStream(file);
				bos = new BufferedOutputStream(fos);
				bos.write(content);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				
				if (baos != null) {
					try {
						baos.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				if (bos != null) {
					try {
						bos.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			retStr = file.getAbsolutePath();
		}
		return retStr;
	}
	
	/**
	 * A ".nomedia" file keeps the Android media scanner from indexing the cache folder.
	 */
	private void makeNoMediaFile(File parentFile) {
		File file = new File(parentFile, ".nomedia");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void makeDir(File file){
		if(!file.exists()){
			file.mkdirs();
		}
	}
	/**
	 * The same URL always maps to the same file name, whatever the real image format.
	 */
	public String getFileName(String url) {
		String name = MD5Util.Md5(url);
		return name + ".png";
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
			while (flag) {
				System.out.println("running....");
				// Re-checking in a loop covers interrupts and wakeups that arrive while the stack
				// is still empty.
				while (flag && tasks!=null && tasks.size() == 0) {
					synchronized (loaderThread) {
						try {
							loaderThread.wait();
						} catch (InterruptedException ex) {
						}
					}
				}
				TaskItem task = null;
				synchronized (loaderThread) {
					if (tasks != null && (!tasks.isEmpty())) {
						task = tasks.pop();
					}
				}
				// This is reached when the stack has been set to null, or when the flag was
				// cleared while nothing was queued.
				if (task == null) {
					break;
				}
				// The same URL may have been queued twice, so an earlier task may already have
				// cached it.
				String filepath = getImageCachePath(task.url);
				if (filepath == null) {
					try {
						URL url = new URL(task.url);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setConnectTimeout(30000);
						InputStream in = conn.getInputStream();
						byte[] data = Stream2byte(in);
						filepath = save2File(url.toString(),"meeti", data);
						
						android.util.Log.i("other", "filePath : "+filepath);
						// drop incomplete downloads
						File f = new File(filepath);
						// If the server sends no length, or the body was encoded, there is nothing
						// to compare against, so the saved file is kept.
						int contentLength = conn.getContentLength();
						// For example, a declared length of 5000 with 4096 bytes on disk deletes
						// the file, so the handler finds no cached path.
						if(contentLength >= 0 && conn.getContentEncoding() == null
								&& f.length() != contentLength){
							f.delete();
						}
						
						in.close();
						conn.disconnect();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					System.gc();
				}
				// The message is sent even after a failure, so the progress bar is always hidden.
				Message msg = handler.obtainMessage(0, task);
				handler.sendMessage(msg);
			}
		}
	}

	private class TaskItem {
		public TaskItem(String url, ImageView img, ProgressBar pb) {
			this.url = url;
			this.image = img;
			this.progressBar = pb;
			this.cornerSize = 20;
		}
		
		public TaskItem(String url, ImageView img, ProgressBar pb, int cornerSize) {
			this.url = url;
			this.image = img;
			this.progressBar = pb;
			this.cornerSize = cornerSize;
		}
		
		public String url;
		public ImageView image;
		public ProgressBar progressBar;
		public int cornerSize;
	}
	/**
	 * Reads 1024-byte chunks until read returns 0 or -1, holding the whole body in memory.
	 */
	public byte[] Stream2byte(InputStream inputStream) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] tempbytes = new byte[1024];
		int byteread = 0;
		while ((byteread = inputStream.read(tempbytes)) > 0) {
			baos.write(tempbytes, 0, byteread);
		}
		return baos.toByteArray();
	}
	
	public String getImageCachePath(String url) {
		if(url==null || url.length()==0){
			return null;
		}
		String fileName = getFileName(url);
		File path = new File(SdcardUtil.getSdcardPath(), "meeti");
		File file = new File(path, fileName);
		String filePath = file.getAbsolutePath();
		if (!file.exists()) {
			filePath = null;
		}
		// A missing file has length 0, so this also covers that case. Files under 10 bytes are
		// treated as broken and deleted.
		if(file.length()<10){
			file.delete();
			filePath = null;
		}
		return filePath;
	}
	
	public void setImageByFilePath(String fPath,ImageView image) {
		Bitmap bmp = BitmapUtil.decodeFile(fPath);
		if(image!=null){
			image.setImageBitmap(bmp);
		}
	}
	
	public void setImageByFilePath(String fPath,ImageView image,boolean isRoundCorner) {
		setImageByFilePath(fPath,image, isRoundCorner,20);
	}
	
	/**
	 * Decodes first, then replaces the bitmap with a rounded copy when isRoundCorner is true.
	 */
	public void setImageByFilePath(String fPath,ImageView image,boolean isRoundCorner,int defaultRoundCorner) {
		Bitmap bmp = BitmapUtil.decodeFile(fPath);
		if(isRoundCorner){
			bmp = BitmapUtil.toRoundCorner(bmp, defaultRoundCorner);
		}
		if(image!=null){
			image.setImageBitmap(bmp);
		}
	}
}
