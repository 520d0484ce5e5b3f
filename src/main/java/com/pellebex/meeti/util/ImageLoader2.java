/*
 * Shows remote images in ImageView widgets, using files cached on the SD card and downloading the
 * images it doesn't have yet on one background thread. A cache hit is decoded and set right away;
 * a miss shows the progress bar and pushes a TaskItem onto a stack that the LoaderThread pops. The
 * thread writes the downloaded bytes under the file name derived from the URL, then posts the task
 * to the Handler. The Handler re-reads the cache and sets the image. The stack is shared between
 * callers and the thread, and all wait/notify on it is done on the loaderThread object's monitor.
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

public class ImageLoader2 {
	/**
	 * Used last in, first out, so the most recently requested image downloads first. Guarded by
	 * the loaderThread monitor, and set to null by finalRealse.
	 */
	private Stack<TaskItem> tasks;
	private LoaderThread loaderThread;
	
	/**
	 * Runs on the thread whose Looper created this loader. If the download failed, the cache
	 * lookup returns null, so the bar is hidden but the image is left unchanged.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TaskItem taskItem = (TaskItem) msg.obj;
			if(taskItem.progressBar != null){
				taskItem.progressBar.setVisibility(View.INVISIBLE);
			}
			String imgCachePath = getImageCachePath(taskItem.url);
			if(imgCachePath != null){
				setImageByFilePath(imgCachePath, taskItem.image, true, taskItem.cornerSize);
			}
		}
	};
	
	public ImageLoader2(){
		tasks = new Stack<TaskItem>();
		loaderThread = new LoaderThread();
		loaderThread.setPriority(Thread.NORM_PRIORITY);
		// Sets the flag before start() so that run's loop condition is already true on entry.
		loaderThread.startThread();
		loaderThread.start();
	}
	
	public void setImagSrc(ImageView img, ProgressBar bar, String picUrl, int cornerSize){
		String imgCachePath = getImageCachePath(picUrl) ;
		if(imgCachePath != null){
			setImageByFilePath(imgCachePath, img, true, cornerSize);
		}else {
			// A cache miss falls through to a download, and the rounded image is applied later by
			// the Handler.
			addTaskToQueen(img, bar, picUrl, cornerSize);
		}
	}
	
	public void setImagSrc(ImageView img, ProgressBar bar, String picUrl){
		String imgCachePath = getImageCachePath(picUrl) ;
		if(imgCachePath != null){
			setImageByFilePath(imgCachePath, img);
		}else {
			addTaskToQueen(img, bar, picUrl);
		}
	}
	
	/**
	 * 添加下载图片到任务队列中
	 * @param image
	 * @param bar
	 * @param url
	 */
	public void addTaskToQueen(ImageView image, ProgressBar bar, String url){
		// Pushing and notifying under the same monitor the worker waits on keeps a push from
		// slipping in between the worker's empty check and its wait.
		synchronized (loaderThread) {
			if(bar != null){bar.setVisibility(View.VISIBLE);}
			tasks.push(new TaskItem(url, image, bar));
			loaderThread.notifyAll();
		}
	}
	
	/**
	 * 添加下载图片到任务队列中
	 * @param image
	 * @param bar
	 * @param url
	 * @param cornerSize
	 */
	public void addTaskToQueen(ImageView image, ProgressBar bar, String url, int cornerSize){
		synchronized (loaderThread) {
			if(bar != null){bar.setVisibility(View.VISIBLE);}
			tasks.push(new TaskItem(url, image, bar, cornerSize));
			loaderThread.notifyAll();
		}
	}
	
	 /**打开下载线程**/
	public void start(){
		// A terminated Thread cannot be started again, so a fresh LoaderThread replaces it; the
		// stack is kept.
		if(loaderThread.getState() == Thread.State.TERMINATED){
			loaderThread = new LoaderThread();
		}
		loaderThread.startThread();
		if(!loaderThread.isAlive()){
			loaderThread.start();
		}
	}
	/**停止下载线程**/
	public void stop(){
		loaderThread.stopThread();
		// Interrupting wakes a thread blocked in wait(); the run loop swallows the exception and
		// then sees the cleared flag.
		loaderThread.interrupt();
	}
	/**
	 * 释放吧内存  清空任务队列
	 */
	public void release(){
		synchronized (loaderThread) {
			tasks.clear();
		}
	}
	 /**资源全部释放**/
	private void finalRealse(){
		// Clearing the flag, nulling the stack and then notifying makes the waiting worker leave
		// its inner loop, find no task and break out of run.
		loaderThread.stopThread();
		release();
		synchronized (loaderThread) {
			tasks = null;
			loaderThread.notifyAll();
		}
	}
	
	public void destroy(){
		this.finalRealse();
	}
	
	/**
	* 任务体
	*/
	private class TaskItem{
		public String url;
		public ImageView image;
		public ProgressBar progressBar;
		public int cornerSize;
		public TaskItem(String url, ImageView image, ProgressBar progressBar){
			this.url = url;
			this.image = image;
			this.progressBar = progressBar;
			// Tasks queued without a size get a corner radius of 20.
			this.cornerSize = 20;
		}
		public TaskItem(String url, ImageView image, ProgressBar progressBar, int cornerSize){
			this.url = url;
			this.image = image;
			this.progressBar = progressBar;
			this.cornerSize = cornerSize;
		}
	}
	
	/**
	 * 后台图片下载线程
	 */
	private class LoaderThread extends Thread{
		private boolean flag = false;
		public synchronized void stopThread(){flag = false;}
		public synchronized void startThread(){flag = true;}
		 /**从队列中取出任务进行下载**/
		@Override
		public void run() {
			while(flag){
				System.out.println("running....");
				  /**任务队列为空时，等待下载任务**/
				while(flag && tasks != null && tasks.size()==0){
					synchronized (loaderThread) {
						try{
							loaderThread.wait();
						}catch (InterruptedException e) {
						}
					}
				}
				  /**否则取出任务**/
				TaskItem taskItem = null;
				synchronized (loaderThread) {
					if(tasks!=null && !tasks.isEmpty()){
						taskItem = tasks.pop();
					}
				}
				// A null task means the loader was stopped or released, so the thread ends rather
				// than looping.
				if(taskItem == null){
					break;
				}
				String imgCachePath = getImageCachePath(taskItem.url);
				// Checked again here because the same URL may have been queued twice and already
				// fetched by an earlier task.
				if(imgCachePath == null){
					try{
						URL url = new URL(taskItem.url);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setConnectTimeout(30000);
						InputStream inputStream = conn.getInputStream();
						byte[] data = Stream2byte(inputStream);
						String filePath = save2File(url.toString(), "meeti", data);
						Log.i("other", "filePath : "+filePath);
						File f = new File(filePath);
						// getContentLength is -1 when the server sends no length, so the check is
						// skipped; otherwise a short file is removed so it won't count as cached.
						if(conn.getContentLength() >= 0 && f.length() != conn.getContentLength()){
							f.delete();//如果文件和本地文件大小不相等，证明传输中丢包了，则删除该文件
						}
						inputStream.close();
						conn.disconnect();
					}catch (MalformedURLException e) {
						e.printStackTrace();
					}catch(IOException e){
						e.printStackTrace();
					}catch(Exception e){
						e.printStackTrace();
					}
					// The message is posted whether or not the download succeeded, so the progress
					// bar is always hidden.
					System.gc();
				}
				Message msg = handler.obtainMessage(0, taskItem);
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 保存文件
	 *
	 * @param url
	 *            文件url
	 * @param pathName
	 *            文件保存目录
	 * @param data
	 *            文件数据
	 * @return 文件完全路径
	 */
	public String save2File(String url,String pathName, byte[] data) throws Exception{
		String filePath = null;
		String sdcardPath = SdcardUtil.getSdcardPath();
		if (sdcardPath != null) {
			String fileName = getFileName(url);
			File rootPath = new File(sdcardPath ,pathName );
			File saveFile = new File(rootPath, fileName);
			FileOutputStream fileOutputStream = null;
			// Directory creation is serialized with the loader monitor so both save2File overloads
			// don't race on mkdirs.
			synchronized (loaderThread) {
				makeDir(rootPath);
				makeNoMediaFile(rootPath);
			}
			// The file name depends only on the URL, so a later download of the same URL
			// overwrites it.
			fileOutputStream = new FileOutputStream(saveFile);
			fileOutputStream.write(data, 0, data.length);
			fileOutputStream.close();
			filePath = saveFile.getAbsolutePath();
		}
		return filePath;
	}
	
	/**
	* 保存文件
	* @param fileName  保存的文件名
	* @param bitmap
	* @return
	* @throws Exception
	*/
	public String save2File(String fileName, Bitmap bitmap) throws Exception{
		String filePath = null;
		String sdcardPath = SdcardUtil.getSdcardPath();
		if(sdcardPath != null){
			File rootPath = new File(sdcardPath ,"meeti" );
			File saveFile = new File(rootPath, fileName);
			FileOutputStream fileOutputStream = null;
			BufferedOutputStream bos = null;
			ByteArrayOutputStream baos = null;
			synchronized (loaderThread) {
				makeDir(rootPath);
				makeNoMediaFile(rootPath);
			}
			try{
				baos = new ByteArrayOutputStream();
				// Quality 100 is ignored for PNG, which is lossless.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			    byte[] mByteData = baos.toByteArray();
			    // Deleting first makes the write start on an empty file instead of reusing an
			    // older one.
			    saveFile.delete();
				if(!saveFile.exists()){
					saveFile.createNewFile();
				}
				fileOutputStream = new FileOutputStream(saveFile);
				bos = new BufferedOutputStream(fileOutputStream);
				bos.write(mByteData);
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(baos != null){
				try {
				    baos.close();
				} catch (Exception e) {
				    e.printStackTrace();
				}
				}
				if(bos != null){
				try {
				    bos.close();
				} catch (Exception e) {
				    e.printStackTrace();
				}
				}
				if(fileOutputStream != null){
				try {
				    fileOutputStream.close();
				} catch (Exception e) {
				    e.printStackTrace();
				}
				}
			}
			// The path is returned even when compressing or writing failed, because those
			// exceptions are only printed.
			filePath = saveFile.getAbsolutePath();
		}
		return filePath;
	}
	
	/**
	 * 是目的图片存到sdcard上不被其他App收录
	 * 告诉系统这个目录是一个缓存目录 .nomedia ： 系统扫描sdcard上的目录时会跳过有这个文件的文件夹
	 * @param dir
	 */
	private void makeNoMediaFile(File dir){
		File f = new File(dir, ".nomedia");
		if(!f.exists()){
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void makeDir(File dir){
		if(!dir.exists()){
			dir.mkdirs();
		}
	}
	
	/**
	 * 获取文件名称
	 *
	 * @param url
	 * @return 生成的文件名
	 */
	public String getFileName(String url){
		// The URL is passed through MD5Util.Md5 so that the same URL always maps to the same cache
		// file; ".png" is appended whatever the real image format is.
		String name = MD5Util.Md5(url);
		return name + ".png";
	}
	
	/**
	 * 将输入流转换为byte数组
	 *
	 * @param inputStream
	 * @return byte数组
	 */
	public byte[] Stream2byte(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n = 0;
        // Stops when read returns -1 at end of stream (or 0), copying up to 1024 bytes per pass.
        while (0 < (n = inputStream.read(buffer))) {
            byteArrayOutputStream.write(buffer, 0, n);
        }
        return byteArrayOutputStream.toByteArray();
    }
	
	/**
	 * 判断缓存目录下是否存在该URL的图片
	 *
	 * @param url
	 * @return 如果存在返回完整路径
	 */
	public String getImageCachePath(String url){
		String path = null;
		if(url != null && url.length() != 0){
			String fileName = getFileName(url); //获取图片的名字
			File rootPath = new File(SdcardUtil.getSdcardPath(), "meeti");
			File file = new File(rootPath, fileName);
			path =  file.getAbsolutePath();
			if(!file.exists()){
				path = null;
			}
			// A missing file has length 0, so it also passes here. Files under 10 bytes are
			// treated as broken, deleted and reported as not cached.
			if(file.length() < 10){
				file.delete();
				path = null;
			}
		}
		return path;
	}
	
	/**
	 * 根据文件路径设置图片
	 *
	 * @param filePath
	 * @param img
	 */
	public void setImageByFilePath(String filePath, ImageView img) {
		Bitmap bitmap = BitmapUtil.decodeFile(filePath);
		if (img != null){
			img.setImageBitmap(bitmap);
		}
	}
	public void setImageByFilePath(String filePath, ImageView img, boolean isCorner) {
		// Uses the same default radius of 20 as TaskItem.
		this.setImageByFilePath(filePath, img, isCorner, 20);
	}
	
	public void setImageByFilePath(String filePath, ImageView img, boolean isCorner, int defaultCornerSize) {
		Bitmap bitmap = BitmapUtil.decodeFile(filePath);
		if(isCorner){
			// Replaces the decoded bitmap with a corner-rounded copy made with the given radius.
			bitmap = BitmapUtil.toRoundCorner(bitmap, defaultCornerSize);
		}
		if (img != null){
			img.setImageBitmap(bitmap);
		}
	}
}
