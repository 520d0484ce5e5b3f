package com.pellebex.meeti.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Window;

/**
 * Base task that shows a spinner before the work and dismisses it afterwards, both on the UI
 * thread; subclasses override doInBackground.
 */
public abstract class MyAsyncTask extends AsyncTask<Void, Void, Void> {


	private Context ctx;                    //上下文
	private String mTitle;                //标题
	private String mMessage;            //消息
	protected ProgressDialog mDialog;    //对话框
	private boolean bDialog;            //是否有对话框

	/**
	 * 构造函数
	 *
	 * @param context      上下文对象
	 * @param title        对话框标题
	 * @param msg          对话框内容
	 */
	public MyAsyncTask(Context context, String title, String msg) {
		ctx = context;
		mTitle = title;
		mMessage = msg;
		bDialog = true;
	}

	/**
	 * 构造函数
	 *
	 * @param context      上下文对象
	 * @param title        对话框标题
	 * @param msg          对话框内容
	 * @param hasDialog    是否显示对话框
	 */
	public MyAsyncTask(Context context, String title, String msg, boolean hasDialog) {
		ctx = context;
		mTitle = title;
		mMessage = msg;
		bDialog = hasDialog;
	}

	/**
	 * 构造函数
	 *
	 * @param context      上下文对象
	 */
	public MyAsyncTask(Context context) {
		ctx = context;
		// No title is set here, so getDialog skips setTitle.
		mMessage = "数据加载中...";
		bDialog = true;
	}

	/**
	 * 构造函数
	 *
	 * @param context      上下文对象
	 * @param hasDialog    是否显示对话框
	 */
	public MyAsyncTask(Context context, boolean hasDialog) {
		ctx = context;
		mMessage = "数据加载中...";
		bDialog = hasDialog;
	}

	@Override
	protected void onPreExecute() {
		if (bDialog) {
			mDialog = getDialog();    //获取对话框
			if (!mDialog.isShowing())
				mDialog.show();
		}
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// bDialog is checked first because mDialog is created only when a dialog is enabled.
		if ((bDialog) && (mDialog.isShowing()))
			mDialog.dismiss();
	}

	/**
	 * 返回一个进度对话框
	 *
	 * @return 返回一个进度对话框
	 */
	private ProgressDialog getDialog() {
		// Built once and reused, so title and message are fixed at first use.
		if (mDialog == null) {
			//设置进度对话框的样式为圆环，不显示具体进度，并设为不确定进度模式
			mDialog = new ProgressDialog(ctx);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Must be requested before the dialog is shown.
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialog.setIndeterminate(true);

			if (mTitle != null)
				mDialog.setTitle(mTitle);
			if (mMessage != null)
				mDialog.setMessage(mMessage);

			// Back key cannot close it; it stays until onPostExecute.
			mDialog.setCancelable(false);
		}
		return mDialog;
	}
}
