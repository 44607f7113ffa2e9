/*
 * Runs the phone-code flow used for quick login, registration and password reset. A picture code
 * is fetched on start. The phone number, that picture code and its key then request an SMS code.
 * Finally the phone, the SMS code and, except for quick login, a password are submitted. Each
 * request is a NetTask whose reply comes back through MyHandler, where msg.what tells the three
 * replies apart. The picture key, the current type and the resend countdown are shared between
 * these steps, and a successful submit stores the returned user and finishes with RESULT_OK.
 */
package com.dorlevel.idujing;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.ProgressUtil;

import java.lang.ref.WeakReference;

/**
 * 验证码页：type 1 验证码快捷登录，2 注册，3 忘记密码
 */
public class CodeLoginActivity extends BaseActivity {

    @BindView(R.id.phone)
    EditText phone;
    @BindView(R.id.img_code)
    EditText imgCode;
    @BindView(R.id.img_code_iv)
    ImageView imgCodeIv;
    @BindView(R.id.code)
    EditText code;
    @BindView(R.id.get_code)
    TextView getCode;
    @BindView(R.id.psw)
    EditText psw;
    @BindView(R.id.submit)
    TextView submit;

    /**
     * Set from the "type" extra in onCreate and defaults to 1; any value other than 2 or 3 gets
     * the quick-login title, button text, URL and parameters.
     */
    private int type = 1;
    // 图形验证码的key
    private String key = "";
    /**
     * Resend countdown, created only after an SMS code is sent, so it can still be null when
     * onDestroy runs.
     */
    private CountDownTimer timer;
    /**
     * Holds the activity only weakly, so a reply arriving after the screen is gone is dropped
     * instead of reaching a destroyed activity.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * 图形验证码
     */
    public static class ImageCode extends ResponseBody {
        @Expose
        public String key = "";
        @Expose
        public String url = "";
    }

    private static class MyHandler extends Handler {
        private final WeakReference<CodeLoginActivity> activityRef;

