/*
 * Lets a new user pick one number from a grid of twenty cells as the third sign-up step, then
 * passes it on to NewRegister4 together with the sign-up fields from earlier steps. onCreate reads
 * those fields from the intent extras and starts a worker thread. The worker posts to
 * getMeiYuNo.php, appends the noused and then the used numbers to the shared
 * MyApplication.selectNoList, and then sends message 1 to a main-thread handler. Only then does
 * initview bind the views, fill the cells in list order and disable cells whose number is marked
 * used. onClick keeps the text of the last tapped cell in num, and the finish button will not
 * continue while num is null or empty.
 */
package com.pellebex.meeti.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellebex.meeti.MyApplication;
import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.SelectedNoBean;
import com.pellebex.meeti.util.HttpUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns off lint's NewApi warnings for the whole class, so calls newer than the minimum API level
 * are not flagged anywhere in it.
 */
@SuppressLint({ "NewApi", "NewApi" })
public class NewRegister3 extends Activity implements View.OnClickListener {
	// Looked up and given its listener only inside initview, so until the worker's message has
	// been handled, tapping this button does nothing.
	private ImageButton finish;
	// Raw body of the POST reply, written and read only on the worker thread inside MyThread.run;
	// the main thread never touches it.
	private String regResponse;
	// Overlay images paired one to one with the text cells by the same row and column digits (no42
	// belongs to tv_checked_num42). initview makes an overlay visible only when its cell holds a
	// number whose is_used is "1".
	private ImageView no11, no12, no21, no22, no31, no32, no41, no42, no51, no52,
			no61, no62, no71, no72, no81, no82, no91, no92, no101, no102;
	// Twenty tappable cells named by row 1 to 10 and column 1 or 2. List index g fills the cell in
	// row g/2+1 and column g%2+1, so index 7 lands in row 4, column 2, which is tv_checked_num42.
	private TextView tv_checked_num11, tv_checked_num12, tv_checked_num21,
			tv_checked_num22, tv_checked_num31, tv_checked_num32,
			tv_checked_num41, tv_checked_num42, tv_checked_num51,
			tv_checked_num52, tv_checked_num61, tv_checked_num62,
			tv_checked_num71, tv_checked_num72, tv_checked_num81,
			tv_checked_num82, tv_checked_num91, tv_checked_num92,
			tv_checked_num101, tv_checked_num102;
	// Text of the most recently tapped cell. It stays null until a cell is tapped, and the finish
	// button treats null and the empty string alike as no choice made.
	private String num = null;
	// Built during field initialisation, which runs while the activity is constructed on the main
	// thread. The handler is therefore tied to the main looper, so initview runs on the thread
	// that is allowed to touch views even though the message comes from the worker.
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 1 is the only code the worker sends, and it sends it after a good reply, an
			// empty reply or a JSON error alike. Any other what value is ignored.
			if (msg.what == 1) {
				initview();
			}
		}
	};
	// Sign-up fields taken from the launching intent and handed on unchanged to NewRegister4 when
	// the user finishes; the password is kept only to forward it.
	private String nickname;
	private String profession;
	private String gender;
	private String phone_number;
	private String password;
	private String currCity;
	private String provinceCurrent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be in place before initview looks up every cell. The handler's message
		// cannot be processed until onCreate returns, because both run on the main thread, so the
		// order here is safe even if the worker replies at once.
		setContentView(R.layout.new_register3);
		// The lists are static and shared across the application. Clearing them before the worker
		// and initview refill them keeps numbers from an earlier visit from being counted twice.
		MyApplication.kexuan.clear();
		MyApplication.bukexuan.clear();
		MyApplication.selectNoList.clear();
		// getExtras returns null when the launching intent carries no extras, and the next line
		// would then throw, so the previous step has to supply this bundle. A key missing from the
		// bundle only leaves its field null, which is then forwarded as null.
		Bundle extras = getIntent().getExtras();
		nickname = extras.getString("nickname");
		profession = extras.getString("profession");
		gender = extras.getString("gender");
		phone_number = extras.getString("phone_number");
		currCity = extras.getString("currCity");
		provinceCurrent = extras.getString("provinceCurrent");
		password = extras.getString("password");
		// Debug print of the received fields to standard output; the password is not included in
		// it.
		System.out.println(nickname + ":" + profession + ":" + gender + ":"
				+ phone_number + ":" + currCity + ":" + provinceCurrent);
		// Called last, so every field above is already set before the worker can lead to initview
		// and, through it, to onClick and the forwarding intent.
		initGeiMeiYuNum();

	}

	// Runs on the main thread once for each worker reply. It binds the twenty cells, their
	// overlays and the finish button, and registers this activity as their listener. It then sorts
	// MyApplication.meiyu_number into kexuan and bukexuan, and copies up to twenty entries of
	// selectNoList into the cells in order.
	private void initview() {
		finish = (ImageButton) findViewById(R.id.imagebtn_checked_num_finish);
		finish.setOnClickListener(this);

		tv_checked_num11 = (TextView) findViewById(R.id.tv_checked_num11);
		tv_checked_num12 = (TextView) findViewById(R.id.tv_checked_num12);
		tv_checked_num21 = (TextView) findViewById(R.id.tv_checked_num21);
		tv_checked_num22 = (TextView) findViewById(R.id.tv_checked_num22);
		tv_checked_num31 = (TextView) findViewById(R.id.tv_checked_num31);
		tv_checked_num32 = (TextView) findViewById(R.id.tv_checked_num32);
		tv_checked_num41 = (TextView) findViewById(R.id.tv_checked_num41);
		tv_checked_num42 = (TextView) findViewById(R.id.tv_checked_num42);
		tv_checked_num51 = (TextView) findViewById(R.id.tv_checked_num51);
		tv_checked_num52 = (TextView) findViewById(R.id.tv_checked_num52);
		tv_checked_num61 = (TextView) findViewById(R.id.tv_checked_num61);
		tv_checked_num62 = (TextView) findViewById(R.id.tv_checked_num62);
		tv_checked_num71 = (TextView) findViewById(R.id.tv_checked_num71);
		tv_checked_num72 = (TextView) findViewById(R.id.tv_checked_num72);
		tv_checked_num81 = (TextView) findViewById(R.id.tv_checked_num81);
		tv_checked_num82 = (TextView) findViewById(R.id.tv_checked_num82);
		tv_checked_num91 = (TextView) findViewById(R.id.tv_checked_num91);
		tv_checked_num92 = (TextView) findViewById(R.id.tv_checked_num92);
		tv_checked_num101 = (TextView) findViewById(R.id.tv_checked_num101);
		tv_checked_num102 = (TextView) findViewById(R.id.tv_checked_num102);

		no11 = (ImageView) findViewById(R.id.no11);
		no12 = (ImageView) findViewById(R.id.no12);
		no21 = (ImageView) findViewById(R.id.no21);
		no22 = (ImageView) findViewById(R.id.no22);
		no31 = (ImageView) findViewById(R.id.no31);
		no32 = (ImageView) findViewById(R.id.no32);
		no41 = (ImageView) findViewById(R.id.no41);
		no42 = (ImageView) findViewById(R.id.no42);
		no51 = (ImageView) findViewById(R.id.no51);
		no52 = (ImageView) findViewById(R.id.no52);
		no61 = (ImageView) findViewById(R.id.no61);
		no62 = (ImageView) findViewById(R.id.no62);
		no71 = (ImageView) findViewById(R.id.no71);
		no72 = (ImageView) findViewById(R.id.no72);
		no81 = (ImageView) findViewById(R.id.no81);
		no82 = (ImageView) findViewById(R.id.no82);
		no91 = (ImageView) findViewById(R.id.no91);
		no92 = (ImageView) findViewById(R.id.no92);
		no101 = (ImageView) findViewById(R.id.no101);
		no102 = (ImageView) findViewById(R.id.no102);

		// All cells share the one onClick, which tells them apart by view id. A cell left out of
		// these calls would never update num, and it would also stay tappable without effect.
		tv_checked_num11.setOnClickListener(this);
		tv_checked_num12.setOnClickListener(this);
		tv_checked_num21.setOnClickListener(this);
		tv_checked_num22.setOnClickListener(this);
		tv_checked_num31.setOnClickListener(this);
		tv_checked_num32.setOnClickListener(this);
		tv_checked_num41.setOnClickListener(this);
		tv_checked_num42.setOnClickListener(this);
		tv_checked_num51.setOnClickListener(this);
		tv_checked_num52.setOnClickListener(this);
		tv_checked_num61.setOnClickListener(this);
		tv_checked_num62.setOnClickListener(this);
		tv_checked_num71.setOnClickListener(this);
		tv_checked_num72.setOnClickListener(this);
		tv_checked_num81.setOnClickListener(this);
		tv_checked_num82.setOnClickListener(this);
		tv_checked_num91.setOnClickListener(this);
		tv_checked_num92.setOnClickListener(this);
		tv_checked_num101.setOnClickListener(this);
		tv_checked_num102.setOnClickListener(this);
		// Split numbers into selectable (value 0) and unavailable ones
		Iterator ite = MyApplication.meiyu_number.entrySet().iterator();
		while (ite.hasNext()) {
			Map.Entry<String, String> entry = (Map.Entry<String, String>) ite
					.next();
			String key = entry.getKey();
			String value = entry.getValue();
			// Integer.parseInt throws NumberFormatException for a value that is not a plain
			// decimal integer, such as "12a" or null, and this would stop initview on the main
			// thread. For example, the entries {"a":"0","b":"2"} put "a" into kexuan and "b" into
			// bukexuan. Any value other than zero, negative ones included, counts as unavailable.
			int ii = Integer.parseInt(value);
			if (ii == 0) {

				MyApplication.kexuan.add(key);

			} else {

				MyApplication.bukexuan.add(key);

			}
		}

		// The list holds the noused entries first and the used ones after, in the order MyThread
		// appended them, so free numbers take the first cells. For example, 15 noused and 8 used
		// entries fill indices 0 to 14 with free numbers and 15 to 19 with the first five used
		// ones. The last three used entries match no branch and are never shown. An empty list
		// leaves every cell with its layout text.
		for (int g = 0; g < MyApplication.selectNoList.size(); g++) {
			SelectedNoBean sBean = MyApplication.selectNoList.get(g);

			// Index 0 goes to row 1, column 1. Each branch writes the number text first. Only when
			// is_used is exactly the string "1" does it disable the cell and show its overlay; any
			// other value leaves the cell tappable.
			if (g == 0) {
				tv_checked_num11.setText(sBean.getNums());
				if (sBean.getIs_used().equals("1")) {
					// This must come after the setOnClickListener calls above, because setting a
					// click listener makes a view clickable again. In the other order, used
					// numbers could still be tapped and stored in num.
					tv_checked_num11.setClickable(false);
					no11.setVisibility(View.VISIBLE);
				}

			}
			// Index 1 goes to row 1, column 2, which is tv_checked_num12 with overlay no12.
			if (g == 1) {
				tv_checked_num12.setText(sBean.getNums());
				if (sBean.getIs_used().equals("1")) {
					tv_checked_num12.setClickable(false);
					no12.setVisibility(View.VISIBLE);
				}
			}
			// Index 2 starts row 2, so every even index opens a new row in the first column.
			if (g == 2) {
				tv_checked_num21.setText(sBean.getNums());
				if (sBean.getIs_used().equals("1")) {
					tv_checked_num21.setClickable(false);
					no21.setVisibility(View.VISIBLE);
				}
			}
			// Index 3 is row 2, column 2, which is tv_checked_num22 with overlay no22.
			if (g == 3) {
				tv_checked_num22.setText(sBean.getNums());
				if (sBean.getIs_used().equals("1")) {
					tv_checked_num22.setClickable(false);
					no22.setVisibility(View.VISIBLE);
				}
			}
			// Index 4 goes to row 3, column 1. Like every branch, it trusts that getNums is set,
			// because setText receives it directly.
			if (g == 4) {
				tv_checked_num31.setText(sBean.getNums());

				if (sBean.getIs_used().equals("1")) {
					tv_checked_num31.setClickable(false);
					no31.setVisibility(View.VISIBLE);
				}
			}
			if (g == 5) {
				tv_checked_num32.setText(sBean.getNums());
				if (sBean.getIs_used().equals("1")) {
					tv_checked_num32.setClickable(false);
					no32.setVisibility(View.VISIBLE);
				}
			}
			// Index 6 is row 4, column 1, since 6/2+1 is 4 and 6%2+1 is 1.
			if (g == 6) {
				tv_checked_num41.setText(sBean.getNums());

				if (sBean.getIs_used().equals("1")) {
					tv_checked_num41.setClickable(false);
					no41.setVisibility(View.VISIBLE);
				}
			}
			if (g == 7) {
				tv_checked_num42.setText(sBean.getNums());
				if (sBean.getIs_used().equals("1")) {
					tv_checked_num42.setClickable(false);
					no42.setVisibility(View.VISIBLE);
				}
			}
			// Index 8 is row 5, column 1; row 5 holds the ninth and tenth entries of the list.
			if (g == 8) {
				tv_checked_num51.setText(sBean.getNums());
				if (sBean.getIs_used().equals("1")) {
					tv_checked_num51.setClickable(false);
					no51.setVisibility(View.VISIBLE);
				}
			}
			if (g == 9) {
				tv_checked_num52.setText(sBean.getNums());
				if (sBean.getIs_used().equals("1")) {
					tv_checked_num52.setClickable(false);
					no52.setVisibility(View.VISIBLE);
				}
			}
			// Index 10 is row 6, column 1. With the list ordered free-first, this is still a free
			// number whenever at least eleven noused entries came back.
			if (g == 10) {
				tv_checked_num61.setText(sBean.getNums());
				if (sBean.getIs_used().equals("1")) {
					tv_checked_num61.setClickable(false);
					no61.setVisibility(View.VISIBLE);
				}
			}
			if (g == 11) {
				tv_checked_num62.setText(sBean.getNums());
				if (sBean.getIs_used().equals("1")) {
					tv_checked_num62.setClickable(false);
					no62.setVisibility(View.VISIBLE);
				}
			}
			// Index 12 is row 7, column 1, which is tv_checked_num71 with overlay no71.
			if (g == 12) {
				tv_checked_num71.setText(sBean.getNums());
				if (sBean.getIs_used().equals("1")) {
					tv_checked_num71.setClickable(false);
					no71.setVisibility(View.VISIBLE);
				}
			}
			if (g == 13) {
				tv_checked_num72.setText(sBean.getNums());

				if (sBean.getIs_used().equals("1")) {
					tv_checked_num72.setClickable(false);
					no72.setVisibility(View.VISIBLE);
				}
			}
			// Index 14 is row 8, column 1, which is tv_checked_num81 with overlay no81.
			if (g == 14) {
				tv_checked_num81.setText(sBean.getNums());
				if (sBean.getIs_used().equals("1")) {
					tv_checked_num81.setClickable(false);
					no81.setVisibility(View.VISIBLE);
				}
			}
			if (g == 15) {
				tv_checked_num82.setText(sBean.getNums());
				if (sBean.getIs_used().equals("1")) {
					tv_checked_num82.setClickable(false);
					no82.setVisibility(View.VISIBLE);
				}
			}
			// Index 16 is row 9, column 1, which is tv_checked_num91 with overlay no91.
			if (g == 16) {
				tv_checked_num91.setText(sBean.getNums());
				if (sBean.getIs_used().equals("1")) {
					tv_checked_num91.setClickable(false);
					no91.setVisibility(View.VISIBLE);
				}
			}
			if (g == 17) {
				tv_checked_num92.setText(sBean.getNums());

				if (sBean.getIs_used().equals("1")) {
					tv_checked_num92.setClickable(false);
					no92.setVisibility(View.VISIBLE);
				}
			}
			// Index 18 is row 10, column 1, whose field names carry the two-digit row 10 followed
			// by the column digit 1.
			if (g == 18) {
				tv_checked_num101.setText(sBean.getNums());
				if (sBean.getIs_used().equals("1")) {
					tv_checked_num101.setClickable(false);
					no101.setVisibility(View.VISIBLE);
				}
			}
			// Index 19 is the last cell. Higher indices fall through every branch, so the grid
			// shows at most twenty numbers however long the list is.
			if (g == 19) {
				tv_checked_num102.setText(sBean.getNums());
				if (sBean.getIs_used().equals("1")) {
					tv_checked_num102.setClickable(false);
					no102.setVisibility(View.VISIBLE);
				}
			}

		}

	}

	// Dispatches on view id. The finish button checks num and moves on. Each of the twenty cell
	// cases stores that cell's text in num, gives it the checked_num background and gives the
	// other nineteen cells checked_no_num, so at most one cell looks selected at a time.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebtn_checked_num_finish:
			// Rejects both null, meaning no cell has been tapped yet, and a tapped cell whose text
			// is empty.
			if (num != null && !"".equals(num)) {
				// Shows the chosen number briefly as a toast before the next screen opens.
				Toast.makeText(NewRegister3.this, num, Toast.LENGTH_SHORT).show();
				// The seven sign-up fields are passed on under the same keys onCreate read them
				// with, and the chosen number is passed under "meiyuhao". Changing a key here
				// changes what the next screen receives.
				Intent intent = new Intent(NewRegister3.this,
						NewRegister4.class);
				intent.putExtra("nickname", nickname);
				intent.putExtra("profession", profession);
				intent.putExtra("gender", gender);
				intent.putExtra("phone_number", phone_number);
				intent.putExtra("currCity", currCity);
				intent.putExtra("provinceCurrent", provinceCurrent);
				intent.putExtra("password", password);
				intent.putExtra("meiyuhao", num);
				startActivity(intent);

				// This is Activity.finish(), not the ImageButton field of the same name. It
				// removes this screen after the next one has been started, so going back from
				// NewRegister4 does not return here.
				finish();
			} else {
				// Nothing is launched and num keeps its value, so the user can tap a cell and
				// press finish again.
				Toast.makeText(NewRegister3.this, "请选择号码", Toast.LENGTH_SHORT).show();
			}

			break;

		// Cell 11 shows list index 0. A cell that initview disabled for a used number is not
		// clickable, so num only ever takes text from cells left tappable.
		case R.id.tv_checked_num11:

			// Reads whatever the cell currently shows. For an index beyond the list size, that is
			// the layout's own text, which is what the finish check then sees.
			num = tv_checked_num11.getText().toString();

			// The tapped cell gets checked_num, and the nineteen calls after it reset every other
			// cell, so a selection made earlier loses its highlight.
			tv_checked_num11.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_num));
			tv_checked_num12.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num21.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num22.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num31.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num32.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num41.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num42.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num51.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num52.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num61.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num62.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num71.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num72.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num81.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num82.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num91.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num92.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num101.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num102.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));

			break;
		// Cell 12 shows list index 1. It follows the same pattern as cell 11, with its own
		// background set to checked_num first and the other nineteen reset.
		case R.id.tv_checked_num12:

			num = tv_checked_num12.getText().toString();

			tv_checked_num12.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_num));
			tv_checked_num11.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num21.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num22.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num31.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num32.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num41.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num42.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num51.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num52.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num61.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num62.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num71.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num72.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num81.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num82.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num91.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num92.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num101.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num102.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));

			break;
		// Cell 21 shows list index 2 and opens the second row. num is replaced, never added to, so
		// only the last tap counts.
		case R.id.tv_checked_num21:

			num = tv_checked_num21.getText().toString();

			tv_checked_num21.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_num));
			tv_checked_num11.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num12.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num22.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num31.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num32.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num41.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num42.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num51.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num52.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num61.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num62.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num71.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num72.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num81.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num82.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num91.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num92.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num101.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num102.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));

			break;
		// Cell 22 shows list index 3. As in every case, the reset list skips exactly the tapped
		// cell, so it keeps checked_num.
		case R.id.tv_checked_num22:

			num = tv_checked_num22.getText().toString();

			tv_checked_num22.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_num));
			tv_checked_num11.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num12.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num21.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num31.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num32.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num41.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num42.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num51.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num52.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num61.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num62.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num71.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num72.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num81.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num82.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num91.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num92.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num101.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num102.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));

			break;
		// Cell 31 shows list index 4. A maintainer adding a cell has to add it to every case's
		// reset list as well, or it could stay highlighted next to a new choice.
		case R.id.tv_checked_num31:

			num = tv_checked_num31.getText().toString();

			tv_checked_num31.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_num));
			tv_checked_num11.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num12.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num21.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num22.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num32.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num41.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num42.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num51.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num52.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num61.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num62.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num71.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num72.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num81.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num82.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num91.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num92.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num101.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num102.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));

			break;
		// Cell 32 shows list index 5, and its case repeats the same twenty background calls with
		// the highlight moved to this cell.
		case R.id.tv_checked_num32:

			num = tv_checked_num32.getText().toString();

			tv_checked_num32.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_num));
			tv_checked_num11.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num12.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num21.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num22.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num31.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num41.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num42.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num51.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num52.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num61.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num62.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num71.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num72.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num81.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num82.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num91.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num92.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num101.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num102.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));

			break;
		// Cell 41 shows list index 6. The selected background is applied before the resets, but
		// because no reset targets this cell, the order does not change the result.
		case R.id.tv_checked_num41:

			num = tv_checked_num41.getText().toString();

			tv_checked_num41.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_num));
			tv_checked_num11.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num12.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num21.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num22.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num31.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num32.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num42.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num51.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num52.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num61.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num62.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num71.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num72.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num81.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num82.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num91.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num92.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num101.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num102.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));

			break;
		// Cell 42 shows list index 7, following the row g/2+1, column g%2+1 rule with g = 7.
		case R.id.tv_checked_num42:

			num = tv_checked_num42.getText().toString();

			tv_checked_num42.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_num));
			tv_checked_num11.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num12.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num21.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num22.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num31.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num32.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num41.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num51.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num52.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num61.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num62.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num71.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num72.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num81.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num82.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num91.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num92.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num101.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num102.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));

			break;
		// Cell 51 shows list index 8, the first cell of row 5.
		case R.id.tv_checked_num51:

			num = tv_checked_num51.getText().toString();

			tv_checked_num51.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_num));
			tv_checked_num11.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num12.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num21.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num22.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num31.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num32.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num41.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num42.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num52.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num61.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num62.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num71.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num72.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num81.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num82.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num91.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num92.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num101.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num102.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));

			break;
		// Cell 52 shows list index 9, so this cell holds the tenth number returned.
		case R.id.tv_checked_num52:

			num = tv_checked_num52.getText().toString();

			tv_checked_num52.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_num));
			tv_checked_num11.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num12.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num21.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num22.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num31.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num32.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num41.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num42.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num51.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num61.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num62.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num71.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num72.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num81.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num82.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num91.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num92.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num101.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num102.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));

			break;
		// Cell 61 shows list index 10. Its case stores the text first and then updates the twenty
		// backgrounds.
		case R.id.tv_checked_num61:

			num = tv_checked_num61.getText().toString();

			tv_checked_num61.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_num));
			tv_checked_num11.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num12.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num21.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num22.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num31.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num32.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num41.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num42.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num51.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num52.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num62.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num71.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num72.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num81.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num82.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num91.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num92.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num101.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num102.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));

			break;
		// Cell 62 shows list index 11. From this case on, the calls run in grid order with the
		// tapped cell's checked_num call in its own row position. The outcome matches the earlier
		// cases, because each cell still gets exactly one background call.
		case R.id.tv_checked_num62:

			num = tv_checked_num62.getText().toString();

			tv_checked_num11.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num12.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num21.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num22.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num31.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num32.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num41.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num42.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num51.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num52.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num61.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num62.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_num));
			tv_checked_num71.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num72.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num81.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num82.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num91.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num92.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num101.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num102.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			break;
		// Cell 71 shows list index 12. Its checked_num call sits at the cell's position in the
		// grid-ordered sequence below.
		case R.id.tv_checked_num71:

			num = tv_checked_num71.getText().toString();

			tv_checked_num11.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num12.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num21.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num22.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num31.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num32.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num41.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num42.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num51.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num52.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num61.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num62.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num71.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_num));
			tv_checked_num72.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num81.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num82.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num91.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num92.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num101.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num102.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));

			break;
		// Cell 72 shows list index 13. It sets num from its text and then makes one background
		// call per cell, with only itself selected.
		case R.id.tv_checked_num72:

			num = tv_checked_num72.getText().toString();

			tv_checked_num11.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num12.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num21.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num22.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num31.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num32.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num41.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num42.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num51.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num52.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num61.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num62.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num71.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num72.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_num));
			tv_checked_num81.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num82.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num91.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num92.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num101.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num102.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));

			break;
		// Cell 81 shows list index 14, which is the last free number whenever exactly fifteen
		// noused entries came back.
		case R.id.tv_checked_num81:

			num = tv_checked_num81.getText().toString();

			tv_checked_num11.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num12.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num21.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num22.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num31.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num32.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num41.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num42.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num51.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num52.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num61.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num62.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num71.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num72.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num81.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_num));
			tv_checked_num82.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num91.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num92.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num101.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num102.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));

			break;
		// Cell 82 shows list index 15 and follows the same twenty-call pattern with the highlight
		// on this cell.
		case R.id.tv_checked_num82:

			num = tv_checked_num82.getText().toString();

			tv_checked_num11.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num12.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num21.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num22.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num31.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num32.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num41.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num42.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num51.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num52.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num61.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num62.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num71.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num72.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num81.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num82.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_num));
			tv_checked_num91.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num92.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num101.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num102.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));

			break;
		// Cell 91 shows list index 16, the first cell of row 9.
		case R.id.tv_checked_num91:

			num = tv_checked_num91.getText().toString();

			tv_checked_num11.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num12.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num21.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num22.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num31.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num32.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num41.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num42.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num51.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num52.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num61.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num62.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num71.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num72.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num81.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num82.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num91.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_num));
			tv_checked_num92.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num101.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num102.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));

			break;
		// Cell 92 shows list index 17. Its case updates the grid the same way, leaving only this
		// cell with checked_num.
		case R.id.tv_checked_num92:

			num = tv_checked_num92.getText().toString();

			tv_checked_num11.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num12.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num21.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num22.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num31.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num32.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num41.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num42.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num51.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num52.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num61.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num62.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num71.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num72.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num81.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num82.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num91.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num92.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_num));
			tv_checked_num101.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num102.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));

			break;
		// Cell 101 shows list index 18, the first cell of the last row.
		case R.id.tv_checked_num101:

			num = tv_checked_num101.getText().toString();

			tv_checked_num11.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num12.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num21.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num22.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num31.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num32.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num41.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num42.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num51.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num52.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num61.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num62.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num71.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num72.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num81.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num82.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num91.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num92.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num101.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_num));
			tv_checked_num102.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));

			break;
		// Cell 102 shows list index 19, the last index initview ever places in the grid.
		case R.id.tv_checked_num102:

			num = tv_checked_num102.getText().toString();

			tv_checked_num11.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num12.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num21.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num22.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num31.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num32.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num41.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num42.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num51.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num52.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num61.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num62.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num71.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num72.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num81.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num82.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num91.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num92.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num101.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_no_num));
			tv_checked_num102.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked_num));

			break;

		// Clicks from any other view that uses this listener are ignored. All listeners registered
		// in initview map to a case above.
		default:
			break;
		}
	}

	// Starts one new thread for each onCreate, so the network request runs off the main thread,
	// where Android refuses network access. Nothing stops the thread when the screen is left.
	private void initGeiMeiYuNum() {
		MyThread myThread = new MyThread();
		new Thread(myThread).start();

	}

	// Worker body: it posts the request, turns the data.noused and data.used arrays into
	// SelectedNoBean entries appended to MyApplication.selectNoList, and then signals the handler
	// so the grid is built on the main thread.
	private class MyThread implements Runnable {
		/**
		 * Nothing adds entries to this map, so the request is sent with no parameters.
		 */
		HashMap<String, String> paramMap = new HashMap<String, String>(); // 封装请求参数paramMap

		@Override
		public void run() {

			// Blocks this worker until doPost returns. A null or empty result skips parsing, adds
			// no entries and still signals the handler, so the cells keep their layout text.
			regResponse = HttpUtils.doPost("getMeiYuNo.php", paramMap);
			if (regResponse != null && regResponse.length() > 0) {
				JSONObject jsonObj;
				try {
					// A body that is not valid JSON throws here, before anything is appended, and
					// control goes to the catch below.
					jsonObj = new JSONObject(regResponse);
					System.out.println("regResponse::---------2013年10月10日 11:12:24-----------:"
							+ regResponse);
					// getString turns a nested object into its JSON text, so parsing it again with
					// new JSONObject works whether data arrives as an object or as a string
					// holding JSON.
					String data = jsonObj.getString("data");
					JSONObject dataObj = new JSONObject(data);
					// Both arrays are needed. If either key is missing or is not an array,
					// getJSONArray throws before any entry is appended.
					JSONArray jsonEventsNoused = dataObj.getJSONArray("noused");
					JSONArray jsonEventsUsed = dataObj.getJSONArray("used");
					// Each element must carry nums, is_good and is_used. A missing field throws
					// JSONException, which ends both loops and keeps the entries already appended.
					// For example, a failure at noused element 3 leaves elements 0 to 2 in the
					// list and no used entries at all.
					for (int i = 0; i < jsonEventsNoused.length(); i++) {
						JSONObject nousedEvent = jsonEventsNoused
								.getJSONObject(i);
						SelectedNoBean sBean = new SelectedNoBean();

						sBean.setNums(nousedEvent.getString("nums"));
						sBean.setIs_good(nousedEvent.getString("is_good"));
						sBean.setIs_used(nousedEvent.getString("is_used"));

						// Appended from this worker thread. initview reads the list only after
						// handling the message sent below, which is queued after the last add.
						MyApplication.selectNoList.add(sBean);
					}
					// Used entries are appended after every free one, which places them in the
					// later cells in initview and lets the free numbers fill the top of the grid.
					for (int j = 0; j < jsonEventsUsed.length(); j++) {
						JSONObject usedEvent = jsonEventsUsed.getJSONObject(j);
						SelectedNoBean ssBean = new SelectedNoBean();

						ssBean.setNums(usedEvent.getString("nums"));
						ssBean.setIs_good(usedEvent.getString("is_good"));
						ssBean.setIs_used(usedEvent.getString("is_used"));

						MyApplication.selectNoList.add(ssBean);
					}
				} catch (JSONException e) {
					// The error is only printed. Execution continues to the message below, so the
					// screen is still built with whatever entries were appended.
					e.printStackTrace();
				}
			}

			// Reached after a good reply, an empty reply or a JSON error alike, so initview runs
			// once for each started worker in those cases.
			handler.sendEmptyMessage(1);

		}
	}

	// Prints each entry of any map to standard output as key:value, in the order the map's own
	// iterator gives.
	@SuppressWarnings("rawtypes")
	private static void visitMapByEntry(Map map) {
		Iterator ite = map.entrySet().iterator();
		while (ite.hasNext()) {
			Map.Entry entry = (Map.Entry) ite.next();
			Object key = entry.getKey();
			Object value = entry.getValue();
			System.out.println(key + ":" + value);
		}
	}

	@SuppressWarnings("rawtypes")
	private static void visitMapByKey(Map map) {
		Iterator keys = map.keySet().iterator();
		while (keys.hasNext()) {
			Object key = keys.next();
			map.get(key);
		}
	}

	// Clears kexuan and bukexuan whenever the screen leaves the foreground. selectNoList keeps its
	// entries until the next onCreate clears it. In this class, initview is where the first two
	// are filled again.
	@Override
	protected void onPause() {
		super.onPause();
		MyApplication.kexuan.clear();
		MyApplication.bukexuan.clear();

	}

}
