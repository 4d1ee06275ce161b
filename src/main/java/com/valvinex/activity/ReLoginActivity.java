/*
 * Offers a quick login with an account saved on the device. The username field is prefilled with
 * the first saved user, and tapping the arrow at its right edge opens a pop-up list of every saved
 * name. Logging in looks up the typed name among the saved accounts and sends that account's
 * stored password and email to AuthHelper. The underlined link logs out of ValvinexSdk and opens
 * MainLoginActivity, whose outcome is relayed; a back from there returns to this screen.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valvinex.R;
import com.valvinex.ValvinexApplication;
import com.valvinex.ValvinexSdk;
import com.valvinex.config.Config;
import com.valvinex.helper.AuthHelper;
import com.valvinex.listener.OnActionFinishListener;
import com.valvinex.model.UserModel;
import com.valvinex.utils.Utility;

import java.util.ArrayList;

public class ReLoginActivity extends Activity implements View.OnTouchListener,AdapterView.OnItemClickListener, View.OnClickListener {

    private AuthHelper authHelper;
    private ListPopupWindow lpw;
    private EditText etUserName;
    /**
     * Holds the saved users in the same order as the pop-up's adapter, so a list position indexes
     * straight into it.
     */
    private ArrayList<UserModel> array;
    private ProgressDialog pd=null;
    private Handler handler=null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_relogin);

        TextView otherLogin=(TextView)findViewById(R.id.btn_relogin);
        otherLogin.setOnClickListener(this);
        otherLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        Button login=(Button)findViewById(R.id.btn_reusername_login);
        login.setOnClickListener(this);

        Button back=(Button)findViewById(R.id.btn_reusername_back);
        back.setOnClickListener(this);

        etUserName=(EditText)findViewById(R.id.txt_usernamelist);
        etUserName.setOnTouchListener(this);

        ArrayList<UserModel> alluser=UserModel.loadAllUsers(this);

        // With no saved users the field is left empty.
        if(alluser.size()>0){
            etUserName.setText(alluser.get(0).userName);
        }
        Drawable dropImage= getResources().getDrawable(R.drawable.down);
        // setCompoundDrawables draws with the bounds already set on the drawable, so they are
        // fixed at 100 by 100 here. onTouch reads this width back to locate the arrow.
        dropImage.setBounds(0, 0, 100, 100);
        etUserName.setCompoundDrawables(null, null, dropImage, null);

        array=UserModel.loadAllUsers(this);

        ArrayAdapter<String> list=new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line);
        for (int i=0;i<array.size();i++){
            list.add(array.get(i).userName);
        }

        lpw=new ListPopupWindow(this);
        lpw.setAdapter(list);
        lpw.setAnchorView(etUserName);
        lpw.setModal(true);
        lpw.setOnItemClickListener(this);

        authHelper=((ValvinexApplication)getApplication()).getAuthHelper();

        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==1){
                    if(pd!=null){
                        pd.show();
                    }
                }
                else if(msg.what==2){
                   if(pd!=null){
                       pd.dismiss();
                   }
                }
            }
        };

        pd= Utility.getProgress(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses position as an index into array, which is valid because the adapter was filled from
        // array in the same order.
        String item = array.get(position).userName;
        etUserName.setText(item);
        lpw.dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isTouch = false;
        // Only a finger lift inside the rightmost strip, as wide as the arrow, opens the pop-up.
        // With a 600 pixel field and the 100 pixel arrow, x from 500 upward counts. Returning
        // false elsewhere leaves ordinary editing touches to the EditText.
        int drawableWidth = etUserName.getCompoundDrawables()[2].getBounds().width();
        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= (etUserName.getWidth() - drawableWidth)) {
            lpw.show();
            isTouch = true;
        }

        return isTouch;
    }

    public void onBackPressed() {
        // The back key reports RESULT_CODE_FAIL, while the on-screen back button reports
        // RESULT_CODE_BACK.
        setResult(Config.RESULT_CODE_FAIL);
        finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Success or failure from the main login screen ends this screen with the same outcome.
        // RESULT_CODE_BACK leaves this screen open so a saved account can still be chosen.
        if(requestCode==Config.REQUEST_CODE_MAINLOGIN){
            if(resultCode==Config.RESULT_CODE_SUCCESS){
                this.setResult(Config.RESULT_CODE_SUCCESS);
                this.finish();
            }
            else if(resultCode==Config.RESULT_CODE_BACK){

            }
            else{
                this.setResult(Config.RESULT_CODE_FAIL);
                this.finish();
            }
        }

    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_relogin){
            // The current session is logged out before the other login routes are offered.
            ValvinexSdk.current.logout();
            Intent intent=new Intent(ReLoginActivity.this, MainLoginActivity.class);
            startActivityForResult(intent,Config.REQUEST_CODE_MAINLOGIN);
        }
        else if(v.getId()==R.id.btn_reusername_login){
            String username=etUserName.getText().toString();
            UserModel userModel=null;

            ArrayList<UserModel> alluser=UserModel.loadAllUsers(this);

            // The match is exact and case-sensitive, and the first saved entry with that name
            // wins.
            for(int i=0;i<alluser.size();i++){

                if(alluser.get(i).userName.equals(username)){

                    userModel=alluser.get(i);
                    break;
                }
            }
            // A typed name with no saved account has no password to log in with.
            if(userModel==null){
                Toast.makeText(this, R.string.tip_account_not_saved, Toast.LENGTH_SHORT).show();
                return;
            }

            handler.sendEmptyMessage(1);
            // Sends the saved password and email with Config.OP_LOGIN. The dialog is dismissed
            // before the outcome becomes this screen's result.
            authHelper.doAccountLogin(
                    userModel.userName, userModel.password, userModel.email, Config.OP_LOGIN,
                    new OnActionFinishListener() {
                        @Override
                        public void onFinished(boolean result) {

                            handler.sendEmptyMessage(2);

                            if(result){
                                setResult(Config.RESULT_CODE_SUCCESS);
                                ReLoginActivity.this.finish();
                            }
                            else{
                                setResult(Config.RESULT_CODE_FAIL);
                                ReLoginActivity.this.finish();
                            }
                        }
            });
        }
        else if(v.getId()==R.id.btn_reusername_back){
            this.setResult(Config.RESULT_CODE_BACK);
            this.finish();
        }
    }
}
