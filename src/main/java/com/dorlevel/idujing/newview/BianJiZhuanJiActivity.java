/*
 * Lets the user create a new album or edit an existing one by choosing a name and a cover picture,
 * then hands the result back to the calling screen. An AlbumInfo passed as the "data" extra
 * switches to edit mode by filling id, name and cover path. Without it, id stays empty and a
 * submit creates the album. A cover goes through SelectPhotoUtil's capture or pick, then crop,
 * then clipResult, and its upload reply arrives as message 2. Create and edit replies arrive as
 * messages 1 and 3, and on success the activity ends with RESULT_OK and the updated AlbumInfo.
 */
package com.dorlevel.idujing.newview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.cloud.pojo.AlbumInfo;
import com.dorlevel.idujing.mine.personnal.pojo.Photo;
import com.dorlevel.idujing.net.Base;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.pojo.UpdateInfo;
import com.dorlevel.idujing.pojo.UpdateSubmitInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.ProgressUtil;
import com.dorlevel.idujing.util.SelectPhotoUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 该类实现了新建和编辑专辑功能
 * 【通过传入的专辑数据来确定 是新建还是编辑】
 */
public class BianJiZhuanJiActivity extends BaseActivity {

    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.name)
    EditText name;
    /**
     * Holds the activity only through a WeakReference, so replies that arrive after the activity
     * is gone are dropped instead of touching a dead screen.
     */
    private MyHandler handler = new MyHandler(this);
    private SelectPhotoUtil selectPhotoUtil;
    /**
     * Local path of the cropped picture returned by clipResult, kept only so deletePic can remove
     * the file once the upload reply is handled.
     */
    private String picturePath;
    /**
     * Cover path sent as "cover" in both requests; empty for a new album until an upload succeeds,
     * then replaced by the server's path.
     */
    private String path = "";
    /**
     * Empty means create mode; a non-empty value makes the submit button call updateAlbum and is
     * appended to its URL.
     */
    private String id = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bianjizhuanji);
        ButterKnife.bind(this);
        init();
        // Must run after init, because init is where selectPhotoUtil is created.
        selectPhotoUtil.restoreTempFile(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera's temp file across recreation, so REQUEST_CAPTURE can still find it
        // through getTempFile.
        selectPhotoUtil.saveTempFile(outState);
    }

    /**
     * 初始化
     */
    private void init() {
        // Null when the screen is opened to create an album, which leaves id, path and the name
        // field empty.
        AlbumInfo info = (AlbumInfo) getIntent().getSerializableExtra("data");
        if (info != null) {
            id = info.id;
            name.setText(info.album_name);
            path = info.cover;
            CommonTools.loadImageTwo(this, path, image, R.drawable.album_base);
        }

        setTitleValue(R.string.bianjizhuanji);
        findViewById(R.id.back).setOnClickListener(oc);
        setTitleRight(R.string.wancheng);
        findViewById(R.id.tvTitle_right).setOnClickListener(oc);
        image.setOnClickListener(oc);
        selectPhotoUtil = new SelectPhotoUtil(this);
        // The short delay gives the window time to attach before the keyboard is requested for the
        // name field.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();//软件盘
            }
        }, 300);//指定延时时长 单位毫秒

    }

    /**
     * 显示软键盘
     * 焦点显示在编辑框
     */
    private void showKeyboard() {
        // Focusable and focusable-in-touch-mode are set first so requestFocus can take effect.
        name.setFocusable(true);
        name.setFocusableInTouchMode(true);
        name.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(name, 0);
    }

    /**
     * what 1 and 3 carry the create and edit replies, and 2 carries the cover upload reply from
     * clipResult.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case 1://新建专辑
            case 3://编辑专辑
                ResponseBody body = (ResponseBody) msg.obj;
                if ("200".equals(body.base.code)) {
                    CommonTools.showToast(this, "提交成功");
                    String str;
                    // A create reply carries the new album's id in UpdateInfo.album_id, while an
                    // edit keeps the id it was opened with.
                    switch (msg.what) {
                        case 1://新建专辑
                            // The cast holds because submitAlum asks NetTask to parse its reply as
                            // UpdateInfo.class.
                            UpdateInfo item=(UpdateInfo)body;
                            str=item.album_id;
                            break;
                        default:
                            str = id;
                            break;
                    }
                    // The name is read from the field again at reply time, and path holds the last
                    // successfully uploaded cover.
                    AlbumInfo info = new AlbumInfo(CommonTools.getEdtString(name), str, path);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("data", info);
                    // Reusing the launching intent returns its original extras to the caller, with
                    // "data" replaced by the new info.
                    Intent data = getIntent();
                    data.putExtras(bundle);
                    setResult(RESULT_OK, data);
                    finish();

                } else {
                    CommonTools.showToast(this, body.base.message);

                }
                break;
            case 2:
                ProgressUtil.hide();
                flag = true;
                // Any parse failure is swallowed, leaving path unchanged; deletePic still runs
                // after it.
                try {
                    Base base = (Base) msg.obj;
                    CommonTools.log("base:" + CommonTools.gson.toJson(base));
                    if ("200".equals(base.code)) {
                        CommonTools.showToast(this, "图片已更新");
                        // base.info holds a JSON list of Photo, and only the first entry's path
                        // becomes the cover; an empty or null list keeps the old path.
                        List<Photo> lsPur = CommonTools.gson.fromJson(base.info, new TypeToken<List<Photo>>() {
                        }.getType());
                        if (lsPur != null && lsPur.size() > 0) {
                            path = lsPur.get(0).path;
                        }
                    } else {
                        CommonTools.showToast(this, base.message);
                    }
                } catch (Exception e) {
                }
                // The local cropped file is removed whether the upload succeeded or not.
                deletePic();
                break;
        }
    }

    private void deletePic() {
        // Does nothing if no picture was cropped yet or the file is already gone.
        if (!TextUtils.isEmpty(picturePath)) {
            File file = new File(picturePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void btnOnClick(View v) {
        super.btnOnClick(v);
        switch (v.getId()) {
            case R.id.image://选择图片
                selectPhotoUtil.showSelectPictureMenu();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.tvTitle_right:
			/*新建专辑就是调用新建专辑接口，编辑专辑就是调用编辑专辑接口*/
                String str = CommonTools.getEdtString(name);
                // An empty name stops the submit with a hint, and no request is sent.
                if (TextUtils.isEmpty(str)) {
                    CommonTools.showToast(this, R.string.add_album_hint);
                    return;
                }
                if (TextUtils.isEmpty(id)) {
                    submitAlum(str);
                } else {
                    updateAlbum(str);
                }
                break;
        }
    }

    /**
     * 添加专辑
     * param	album_name	专辑名称
     * param	cover	封面
     * url	Rbapi/Albums
     */
    private void submitAlum(String name) {
        // Nothing is sent without a network connection; only a toast appears.
        if (CommonTools.isNetWorkConnected(this)) {
            ClientParams params = new ClientParams();
            params.isRestFul = true;
            // The parameters are sorted before they are sent. The name is URL-encoded, so "&" or
            // "=" in it stays part of the name.
            String[] arrayToSort = {"album_name=" + Uri.encode(name), "cover=" + path};
            params.params = CommonTools.sortStringArray(arrayToSort);
            params.url = "Rbapi/Albums";
            // The reply comes back as message 1 and is parsed as UpdateInfo so the new album id
            // can be read.
            new NetTask(handler.obtainMessage(1), params, UpdateInfo.class).execution();
        } else {
            CommonTools.showToast(this, "请检查您的网络");
        }
    }

    /**
     * 编辑专辑
     * method	PUT
     * url	Rbapi/Albums/{id}
     * 请求参数(json)
     * param	album_name	专辑名称
     * param	cover	封面
     */
    private void updateAlbum(String name) {
        if (CommonTools.isNetWorkConnected(this)) {
            ClientParams params = new ClientParams();
            // Sends a PUT with a JSON body built from UpdateSubmitInfo instead of the sorted form
            // parameters used for creation.
            params.http_method = "PUT";
            params.isRestFul = true;
            params.isJsonType = true;
            params.params = CommonTools.gson.toJson(new UpdateSubmitInfo(name, path));
            params.url = "Rbapi/Albums/" + id;
            // The reply comes back as message 3 and is parsed as plain ResponseBody, since the id
            // is already known.
            new NetTask(handler.obtainMessage(3), params, ResponseBody.class).execution();
        } else {
            CommonTools.showToast(this, "请检查您的网络");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri;
        switch (requestCode) {
            case SelectPhotoUtil.REQUEST_CAPTURE:
                if (resultCode == RESULT_OK) {
                    // The camera writes into the temp file, so the crop source comes from that
                    // file rather than from data.
                    selectPhotoUtil.gotoClipActivity(Uri.fromFile(selectPhotoUtil.getTempFile()), 2);
                }
                break;
            case SelectPhotoUtil.REQUEST_PICK:
                if (resultCode == RESULT_OK) {
                    // The gallery returns the chosen picture's Uri in data.
                    selectPhotoUtil.gotoClipActivity(data.getData(), 2);
                }
                break;
            case SelectPhotoUtil.REQUEST_CROP_PHOTO:
                if (resultCode == RESULT_OK) {
                    uri = data.getData();
                    // The upload reply for the cropped picture is delivered later as message 2.
                    picturePath = selectPhotoUtil.clipResult(uri, image, handler.obtainMessage(2));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the handler to CommonTools.closeHandler when the activity ends.
        CommonTools.closeHandler(handler);
    }


    private static class MyHandler extends Handler {
        private final WeakReference<BianJiZhuanJiActivity> activityRef;

        MyHandler(BianJiZhuanJiActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been collected, in which case the message is ignored.
            BianJiZhuanJiActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }
}
