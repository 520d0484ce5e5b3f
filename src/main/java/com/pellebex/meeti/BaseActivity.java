/*
 * An abstract Activity base that wraps MyAsyncTask in two families of subclass hooks:
 * viewWillAppear, viewLoadingInBackground and viewDidAppear for the UI, and taskWillDo,
 * taskDoingInBackground and taskDone for tasks. Each getter builds a new anonymous MyAsyncTask
 * bound to this activity, stores it in that family's field and returns it without starting it, so
 * the caller has to run it. In every override the subclass hook runs first and MyAsyncTask's own
 * step follows. A shared dialog reports a missing network and either opens wireless settings or
 * closes the activity.
 */
package com.pellebex.meeti;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.ab.activity.AbActivity;
import com.pellebex.meeti.util.MyAsyncTask;

/***
 * 基础Activity
 */
public abstract class BaseActivity extends AbActivity {

	// -------------------------------------- ui -----------------------------------------------------

	// 请在onResume()中调用
	public abstract void viewWillAppear();

	/**
	 * Called from doInBackground of the UI tasks, which the comment below describes as the
	 * background step, so view updates belong in viewDidAppear instead.
	 */
	public abstract void viewLoadingInBackground();

	public abstract void viewDidAppear();

	/**
	 * Each getUIAsyncTask call replaces this field, so it points only to the most recent UI task;
	 * earlier tasks are not cancelled here.
	 */
	private MyAsyncTask uiAsyncTask;

	// 获取开启监听无对话框的 AsyncTask
	protected MyAsyncTask getUIAsyncTask() {
		// This form passes only the activity, so any dialog behaviour is whatever
		// MyAsyncTask(Context) chooses by default.
		uiAsyncTask = new MyAsyncTask(this) {

			// 在执行后台操作前被调用。
			@Override
			protected void onPreExecute() {
				// The hook runs before MyAsyncTask's own pre-execute work, so that work sees any
				// state the subclass sets up here.
				BaseActivity.this.viewWillAppear();
				super.onPreExecute();
			}

			// 在onPreExecute 完成后立即执行。
			@Override
			protected Void doInBackground(Void... params) {
				BaseActivity.this.viewLoadingInBackground();
				// The result comes from MyAsyncTask's doInBackground and is only reached after the
				// subclass hook returns.
				return super.doInBackground(params);
			}

			// 在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用，后台的计算结果将通过该方法传递到UI线程
			@Override
			protected void onPostExecute(Void result) {
				// The subclass hook runs before MyAsyncTask's own post-execute work.
				BaseActivity.this.viewDidAppear();
				super.onPostExecute(result);
			}

		};
		return uiAsyncTask;
	}

	// 获取监听，是否开启对话框,对话框是默认的。
	protected MyAsyncTask getUIAsyncTask(boolean hasDialog) {
		// hasDialog goes straight to the MyAsyncTask constructor, which decides whether a progress
		// dialog appears.
		uiAsyncTask = new MyAsyncTask(this, hasDialog) {

			// 在执行后台操作前被调用。
			@Override
			protected void onPreExecute() {
				BaseActivity.this.viewWillAppear();
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				BaseActivity.this.viewLoadingInBackground();
				return super.doInBackground(params);
			}

			@Override
			protected void onPostExecute(Void result) {
				BaseActivity.this.viewDidAppear();
				super.onPostExecute(result);
			}
		};
		return uiAsyncTask;
	}

	// 获取监听，开启对话框是自定义的
	protected MyAsyncTask getUIAsyncTask(String title, String msg) {
		// The title and message go straight to MyAsyncTask for its custom dialog.
		uiAsyncTask = new MyAsyncTask(this, title, msg) {

			// 在执行后台操作前被调用。
			@Override
			protected void onPreExecute() {
				BaseActivity.this.viewWillAppear();
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				BaseActivity.this.viewLoadingInBackground();
				return super.doInBackground(params);
			}

			@Override
			protected void onPostExecute(Void result) {
				BaseActivity.this.viewDidAppear();
				super.onPostExecute(result);
			}
		};
		return uiAsyncTask;
	}

	// --------------------------------- task -------------------------------------
	// 请在主线程中开启Task
	public abstract void taskWillDo();

	public abstract void taskDoingInBackground();

	public abstract void taskDone();

	/**
	 * This field is separate from uiAsyncTask, so the latest UI task and the latest plain task are
	 * held at the same time, and each getter family overwrites only its own field.
	 */
	private MyAsyncTask taskAsyncTask;

	// 开启默认的 AsyncTask。
	protected MyAsyncTask getTaskAsyncTask() {
		// Same wiring as getUIAsyncTask(), but it calls the task hooks instead of the view hooks.
		taskAsyncTask = new MyAsyncTask(this) {

			@Override
			protected void onPreExecute() {
				BaseActivity.this.taskWillDo();
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				BaseActivity.this.taskDoingInBackground();
				return super.doInBackground(params);
			}

			@Override
			protected void onPostExecute(Void result) {
				BaseActivity.this.taskDone();
				super.onPostExecute(result);
			}
		};
		return taskAsyncTask;
	}

	// 开启 AsyncTask，对话框是自定义的。
	protected MyAsyncTask getTaskAsyncTask(String title, String msg) {
		taskAsyncTask = new MyAsyncTask(this, title, msg) {

			@Override
			protected void onPreExecute() {
				BaseActivity.this.taskWillDo();
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				BaseActivity.this.taskDoingInBackground();
				return super.doInBackground(params);
			}

			@Override
			protected void onPostExecute(Void result) {
				BaseActivity.this.taskDone();
				super.onPostExecute(result);
			}
		};
		return taskAsyncTask;
	}

	// -------------------------------------------------------------------------------------------------------

	/**
	 * 显示没网络dialog，使用默认值"提示", "网络异常"
	 * 
	 * @param inContext
	 */
	public void showNoNetworkDialog(Context inContext) {
		// Fills in fixed Chinese title and message text and uses the overload below.
		showNoNetworkDialog(inContext, "提示", "网络异常");
	}

	/**
	 * 显示没网络dialog
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 */
	public void showNoNetworkDialog(Context context, String title, String msg) {
		// The dialog is built on this activity, so its buttons act on this activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton("设置网络",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = null;

						// A value above 10 means API 11 or later, which uses the public
						// wireless-settings action; API 10 and below name the settings package and
						// class directly with a VIEW action.
						if (Build.VERSION.SDK_INT > 10) {
							intent = new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						} else {
							intent = new Intent();
							ComponentName component = new ComponentName(
									"com.android.settings",
									"com.android.settings.WirelessSettings");
							intent.setComponent(component);
							intent.setAction("android.intent.action.VIEW");
						}
						// The settings screen opens on top of this activity after the dialog
						// closes, so this activity stays in the back stack.
						startActivity(intent);
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Pressing cancel also closes the activity, so the user leaves this screen
						// rather than staying on it without a network.
						BaseActivity.this.finish();
					}
				});
		builder.create().show();
	}
	
}
