/*
 * Shows the details of one group activity and lets the user sign up or cancel, ask and answer
 * questions, delete questions, share to Sina Weibo and open the place on a map. onCreate reads the
 * GroupActivityBean extra and the membership strings. viewLoadingInBackground then posts to
 * activityDetail.php and Wenwen.php to fill activityBean and commentList, and viewDidAppear
 * renders them. Each user action posts through a MyAsyncTask. On success it re-fetches only the
 * affected part and redraws only that section. While the screen is resumed, a background thread
 * posts a message every five seconds so the handler can refresh the unread badge from
 * MeetiUtil.config.
 */
package com.pellebex.meeti.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.CheckInBean;
import com.pellebex.meeti.bean.CommentBean;
import com.pellebex.meeti.bean.CommentItemBean;
import com.pellebex.meeti.bean.GroupActivityBean;
import com.pellebex.meeti.bean.GroupActivityDetailBean;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;
import com.pellebex.meeti.weibo.sina.SinaWeiboHelper;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详细界面
 */

public class GroupViewPublishMessageActivity extends BaseActivity {
	/**
	 * Server copy of the activity, filled in place by getActivityDetail. Rendering reads it, and
	 * every POST takes its activity_id from it.
	 */
	private GroupActivityDetailBean activityBean;
	/**
	 * Copy passed in by the caller. It supplies the activity_id for the fetches, the end time
	 * checked by checkIn and wenwen, the image shared to Weibo, and the coordinates for the map.
	 */
	private GroupActivityBean bean;
	private Button btnback;
	private ImageView iv_checkin, iv_share, iv_wenwen;
	private TextView tv_activity_title, tv_publisher, tv_calender_start,
			tv_calender_end, tv_place_area, tv_introduction;
	private ImageView iv_user_photo;
	private LinearLayout ll_place_area, ll_members, ll_wenwen;
	private ProgressBar progressbar;
	private ImageLoader imageLoader;
	private List<CommentBean> commentList;
	private RelativeLayout rl_budge;
	private TextView tv_budge;
	/**
	 * member_type is compared against "1Owner", "2Admin" and "3Member" to decide who may ask,
	 * reply and delete.
	 */
	private String isprivate, member_type;