        MyHandler(CodeLoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The reference is empty once the activity has been collected; the reply is then
            // ignored.
            CodeLoginActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * what 0 图形验证码，1 发送短信验证码，2 登录/注册/找回密码
     */
    private void handleMessage(Message msg) {
        // Closed first for every reply, whether it succeeded or not.
        ProgressUtil.hide();
        // Each request names a ResponseBody subclass, so this cast holds for all three replies;
        // what 0 carries an ImageCode and what 2 a UserInfo, matching the class each NetTask was
        // given.
        ResponseBody body = (ResponseBody) msg.obj;
        if ("200".equals(body.base.code)) {
            switch (msg.what) {
                case 0:
                    ImageCode imageCode = (ImageCode) body;
                    // Kept because getMessageCode sends it with the typed picture code; it keeps
                    // its old value until a picture reply succeeds.
                    key = imageCode.key;
                    CommonTools.loadImageTwo(this, imageCode.url, imgCodeIv, R.drawable.empty_image);
                    break;
                case 1:
                    CommonTools.showToast(this, body.base.message);
                    // The get-code button is locked only after the server accepts the request, so
                    // a failed send can be retried at once.
                    startTimer();
                    break;
                case 2:
                    // The user is stored before RESULT_OK is set; LoginActivity reacts to
                    // RESULT_OK by reading the stored token back.
                    LocalData.saveUserInfo(this, (UserInfo) body);
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        } else {
            CommonTools.showToast(this, body.base.message);
            // After a failed SMS request a new picture code is loaded, replacing key, so the next
            // request pairs the new image with its own key.
            if (msg.what == 1) {
                getImageCode();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_login);
        ButterKnife.bind(this);
        type = getIntent().getIntExtra("type", 1);
        setTitleValue(type == 2 ? "注册" : type == 3 ? "找回密码" : "验证码登录");
        submit.setText(type == 2 ? "注册" : type == 3 ? "确定" : "登录");
        // 快捷登录不需要密码
        psw.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
        findViewById(R.id.back).setOnClickListener(oc);
        imgCodeIv.setOnClickListener(oc);
        getCode.setOnClickListener(oc);
        submit.setOnClickListener(oc);
        // Loaded on open so a key exists before the user can ask for an SMS code; tapping the
        // image reloads it.
        getImageCode();
    }

    @Override
    public void btnOnClick(View v) {
        super.btnOnClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.img_code_iv:
                getImageCode();
                break;
            case R.id.get_code:
                // The checks run in order and stop at the first failure, each with its own toast;
                // the picture code is only checked for being non-empty.
                if (!CommonTools.isPhone(CommonTools.getEdtString(phone))) {
                    CommonTools.showToast(this, "请输入正确的手机号");
                } else if (TextUtils.isEmpty(CommonTools.getEdtString(imgCode))) {
                    CommonTools.showToast(this, "请输入图形验证码");
                } else {
                    getMessageCode();
                }
                break;
            case R.id.submit:
                if (!CommonTools.isPhone(CommonTools.getEdtString(phone))) {
                    CommonTools.showToast(this, "请输入正确的手机号");
                } else if (TextUtils.isEmpty(CommonTools.getEdtString(code))) {
                    CommonTools.showToast(this, "请输入验证码");
                } else if (type != 1 && TextUtils.isEmpty(CommonTools.getEdtString(psw))) {
                    CommonTools.showToast(this, "请输入密码");
                } else {
                    submit();
                }
                break;
        }
    }

    private void getImageCode() {
        // Without a network nothing is sent and key keeps its previous value.
        if (CommonTools.isNetWorkConnected(this)) {
            ClientParams params = new ClientParams();
            params.url = "Api/Tpcode/get_picture";
            CommonTools.log(params.toString());
            // Each request takes its Message from handler with what already set, so the reply
            // lands in the matching case of handleMessage.
            new NetTask(handler.obtainMessage(0), params, ImageCode.class).execution();
        } else {
            CommonTools.showToast(this, "请检查您的网络");
        }
    }

    private void getMessageCode() {
        if (CommonTools.isNetWorkConnected(this)) {
            ClientParams params = new ClientParams();
            params.url = "Api/Tpcode/check_code";
            // The key from the last picture reply goes with the typed picture code, and type is
            // sent along too.
            params.params = "phone=" + CommonTools.getEdtString(phone) + "&imgcode=" + CommonTools.getEdtString(imgCode)
                    + "&key=" + key + "&type=" + type;
            CommonTools.log(params.toString());
            ProgressUtil.show(this, "");
            new NetTask(handler.obtainMessage(1), params, ResponseBody.class).execution();
        } else {
            CommonTools.showToast(this, "请检查您的网络");
        }
    }

    private void submit() {
        if (CommonTools.isNetWorkConnected(this)) {
            ClientParams params = new ClientParams();
            // Type 2 registers and type 3 resets the password; anything else is quick login. For
            // example, type 3 posts phone, code and password to Api/Public/newForgotPwd.
            params.url = type == 2 ? "Api/Public/newRegister" : type == 3 ? "Api/Public/newForgotPwd" : "Api/Public/newQuickLogin";
            params.params = "phone=" + CommonTools.getEdtString(phone) + "&code=" + CommonTools.getEdtString(code)
                    + (type == 1 ? "" : "&password=" + CommonTools.getEdtString(psw));
            ProgressUtil.show(this, "提交中...");
            // Parsed as UserInfo for all three flows, because handleMessage stores the reply as
            // the logged-in user.
            new NetTask(handler.obtainMessage(2), params, UserInfo.class).execution();
        } else {
            CommonTools.showToast(this, "请检查您的网络");
        }
    }

    /**
     * 60秒内不能重复获取短信验证码
     */
    private void startTimer() {
        getCode.setEnabled(false);
        // Ticks every second for 60 s; integer division shows whole seconds, so 45500 ms left
        // reads 45秒.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCode.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                // The button becomes usable again only when the full minute has run out.
                getCode.setEnabled(true);
                getCode.setText("获取验证码");
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelled so that no tick writes to the button after the screen is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        CommonTools.closeHandler(handler);
        super.onDestroy();
    }
}
