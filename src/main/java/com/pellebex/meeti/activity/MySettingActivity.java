/*
 * Settings screen for a logged-in user, covering the message-sound toggle, photo-cache clearing,
 * password change, blacklist, account binding, feedback and update pages, and logout. A single
 * click listener sends each row to its screen, and a checked-change listener stores the sound
 * preference. While the activity is resumed, a background thread posts message 2 every five
 * seconds so the handler can refresh the unread badge from MeetiUtil.config. Sina Weibo binding
 * runs as a chain: getSinaUID asks the Weibo API for the uid, the listener stores it in sid, then
 * bindSinaWeibo posts sid to the server. Unbinding posts the stored uid and clears the helper's
 * saved data.
 */
package com.pellebex.meeti.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.service.NotifyService;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;
import com.pellebex.meeti.view.AppWebPageActivity;
import com.pellebex.meeti.view.MyCommonEditStyle1ForChangePWDActivity;
import com.pellebex.meeti.view.NewLoginActivity;
import com.pellebex.meeti.weibo.sina.SinaWeiboHelper;
import com.pellebex.meeti.weibo.tencent.TencentWeiboHelper;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are assigned in viewWillAppear, so listeners and the handler must not run before the
 * layout is bound.
 */
public class MySettingActivity extends BaseActivity {
    private ImageView iv_back;
    private CheckBox cbmsgsound;
    private RelativeLayout rl_clearcache, rl_budge, rl_chgpassword, rl_blacks, rl_account_binding, rl_feedback, rl_updatesoftware;
    private Button btnlogout;
    private TextView tv_budge;
    private SinaWeiboHelper sinaWeiboHelper = null;
    private TencentWeiboHelper tencentWeiboHelper = null;

    /**
     * Runs on the main thread, so it can change the badge views that the polling thread must not
     * touch directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // A total of 0 or less hides the badge entirely instead of showing "0"; for
                    // example, 3 unread shows "3" with the badge visible.
                    if (MeetiUtil.config.getMsgTotal() > 0) {
                        tv_budge.setText("" + MeetiUtil.config.getMsgTotal());
                        rl_budge.setVisibility(View.VISIBLE);
                    } else {
                        tv_budge.setText("");
                        rl_budge.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Created with the activity so the first onResume has a thread to start; onPause drops it and
     * onResume builds a new one, because a finished Thread cannot be started again.
     */
    private NewComingMessageThread thread = new NewComingMessageThread();

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The stored user id is kept as a string; a missing entry falls back to "0", so
            // parseInt yields 0 rather than failing.
            SharedPreferences preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
            int myselfuserid = Integer.parseInt(preferences.getString("user_id", "0"));

