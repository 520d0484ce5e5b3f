/*
 * Shows the logged-in user's profile as an editable screen and posts the edited values back to the
 * server. onCreate starts BaseActivity's UI task, and the overridden hooks supply its steps:
 * viewWillAppear inflates the layout and binds views, viewLoadingInBackground fills
 * myInfoDetailBean from the user/user_data.php endpoint, and viewDidAppear copies the bean into
 * the views. Tapping a row opens MyCommonEditStyle2Activity with a request code, and
 * onActivityResult writes the returned text into both the bean and the matching view. The done
 * button sends the whole bean back to the same endpoint with type=update, mirrors some fields into
 * the "login" preferences, and finishes with a result intent.
 */
package com.pellebex.meeti.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.MyUserInfoDetailBean;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;
import com.pellebex.meeti.view.MyCommonEditStyle2Activity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMyInfoActivity extends BaseActivity {
	
    private Button btndone;
    /**
     * iv_star_1 to iv_star_6 show the user's level as a row of stars, iv_v is shown only when the
     * avatar check flag is "1", and iv_back leaves the screen without saving.
     */
    private ImageView iv_v,iv_photo,iv_sex,iv_star_1,iv_star_2,iv_star_3,iv_star_4,iv_star_5,iv_star_6,iv_back;
    private ProgressBar progressbar;
    
    /**
     * The single copy of the profile for this screen: getUserDetail fills it, each editor result
     * overwrites one or two of its fields, and saveData sends all of its editable fields, so edits
     * live only here until done is pressed.
     */
    private MyUserInfoDetailBean myInfoDetailBean;
    
    private TextView tv_user_value,tv_user_name,tv_user_location,tv_signature,tv_base_nickname,tv_company,tv_school,tv_job,tv_trade,tv_city,tv_location,tv_hobby,tv_attention,tv_height,tv_weight,tv_blood,tv_skill,tv_resume;
    private RelativeLayout rl_nickname,rl_height,rl_weight,rl_blood,rl_hobby,rl_school,rl_company,rl_resume,rl_job,rl_trade,rl_city,rl_signature,rl_attention,rl_skill; 

    private String Gender,Nickname,TouXiang,Signature,Role;
    /**
     * Cached copy of the bean's level, set each time setLevelStar runs.
     */
    private int level;
    private ImageLoader imageLoader;   
    private SharedPreferences shared;
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState); 
	    
	    // Loads the avatar into iv_photo in viewDidAppear; onDestroy calls its destroy method.
	    imageLoader = new ImageLoader();
	    myInfoDetailBean = new MyUserInfoDetailBean();
	    
	    // Reads the cached login values from the same "login" preferences file that saveData
	    // writes to after a successful update.
	    shared = getSharedPreferences("login", android.content.Context.MODE_PRIVATE);
        Gender = shared.getString("AppUserGender", "Female");
        Nickname = shared.getString("user_name", "");
        TouXiang = shared.getString("AppUserPhoto", "");
        Signature = shared.getString("AppUserSignature", "");
	    
	    // Only kicks off BaseActivity's task here; the layout is inflated and the data loaded by
	    // the hook overrides below, not directly in onCreate.
	    getUIAsyncTask().execute();
    }
    
    /**
     * Shows exactly `level` stars, counting from the first: for level 4, stars 1 to 4 become
     * VISIBLE and 5 and 6 GONE. A level outside 1 to 6 (for example 0 or 7) matches no branch, so
     * the stars keep whatever visibility the layout or an earlier call gave them.
     */
    public void setLevelStar(){
		level = myInfoDetailBean.getLevel();
		if(level == 1){
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.GONE);
			iv_star_3.setVisibility(View.GONE);
			iv_star_4.setVisibility(View.GONE);
			iv_star_5.setVisibility(View.GONE);
			iv_star_6.setVisibility(View.GONE);
		}else if(level == 2){
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.GONE);
			iv_star_4.setVisibility(View.GONE);
			iv_star_5.setVisibility(View.GONE);
			iv_star_6.setVisibility(View.GONE);
		}else if(level == 3){
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.VISIBLE);
			iv_star_4.setVisibility(View.GONE);
			iv_star_5.setVisibility(View.GONE);
			iv_star_6.setVisibility(View.GONE);
		}else if(level == 4){
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.VISIBLE);
			iv_star_4.setVisibility(View.VISIBLE);
			iv_star_5.setVisibility(View.GONE);
			iv_star_6.setVisibility(View.GONE);
		}else if(level == 5){
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.VISIBLE);
			iv_star_4.setVisibility(View.VISIBLE);
			iv_star_5.setVisibility(View.VISIBLE);
			iv_star_6.setVisibility(View.GONE);
		}else if(level == 6){
			iv_star_1.setVisibility(View.VISIBLE);
			iv_star_2.setVisibility(View.VISIBLE);
			iv_star_3.setVisibility(View.VISIBLE);
			iv_star_4.setVisibility(View.VISIBLE);
			iv_star_5.setVisibility(View.VISIBLE);
			iv_star_6.setVisibility(View.VISIBLE);
		}
    	
    }
    
    @Override
    public void viewWillAppear(){
    	
        // The layout has to be set before the findViewById calls below, otherwise every lookup
        // returns null and the listener setup fails.
        this.setContentView(R.layout.change_my_userinfo_new);
	        
        btndone = (Button)findViewById(R.id.btndone);
        iv_v = (ImageView)findViewById(R.id.iv_v);
        iv_photo = (ImageView)findViewById(R.id.iv_photo);
        iv_sex = (ImageView)findViewById(R.id.iv_sex);
        iv_star_1 = (ImageView)findViewById(R.id.iv_star_1);
        iv_star_2 = (ImageView)findViewById(R.id.iv_star_2);
        iv_star_3 = (ImageView)findViewById(R.id.iv_star_3);
        iv_star_4 = (ImageView)findViewById(R.id.iv_star_4);
        iv_star_5 = (ImageView)findViewById(R.id.iv_star_5);
        iv_star_6 = (ImageView)findViewById(R.id.iv_star_6);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        // This bar is handed to the ImageLoader together with iv_photo while the avatar loads.
        progressbar = (ProgressBar)findViewById(R.id.pb_touxiang);
	    
	    
        tv_user_name = (TextView)findViewById(R.id.tv_user_name);
        tv_user_location = (TextView)findViewById(R.id.tv_user_location);
        tv_signature = (TextView)findViewById(R.id.tv_signature);
        tv_base_nickname = (TextView)findViewById(R.id.tv_base_nickname);
        tv_company = (TextView)findViewById(R.id.tv_company);
        tv_school = (TextView)findViewById(R.id.tv_school);
        tv_job = (TextView)findViewById(R.id.tv_job);
        tv_trade = (TextView)findViewById(R.id.tv_trade);
        tv_city = (TextView)findViewById(R.id.tv_city);
        tv_hobby = (TextView)findViewById(R.id.tv_hobby);
        tv_attention = (TextView)findViewById(R.id.tv_attention);
        tv_height = (TextView)findViewById(R.id.tv_height);
        tv_weight = (TextView)findViewById(R.id.tv_weight);
        tv_blood = (TextView)findViewById(R.id.tv_blood);
        tv_skill = (TextView)findViewById(R.id.tv_skill);
        tv_resume = (TextView)findViewById(R.id.tv_resume);
        tv_user_value = (TextView)findViewById(R.id.tv_user_value);       
        
        rl_nickname = (RelativeLayout)findViewById(R.id.rl_nickname);
        rl_height = (RelativeLayout)findViewById(R.id.rl_height);
        rl_weight = (RelativeLayout)findViewById(R.id.rl_weight);
        rl_blood = (RelativeLayout)findViewById(R.id.rl_blood);
        rl_hobby = (RelativeLayout)findViewById(R.id.rl_hobby);
        rl_school = (RelativeLayout)findViewById(R.id.rl_school);
        rl_company = (RelativeLayout)findViewById(R.id.rl_company);
        rl_resume = (RelativeLayout)findViewById(R.id.rl_resume);
        rl_job = (RelativeLayout)findViewById(R.id.rl_job);
        rl_trade = (RelativeLayout)findViewById(R.id.rl_trade);
        rl_city = (RelativeLayout)findViewById(R.id.rl_city);
        rl_attention = (RelativeLayout)findViewById(R.id.rl_attention);
        rl_signature = (RelativeLayout)findViewById(R.id.rl_signature);
        rl_skill = (RelativeLayout)findViewById(R.id.rl_skill);
        
        // Every clickable row and both buttons share the single onclick listener, which branches
        // on the view id; a new row needs both a line here and a case there.
        iv_back.setOnClickListener(onclick);
        btndone.setOnClickListener(onclick);
        rl_nickname.setOnClickListener(onclick);
        rl_height.setOnClickListener(onclick);
        rl_weight.setOnClickListener(onclick);
        rl_blood.setOnClickListener(onclick);
        rl_hobby.setOnClickListener(onclick);
        rl_school.setOnClickListener(onclick);
        rl_company.setOnClickListener(onclick);
        rl_resume.setOnClickListener(onclick);
        rl_job.setOnClickListener(onclick);
        rl_signature.setOnClickListener(onclick);
        rl_attention.setOnClickListener(onclick);
        rl_skill.setOnClickListener(onclick);
        rl_trade.setOnClickListener(onclick);
        rl_city.setOnClickListener(onclick);
                
    }
    
    @Override
    public void viewLoadingInBackground(){
	    // The whole load step is getUserDetail, which fills myInfoDetailBean in place and returns
	    // nothing.
	    getUserDetail();
    }
    
    @Override
    public void taskWillDo(){
    	
    }
    
    @Override
    public void taskDoingInBackground(){
    	
    }
    
    @Override
    public void taskDone(){
    	
    }

    @Override
    public void viewDidAppear(){
    	
    	// Needs viewWillAppear to have bound the views and getUserDetail to have filled the bean;
    	// the header fields and gender are written without null checks, so they rely on the server
    	// response having been parsed.
    	if(myInfoDetailBean != null){
    		imageLoader.setImagSrc(iv_photo, progressbar, myInfoDetailBean.getTouxiang(), 0);
    		tv_user_name.setText(myInfoDetailBean.getUser_name());
    		tv_user_location.setText(myInfoDetailBean.getCity());
    		tv_user_value.setText(myInfoDetailBean.getShenjia());
    		
    		final Resources res = getBaseContext().getResources();
    		// Only the exact string "Male" selects the male icon; any other value, including
    		// different letter case, gets the female icon.
    		if(myInfoDetailBean.getGender().equals("Male")){
    			iv_sex.setImageDrawable(res.getDrawable(R.drawable.img_sex_man));
    		}else{
    			iv_sex.setImageDrawable(res.getDrawable(R.drawable.img_sex_woman));
    		}
    		
    		// set authentic sign
    		if(myInfoDetailBean.getTouxiang_check().equals("1")){
    			iv_v.setVisibility(View.VISIBLE);
    		}else{
    			iv_v.setVisibility(View.GONE);
    		}
    		
            // Each optional field overwrites its TextView only when the server value is non-null
            // and non-empty, so empty values leave the layout's default text in place.
            tv_base_nickname.setText(myInfoDetailBean.getUser_name());
            if(myInfoDetailBean.getCompany() != null && myInfoDetailBean.getCompany().length() > 0){
            	tv_company.setText(myInfoDetailBean.getCompany());
            }
            if(myInfoDetailBean.getZhiye() != null && myInfoDetailBean.getZhiye().length() > 0){
            	tv_job.setText(myInfoDetailBean.getZhiye());
            }
            if(myInfoDetailBean.getHangye() != null && myInfoDetailBean.getHangye().length() > 0){
            	tv_trade.setText(myInfoDetailBean.getHangye());
            }
            if(myInfoDetailBean.getSchool() != null && myInfoDetailBean.getSchool().length() > 0){
            	tv_school.setText(myInfoDetailBean.getSchool());
            }
            // Province and city are joined with no separator and only when both are present:
            // province "A" and city "B" show "AB", and a missing city leaves the row unchanged.
            if(myInfoDetailBean.getCity() != null && myInfoDetailBean.getCity().length() > 0
            		&& myInfoDetailBean.getProvince() != null && myInfoDetailBean.getProvince().length() > 0){
            	tv_city.setText(myInfoDetailBean.getProvince() + myInfoDetailBean.getCity());
            }
            if(myInfoDetailBean.getChumo() != null && myInfoDetailBean.getChumo().length() > 0){
            	tv_location.setText(myInfoDetailBean.getChumo());
            }
            if(myInfoDetailBean.getGuanzhu_hangye() != null && myInfoDetailBean.getGuanzhu_hangye().length() > 0){
            	tv_attention.setText(myInfoDetailBean.getGuanzhu_hangye());
            }
            if(myInfoDetailBean.getAihao() != null && myInfoDetailBean.getAihao().length() > 0){
            	tv_hobby.setText(myInfoDetailBean.getAihao());
            }
            if(myInfoDetailBean.getSignature() != null && myInfoDetailBean.getSignature().length() > 0){
            	tv_signature.setText(myInfoDetailBean.getSignature());
            }
            if(myInfoDetailBean.getShengao() != null && myInfoDetailBean.getShengao().length() > 0){
            	tv_height.setText(myInfoDetailBean.getShengao());
            }
            if(myInfoDetailBean.getTizhong() != null && myInfoDetailBean.getTizhong().length() > 0){
            	tv_weight.setText(myInfoDetailBean.getTizhong());
            }
            if(myInfoDetailBean.getXuexing() != null && myInfoDetailBean.getXuexing().length() > 0){
            	tv_blood.setText(myInfoDetailBean.getXuexing());
            }
            if(myInfoDetailBean.getShanchang() != null && myInfoDetailBean.getShanchang().length() > 0){
            	tv_skill.setText(myInfoDetailBean.getShanchang());
            }
            if(myInfoDetailBean.getJianli() != null && myInfoDetailBean.getJianli().length() > 0){
            	tv_resume.setText(myInfoDetailBean.getJianli());
            }
            
            // Runs last, after the bean is known to be filled, because it reads the level from it.
            setLevelStar();
    		
    	}
    }

    @Override 
    protected void onResume(){ 
        super.onResume(); 
        // onPause sets the field to null, so each resume after the first builds a new thread; a
        // Thread object can be started only once.
        if(thread == null){
        	thread = new NewComingMessageThread();
        }
        // The flag is set before start so the loop in run() is entered; it is volatile so
        // onPause's write from the UI thread is seen by the loop.
        thread.running = true;
        thread.start();
    } 
    
    @Override 
    protected void onPause(){ 
        super.onPause();
        // Clearing the flag ends the loop at its next check, and interrupt wakes the thread from
        // its five-second sleep so it exits at once.
        thread.running = false;
        thread.interrupt();
        thread = null;
    }  
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	
    	// Paired with the ImageLoader created in onCreate.
    	imageLoader.destroy();
    	
    }
        
    /**
     * Each row opens MyCommonEditStyle2Activity with the current value in "value", a title, a hint
     * and a style number, under a request code that onActivityResult uses to decide which bean
     * field and view to update. The codes are 100 nickname, 102 city, 103 height, 104 weight, 105
     * blood type, 121 hobby, 124 school, 126 company, 127 job, 130 resume, 140 trade, 141
     * signature, 142 attention and 143 skill.
     */
    private View.OnClickListener onclick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.iv_back:
					finish();
				    // Leaving here discards unsaved edits, because they live only in
				    // myInfoDetailBean; the back key in onKeyDown does the same with the same
				    // animation.
				    overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
					break;
				case R.id.btndone:
					// The only path that sends edits to the server.
					saveData();
					break;
				case R.id.rl_nickname:
					Intent intentRlNickname = new Intent();
					// The nickname editor receives only the nickname; both name views are updated
					// when its result returns under code 100.
					intentRlNickname.putExtra("value", myInfoDetailBean.getUser_name());
					intentRlNickname.putExtra("title", "修改昵称");
					intentRlNickname.putExtra("hint", "昵称只能使用中文、英文或数字");
					intentRlNickname.putExtra("style", 0);
					intentRlNickname.setClass(ChangeMyInfoActivity.this, MyCommonEditStyle2Activity.class);
					startActivityForResult(intentRlNickname, 100);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case R.id.rl_city:
					Intent intentRl_city = new Intent();
					// City is the one two-part editor: the province goes in "value" and the city
					// in "valuesub", and both come back as retValue and retValueSub.
					intentRl_city.putExtra("value", myInfoDetailBean.getProvince());
					intentRl_city.putExtra("valuesub", myInfoDetailBean.getCity());
					intentRl_city.putExtra("title", "修改城市");
					intentRl_city.putExtra("hint", "");
					intentRl_city.putExtra("unit", "");
					intentRl_city.putExtra("style", 5);
					intentRl_city.setClass(ChangeMyInfoActivity.this, MyCommonEditStyle2Activity.class);
					startActivityForResult(intentRl_city, 102);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case R.id.rl_hobby:
					Intent intentRl_hobby = new Intent();
					intentRl_hobby.putExtra("value", myInfoDetailBean.getAihao());
					intentRl_hobby.putExtra("title", "修改爱好");
					intentRl_hobby.putExtra("hint", "");
					intentRl_hobby.putExtra("style", 1);
					intentRl_hobby.setClass(ChangeMyInfoActivity.this, MyCommonEditStyle2Activity.class);
					startActivityForResult(intentRl_hobby, 121);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
					
				case R.id.rl_school:
					Intent intentRl_school = new Intent();
					intentRl_school.putExtra("value", myInfoDetailBean.getSchool());
					intentRl_school.putExtra("title", "修改学校");
					intentRl_school.putExtra("hint", "");
					intentRl_school.putExtra("style", 0);
					intentRl_school.setClass(ChangeMyInfoActivity.this, MyCommonEditStyle2Activity.class);
					startActivityForResult(intentRl_school, 124);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case R.id.rl_company:
					Intent intentRl_company = new Intent();
					intentRl_company.putExtra("value", myInfoDetailBean.getCompany());
					intentRl_company.putExtra("title", "修改公司");
					intentRl_company.putExtra("hint", "");
					intentRl_company.putExtra("style", 0);
					intentRl_company.setClass(ChangeMyInfoActivity.this, MyCommonEditStyle2Activity.class);
					startActivityForResult(intentRl_company, 126);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case R.id.rl_job:
					Intent intentRl_job = new Intent();
					intentRl_job.putExtra("value", myInfoDetailBean.getZhiye());
					intentRl_job.putExtra("title", "修改职位");
					intentRl_job.putExtra("hint", "");
					intentRl_job.putExtra("style", 0);
					intentRl_job.setClass(ChangeMyInfoActivity.this, MyCommonEditStyle2Activity.class);
					startActivityForResult(intentRl_job, 127);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case R.id.rl_trade:
					Intent intentRl_trade = new Intent();
					intentRl_trade.putExtra("value", myInfoDetailBean.getHangye());
					intentRl_trade.putExtra("title", "修改行业");
					intentRl_trade.putExtra("hint", "");
					intentRl_trade.putExtra("style", 0);
					intentRl_trade.setClass(ChangeMyInfoActivity.this, MyCommonEditStyle2Activity.class);
					startActivityForResult(intentRl_trade, 140);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case R.id.rl_signature:
					Intent intentRl_signature = new Intent();
					intentRl_signature.putExtra("value", myInfoDetailBean.getSignature());
					intentRl_signature.putExtra("title", "修改签名");
					intentRl_signature.putExtra("hint", "");
					intentRl_signature.putExtra("style", 0);
					intentRl_signature.setClass(ChangeMyInfoActivity.this, MyCommonEditStyle2Activity.class);
					startActivityForResult(intentRl_signature, 141);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case R.id.rl_attention:
					Intent intentRl_attention = new Intent();
					intentRl_attention.putExtra("value", myInfoDetailBean.getGuanzhu_hangye());
					intentRl_attention.putExtra("title", "修改关注行业");
					intentRl_attention.putExtra("hint", "");
					intentRl_attention.putExtra("style", 1);
					intentRl_attention.setClass(ChangeMyInfoActivity.this, MyCommonEditStyle2Activity.class);
					startActivityForResult(intentRl_attention, 142);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
								
				case R.id.rl_skill:
					Intent intentRl_skill = new Intent();
					intentRl_skill.putExtra("value", myInfoDetailBean.getShanchang());
					intentRl_skill.putExtra("title", "修改擅长");
					intentRl_skill.putExtra("hint", "");
					intentRl_skill.putExtra("style", 1);
					intentRl_skill.setClass(ChangeMyInfoActivity.this, MyCommonEditStyle2Activity.class);
					startActivityForResult(intentRl_skill, 143);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case R.id.rl_resume:
					Intent intentRl_resume = new Intent();
					intentRl_resume.putExtra("value", myInfoDetailBean.getJianli());
					intentRl_resume.putExtra("title", "修改简历");
					intentRl_resume.putExtra("hint", "");
					intentRl_resume.putExtra("style", 1);
					intentRl_resume.setClass(ChangeMyInfoActivity.this, MyCommonEditStyle2Activity.class);
					startActivityForResult(intentRl_resume, 130);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case R.id.rl_height:
					Intent intentRlHeight = new Intent();
					intentRlHeight.putExtra("value", myInfoDetailBean.getShengao());
					intentRlHeight.putExtra("title", "修改身高");
					intentRlHeight.putExtra("hint", "");
					// Height is the only row that passes a non-empty unit, "cm".
					intentRlHeight.putExtra("unit", "cm");
					intentRlHeight.putExtra("style", 2);
					intentRlHeight.setClass(ChangeMyInfoActivity.this, MyCommonEditStyle2Activity.class);
					startActivityForResult(intentRlHeight, 103);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case R.id.rl_weight:
					Intent intentRlWeight = new Intent();
					intentRlWeight.putExtra("value", myInfoDetailBean.getTizhong());
					intentRlWeight.putExtra("title", "修改体重");
					intentRlWeight.putExtra("hint", "");
					intentRlWeight.putExtra("unit", "");
					// Weight choices are passed as one comma-separated string whose first entry is
					// empty, followed by thirteen ranges, with style 4 as for blood type.
					intentRlWeight.putExtra("srclist", ",35公斤以下,35－40公斤,40－45公斤,45－50公斤,50－55公斤,55－60公斤,60－65公斤,65－70公斤,70－75公斤,75－80公斤,80－85公斤,85－90公斤,90公斤以上");
					intentRlWeight.putExtra("style", 4);
					intentRlWeight.setClass(ChangeMyInfoActivity.this, MyCommonEditStyle2Activity.class);
					startActivityForResult(intentRlWeight, 104);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case R.id.rl_blood:
					Intent intentRlBlood = new Intent();
					intentRlBlood.putExtra("value", myInfoDetailBean.getXuexing());
					intentRlBlood.putExtra("title", "修改血型");
					intentRlBlood.putExtra("hint", "");
					intentRlBlood.putExtra("unit", "");
					// Blood type uses the same style 4 and a five-entry comma-separated list.
					intentRlBlood.putExtra("srclist", "秘密,A型,B型,AB型,O型");
					intentRlBlood.putExtra("style", 4);
					intentRlBlood.setClass(ChangeMyInfoActivity.this, MyCommonEditStyle2Activity.class);
					startActivityForResult(intentRlBlood, 105);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
					
				default:break;
			}
			
		}
    };
    
	/**
	 * Only what == 1 has a branch, and it is empty; the polling thread sends what == 2, which
	 * falls to the default branch.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			int tag = msg.what;
			switch(tag){
				case 1:
					break;
					
				default:break;
			}
		}
	}; 
	
	/**
	 * Posts a message to the handler every five seconds while running is true; onResume and
	 * onPause start and stop it.
	 */
	class NewComingMessageThread extends Thread {
		public volatile boolean running = true;
		@Override
		public void run() {
			if(running){
				try {
					while(running){
						handler.sendEmptyMessage(2);
						// An interrupt during this sleep throws InterruptedException, which the
						// catch below prints, and run() then returns, ending the thread.
						Thread.sleep(5 * 1000);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The first thread comes from this initializer; later ones are created in onResume.
	 */
	private NewComingMessageThread thread = new NewComingMessageThread();
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	super.onActivityResult(requestCode, resultCode, data);
    	// Each branch takes the result only for its own request code and RESULT_OK, and only when
    	// retValue is non-empty, so a cancelled editor or an empty answer leaves both the bean and
    	// the view unchanged and a field cannot be cleared this way.
    	if(requestCode == 100 && resultCode == RESULT_OK){
    		String retValue = data.getExtras().getString("retValue");
    		if(retValue != null && retValue.length() > 0){
    			myInfoDetailBean.setUser_name(retValue);
    			tv_user_name.setText(retValue);
    			tv_base_nickname.setText(retValue);
    		}
    	}else if(requestCode == 102 && resultCode == RESULT_OK){
    		String retValue = data.getExtras().getString("retValue");
    		String retValueSub = data.getExtras().getString("retValueSub");
    		if(retValue != null && retValue.length() > 0){
    			myInfoDetailBean.setProvince(retValue);
    			// retValueSub is stored without its own check, so the city can become null or
    			// empty while the province is set.
    			myInfoDetailBean.setCity(retValueSub);
    			// Here the text has a space between province and city, while viewDidAppear and the
    			// saved preferences join them without one.
    			tv_city.setText(retValue + " " + retValueSub);
    		}
    	}else if(requestCode == 103 && resultCode == RESULT_OK){
    		String retValue = data.getExtras().getString("retValue");
    		if(retValue != null && retValue.length() > 0){
    			myInfoDetailBean.setShengao(retValue);
    			tv_height.setText(retValue);
    		}
    	}else if(requestCode == 104 && resultCode == RESULT_OK){
    		String retValue = data.getExtras().getString("retValue");
    		if(retValue != null && retValue.length() > 0){
    			myInfoDetailBean.setTizhong(retValue);
    			tv_weight.setText(retValue);
    		}
    	}else if(requestCode == 105 && resultCode == RESULT_OK){
    		String retValue = data.getExtras().getString("retValue");
    		if(retValue != null && retValue.length() > 0){
    			myInfoDetailBean.setXuexing(retValue);
    			tv_blood.setText(retValue);
    		}
    	}else if(requestCode == 121 && resultCode == RESULT_OK){
    		String retValue = data.getExtras().getString("retValue");
    		if(retValue != null && retValue.length() > 0){
    			myInfoDetailBean.setAihao(retValue);
    			tv_hobby.setText(retValue);
    		}
    	}else if(requestCode == 124 && resultCode == RESULT_OK){
    		String retValue = data.getExtras().getString("retValue");
    		if(retValue != null && retValue.length() > 0){
    			myInfoDetailBean.setSchool(retValue);
    			tv_school.setText(retValue);
    		}
    	}else if(requestCode == 126 && resultCode == RESULT_OK){
    		String retValue = data.getExtras().getString("retValue");
    		if(retValue != null && retValue.length() > 0){
    			myInfoDetailBean.setCompany(retValue);
    			tv_company.setText(retValue);
    		}
    	}else if(requestCode == 127 && resultCode == RESULT_OK){
    		String retValue = data.getExtras().getString("retValue");
    		if(retValue != null && retValue.length() > 0){
    			myInfoDetailBean.setZhiye(retValue);
    			tv_job.setText(retValue);
    		}
    	}else if(requestCode == 130 && resultCode == RESULT_OK){
    		String retValue = data.getExtras().getString("retValue");
    		if(retValue != null && retValue.length() > 0){
    			myInfoDetailBean.setJianli(retValue);
    			tv_resume.setText(retValue);
    		}
    	}else if(requestCode == 142 && resultCode == RESULT_OK){
    		String retValue = data.getExtras().getString("retValue");
    		if(retValue != null && retValue.length() > 0){
    			myInfoDetailBean.setGuanzhu_hangye(retValue);
    			tv_attention.setText(retValue);
    		}
    	}else if(requestCode == 140 && resultCode == RESULT_OK){
    		String retValue = data.getExtras().getString("retValue");
    		if(retValue != null && retValue.length() > 0){
    			myInfoDetailBean.setHangye(retValue);
    			tv_trade.setText(retValue);
    		}
    	}else if(requestCode == 143 && resultCode == RESULT_OK){
    		String retValue = data.getExtras().getString("retValue");
    		if(retValue != null && retValue.length() > 0){
    			myInfoDetailBean.setShanchang(retValue);
    			tv_skill.setText(retValue);
    		}
    	}else if(requestCode == 141 && resultCode == RESULT_OK){
    		String retValue = data.getExtras().getString("retValue");
    		if(retValue != null && retValue.length() > 0){
    			myInfoDetailBean.setSignature(retValue);
    			tv_signature.setText(retValue);
    		}
    	}
    	
    }
    
	/**
	 * Posts the login user id as "using" and parses the reply's "data" value as a second JSON
	 * object holding the profile keys. If the response is null or empty it returns and leaves the
	 * bean as created.
	 */
	private void getUserDetail(){
		
		HashMap<String, String> paramMap= new HashMap<String, String>();
		
		// The "" + prefix turns the user id from MeetiUtil into the String the parameter map
		// needs.
		paramMap.put("using", ""+MeetiUtil.getLoginUserid(this));
		
		String result = HttpUtils.doPost("user/user_data.php", paramMap);

		if (result == null || result.length() <= 0) {
			return;
		}
		
		try {
			JSONObject jsonObj_data = new JSONObject(result);
			// "data" is read as text and parsed again, so it must itself hold a JSON object.
			String data = jsonObj_data.getString("data");
			
			JSONObject jsonObj = new JSONObject(data);
			
			// Any missing key makes its getter throw JSONException, which stops the remaining
			// setters; fields set before it keep their new values and the rest keep their old
			// ones.
			myInfoDetailBean.setUser_id(jsonObj.getString("user_id"));
			myInfoDetailBean.setCode(jsonObj.getString("code"));
			myInfoDetailBean.setUser_name(jsonObj.getString("user_name"));			
			// level is read as an int because setLevelStar compares it with integers 1 to 6; a
			// non-numeric value throws here.
			myInfoDetailBean.setLevel(jsonObj.getInt("level"));
			myInfoDetailBean.setShenjia(jsonObj.getString("shenjia"));
			myInfoDetailBean.setGender(jsonObj.getString("gender"));
			myInfoDetailBean.setTouxiang(jsonObj.getString("touxiang"));
			myInfoDetailBean.setSignature(jsonObj.getString("signature"));
			myInfoDetailBean.setProvince(jsonObj.getString("province"));
			myInfoDetailBean.setCity(jsonObj.getString("city"));
			myInfoDetailBean.setAihao(jsonObj.getString("aihao"));
			myInfoDetailBean.setCompany(jsonObj.getString("company"));
			myInfoDetailBean.setZhiye(jsonObj.getString("zhiye"));
			myInfoDetailBean.setHangye(jsonObj.getString("hangye"));
			myInfoDetailBean.setSchool(jsonObj.getString("school"));
			myInfoDetailBean.setGuanzhu_hangye(jsonObj.getString("guanzhu_hangye"));
			myInfoDetailBean.setShanchang(jsonObj.getString("shanchang"));
			myInfoDetailBean.setShengao(jsonObj.getString("shengao"));
			myInfoDetailBean.setTizhong(jsonObj.getString("tizhong"));
			myInfoDetailBean.setXuexing(jsonObj.getString("xuexing"));
			myInfoDetailBean.setJianli(jsonObj.getString("jianli"));
			myInfoDetailBean.setTouxiang_check(jsonObj.getString("touxiang_check"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
    
    /**
     * Runs as a MyAsyncTask that shows "数据处理中..." while working. onPreExecute builds the
     * parameters on the UI thread from the current bean, doInBackground only performs the POST,
     * and onPostExecute reads the reply back on the UI thread.
     */
    private void saveData(){
		
		new MyAsyncTask(this, "", "数据处理中...") {

			HashMap<String, String> paramMap= new HashMap<String, String>();
			String response = "";
			
			@Override
			protected void onPreExecute(){
				super.onPreExecute();
				
				// The same endpoint as the load, told apart by type=update; "s" is derived by
				// MeetiUtil.calcAuthKey from the same user id sent as "using".
				paramMap.put("using", ""+MeetiUtil.getLoginUserid(ChangeMyInfoActivity.this.getBaseContext()));
				paramMap.put("type", "update");
				paramMap.put("s", MeetiUtil.calcAuthKey(""+MeetiUtil.getLoginUserid(ChangeMyInfoActivity.this.getBaseContext())));
				paramMap.put("device", "Android");
				
				// All editable fields are sent on every save, not just the changed ones; gender,
				// level and shenjia are not sent, since this screen does not edit them.
				paramMap.put("user_name", myInfoDetailBean.getUser_name());
				paramMap.put("signature", myInfoDetailBean.getSignature());
				paramMap.put("province", myInfoDetailBean.getProvince());
				paramMap.put("city", myInfoDetailBean.getCity());
				paramMap.put("aihao", myInfoDetailBean.getAihao());
				paramMap.put("company", myInfoDetailBean.getCompany());
				paramMap.put("zhiye", myInfoDetailBean.getZhiye());	
				paramMap.put("hangye", myInfoDetailBean.getHangye());
				paramMap.put("school", myInfoDetailBean.getSchool());
				paramMap.put("guanzhu_hangye", myInfoDetailBean.getGuanzhu_hangye());
				paramMap.put("shanchang", myInfoDetailBean.getShanchang());
				paramMap.put("shengao", myInfoDetailBean.getShengao());
				paramMap.put("tizhong", myInfoDetailBean.getTizhong());
				paramMap.put("xuexing", myInfoDetailBean.getXuexing());
				paramMap.put("jianli", myInfoDetailBean.getJianli());
							
			}
			
			@Override
			protected Void doInBackground(Void... params) {

				// The reply is kept in the field so onPostExecute can read it; an empty or null
				// reply makes onPostExecute do nothing and the screen stays open.
				response = HttpUtils.doPost("user/user_data.php", paramMap);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				if(response != null && response.length() > 0){
		    		try {
		    			JSONObject jsonObj = new JSONObject(response);
		    			// A status of 1 means success; any other status shows the server's "msg"
		    			// text in a dialog and keeps the screen open for another try.
		    			int return_code = jsonObj.getInt("status");
						if (return_code == 1) {
							
				            SharedPreferences sharedPreferences = ChangeMyInfoActivity.this.getSharedPreferences("login", android.content.Context.MODE_PRIVATE);
				             
				            SharedPreferences.Editor editor = sharedPreferences.edit();
				            // Mirrors the saved profile into the "login" preferences that onCreate
				            // reads; commit writes synchronously before the screen finishes.
				            editor.putString("user_name",myInfoDetailBean.getUser_name());	
				            editor.putString("AppUserGender",myInfoDetailBean.getGender());	
				            editor.putString("AppUserSignature",myInfoDetailBean.getSignature());
				            editor.putInt("AppUserLevel", myInfoDetailBean.getLevel());
				            // Stored as province and city joined with no space, the same form the
				            // result intent carries.
				            editor.putString("AppUserCity", myInfoDetailBean.getProvince()+myInfoDetailBean.getCity());
				            editor.putString("AppUserValue", myInfoDetailBean.getShenjia());
				            editor.commit();
							
							// The caller gets changed=true plus name, city and signature, so it
							// can refresh its own views without reloading the profile.
							Intent intent = new Intent();
							intent.putExtra("changed", true);
							intent.putExtra("name", myInfoDetailBean.getUser_name());
							intent.putExtra("city", myInfoDetailBean.getProvince()+myInfoDetailBean.getCity());
							intent.putExtra("signature", myInfoDetailBean.getSignature());
				
							ChangeMyInfoActivity.this.setResult(RESULT_OK, intent);
							ChangeMyInfoActivity.this.finish();
							ChangeMyInfoActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);							
						}else{
							String errMsg = jsonObj.getString("msg");
							showErrMessage(errMsg);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}					
				}

			}		
		}.execute();	
	}
    
    /**
     * A modal dialog titled "错误" with one "关闭" button; the null listener means the button only
     * dismisses it.
     */
    private void showErrMessage(String errmsg){
        new AlertDialog.Builder(this) 
        .setTitle("错误") 
        .setMessage(errmsg) 
        .setPositiveButton("关闭",null) 
        .show(); 
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key is consumed and handled like iv_back, finishing with the slide-right
    	// animation; other keys go to the default handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		finish();
    		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
}
