/*
 * Asks for a username and requests password recovery for it through the shared AuthHelper, showing
 * a tip either way. Both the back key and the on-screen back button end the screen with
 * RESULT_CODE_BACK.
 */
package com.valvinex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valvinex.R;
import com.valvinex.ValvinexApplication;
import com.valvinex.config.Config;
import com.valvinex.helper.AuthHelper;

public class FindActivity extends Activity implements View.OnClickListener {

    private TextView etUserName;
    private AuthHelper authHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_find_pwd);

        Button btnFind=(Button)findViewById(R.id.btn_find);
        btnFind.setOnClickListener(this);

        Button back=(Button)findViewById(R.id.btn_find_back);
        back.setOnClickListener(this);

        etUserName=(TextView)findViewById(R.id.edit_find_username);

        authHelper=((ValvinexApplication)getApplication()).getAuthHelper();
    }

    public void onBackPressed() {
        this.setResult(Config.RESULT_CODE_BACK);
        this.finish();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_find){
            String userName=etUserName.getText().toString();
            // matches must cover the whole text: one letter, then 5 to 60 letters or digits, so 6
            // to 61 characters in all. "abc123" passes; "abc12" is too short and "1abcdef" starts
            // with a digit.
            if(userName.matches("[a-zA-Z][a-zA-Z0-9]{5,60}")==false){
                Toast.makeText(this, R.string.tip_username_err, Toast.LENGTH_SHORT).show();
            }
            else{

                authHelper.doFindPwd(userName);
                // The success tip appears as soon as doFindPwd is called; no outcome from that
                // call is read here.
                Toast.makeText(this, R.string.tip_findpwd_success, Toast.LENGTH_SHORT).show();


            }
        }
        else if(v.getId()==R.id.btn_find_back){
            this.setResult(Config.RESULT_CODE_BACK);
            this.finish();
        }
    }
}