            Intent intent;
            switch (v.getId()) {
                // Back goes explicitly to NewTab4 and finishes this screen, matching the hardware
                // back handling in onKeyDown.
                case R.id.iv_back:
                    intent = new Intent(MySettingActivity.this, NewTab4.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.push_right_out,
                            R.anim.push_right_in);
                    break;
                case R.id.rl_clearcache:
                    clearHistoryCache();
                    break;
                case R.id.rl_chgpassword:
                    changePassword();
                    break;
                case R.id.rl_blacks:
                    intent = new Intent();
                    intent.setClass(MySettingActivity.this, MyBlacklistActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.rl_feedback:
                    intent = new Intent();
                    intent.putExtra("title", "意见反馈");
                    // The feedback page identifies the user only through the using query
                    // parameter, built from the stored user id.
                    intent.putExtra("url", HttpUtils.SERVER_URL_MAIN + "html/feedback/index.php?using=" + myselfuserid);
                    intent.setClass(MySettingActivity.this, AppWebPageActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.rl_updatesoftware:
                    intent = new Intent();
                    intent.putExtra("title", "更新软件");
                    intent.putExtra("url", "http://www.updates.example");
                    intent.setClass(MySettingActivity.this, AppWebPageActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.btnlogout:
                    HandleQuit();
                    break;
                case R.id.rl_account_binding:
                    intent = new Intent();
                    intent.setClass(MySettingActivity.this, MyBindindActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The checkbox state is read back through cbmsgsound rather than isChecked, which gives the
     * same value since only cb_msgsound is handled.
     */
    private CompoundButton.OnCheckedChangeListener oncheck = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.cb_msgsound:
                    if (cbmsgsound.isChecked()) {
                        MeetiUtil.setSoundMessage(getBaseContext(), true);
                    } else {
                        MeetiUtil.setSoundMessage(getBaseContext(), false);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen setup is left to the task from BaseActivity, and the view hooks below do the
        // binding, so onCreate itself touches no views.
        getUIAsyncTask().execute();
    }

    @Override
    public void viewWillAppear() {
        // The layout must be set before any findViewById call, or every lookup returns null and
        // the listener setup fails.
        setContentView(R.layout.settings_new);

        // 绑定控件
        iv_back = (ImageView) findViewById(R.id.iv_back);
        cbmsgsound = (CheckBox) findViewById(R.id.cb_msgsound);
        rl_clearcache = (RelativeLayout) findViewById(R.id.rl_clearcache);
        rl_chgpassword = (RelativeLayout) findViewById(R.id.rl_chgpassword);
        rl_blacks = (RelativeLayout) findViewById(R.id.rl_blacks);
        rl_account_binding = (RelativeLayout) findViewById(R.id.rl_account_binding);
        rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
        rl_updatesoftware = (RelativeLayout) findViewById(R.id.rl_updatesoftware);
        btnlogout = (Button) findViewById(R.id.btnlogout);
        rl_budge = (RelativeLayout) findViewById(R.id.rl_budge);
        tv_budge = (TextView) findViewById(R.id.tv_budge);

        // 绑定监听
        iv_back.setOnClickListener(onclick);
        cbmsgsound.setOnCheckedChangeListener(oncheck);
        rl_clearcache.setOnClickListener(onclick);
        rl_chgpassword.setOnClickListener(onclick);
        rl_blacks.setOnClickListener(onclick);
        rl_account_binding.setOnClickListener(onclick);
        rl_feedback.setOnClickListener(onclick);
        rl_updatesoftware.setOnClickListener(onclick);
        btnlogout.setOnClickListener(onclick);

        // Both helpers need this activity as their context; unBindSinaWeibo and the Weibo listener
        // depend on sinaWeiboHelper being set here.
        sinaWeiboHelper = new SinaWeiboHelper(MySettingActivity.this);
        tencentWeiboHelper = new TencentWeiboHelper(MySettingActivity.this);
    }

    @Override
    public void viewLoadingInBackground() {

    }

    @Override
    public void viewDidAppear() {
        // Syncs the checkbox with the stored preference; calling setChecked fires oncheck, which
        // writes the same value back.
        if (MeetiUtil.getSoundMessage(MySettingActivity.this)) {
            cbmsgsound.setChecked(true);
        } else {
            cbmsgsound.setChecked(false);
        }
    }

    @Override
    public void taskWillDo() {

    }

    @Override
    public void taskDoingInBackground() {

    }

    @Override
    public void taskDone() {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Covers resumes after onPause has set thread to null; the field initializer covers only
        // the first resume.
        if (thread == null) {
            thread = new NewComingMessageThread();
        }
        // running is set before start so the loop in run is entered.
        thread.running = true;
        thread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag ends the loop, and interrupt wakes the thread from its five-second
        // sleep so it stops at once instead of after the delay.
        thread.running = false;
        thread.interrupt();
        thread = null;
    }


    /**
     * Asks for confirmation first; only the positive button stops the background services and logs
     * out, and cancel just closes the dialog.
     */
    private void HandleQuit() {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("是否退出？")
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClass(getBaseContext(), NotifyService.class);
                        stopService(intent);
                        // This service is stopped by its action name, unlike NotifyService, which
                        // is stopped by its class.
                        stopService(new Intent("com.pellebex.meeti.service.CityEncounterService"));
                        logout();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * MeetiUtil.logout runs before the login screen starts, so the login screen opens with the
     * session already cleared.
     */
    private void logout() {
        Log.i("xmpp", "logout() is called .................................");
        MeetiUtil.logout(getBaseContext());

        Intent intent = new Intent(MySettingActivity.this, NewLoginActivity.class);
        // CLEAR_TOP removes activities above an existing NewLoginActivity in the task, so back
        // cannot return into the logged-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Deletion only runs after the user confirms; the success toast shows even when the cache
     * folder did not exist.
     */
    private void clearHistoryCache() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MySettingActivity.this);
        builder.setMessage("确定要清除照片缓存吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The photo cache is the meeti folder at the root of external storage.
                        File picFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/meeti");
                        if (picFile.exists()) {
                            String path = picFile.getAbsolutePath();
                            delAllFile(path);
                        }
                        Toast.makeText(getBaseContext(), "缓存清除成功！", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Deletes the files under path depth first and then path itself, so the root cache folder is
     * removed too; a missing path or a plain file returns without deleting anything.
     */
    private void delAllFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (!file.isDirectory()) {
            return;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // Avoids a doubled separator when path already ends in one, for example
            // "/sdcard/meeti/" plus "a.jpg" gives "/sdcard/meeti/a.jpg".
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                // The recursive call empties and removes the subfolder, because a directory can
                // only be deleted once it is empty.
                delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
            }
        }
        // Runs last, after the loop has emptied the folder.
        file.delete();
    }

    /**
     * Opens the generic edit screen in password mode with empty value and hint; the result comes
     * back under request code 3.
     */
    private void changePassword() {
        Intent intent = new Intent();
        intent.putExtra("value", "");
        intent.putExtra("title", "密码");
        intent.putExtra("hint", "");
        intent.putExtra("fieldname", "password");
        intent.putExtra("style", 0);
        intent.setClass(MySettingActivity.this, MyCommonEditStyle1ForChangePWDActivity.class);
        // Request code 3 must match the branch in onActivityResult that saves the new password.
        startActivityForResult(intent, 3);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bundle bundle;
        // Code 2 stores a returned nickname under user_name in the same login preferences file;
        // nothing in this class launches a request with code 2.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            bundle = data.getExtras();
            String newNicknameString = bundle.getString("retValue");
            SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("user_name", newNicknameString);
            editor.commit();
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            bundle = data.getExtras();
            String newPasswordString = bundle.getString("retValue");
            SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("password", newPasswordString);
            editor.commit();
        }
    }

    /**
     * 服务器绑定sina微博
     */
    public void bindSinaWeibo() {
        Log.i("other", "bindSinaWeibo()");
        // Needs sid to be set first; the Weibo request listener sets it and then calls this
        // method. type 1 is the same value unBindSinaWeibo sends.
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("using", "" + MeetiUtil.getLoginUserid(MySettingActivity.this));
        paramMap.put("sid", sid);
        paramMap.put("type", "1");
        String result = HttpUtils.doPost("user/bind.php", paramMap);

        // A null or empty response is ignored; a reply without msg throws JSONException, which is
        // only printed.
        if (result != null && result.length() > 0) {
            try {
                JSONObject jsonObj = new JSONObject(result);
                String resultMsg = jsonObj.getString("msg");
                Log.i("other", "server : " + resultMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解绑定新浪微博
     */
    public void unBindSinaWeibo() {
        Log.i("other", "unBindSinaWeibo()");
        // Parameters are built in onPreExecute on the main thread, the post runs in
        // doInBackground, and the result is handled back on the main thread.
        new MyAsyncTask(MySettingActivity.this) {
            HashMap<String, String> paramMap = new HashMap<String, String>();
            String unbindResult = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                paramMap.put("using", "" + MeetiUtil.getLoginUserid(getBaseContext()));
                // Unbinding uses the uid saved by the helper rather than the sid field, so it
                // works even if no bind happened in this session.
                paramMap.put("sid", sinaWeiboHelper.getUID());
                paramMap.put("type", "1");
            }

            @Override
            protected Void doInBackground(Void... params) {
                super.doInBackground(params);
                unbindResult = HttpUtils.doPost("user/bind_cancel.php",
                        paramMap);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (unbindResult != null && unbindResult.length() > 0) {
                    try {
                        JSONObject jsonObj = new JSONObject(unbindResult);
                        String resultMsg = jsonObj.getString("msg");
                        Log.i("other", "server : " + resultMsg);
                        // Local Weibo data is cleared only after the server returns valid JSON
                        // with a msg; a failed or empty reply leaves it in place.
                        sinaWeiboHelper.clear(getBaseContext());
                        sinaWeiboHelper.clearUID(getBaseContext());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    /**
     * Filled by requestListener when the uid request completes, and read by bindSinaWeibo.
     */
    private String sid;
    private String responseStr = "";
    /**
     * An IO failure is ignored and a Weibo error is only logged, so in both cases no bind takes
     * place.
     */
    RequestListener requestListener = new RequestListener() {
        @Override
        public void onIOException(IOException ioe) {
        }

        @Override
        public void onError(WeiboException e) {
            Log.i("other", "未获取到UID。");
        }

        @Override
        public void onComplete(String response) {
            responseStr = response;
            if (responseStr != null && responseStr.length() > 0) {
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(responseStr);
                    // The uid is saved locally before the bind request, so unBindSinaWeibo can
                    // find it later even if the server bind fails.
                    sid = jsonObj.getString("uid");
                    sinaWeiboHelper.saveUID(getBaseContext(), sid);
                    Log.i("other", "SinaUid : " + sid);
                    bindSinaWeibo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Starts the bind chain: the token's account request reports to requestListener, which stores
     * the uid and calls bindSinaWeibo.
     */
    public void getSinaUID(Oauth2AccessToken token) {
        AccountAPI accountAPI = new AccountAPI(token);
        accountAPI.getUid(requestListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys keep the default handling; back is consumed and goes to NewTab4 with the same
        // transition as the back icon.
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);
        Intent intent = new Intent(MySettingActivity.this, NewTab4.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.push_right_out,
                R.anim.push_right_in);
        return true;
    }

    /**
     * Polls by posting to the handler rather than touching views, since this runs off the main
     * thread.
     */
    class NewComingMessageThread extends Thread {
        public volatile boolean running = true;

        public void run() {
            // A thread whose flag was cleared before it ran exits at once without posting.
            if (running) {
                try {
                    while (running) {
                        // Posts the first refresh immediately, so the badge updates as soon as the
                        // screen resumes.
                        handler.sendEmptyMessage(2);
                        // The interrupt from onPause lands here and throws; the catch ends the
                        // loop and the thread finishes.
                        Thread.sleep(5 * 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
