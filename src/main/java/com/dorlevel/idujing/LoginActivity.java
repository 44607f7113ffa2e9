/*
 * Lets the user pick password login or code login, each opened for a result. When either returns
 * RESULT_OK, loginSuccess stores the token, broadcasts the login, resumes push with an alias and
 * sends a single-login request with the device id. It then returns RESULT_OK itself.
 */
package com.dorlevel.idujing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.ShareData;

/**
 * 登录入口：密码登录或验证码登录，登录成功后返回RESULT_OK
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitleValue("登录");
        findViewById(R.id.back).setOnClickListener(oc);
        findViewById(R.id.psw_login).setOnClickListener(oc);
        findViewById(R.id.code_login).setOnClickListener(oc);
    }

    @Override
    public void btnOnClick(View v) {
        super.btnOnClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.psw_login:
                startActivityForResult(new Intent(this, PswLoginActivity.class), 1);
                break;
            case R.id.code_login:
                startActivityForResult(new Intent(this, CodeLoginActivity.class).putExtra("type", 1), 2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1 and 2 are treated alike; only the result code matters.
        if (resultCode == RESULT_OK) {
            loginSuccess();
        }
    }

    /**
     * 两种登录方式登录成功后都走这里：保存token、通知各页面、恢复推送并设置别名、注册单点登录
     */
    private void loginSuccess() {
        // Reads the user the child screen stored before it returned RESULT_OK, so that save has to
        // happen first.
        ShareData.setShareStringData("token", ShareData.getUserInfo().token);
        sendBroadcast(new Intent("com.dorlevel.idujing.login"));
        JPushInterface.resumePush(getApplicationContext());
        setPushAlias();
        ClientParams params = new ClientParams();
        String[] arrayToSort = {"phone_id=" + CommonTools.getDeviceMac(this)};
        params.params = CommonTools.sortStringArray(arrayToSort);
        params.url = "Api/Push/singleLogin";
        // Sent without a Message, so its reply isn't handled here and doesn't delay the rest of
        // the login.
        new NetTask(params, ResponseBody.class).execution();
        // 没有下层页面时（引导页、被踢下线后）进入首页
        if (isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
        }
        // Tells the screen that opened this one that login succeeded.
        setResult(RESULT_OK);
        finish();
    }
}
