/*
 * Lets the user pick a sign-in route and turns its outcome into a result for the caller. The
 * Facebook, Google and guest routes use the shared helpers from ValvinexApplication and then an
 * AuthHelper login. The Valvinex route hands off to UsernameLoginActivity and relays its result in
 * onActivityResult. While AuthHelper works, a progress dialog is shown and hidden through a
 * Handler built in onCreate. A RESULT_CODE_BACK from a child screen leaves this chooser open so
 * that another route can be tried.
 */
package com.valvinex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.games.Player;
import com.valvinex.R;
import com.valvinex.ValvinexApplication;
import com.valvinex.config.Config;
import com.valvinex.helper.AuthHelper;
import com.valvinex.helper.FacebookHelper;
import com.valvinex.helper.GoogleApiClientHelper;
import com.valvinex.listener.OnActionFinishListener;
import com.valvinex.utils.Utility;

/**
 * Chooser between Facebook, Google, guest and Valvinex account login. Every outcome is reported to
 * the caller with RESULT_CODE_SUCCESS, RESULT_CODE_FAIL or RESULT_CODE_BACK.
 */
public class MainLoginActivity extends Activity implements View.OnClickListener {

    private AuthHelper authHelper;
    private GoogleApiClientHelper googleApiClientHelper;
    private FacebookHelper facebookHelper;
    /**
     * Created last in onCreate, after handler, so the handler checks it for null before use.
     */
    private ProgressDialog pd=null;
    /**
     * Message 1 shows pd and message 2 dismisses it. The login callbacks post these messages
     * instead of calling pd directly, so the dialog is driven from the thread that built this
     * Handler in onCreate, whichever thread a callback runs on.
     */
    private Handler handler=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_login);

        googleApiClientHelper = ((ValvinexApplication)getApplication()).getGoogleApiClientHelper();
        facebookHelper=((ValvinexApplication)getApplication()).getFacebookHelper();
        // begin(this) is paired with end() in onDestroy.
        facebookHelper.begin(this);
        authHelper=((ValvinexApplication)getApplication()).getAuthHelper();

        Button btnFb=(Button)findViewById(R.id.btn_facebook);
        btnFb.setOnClickListener(this);
        Button btnGoogle=(Button)findViewById(R.id.btn_google);
        btnGoogle.setOnClickListener(this);
        Button btnGuest=(Button)findViewById(R.id.btn_main_guest);
        btnGuest.setOnClickListener(this);
        Button btnValvinex=(Button)findViewById(R.id.btn_main_valvinex);
        btnValvinex.setOnClickListener(this);

        // Each text label shares the click listener, and onClick treats it exactly like the button
        // it sits beside.
        TextView guestTxt = (TextView)findViewById(R.id.ghosttxt);
        guestTxt.setOnClickListener(this);
        TextView seastarTxt = (TextView)findViewById(R.id.haixingtxt);
        seastarTxt.setOnClickListener(this);
        TextView facebookTxt = (TextView)findViewById(R.id.facebooktxt);
        facebookTxt.setOnClickListener(this);
        TextView googleTxt = (TextView)findViewById(R.id.googletxt);
        googleTxt.setOnClickListener(this);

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
    public void onBackPressed()
    {
        this.setResult(Config.RESULT_CODE_BACK);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes facebookHelper's session with this activity, matching the begin call in onCreate.
        facebookHelper.end();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result reaches facebookHelper before the request codes are checked, whichever
        // request it belongs to.
        facebookHelper.onActivityResult(requestCode, resultCode, data);

        // For both REQUEST_CODE_LOGIN and REQUEST_CODE_FIND, success is passed up as
        // RESULT_CODE_SUCCESS. RESULT_CODE_BACK keeps this chooser showing. Any other code is
        // passed up as RESULT_CODE_FAIL.
        if(requestCode== Config.REQUEST_CODE_LOGIN){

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
        else if(requestCode==Config.REQUEST_CODE_FIND){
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
        if(v.getId()==R.id.btn_facebook||v.getId()==R.id.facebooktxt){
            // Works in two steps: facebookHelper.login signs in with Facebook, then the access
            // token's user id and token go to doFacebookLogin. A failure at either step ends this
            // screen with RESULT_CODE_FAIL.
            facebookHelper.login(new OnActionFinishListener() {
                @Override
                public void onFinished(boolean success) {
                    if(success){
                        AccessToken accessToken=facebookHelper.getAccessToken();

                        // The dialog covers only the AuthHelper request, so it is shown here and
                        // dismissed first thing in the inner callback, before the result is set.
                        handler.sendEmptyMessage(1);
                        authHelper.doFacebookLogin(
                                accessToken.getUserId(),
                                accessToken.getToken(),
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
                    else{
                        setResult(Config.RESULT_CODE_FAIL);
                        finish();
                    }
                }
            });
        }
        else if(v.getId()==R.id.btn_google||v.getId()==R.id.googletxt){
            // When already connected, the player's id goes straight to doGoogleLogin. Otherwise a
            // listener is installed and connect() is called, and the same login runs once the
            // listener reports success.
            if(googleApiClientHelper.isConnected()){
                Player player=googleApiClientHelper.getPlayer();

                handler.sendEmptyMessage(1);
                authHelper.doGoogleLogin(player.getPlayerId(),"",new OnActionFinishListener(){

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
                });
            }
            else{
                // The listener is set before connect() so that the connection outcome has a
                // listener to report to. A failed connection ends this screen with
                // RESULT_CODE_FAIL.
                googleApiClientHelper.setActionListener(new OnActionFinishListener() {
                    @Override
                    public void onFinished(boolean success) {
                        if(success){
                            Player player=googleApiClientHelper.getPlayer();

                            handler.sendEmptyMessage(1);
                            authHelper.doGoogleLogin(player.getPlayerId(), "", new OnActionFinishListener() {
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
                            });
                        }
                        else{
                            setResult(Config.RESULT_CODE_FAIL);
                            finish();
                        }
                    }
                });

                googleApiClientHelper.connect();
            }
        }

        else if(v.getId()==R.id.btn_main_guest||v.getId()==R.id.ghosttxt){
            // Guest login needs no input; the dialog stays up until doGuestLogin reports back.
            handler.sendEmptyMessage(1);
            authHelper.doGuestLogin(
                    new OnActionFinishListener() {
                        @Override
                        public void onFinished(boolean result) {

                            handler.sendEmptyMessage(2);

                            if (result) {
                                setResult(Config.RESULT_CODE_SUCCESS);
                                MainLoginActivity.this.finish();
                            } else {
                                setResult(Config.RESULT_CODE_FAIL);
                                MainLoginActivity.this.finish();
                            }

                        }
                    }
            );
        }

        else if(v.getId()==R.id.btn_main_valvinex||v.getId()==R.id.haixingtxt){
            // The username screen's outcome comes back under REQUEST_CODE_LOGIN in
            // onActivityResult.
            Intent intent=new Intent(MainLoginActivity.this, UsernameLoginActivity.class);
            startActivityForResult(intent,Config.REQUEST_CODE_LOGIN);
        }
    }
}
