/*
 * Login screen for username and password. The username field has a drop-down of saved users, and
 * there are links to the find-password and register screens, both started for result. A login tap
 * checks both fields' formats, MD5-hashes the password and calls AuthHelper. A progress dialog
 * shows and hides through handler messages 1 and 2. Every outcome from this screen or the child
 * screens ends with setResult and finish, except a BACK result from a child, which leaves this
 * screen open.
 */
package com.valvinex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valvinex.R;
import com.valvinex.ValvinexApplication;
import com.valvinex.config.Config;
import com.valvinex.helper.AuthHelper;
import com.valvinex.listener.OnActionFinishListener;
import com.valvinex.model.UserModel;
import com.valvinex.utils.Utility;

import java.util.ArrayList;

public class UsernameLoginActivity extends Activity implements OnTouchListener,OnItemClickListener,OnClickListener{
	private EditText etUserName ;
	/**
	 * Saved users in the same order as the drop-down adapter, so a list position indexes this list
	 * directly.
	 */
	private ArrayList<UserModel> array;
	private ListPopupWindow lpw;
	private EditText passWord;
	private AuthHelper authHelper;
	/**
	 * Assigned only at the end of onCreate, so the handler checks for null before using it.
	 */
	private ProgressDialog pd = null;
	/**
	 * Posts show and dismiss requests to the thread that created it (the UI thread in onCreate),
	 * so the login callback can send messages from any thread.
	 */
	private Handler handler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_username_login);		
		
		// UI
		Button button=(Button) findViewById(R.id.btn_username_login);
		button.setOnClickListener(this);
		final TextView btnFindPwd = (TextView) findViewById(R.id.btn_username_find);
		btnFindPwd.setOnClickListener(this);
		btnFindPwd.getPaint().setFlags( Paint.UNDERLINE_TEXT_FLAG );
		TextView btnReg = (TextView) findViewById(R.id.btn_username_regist);
		btnReg.setOnClickListener(this);
		btnReg.getPaint().setFlags( Paint.UNDERLINE_TEXT_FLAG);	
		passWord = (EditText)findViewById(R.id.edit_login_password);
		Button back = (Button)findViewById(R.id.btn_login_back);
		back.setOnClickListener(this);
		etUserName = (EditText)findViewById(R.id.edit_login_username);
		etUserName.setOnTouchListener(this);
		// Pre-fills the field with the first saved user; an empty list leaves it blank.
		ArrayList<UserModel> alluser=UserModel.loadAllUsers(this);
		if(alluser.size()>0)
		    etUserName.setText(alluser.get(0).userName);
       	
		//弹窗
        final Drawable dropImage = getResources().getDrawable(R.drawable.down);  
        // setCompoundDrawables uses these bounds as given, so the arrow is 100 pixels wide, and
        // onTouch uses that width as its hit zone.
        dropImage.setBounds(0, 0, 100, 100);
        etUserName.setCompoundDrawables(null, null, dropImage, null);

		// The adapter is filled in this list's order, which keeps onItemClick positions aligned
		// with it.
		array=UserModel.loadAllUsers(this);		
		ArrayAdapter<String> list = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
		for(int i=0;i<array.size();i++){
	    	list.add(array.get(i).userName);
		}
	
        lpw = new ListPopupWindow(this);
        lpw.setAdapter( list );
        lpw.setAnchorView(etUserName);
        // Modal, so while the list is open, outside touches dismiss it instead of reaching the
        // screen.
        lpw.setModal(true);
        lpw.setOnItemClickListener(this);  
        
        // net
        authHelper = ((ValvinexApplication)getApplication()).getAuthHelper();      
        // what == 1 shows the progress dialog and what == 2 dismisses it; other values are
        // ignored.
        handler = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		if (msg.what == 1 ) {
        			if (pd != null) {
        				pd.show();
        			}        			
        		}
        		else if (msg.what == 2) {
        			if (pd != null) {
        				pd.dismiss();
        			}
        		}
        	}
        };
        pd = Utility.getProgress(this);
	}
	
	// Auto completete username
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The position refers to both the adapter row and the matching entry in array, because
		// both were built in the same order.
		String item = array.get(position).userName;
		etUserName.setText(item);
		lpw.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// SUCCESS or any non-BACK code from a child screen ends this screen with the matching
		// result; BACK keeps it open so the user can try again.
		if (requestCode == Config.REQUEST_CODE_REGISTER) {
			if (resultCode == Config.RESULT_CODE_SUCCESS) { // register and login success, return
				setResult(Config.RESULT_CODE_SUCCESS);
				finish();
			}
			else if (resultCode == Config.RESULT_CODE_BACK) { // back, not return,  do nothing
			}
			else { // register fail, return
				setResult(Config.RESULT_CODE_FAIL);
				finish();
			}
		} else if (requestCode == Config.REQUEST_CODE_FIND) {
			if (resultCode == Config.RESULT_CODE_SUCCESS) { // find password and login success, return
				setResult(Config.RESULT_CODE_SUCCESS);
				finish();
			}
			else if (resultCode == Config.RESULT_CODE_BACK) { // back, not return,  do nothing
			}
			else { // fail, return
				setResult(Config.RESULT_CODE_FAIL);
				finish();
			}
		}
	}

	//Pop-up Windows
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
	    // getCompoundDrawables returns left, top, right and bottom, so index 2 is the drop-down
	    // arrow set in onCreate.
	    final int DRAWABLE_RIGHT = 2;
	    boolean ret = false;
	    EditText editText = (EditText) v;
	    // Width is 100 from the bounds set in onCreate.
	    int drawableWidth = editText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width();
	    if (event.getAction() == MotionEvent.ACTION_UP)
	    {
	        // touch on the right drawable opens the user list
	        if (event.getX() >= (v.getWidth() - drawableWidth))
	        {
	            // For a 600-pixel-wide field, only a release at x >= 500 opens the list.
	            lpw.show();
	            ret=true;  
	        }
	    }
	    // True only when the tap opened the list, so other touches still reach the EditText for
	    // normal editing.
	    return ret;
	}

	@Override
	public void onBackPressed() {		
		// BACK tells the caller that the user left without logging in.
		setResult(Config.RESULT_CODE_BACK);
		finish();
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_username_find) {
			Intent intent = new Intent(this, FindActivity.class);
			startActivityForResult(intent, Config.REQUEST_CODE_FIND);			
		} else if (v.getId() == R.id.btn_username_regist) {
			Intent intent = new Intent(this, UserRegisterActivity.class);
			startActivityForResult(intent, Config.REQUEST_CODE_REGISTER);			
		} else if (v.getId() == R.id.btn_username_login) {
        	String username = etUserName.getText().toString();  
        	// Only the hash is sent; the format check below still runs on the plain text.
        	String password = Utility.md5encode(passWord.getText().toString());
        	// A letter followed by 5 to 60 letters or digits, 6 to 61 characters in all; "a12345"
        	// passes and "abc" fails.
        	if (!username.matches("[a-zA-Z][a-zA-Z0-9]{5,60}")) {
    			Toast.makeText(this, R.string.tip_username_err,
    					Toast.LENGTH_SHORT).show();
    			return;
    		}
        	// Only 8 to 32 letters or digits are accepted.
        	if (!passWord.getText().toString().matches("[a-zA-Z0-9]{8,32}")) {
    			Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
    			Toast.makeText(this, R.string.tip_password_err,
    					Toast.LENGTH_SHORT).show();
    			return;
    		}	
        	
        	// Shows the progress dialog before the request starts.
        	handler.sendEmptyMessage(1);
        	
        	// login
    		authHelper.doAccountLogin(username, password, "", Config.OP_LOGIN, new OnActionFinishListener() {
				@Override
				public void onFinished(boolean result) {					
					// The dialog is dismissed first, and success and failure both finish this
					// screen, so the caller always gets a result.
					handler.sendEmptyMessage(2);
					if ( result) { // login success, return
						setResult(Config.RESULT_CODE_SUCCESS);
						finish();
					}
		    		else { // login fail, return
		    			setResult(Config.RESULT_CODE_FAIL);
		    			finish();
		    		}
				}
			});
        } 
        else if (v.getId() == R.id.btn_login_back) {
        	setResult(Config.RESULT_CODE_BACK);
        	finish();		
        }
	}
}