	/**
	 * Polls for the message badge. onPause nulls it and onResume builds a new one, because a
	 * Thread object can only be started once.
	 */
	private NewComingMessageThread thread = new NewComingMessageThread();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		// getExtras() and the "GroupActivityBean" extra must both be present, otherwise this line
		// throws before any view exists.
		bean = (GroupActivityBean) intent.getExtras().getSerializable(
				"GroupActivityBean");
		isprivate = intent.getStringExtra("isprivate");
		member_type = intent.getStringExtra("member_type");
		activityBean = new GroupActivityDetailBean();
		commentList = new ArrayList<CommentBean>();
		imageLoader = new ImageLoader();
		// Every field that the loading and rendering methods read is set above, before control
		// passes to the base class's UI task.
		super.getUIAsyncTask().execute();

	}

	// define view component
	@Override
	public void viewWillAppear() {
		// Binds every view the rendering code writes to. Five clickable views share the onclick
		// listener, which dispatches on the view id.
		setContentView(R.layout.group_view_publish_message);
		btnback = (Button) findViewById(R.id.btnback);
		tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_publisher = (TextView) findViewById(R.id.tv_publisher);
		tv_calender_start = (TextView) findViewById(R.id.tv_calender_start);
		tv_calender_end = (TextView) findViewById(R.id.tv_calender_end);
		tv_place_area = (TextView) findViewById(R.id.tv_place_area);
		tv_introduction = (TextView) findViewById(R.id.tv_introduction);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		iv_user_photo = (ImageView) findViewById(R.id.iv_user_photo);
		ll_place_area = (LinearLayout) findViewById(R.id.ll_place_area);
		ll_members = (LinearLayout) findViewById(R.id.ll_members);
		ll_wenwen = (LinearLayout) findViewById(R.id.ll_wenwen);
		iv_checkin = (ImageView) findViewById(R.id.iv_checkin);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_wenwen = (ImageView) findViewById(R.id.iv_wenwen);
		rl_budge = (RelativeLayout) findViewById(R.id.rl_budge);
		tv_budge = (TextView) findViewById(R.id.tv_budge);

		btnback.setOnClickListener(onclick);
		iv_checkin.setOnClickListener(onclick);
		iv_share.setOnClickListener(onclick);
		iv_wenwen.setOnClickListener(onclick);
		ll_place_area.setOnClickListener(onclick);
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
	public void viewLoadingInBackground() {
		// Fetches the two data sets one after the other. No view is touched here; rendering is
		// left to viewDidAppear.
		getActivityDetail();
		getActivityComment();
	}

	@Override
	public void viewDidAppear() {
		// Reads the fields that viewLoadingInBackground filled. With no detail loaded, the time
		// strings it calls length() on are not set by the parser.
		initActivityBaseInfo();
		initActivityCheckInInfo();
		initActivityWenWen();
	}

	// ////////////////////////////////////////////////初始化数据
	private void initActivityBaseInfo() {
		tv_activity_title.setText(activityBean.getActivity_title());
		tv_publisher.setText(activityBean.getNickname());
		tv_place_area.setText("地点:" + activityBean.getActivity_place());
		tv_introduction.setText(activityBean.getDescription());

		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);

		// A length of 19 matches "yyyy-MM-dd HH:mm:ss". The all-zero value is shown blank.
		// Otherwise substring(5, 16) keeps "MM-dd HH:mm", dropping the year and the seconds.
		// Values of any other length are shown unchanged.
		if (activityBean.getActivity_start_time().length() == 19) {
			if (activityBean.getActivity_start_time().equals(
					"0000-00-00 00:00:00")) {
				tv_calender_start.setText("");
			} else {
				tv_calender_start.setText(activityBean.getActivity_start_time()
						.substring(5, 16));
			}
		} else {
			tv_calender_start.setText(activityBean.getActivity_start_time());
		}
		// Same trimming rule as the start time above, applied to the end time.
		if (activityBean.getActivity_end_time().length() == 19) {
			if (activityBean.getActivity_end_time()
					.equals("0000-00-00 00:00:00")) {
				tv_calender_end.setText("");
			} else {
				tv_calender_end.setText(activityBean.getActivity_end_time()
						.substring(5, 16));
			}
		} else {
			tv_calender_end.setText(activityBean.getActivity_end_time());
		}
		imageLoader.setImagSrc(iv_user_photo, progressbar,
				activityBean.getActivity_image(), 15);
	}

	/**
	 * 初始化用户签到
	 */
	private void initActivityCheckInInfo() {
		// Cleared first so that reloadCheckInInfo can redraw the strip without appending a second
		// copy of every avatar.
		ll_members.removeAllViewsInLayout();
		// With no detail or no sign-up list, the strip simply stays empty.
		if (activityBean == null || activityBean.getBaominglist() == null) {
			return;
		}
		for (int i = 0; i < activityBean.getBaominglist().size(); i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.item_user_img_view, null);
			view.setPadding(0, 0, 5, 0);
			ImageView iv_user_photo = (ImageView) view
					.findViewById(R.id.iv_user_photo);
			ProgressBar progressbar = (ProgressBar) view
					.findViewById(R.id.progressbar);
			RelativeLayout rl_value = (RelativeLayout) view
					.findViewById(R.id.rl_value);
			ImageView iv_v = (ImageView) view.findViewById(R.id.iv_v);
			// Removes the background that item_user_img_view gives this container.
			rl_value.setBackgroundDrawable(null);
			imageLoader.setImagSrc(iv_user_photo, progressbar, activityBean
					.getBaominglist().get(i).getPhoto(), 15);
			// The V badge appears only for role "VUser", compared here without regard to case.
			if (!activityBean.getBaominglist().get(i).getRole()
					.equalsIgnoreCase("VUser")) {
				iv_v.setVisibility(View.GONE);
			} else {
				iv_v.setVisibility(View.VISIBLE);
			}
			// The CheckInBean travels as the view tag, so the click handler reads the right member
			// at click time instead of depending on the loop index.
			iv_user_photo.setTag(activityBean.getBaominglist().get(i));
			iv_user_photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckInBean bean = (CheckInBean) v.getTag();
					Intent intent = new Intent();
					// member_id is parsed as base-10 text. A non-numeric id throws
					// NumberFormatException on tap.
					intent.putExtra("userid",
							Integer.parseInt(bean.getMember_id(), 10));
					intent.putExtra("role", bean.getRole());
					intent.setClass(GroupViewPublishMessageActivity.this,
							MyUserHomePageActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			});
			ll_members.addView(view);
		}
	}

	/**
	 * 初始化活动问问
	 */
	private void initActivityWenWen() {
		// Cleared first so that reloadWenWenInfo redraws the thread instead of appending to it.
		ll_wenwen.removeAllViewsInLayout();
		// The null check sits in the loop condition, so a missing list renders nothing.
		for (int i = 0; commentList != null && i < commentList.size(); i++) {
			final CommentBean cmtbean = commentList.get(i);
			System.out.println(cmtbean.getInfo().getCreate_time());
			View view = LayoutInflater.from(this).inflate(
					R.layout.item_wenwen_list_view, null);
			view.setPadding(0, 1, 0, 3);
			ImageView img = (ImageView) view.findViewById(R.id.iv_user_photo);
			ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressbar);
			ImageView iv_v = (ImageView) view.findViewById(R.id.iv_v);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			TextView tv_comment = (TextView) view
					.findViewById(R.id.tv_comment);
			ImageView iv_btnreply = (ImageView) view
					.findViewById(R.id.iv_btnreply);
			LinearLayout ll_replycomment_framework = (LinearLayout) view
					.findViewById(R.id.ll_replycomment_framework);
			LinearLayout ll_reply = (LinearLayout) view
					.findViewById(R.id.ll_reply);
			imageLoader.setImagSrc(img, bar, cmtbean.getInfo()
					.getUser_photo(), 15);
			tv_name.setText(cmtbean.getInfo().getUsername());
			tv_time.setText(cmtbean.getInfo().getCreate_time());
			tv_comment.setText(cmtbean.getInfo().getComment_body());
			// The verified badge is shown only when the author's role equals "VUser" exactly.
			if (cmtbean.getInfo().getRole().equals("VUser")) {
				iv_v.setVisibility(View.VISIBLE);
			} else {
				iv_v.setVisibility(View.GONE);
			}
			// The whole CommentItemBean is stored as the tag so the long-click handler can check
			// its author and comment id.
			tv_comment.setTag(cmtbean.getInfo());
			tv_comment
					.setOnLongClickListener(new android.view.View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View arg0) {
							// Deletion is offered to the question's author, to group owners and
							// admins, and to the activity's publisher. Ids are compared as strings
							// by prefixing "" to the numeric login id. The handler returns true,
							// consuming the long press even when nothing is offered.
							CommentItemBean cmtItemBean = (CommentItemBean) arg0
									.getTag();
							// 提问者本人、圈主、管理员、发布者可以删除
							if (cmtItemBean.getMember_id().equals(
									""
											+ MeetiUtil
													.getLoginUserid(GroupViewPublishMessageActivity.this
															.getBaseContext()))
									|| member_type.equals("1Owner")
									|| member_type.equals("2Admin")
									|| activityBean.getPublisher_id().equals(
											""
													+ MeetiUtil
															.getLoginUserid(GroupViewPublishMessageActivity.this
																	.getBaseContext()))) {
								// Only opens a confirmation dialog; the request is sent from
								// deleteWenWen's positive button.
								deleteWenWen(cmtItemBean.getComment_id());
							}
							return true;
						}
					});
			tv_name.setTag(cmtbean.getInfo());
			tv_name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CommentItemBean bean = (CommentItemBean) v.getTag();
					Intent intent = new Intent();
					intent.putExtra("userid",
							Integer.parseInt(bean.getMember_id(), 10));
					intent.putExtra("role", bean.getRole());
					intent.setClass(GroupViewPublishMessageActivity.this,
							MyUserHomePageActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			});
			// Only owners, admins and the publisher see the reply button; an ordinary member who
			// asked the question does not.
			if (member_type.equals("1Owner") || member_type.equals("2Admin")
					|| activityBean.getPublisher_id().equals(
							"" + MeetiUtil.getLoginUserid(getBaseContext()))) {
				iv_btnreply.setVisibility(View.VISIBLE);
			} else {
				iv_btnreply.setVisibility(View.GONE);
			}
			// The comment id goes to the editor as "valuesub", and onActivityResult treats the
			// returned "retSubValue" as the id to reply to.
			iv_btnreply.setTag(cmtbean.getInfo().getComment_id());
			iv_btnreply.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String cmtid = (String) v.getTag();
					Intent intent = new Intent();
					intent.putExtra("value", "");
					intent.putExtra("title", "输入回复");
					intent.putExtra("hint", "");
					intent.putExtra("valuesub", cmtid);
					intent.putExtra("style", 8);
					intent.setClass(GroupViewPublishMessageActivity.this,
							MyCommonEditStyle2Activity.class);
					// Request code 0x8a is what onActivityResult matches to route the result to
					// handleReplyWenWen.
					startActivityForResult(intent, 0x8a);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			});
			// 初始化回复列表
			if (cmtbean.getReplyList() != null
					&& cmtbean.getReplyList().size() > 0) {
				// The reply frame becomes visible only when there is at least one reply; otherwise
				// it keeps its layout default.
				ll_reply.removeAllViewsInLayout();
				ll_replycomment_framework.setVisibility(View.VISIBLE);
				for (int j = 0; j < cmtbean.getReplyList().size(); j++) {
					final CommentItemBean b = cmtbean.getReplyList().get(j);
					View replyview = LayoutInflater.from(this).inflate(
							R.layout.item_cmt_reply_view, null);
					replyview.setPadding(1, 1, 1, 1);
					TextView tv_reply_name = (TextView) replyview
							.findViewById(R.id.tv_reply_name);
					TextView tv_reply_content = (TextView) replyview
							.findViewById(R.id.tv_reply_content);
					tv_reply_name.setText(b.getUsername());
					tv_reply_content.setText(b.getComment_body());
					// Each reply name carries its own CommentItemBean tag, so tapping it opens
					// that replier's page.
					tv_reply_name.setTag(b);
					tv_reply_name.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							CommentItemBean bean = (CommentItemBean) v.getTag();
							Intent intent = new Intent();
							intent.putExtra("userid",
									Integer.parseInt(bean.getMember_id(), 10));
							intent.putExtra("role", bean.getRole());
							intent.setClass(
									GroupViewPublishMessageActivity.this,
									MyUserHomePageActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						}
					});
					ll_reply.addView(replyview);
				}
			}
			ll_wenwen.addView(view);
		}
	}

	/**
	 * Asks for confirmation. Only the positive button sends the delete; the negative one just
	 * dismisses.
	 */
	private void deleteWenWen(final String comment_id) {
		new AlertDialog.Builder(this)
				.setTitle("警告")
				.setMessage("确定删除这条提问？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sendDeleteWenWen(comment_id);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Parameters are built in onPreExecute, the POST runs in doInBackground, and the reply is
	 * handled in onPostExecute. A "success" of "0" shows the server's "error" text. Any other
	 * value counts as success and reloads the question list. An empty response, or JSON that fails
	 * to parse, shows nothing. sendCheckIn, handleAskWenWen and handleReplyWenWen follow the same
	 * pattern.
	 */
	private void sendDeleteWenWen(final String comment_id) {
		// 发送删除请求
		new MyAsyncTask(this, "", "数据处理中...") {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			String response = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				paramMap.put("activity_id", activityBean.getActivity_id());
				paramMap.put("user_id", ""
						+ MeetiUtil.getLoginUserid(getBaseContext()));
				paramMap.put("comment_id", comment_id);
				paramMap.put("action", "delete");
			}

			@Override
			protected Void doInBackground(Void... params) {
				response = HttpUtils.doPost("group/Wenwen.php", paramMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (response != null && response.length() > 0) {
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(response);
						if (jsonObj.getString("success").equalsIgnoreCase("0")) {
							Toast.makeText(getBaseContext(),
									jsonObj.getString("error"),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getBaseContext(), "删除成功",
									Toast.LENGTH_SHORT).show();
							// 重新刷新
							reloadWenWenInfo();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}

	// 签到
	private void checkIn() {
		// The end time comes from the caller's bean, not from the server copy. The pattern must
		// match it exactly, otherwise parse throws and endDate stays null.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date endDate = null;// 格式化后的日期
		try {
			endDate = df.parse(bean.getActivity_end_time());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date now = new Date();
		// Signing up is offered before the end time, or when the end time cannot be read.
		// Afterwards the user just sees a closing dialog.
		if (endDate == null || endDate.after(now)) {
			sendCheckIn();
		} else {
			new AlertDialog.Builder(this).setTitle("活动已经结束")
					.setMessage("感谢您的关注").setPositiveButton("关闭", null).show();
		}
	}

	private void sendCheckIn() {
		// 发送报名请求
		new MyAsyncTask(this, "", "数据处理中...") {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			String response = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				paramMap.put("activity_id", activityBean.getActivity_id());
				paramMap.put("user_id", ""
						+ MeetiUtil.getLoginUserid(getBaseContext()));
				// Toggles sign-up. When the server's baoming flag is "1" the action is "quxiao",
				// otherwise "baoming". The reload after success refreshes that flag, so the next
				// tap goes the other way.
				if (activityBean.getBaoming().equals("1")) {
					paramMap.put("action", "quxiao");
				} else {
					paramMap.put("action", "baoming");
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				response = HttpUtils.doPost("group/Baoming.php", paramMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (response != null && response.length() > 0) {
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(response);
						if (jsonObj.getString("success").equalsIgnoreCase("0")) {
							Toast.makeText(getBaseContext(),
									jsonObj.getString("error"),
									Toast.LENGTH_SHORT).show();
						} else {
							// On success the message shown is the server's "tips" text, not a
							// fixed string.
							Toast.makeText(getBaseContext(),
									jsonObj.getString("tips"),
									Toast.LENGTH_SHORT).show();
							// 重新刷新
							reloadCheckInInfo();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}

	// 重刷签到数据
	private void reloadCheckInInfo() {
		// Re-fetches the whole detail into activityBean but redraws only the member strip. The
		// title, times and description keep what was first rendered.
		new MyAsyncTask(this, "", "数据处理中...", false) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				getActivityDetail();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				initActivityCheckInInfo();
			}
		}.execute();
	}

	// 分享
	private void share() {
		// Only index 0 starts sharing. The "取消" entry falls to the default branch, and the item
		// click closes the list.
		String[] mlist = { "新浪微博", "取消" };
		AlertDialog.Builder share = new AlertDialog.Builder(this);
		share.setTitle("分享");
		share.setItems(mlist, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:// 新浪微博
					openSinaWeibo();
					break;
				default:
					break;
				}
			}
		}).setCancelable(true);
		share.create().show();
	}

	// 打开新浪微博
	private void openSinaWeibo() {
		SinaWeiboHelper sinaWeiboHelper = new SinaWeiboHelper(this);
		// With a stored token that is still valid, the share screen opens directly. Otherwise the
		// Weibo authorisation dialog runs first and opens the same screen when it succeeds.
		Oauth2AccessToken accessToken = sinaWeiboHelper.readAccessToken(this);
		if (accessToken.isSessionValid()) {
			Intent intent = new Intent();
			intent.putExtra("weiboType", 1);
			intent.putExtra("picUrl", bean.getActivity_image());
			intent.putExtra("title", "分享活动");
			intent.putExtra("content", buildShareContent());
			intent.setClass(this, WeiboActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			sinaWeiboHelper.getWeibo().authorize(this, new WeiboAuthListener() {
				@Override
				public void onComplete(Bundle values) {
					// Builds a token from the returned "access_token" and "expires_in", and stores
					// it with keepAccessToken so later shares skip authorisation.
					SinaWeiboHelper sinaWeiboHelper = new SinaWeiboHelper(
							getBaseContext());
					String token = values.getString("access_token");
					String expires_in = values.getString("expires_in");

					sinaWeiboHelper.accessToken = new Oauth2AccessToken(token,
							expires_in);
					if (sinaWeiboHelper.accessToken.isSessionValid()) {
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm:ss");
						dateFormat.format(new java.util.Date(
								sinaWeiboHelper.accessToken.getExpiresTime()));
						try {
							Class<?> weiboapi = Class
									.forName("com.weibo.sdk.android.api.WeiboAPI");
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						sinaWeiboHelper.keepAccessToken(getBaseContext(),
								sinaWeiboHelper.accessToken);
						Toast.makeText(getBaseContext(), "认证成功",
								Toast.LENGTH_SHORT).show();
						// 打开分享dialog
						Intent intent = new Intent();
						intent.putExtra("weiboType", 1);
						intent.putExtra("picUrl", bean.getActivity_image());
						intent.putExtra("title", "分享活动");
						intent.putExtra("content", buildShareContent());
						intent.setClass(GroupViewPublishMessageActivity.this,
								WeiboActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}

				@Override
				public void onError(WeiboDialogError e) {
					Toast.makeText(getBaseContext(),
							"Auth error : " + e.getMessage(),
							Toast.LENGTH_LONG).show();
				}

				@Override
				public void onCancel() {
					Toast.makeText(getBaseContext(), "Auth cancel",
							Toast.LENGTH_LONG).show();
				}

				@Override
				public void onWeiboException(WeiboException e) {
					Toast.makeText(getBaseContext(),
							"Auth exception : " + e.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Builds the Chinese share text from the start time, place and title. A start time that is not
	 * 19 characters long gives an empty date part.
	 */
	private String buildShareContent() {
		String datetime = "";
		if (activityBean.getActivity_start_time() != null
				&& activityBean.getActivity_start_time().length() == 19) {
			// Drops leading zeros. Month "07" becomes "7月" while "11" stays "11月"; day "05"
			// becomes "5日" and "10" stays "10日".
			if (activityBean.getActivity_start_time().substring(5, 7)
					.startsWith("0")) {
				datetime = activityBean.getActivity_start_time()
						.substring(6, 7) + "月";
			} else {
				datetime = activityBean.getActivity_start_time().substring(
						5, 7)
						+ "月";
			}
			if (activityBean.getActivity_start_time().substring(8, 10)
					.startsWith("0")) {
				datetime = datetime
						+ activityBean.getActivity_start_time().substring(
								9, 10) + "日";
			} else {
				datetime = datetime
						+ activityBean.getActivity_start_time().substring(
								8, 10) + "日";
			}
		}
		return "我刚刚在美遇报名参加了"
				+ datetime
				+ "，"
				+ "在“"
				+ activityBean.getActivity_place()
				+ "”举行的“"
				+ activityBean.getActivity_title()
				+ "”活动，感兴趣的朋友们也一起来吧！美遇下载地址：http://www.app.example/，@示例应用微博";
	}

	// 问问
	private void wenwen() {
		// Same end-time rule as checkIn: asking is blocked only when the caller's end time parses
		// and is not after the current time.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date endDate = null;// 格式化后的日期
		try {
			endDate = df.parse(bean.getActivity_end_time());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date now = new Date();
		if (endDate == null || endDate.after(now)) {
			// Only the three membership values may ask. Any other value, including an empty
			// string, gets the join-the-group warning.
			if (member_type.equals("1Owner") || member_type.equals("2Admin")
					|| member_type.equals("3Member")) {// 是圈子成员
				Intent intent = new Intent();
				intent.putExtra("value", "");
				intent.putExtra("title", "输入问问");
				intent.putExtra("hint", "");
				intent.putExtra("style", 01);
				intent.setClass(this, MyCommonEditStyle2Activity.class);
				// Request code 0x87 is what onActivityResult matches to send the typed text
				// through handleAskWenWen.
				startActivityForResult(intent, 0x87);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {// 非圈子成员
				new AlertDialog.Builder(this).setTitle("警告")
						.setMessage("只有加入圈子才能提问！")
						.setPositiveButton("关闭", null).show();
			}
		} else {
			new AlertDialog.Builder(this).setTitle("活动已经结束")
					.setMessage("感谢您的关注").setPositiveButton("关闭", null).show();
		}
	}

	// //////////////////////////////////////////////////////////OnActivityResult
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches need RESULT_OK and assume the returned intent carries extras. Empty text
		// is ignored, so nothing is posted.
		if (requestCode == 0x87 && resultCode == RESULT_OK) {
			String retValue = data.getExtras().getString("retValue");
			if (retValue != null && retValue.length() > 0) {
				handleAskWenWen(retValue);
			}
		} else if (requestCode == 0x8a && resultCode == RESULT_OK) {
			String retValue = data.getExtras().getString("retValue");
			// The comment id sent out as "valuesub" when the reply button was tapped.
			String cmtid = data.getExtras().getString("retSubValue");
			if (retValue != null && retValue.length() > 0) {
				handleReplyWenWen(retValue, cmtid);
			}
		}
	}

	// 发送提交问题
	private void handleAskWenWen(final String msg) {
		new MyAsyncTask(this, "", "数据处理中...") {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			String response = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				paramMap.put("activity_id", activityBean.getActivity_id());
				paramMap.put("user_id", ""
						+ MeetiUtil.getLoginUserid(getBaseContext()));
				// Action "ask" creates a new top-level question; the reply path sends "reply" plus
				// reply_id instead.
				paramMap.put("action", "ask");
				paramMap.put("comment_body", msg);
			}

			@Override
			protected Void doInBackground(Void... params) {
				response = HttpUtils.doPost("group/Wenwen.php", paramMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (response != null && response.length() > 0) {
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(response);
						if (jsonObj.getString("success").equalsIgnoreCase("0")) {
							Toast.makeText(getBaseContext(),
									jsonObj.getString("error"),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getBaseContext(), "您已经成功提交问问",
									Toast.LENGTH_SHORT).show();
							// 重新刷新
							reloadWenWenInfo();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}

	// 回复
	private void handleReplyWenWen(final String msg, final String cmtid) {
		new MyAsyncTask(this, "", "数据处理中...") {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			String response = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				paramMap.put("activity_id", activityBean.getActivity_id());
				paramMap.put("user_id", ""
						+ MeetiUtil.getLoginUserid(getBaseContext()));
				paramMap.put("action", "reply");
				paramMap.put("comment_body", msg);
				// reply_id is the id of the question being answered, and it links the new entry to
				// that question's reply list.
				paramMap.put("reply_id", cmtid);
			}

			@Override
			protected Void doInBackground(Void... params) {
				response = HttpUtils.doPost("group/Wenwen.php", paramMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (response != null && response.length() > 0) {
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(response);
						if (jsonObj.getString("success").equalsIgnoreCase("0")) {
							Toast.makeText(getBaseContext(),
									jsonObj.getString("error"),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getBaseContext(), "回复成功",
									Toast.LENGTH_SHORT).show();
							// 重新刷新
							reloadWenWenInfo();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}

	// 重刷问问数据
	private void reloadWenWenInfo() {
		// 发送请求
		new MyAsyncTask(this, "", "数据处理中...", false) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				getActivityComment();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				initActivityWenWen();
			}
		}.execute();
	}

	// ///////////////////////////////////////////////////////////////Methods
	/**
	 * 获取活动详情
	 */
	private void getActivityDetail() {
		// The fetch is keyed by the caller's bean, so it works before activityBean has any id of
		// its own.
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("activity_id", bean.getActivity_id());
		paramMap.put("user_id", "" + MeetiUtil.getLoginUserid(this));
		String result = HttpUtils.doPost("group/activityDetail.php", paramMap);
		// An empty or null response leaves activityBean exactly as it was.
		if (result != null && result.length() > 0) {
			if (activityBean == null) {
				activityBean = new GroupActivityDetailBean();
			}
			try {
				JSONObject jsonObj = new JSONObject(result);
				// getString throws JSONException when a key is missing. The catch then skips every
				// later step, so a missing "info" also keeps the old sign-up list.
				if (jsonObj.getString("info") != null
						&& jsonObj.getString("info").trim().length() > 0) {
					JSONObject jsonObjInfo = new JSONObject(jsonObj
							.getString("info"));
					activityBean.setActivity_id(jsonObjInfo
							.getString("activity_id"));
					activityBean
							.setGroup_id(jsonObjInfo.getString("group_id"));
					activityBean.setPublisher_id(jsonObjInfo
							.getString("publisher_id"));
					activityBean.setActivity_title(jsonObjInfo
							.getString("activity_title"));
					activityBean.setActivity_start_time(jsonObjInfo
							.getString("activity_start_time"));
					activityBean.setActivity_end_time(jsonObjInfo
							.getString("activity_end_time"));
					activityBean.setActivity_place(jsonObjInfo
							.getString("activity_place"));
					activityBean.setActivity_image(jsonObjInfo
							.getString("activity_image"));
					activityBean.setIsprivate(jsonObjInfo.getString("private"));
					activityBean.setDescription(jsonObjInfo
							.getString("description"));
					activityBean.setGeohash(jsonObjInfo.getString("geohash"));
					activityBean
							.setLongitude(jsonObjInfo.getString("longitude"));
					activityBean
							.setLatitude(jsonObjInfo.getString("latitude"));
					activityBean.setStatus(jsonObjInfo.getString("status"));
					activityBean.setCreated_time(jsonObjInfo
							.getString("created_time"));
					activityBean.setMembers(jsonObjInfo.getString("members"));
					activityBean.setNickname(jsonObjInfo.getString("nickname"));
					activityBean.setRole(jsonObjInfo.getString("role"));
					activityBean.setBaoming(jsonObjInfo.getString("baoming"));
					activityBean.setArea(jsonObjInfo.getString("area"));
				}
				// The list is rebuilt on every call. A blank "baoming" value yields an empty list,
				// which clears the member strip.
				List<CheckInBean> list = new ArrayList<CheckInBean>();
				if (jsonObj.getString("baoming") != null
						&& jsonObj.getString("baoming").trim().length() > 0) {
					// The value must be a JSON array; any other non-blank string throws and leaves
					// the previous list in place.
					JSONArray jsonEvents = jsonObj.getJSONArray("baoming");
					for (int i = 0; i < jsonEvents.length(); i++) {
						JSONObject event = jsonEvents.getJSONObject(i);
						CheckInBean checkInBean = new CheckInBean();
						checkInBean.setMember_id(event.getString("member_id"));
						checkInBean.setPhoto(event.getString("photo"));
						checkInBean.setRole(event.getString("role"));
						list.add(checkInBean);
					}
				}
				// Set only after "info" has been applied, so a failure in the sign-up part can
				// leave new details alongside the old list.
				activityBean.setBaominglist(list);
				if (jsonObj.getString("comment") != null) {
					String data = jsonObj.getString("comment");
					if (data.trim().length() > 0) {
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sorts the integer comment keys in ascending order.
	 */
	class MyComparator implements Comparator<Integer> {
		@Override
		public int compare(Integer i1, Integer i2) {
			return (i1 > i2 ? 1 : (i1 == i2 ? 0 : -1));
		}
	}

	/**
	 * 获取提问
	 */
	private void getActivityComment() {
		// The response is an object keyed by numeric strings, one entry per question, each holding
		// an "info" object and an optional "reply" array.
		String result;
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("activity_id", bean.getActivity_id());
		paramMap.put("user_id", "" + MeetiUtil.getLoginUserid(this));
		paramMap.put("action", "list");
		result = HttpUtils.doPost("group/Wenwen.php", paramMap);
		// 解析
		if (result != null && result.length() > 0 && !result.equals("null")) {
			if (commentList == null) {
				commentList = new ArrayList<CommentBean>();
			} else {
				// Cleared before parsing, so a JSONException midway leaves only the questions
				// parsed up to that point.
				commentList.clear();
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				Vector<Integer> v = new Vector<Integer>();
				Iterator<?> keys = jsonObject.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					// Keys are parsed as base-10 numbers; a non-numeric key throws and stops
					// parsing.
					v.add(Integer.parseInt(key, 10));
				}
				Comparator<Integer> cm = new MyComparator();
				// JSONObject key iteration has no fixed order. Sorting the numbers ascending means
				// keys "10", "2" and "7" render as 2, 7, 10.
				Collections.sort(v, cm);
				for (Integer key : v) {
					JSONObject event = new JSONObject(jsonObject.getString(key
							+ ""));
					CommentBean cmtBean = new CommentBean();
					// info is always set, even when "info" is empty, so rendering can call
					// getInfo() without a null check.
					cmtBean.setInfo(new CommentItemBean());
					if (event.getString("info") != null
							&& event.getString("info").length() > 0) {
						JSONObject info = new JSONObject(
								event.getString("info"));
						cmtBean.getInfo().setComment_id(
								info.getString("comment_id"));
						cmtBean.getInfo().setReply_id(
								info.getString("reply_id"));
						cmtBean.getInfo()
								.setMember_id(info.getString("member_id"));
						cmtBean.getInfo()
								.setUsername(info.getString("username"));
						cmtBean.getInfo().setUser_photo(
								info.getString("user_photo"));
						cmtBean.getInfo().setRole(info.getString("role"));
						cmtBean.getInfo().setComment_body(
								info.getString("comment_body"));
						cmtBean.getInfo().setCreate_time(
								info.getString("create_time"));
					}
					List<CommentItemBean> replyList = new ArrayList<CommentItemBean>();
					// 读取回复
					if (event.has("reply") && event.getString("reply") != null
							&& event.getString("reply").length() > 0) {
						JSONArray reply = new JSONArray(
								event.getString("reply"));
						for (int j = 0; j < reply.length(); j++) {
							JSONObject info = reply.getJSONObject(j);
							CommentItemBean itemBean = new CommentItemBean();
							itemBean.setComment_id(info
									.getString("comment_id"));
							itemBean.setReply_id(info.getString("reply_id"));
							itemBean.setMember_id(info.getString("member_id"));
							itemBean.setUsername(info.getString("username"));
							itemBean.setUser_photo(info
									.getString("user_photo"));
							itemBean.setRole(info.getString("role"));
							itemBean.setComment_body(info
									.getString("comment_body"));
							itemBean.setCreate_time(info
									.getString("create_time"));
							replyList.add(itemBean);
						}
					}
					cmtBean.setReplyList(replyList);
					commentList.add(cmtBean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume uses the field's initial thread. Later resumes get a new one because
		// onPause set the field to null.
		if (thread == null) {
			thread = new NewComingMessageThread();
		}
		// Set before start so the thread's entry check sees true.
		thread.running = true;
		thread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing running ends the loop. interrupt wakes the five-second sleep early, and run
		// catches the resulting exception.
		thread.running = false;
		thread.interrupt();
		thread = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Image teardown is left to ImageLoader when the screen is gone for good.
		imageLoader.destroy();
	}

	/**
	 * Created on the main thread, so the badge views are only touched there, never from the
	 * polling thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x2:
				// A count above zero is shown in the badge; zero or less hides it and blanks the
				// text.
				if (MeetiUtil.config.getMsgTotal() > 0) {
					tv_budge.setText("" + MeetiUtil.config.getMsgTotal());
					rl_budge.setVisibility(View.VISIBLE);
				} else {
					tv_budge.setText("");
					rl_budge.setVisibility(View.GONE);
				}
				break;
			}
		};
	};

	class NewComingMessageThread extends Thread {
		/**
		 * volatile so that the false written by onPause on the main thread is seen by the loop.
		 */
		public volatile boolean running = true;

		public void run() {
			try {
				if (!running) {
					return;
				}
				while (running) {
					// Sends before sleeping, so the badge refreshes at once on resume and then
					// every 5000 ms.
					handler.sendEmptyMessage(0x2);
					Thread.sleep(5000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	}

	// //////////////////////////////////////////////////////////////////////////////////OnClickListener
	private OnClickListener onclick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves the five views bound in viewWillAppear; unknown ids are ignored.
			switch (v.getId()) {
			case R.id.btnback:
				finish();
				// The right-slide animation reverses the left-slide used when this and other
				// screens are opened.
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case R.id.iv_checkin:
				checkIn();
				break;
			case R.id.iv_share:
				share();
				break;
			case R.id.iv_wenwen:
				wenwen();
				break;
			case R.id.ll_place_area:
				Intent intent = new Intent();
				intent.putExtra("Nickname", "活动地点");
				intent.putExtra("Gender", "male");
				intent.putExtra("Role", "User");
				// Coordinates come from the caller's bean as text. A null or non-numeric value
				// makes parseDouble throw on tap.
				intent.putExtra("Longitude",
						Double.parseDouble(bean.getLongitude()));
				intent.putExtra("Latitude",
						Double.parseDouble(bean.getLatitude()));
				intent.putExtra("ViewTitle", "活动地点");
				intent.putExtra("MapPopTitle", bean.getActivity_place());
				intent.setClass(GroupViewPublishMessageActivity.this,
						MyMapLocationActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			default:
				break;
			}
		}
	};
}
