/*
 * Collects a username, a password and an optional email and checks their format on the device. It
 * then registers through AuthHelper.doAccountLogin with Config.OP_REGIST and reports success or
 * failure to the caller. A progress dialog is shown and hidden through Handler messages 1 and 2,
 * so it is driven from the thread that built the Handler. Both back routes end the screen with
 * RESULT_CODE_BACK.
 */
package com.valvinex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valvinex.R;
import com.valvinex.ValvinexApplication;
import com.valvinex.config.Config;
import com.valvinex.helper.AuthHelper;
import com.valvinex.listener.OnActionFinishListener;
import com.valvinex.utils.Utility;

public class UserRegisterActivity extends Activity implements View.OnClickListener {

    private AuthHelper authHelper;

    private EditText etUserName;
    private EditText etPassWord;
    private EditText etEmail;
    private ProgressDialog pd=null;
    private Handler handler=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_username_register);

        etUserName=(EditText)findViewById(R.id.edit_reg_username);
        etPassWord=(EditText)findViewById(R.id.edit_reg_password);
        etEmail=(EditText)findViewById(R.id.edit_reg_email);

        Button btnRegister=(Button)findViewById(R.id.btn_reg_regist);
        btnRegister.setOnClickListener(this);

        Button back=(Button)findViewById(R.id.btn_regist_back);
        back.setOnClickListener(this);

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

    public void onBackPressed() {
        this.setResult(Config.RESULT_CODE_BACK);
        this.finish();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_reg_regist){

            String userName=etUserName.getText().toString();
            String passWord=etPassWord.getText().toString();
            String email=etEmail.getText().toString();

            // The checks run in order and stop at the first failure, each with its own tip. The
            // username must be a letter then 5 to 60 letters or digits: "player1" passes, while
            // "9lives" fails.
            if(userName.matches("[a-zA-Z][a-zA-Z0-9]{5,60}")==false){
                Toast.makeText(this, R.string.tip_username_err, Toast.LENGTH_SHORT).show();
            }
            else if(passWord.matches("[a-zA-Z0-9]{8,32}")==false){
                Toast.makeText(this, R.string.tip_password_err, Toast.LENGTH_SHORT).show();
            }
            else if(email.isEmpty()==false&&email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")==false){
                Toast.makeText(this, R.string.tip_email_err, Toast.LENGTH_SHORT).show();
            }
            else{
                // The dialog is shown before the request and dismissed first in the callback,
                // before the result is set and the screen closes.
                handler.sendEmptyMessage(1);
                authHelper.doAccountLogin(
                        userName, passWord, email, Config.OP_REGIST,
                        new OnActionFinishListener() {
                            @Override
                            public void onFinished(boolean result) {

                                handler.sendEmptyMessage(2);

                                if(result){
                                    setResult(Config.RESULT_CODE_SUCCESS);
                                    finish();
                                }
                                else{
                                    setResult(Config.RESULT_CODE_FAIL);
                                    finish();
                                }
                            }
                        }
                );
            }
        }
        else if(v.getId()==R.id.btn_regist_back){
            this.setResult(Config.RESULT_CODE_BACK);
            this.finish();
        }
    }
}
