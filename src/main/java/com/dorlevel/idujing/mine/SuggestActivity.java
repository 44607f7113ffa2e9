/*
 * Feedback form that collects a suggestion, a contact and a category, validates them, and posts
 * them to the feedback endpoint. The radio group sets type to 1, 2 or 3. Submit checks that both
 * fields are filled and that the contact passes the phone or email check before load runs. load
 * shows a progress dialog and hands a message from MyHandler to NetTask. The reply comes back
 * through handleMessage, which hides the progress, shows the server message as a toast and closes
 * the screen on code 200.
 */
package com.dorlevel.idujing.mine;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.LoginInfo;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.playutil.utils.SystemUtil;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.ProgressUtil;

import java.lang.ref.WeakReference;

public class SuggestActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.submit)
    TextView submit;
    @BindView(R.id.btn_one)
    RadioButton btnOne;
    @BindView(R.id.btn_two)
    RadioButton btnTwo;
    @BindView(R.id.btn_three)
    RadioButton btnThree;
    @BindView(R.id.rg)
    RadioGroup rg;
    @BindView(R.id.suggest)
    EditText suggest;
    @BindView(R.id.contact)
    EditText contact;
    /**
     * Feedback category sent as type; 1 matches btnOne, which onCreate checks.
     */
    private int type = 1;
    private MyHandler handler=new MyHandler(this);

    /**
     * Expects msg.obj to be a ResponseBody; msg.what is not checked. Any code other than 200
     * leaves the form open so the user can submit again.
     */
    private void handleMessage(Message msg) {
        ProgressUtil.hide();
        ResponseBody body = (ResponseBody) msg.obj;
        CommonTools.showToast(SuggestActivity.this, body.base.message);
        if ("200".equals(body.base.code)) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        ButterKnife.bind(this);
        back.setOnClickListener(oc);
        submit.setOnClickListener(oc);
        // The listener is attached before btnOne is checked, so the initial check also runs
        // onCheckedChanged and sets type to 1.
        rg.setOnCheckedChangeListener(this);
        btnOne.setChecked(true);
    }

    private void load() {
        // With no connection nothing is sent; the progress is hidden and a toast asks the user to
        // check the network.
        if (CommonTools.isNetWorkConnected(this)) {
            ClientParams params = new ClientParams();
            params.domain = "https://api.example/";
            params.url = "Api/Public/feedback";
            // The typed values are URL-encoded into the form string. phone_model carries both the
            // device model and the system version.
            params.params = "contact=" + Uri.encode(CommonTools.getEdtString(contact)) + "&content=" + Uri.encode(CommonTools.getEdtString(suggest)) + "&type=" + type + "&phone_model=" + "手机型号：" + SystemUtil.getSystemModel() + "Android系统版本号：" + SystemUtil.getSystemVersion();
            CommonTools.log(params.toString());
            ProgressUtil.show(this, "提交中...");
            // Message 0 is obtained from MyHandler, so the reply is delivered to handleMessage on
            // the main thread.
            new NetTask(handler.obtainMessage(0), params, LoginInfo.class).execution();
        } else {
            ProgressUtil.hide();
            CommonTools.showToast(SuggestActivity.this, "请检查您的网络");
        }
    }

    @Override
    public void btnOnClick(View v) {
        super.btnOnClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                // Checks run in order: empty suggestion, empty contact, then contact format. Only
                // the first failure is shown as a toast, and load runs only when all three pass.
                if (TextUtils.isEmpty(CommonTools.getEdtString(suggest))) {
                    CommonTools.showToast(SuggestActivity.this, "请填写反馈信息");
                } else {
                    String contactText = CommonTools.getEdtString(contact);
                    if (TextUtils.isEmpty(contactText)) {
                        CommonTools.showToast(this, "请填写您的联系方式");
                    } else {
                        if (CommonTools.isPhone(contactText) || CommonTools.isEmail(contactText)) {
                            load();
                        } else {
                            CommonTools.showToast(this, "请输入正规的手机号/邮箱");
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Ids other than the three buttons leave type unchanged.
        switch (checkedId) {
            case R.id.btn_one:
                type = 1;
                break;
            case R.id.btn_two:
                type = 2;
                break;
            case R.id.btn_three:
                type = 3;
                break;
        }
    }

    @Override
    protected void onDestroy() {
        CommonTools.closeHandler(handler);
        super.onDestroy();
    }
    /**
     * Holds the activity weakly, as SetActivity's handler does; a network reply that arrives after
     * the activity is collected is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SuggestActivity> activityRef;

        MyHandler(SuggestActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SuggestActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }
}
