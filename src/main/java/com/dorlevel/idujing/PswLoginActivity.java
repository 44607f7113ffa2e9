/*
 * Phone-and-password login screen that returns RESULT_OK to its caller once a user is logged in.
 * The login button checks both fields, then sends a NetTask whose UserInfo reply comes back
 * through MyHandler to handleMessage, which saves the user and finishes; a progress indicator is
 * shown for the length of the request. Register and forgot-password open CodeLoginActivity with
 * types 2 and 3, and onResume finishes with success if that flow has already logged the user in.
 */
package com.dorlevel.idujing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.ProgressUtil;
import com.dorlevel.idujing.util.ShareData;

import java.lang.ref.WeakReference;

/**
 *  密码登录页
 */
public class PswLoginActivity extends BaseActivity {

    @BindView(R.id.back)ImageView back;
    @BindView(R.id.login)TextView login;
    @BindView(R.id.phone)EditText phone;
    @BindView(R.id.psw)EditText psw;
    @BindView(R.id.yanjing)ImageView yanjing;
    @BindView(R.id.regist)TextView regist;
    @BindView(R.id.forget_psw)TextView forgetPsw;

    /**
     * Delivers the login reply as message 0; onDestroy passes it to CommonTools.closeHandler
     * before calling super.
     */
    private MyHandler handler = new MyHandler(this);
    // 控制密码显示隐藏
    private boolean pswFlag = false;

    private static class MyHandler extends Handler {
        /**
         * The weak reference lets a reply that arrives after the screen is gone be dropped.
         */
        private final WeakReference<PswLoginActivity> activityRef;

        MyHandler(PswLoginActivity activity) {
            activityRef = new WeakReference<PswLoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PswLoginActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }


    private void handleMessage(Message msg) {
        // The progress indicator shown in login() is hidden for every reply, success or failure.
        ProgressUtil.hide();
        ResponseBody body = (ResponseBody) msg.obj;
        if ("200".equals(body.base.code)) {// 请求成功
            // If saving the UserInfo throws, the exception is swallowed and the screen stays open
            // with no message.
            try {
                LocalData.saveUserInfo(this, (UserInfo) body);
                setResult(RESULT_OK);
                finish();
            } catch (Exception e) {
            }
        } else {
            CommonTools.showToast(this, body.base.message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_two);
        ButterKnife.bind(this);
        forgetPsw.setOnClickListener(oc);
        login.setOnClickListener(oc);
        regist.setOnClickListener(oc);
        back.setOnClickListener(oc);
        yanjing.setOnClickListener(oc);
        // The phone field is prefilled from the stored user_phone value.
        phone.setText(ShareData.getShareStringData("user_phone"));
    }


    @Override
    public void btnOnClick(View view) {
        super.btnOnClick(view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.yanjing:
                // pswFlag false means masked: a tap sets the psw_visible icon and plain text, then
                // flips the flag, and the next tap restores masking.
                yanjing.setBackgroundResource(pswFlag ? R.drawable.psw_invisible : R.drawable.psw_visible);
                psw.setTransformationMethod(pswFlag ? PasswordTransformationMethod
                        .getInstance() : HideReturnsTransformationMethod
                        .getInstance());
                pswFlag = !pswFlag;
                break;
            case R.id.forget_psw:
                startActivity(new Intent(this,CodeLoginActivity.class).putExtra("type", 3));
                break;
            case R.id.login:
                // An empty phone is checked before an empty password, so one tap shows at most one
                // toast, and nothing is sent until both fields are filled.
                if (TextUtils.isEmpty(CommonTools.getEdtString(phone))) {
                    CommonTools.showToast(this, "请输入手机号");
                } else if (TextUtils.isEmpty(CommonTools.getEdtString(psw))) {
                    CommonTools.showToast(this, "请输入密码");
                } else {
                    login();
                }
                break;
            case R.id.regist:
                startActivity(new Intent(this,CodeLoginActivity.class).putExtra("type", 2));
                break;
        }
    }

    private void login() {
        if (CommonTools.isNetWorkConnected(this)) {
            ClientParams params = new ClientParams();
            params.domain = "https://api.example/";
            params.url = "Api/Public/loginByPwd";
            String[] strings = new String[]{
                    "phone=" + CommonTools.getEdtString(phone),
                    "password=" + CommonTools.getEdtString(psw)
            };
            // Phone and password go out as sorted name=value pairs; when offline, a network toast
            // shows instead and no request is made.
            params.params = CommonTools.sortStringArray(strings);
            CommonTools.log(params.toString());
            ProgressUtil.show(this, "登录中...");
            new NetTask(handler.obtainMessage(0), params, UserInfo.class).execution();
        } else {
            CommonTools.showToast(this, "请检查您的网络");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 注册或找回密码（CodeLoginActivity）成功后已登录，直接返回登录成功
        if (LocalData.isLogin()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        CommonTools.closeHandler(handler);
        super.onDestroy();
    }
}
