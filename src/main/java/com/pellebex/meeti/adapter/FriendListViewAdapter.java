/*
 * Shows one user per row with photo, v badge, gender icon, nickname, age, tv_constellation,
 * last-login interval, distance and a signature or latest-message line. How much is shown and
 * where a click leads depend on selected: page type 2 shows the newest message and a new mark, and
 * a row click opens a chat, while any other type shows the signature and a row click opens the
 * user's home page. Distance is shown only when the user's qinmidu reaches a rule value that
 * applies to VUser roles only. A click on the photo always opens the home page.
 */
package com.pellebex.meeti.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.UserInfoBean;
import com.pellebex.meeti.emoji.ParseMsgUtil;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.view.ChatViewActivity;
import com.pellebex.meeti.view.MyUserHomePageActivity;

import java.util.List;

public class FriendListViewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
    private List<UserInfoBean> mlist;
    private int selected;//页面类型，为2时显示最新消息并点击进入聊天
    private ImageLoader imageLoader;
    
    public FriendListViewAdapter(Context cxt , ImageLoader loader){
    	this.context = cxt;
    	this.mInflater = LayoutInflater.from(context);
    	this.imageLoader=loader;
    }
    
    public void setList(List<UserInfoBean> list){
    	this.mlist = list;
    }
    public void setSelected(int sel){
    	this.selected = sel;
    }
	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never called before setList.
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No view holder is kept, so every call looks up all child views again on a new or
		// recycled row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_friend_list_view, null);
		}
		
		ImageView img = (ImageView)convertView.findViewById(R.id.iv_user_photo);
		ProgressBar bar=(ProgressBar)convertView.findViewById(R.id.progressbar);
		ImageView iv_v=(ImageView)convertView.findViewById(R.id.iv_v);
		TextView tv_nickname = (TextView)convertView.findViewById(R.id.tv_nickname);
		TextView tv_age = (TextView)convertView.findViewById(R.id.tv_age);
	    ImageView  iv_sex = (ImageView)convertView.findViewById(R.id.iv_sex);
	    TextView tv_constellation = (TextView)convertView.findViewById(R.id.tv_constellation);
	    TextView tv_time = (TextView)convertView.findViewById(R.id.tv_time);
	    TextView tv_distance = (TextView)convertView.findViewById(R.id.tv_distance);
	    TextView tv_signature=(TextView)convertView.findViewById(R.id.tv_signature);
	    
	    ImageView iv_new=(ImageView)convertView.findViewById(R.id.iv_new);
	    RelativeLayout rl_userinfo=(RelativeLayout)convertView.findViewById(R.id.rl_userinfo);
	    
	    
	    imageLoader.setImagSrc(img, bar, mlist.get(position).getPhoto(), 15);
	    if(mlist.get(position).getRole().equalsIgnoreCase("VUser")){
	    	iv_v.setVisibility(View.VISIBLE);
	    }else{
	    	iv_v.setVisibility(View.GONE);
	    }
	  
	    Resources res=context.getResources();
        // Any gender other than "Male" (ignoring case) gets the female icon.
        if(mlist.get(position).getGender().equalsIgnoreCase("Male")){
      	  iv_sex.setImageDrawable(res.getDrawable(R.drawable.male));
        }else{
      	  iv_sex.setImageDrawable(res.getDrawable(R.drawable.female));
        }
	    tv_nickname.setText(mlist.get(position).getNickname());
	    tv_constellation.setText(mlist.get(position).getXingZuo());
	    tv_signature.setText(mlist.get(position).getSignature());
	    // MeetiUtil.age works out the age from the birthdate, and the "岁" suffix is appended to
	    // it.
	    tv_age.setText(MeetiUtil.age(mlist.get(position).getBirthdate())+"岁");
	    tv_time.setText(MeetiUtil.timeInterval(mlist.get(position).getLastLoginTime()));
	    
	    // The threshold starts at 0, so for users whose role is not VUser any qinmidu of 0 or more
	    // shows the distance.
	    double ruleValueOfQinmidu = 0;
	    
	    //认证用户需要达到亲密度规则值
		if(mlist.get(position).getRole() != null && mlist.get(position).getRole().equalsIgnoreCase("VUser")){
			// For VUser rows the threshold comes from MeetiUtil.findRuleValue; for example, with a
			// rule value of 50 and a qinmidu of 30, the text "未知" (unknown) is shown instead of
			// the distance.
			ruleValueOfQinmidu = MeetiUtil.findRuleValue("D0003");
		} 
		//亲密度足够才能看到距离
		if(mlist.get(position).getQinMiDu() >= ruleValueOfQinmidu){
			tv_distance.setText(MeetiUtil.distance(context,
	      		  mlist.get(position).getLongitude(), mlist.get(position).getLatitude()));
		}else{
			tv_distance.setText("未知");
		}
	    // The signature set above is kept for other page types; on page type 2 it is overwritten
	    // with the latest message.
	    if(selected !=2){
	    	tv_signature.setText(mlist.get(position).getSignature());
	    	iv_new.setVisibility(View.GONE);
	    }else{
	    	String message=mlist.get(position).getMessage();
	    	// Messages starting with "[Photo]" or "[Map]" show a word for picture or location
	    	// instead of raw text; anything else is rendered through ParseMsgUtil.convetToHtml.
	    	if(message.startsWith("[Photo]")){
	    		tv_signature.setText("图片");
	    	}else if(message.startsWith("[Map]")){
	    		tv_signature.setText("地理位置");
	    	}else{
	    		tv_signature.setText(ParseMsgUtil.convetToHtml(message, context));
	    	}
	    	
	    	
	    	if(mlist.get(position).isNewMessage()){
	    		iv_new.setVisibility(View.VISIBLE);
	    	}else{
	    		iv_new.setVisibility(View.GONE);
	    	}
	    }
	    
	    // The tag carries the bean so the click listener knows which user this recycled row now
	    // shows.
	    rl_userinfo.setTag(mlist.get(position));
	    // A new listener is attached on each bind, replacing whatever an earlier bind of this view
	    // set.
	    rl_userinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfoBean bean = (UserInfoBean)v.getTag();
				if (selected!=2) {
					LoadHomePage(bean.getUserId(),bean.getRole());
				} else {
					Intent in = new Intent();
					in.putExtra("userid", bean.getUserId());
					in.putExtra("nickname", bean.getNickname());
					in.putExtra("gender", bean.getGender());
					in.putExtra("photo", bean.getPhoto());
					in.putExtra("role", bean.getRole());
					in.putExtra("qinmidu", bean.getQinMiDu());
					in.setClass(context, ChatViewActivity.class);
					context.startActivity(in);
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
	    
	    img.setTag(mlist.get(position));
	    // The photo click ignores selected and always opens the home page.
	    img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserInfoBean bean=(UserInfoBean)v.getTag();
				LoadHomePage(bean.getUserId(),bean.getRole());
			}
		});
	    
		return convertView;
	}
	
	/**
	 * Same navigation as the row click outside page type 2; the cast means the adapter must be
	 * built with an Activity context.
	 */
	private void LoadHomePage(int userid,String Role) {
		Intent intent=new Intent();
		intent.putExtra("userid", userid);
		intent.putExtra("role", Role);
		intent.setClass(context, MyUserHomePageActivity.class);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
