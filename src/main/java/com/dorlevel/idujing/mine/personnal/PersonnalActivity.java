/*
 * Shows and edits the signed-in user's profile: avatar, name, sex, birthday, province and city,
 * plus a list of babies held by a BabyAdaper. On creation it requests the profile and fills the
 * views. Edits come from a sex dialog, a date picker, a province screen, and a camera or gallery
 * image that passes through a crop screen before it is uploaded. All three network replies reach
 * one handler as message codes 0 (profile), 1 (avatar upload) and 2 (save), and the ids they bring
 * back are what the save request sends. A successful save ends the screen with RESULT_OK.
 */
package com.dorlevel.idujing.mine.personnal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.mine.personnal.pojo.Babies;
import com.dorlevel.idujing.mine.personnal.pojo.Personal;
import com.dorlevel.idujing.mine.personnal.pojo.Photo;
import com.dorlevel.idujing.net.Base;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.util.AsyncTaskForUpLoadFilesNew;
import com.dorlevel.idujing.util.SpaceItemDecoration;
import com.dorlevel.idujing.util.ClipViewLayout;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.ProgressUtil;
import com.dorlevel.idujing.util.RoundImageView;
import com.dorlevel.idujing.util.SelectDialog;
import com.dorlevel.idujing.util.StrMd5;
import com.dorlevel.idujing.util.WrapContentLinearLayoutManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PersonnalActivity
 * 个人资料
 */
public class PersonnalActivity extends BaseActivity {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.save)
    TextView save;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.photo_ll)
    RelativeLayout photoLl;
    @BindView(R.id.name_ll)
    RelativeLayout nameLl;
    @BindView(R.id.sex_ll)
    RelativeLayout sexLl;
    @BindView(R.id.birthday_ll)
    RelativeLayout birthdayLl;
    @BindView(R.id.city_ll)
    RelativeLayout cityLl;
    @BindView(R.id.photo)
    RoundImageView photo;
    @BindView(R.id.name)
    EditText name;
    @BindView(R.id.sex)
    TextView sex;
    @BindView(R.id.birthday)
    TextView birthday;
    @BindView(R.id.city)
    TextView city;
    @BindView(R.id.add)
    TextView add;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;


    private Activity activity = this;
    /**
     * MyHandler keeps only a weak reference to this Activity, so a reply that arrives after the
     * Activity has been collected is not delivered to it.
     */
    private MyHandler handler = new MyHandler(this);
    /**
     * Server id of the current avatar. It is set by the profile reply (message 0) or the upload
     * reply (message 1), sent as headimg on save, and checkAndUpdate refuses to save while it is
     * empty.
     */
    private String photoId;
    private BabyAdaper adapter;
    private String proId;//省Id
    private String cityId;//城市Id
    /**
     * Request codes for the avatar flow. They differ from the code 1 used for the province screen,
     * so onActivityResult can tell all four results apart.
     */
    private static final int REQUEST_CAPTURE = 100;
    private static final int REQUEST_PICK = 101;
    private static final int REQUEST_CROP_PHOTO = 102;
    /**
     * Target file the camera writes into. It is created in gotoCamera, read back under
     * REQUEST_CAPTURE, and carried across recreation through the saved state.
     */
    private File tempFile;
    /**
     * Starts as the local path of the cropped image. After a successful upload it is replaced by
     * the path from the server, and on a successful save that value is what LocalData.setUserHead
     * stores.
     */
    private String picturePath;

    /**
     * Dispatches network replies by msg.what. 0 is the profile load, 1 is the avatar upload and 2
     * is the profile save. A non-"200" code shows the server message and stops at once.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                ResponseBody body = (ResponseBody) msg.obj;
                if (!"200".equals(body.base.code)) {
                    CommonTools.showToast(activity, body.base.message);
                    return;
                }
                try {
                    // The body is cast to Personal because load() asks NetTask for that class. Any
                    // exception while filling the views is swallowed, so fields after the failing
                    // one keep their previous text.
                    Personal user = (Personal) body;
                    CommonTools.loadImageTwo(activity, user.headimg.url, photo, R.drawable.empty_photo);
                    photoId = user.headimg.id;
                    name.setText(user.name);
                    sex.setText(user.getSex());
                    birthday.setText(user.birthday);
                    if (user.province != null && user.city != null) {
                        city.setText(user.province.title + "  " + user.city.title);
                        proId = user.province.id;
                        cityId = user.city.id;
                    }
                    List<Babies> babies;
                    // When the profile has babies, they become the adapter's list and the method
                    // returns early.
                    if (user.babies != null && user.babies.size() > 0) {
                        adapter.setData(user.babies);
                        return;
                    }
                    // With no babies, one empty Babies is added so the list still shows a row to
                    // fill in. isBabiesComplete will then block saving until that row has a name,
                    // sex and birthday.
                    babies = new ArrayList<>();
                    babies.add(new Babies());
                    adapter.setData(babies);
                } catch (Exception ignored) {
                }
                break;

            // Upload reply. The spinner is hidden and the toast is shown before the code is
            // checked. On a non-"200" code, the local cropped file is deleted and photoId keeps
            // its earlier value.
            case 1:
                ProgressUtil.hide();
                CommonTools.showToast(activity, "头像已更新,请保存");
                flag = true;
                try {
                    Base base = (Base) msg.obj;
                    if (!"200".equals(base.code)) {
                        CommonTools.showToast(activity, base.message);
                        File file = new File(picturePath);
                        if (file.exists()) file.delete();
                        return;
                    }
                    // base.info holds a JSON array of photos. Only the first entry is used,
                    // supplying both the new photoId and the path later stored by message 2.
                    List<Photo> photos = CommonTools.gson.fromJson(base.info, new TypeToken<List<Photo>>() {
                    }.getType());
                    if (photos != null && photos.size() > 0) {
                        photoId = photos.get(0).id;
                        picturePath = photos.get(0).path;
                        CommonTools.log(photoId + "图片url" + picturePath);
                    }
                } catch (Exception ignored) {
                }
                File file = new File(picturePath);
                if (file.exists()) file.delete();
                break;

            // Save reply. Only on "200" does the screen record the avatar path, report RESULT_OK
            // to its caller and close.
            case 2:
                ProgressUtil.hide();
                ResponseBody data = (ResponseBody) msg.obj;
                if (!"200".equals(data.base.code)) {
                    CommonTools.showToast(activity, data.base.message);
                    return;
                }
                CommonTools.showToast(activity, "修改成功");
                LocalData.setUserHead(picturePath);
                setResult(RESULT_OK);
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personnal);
        ButterKnife.bind(this);
        // A screen recreated while the camera was open still knows the file the camera writes.
        if (savedInstanceState != null) {
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
        }
        init();
        load();
    }

    /**
     * Stores tempFile under the same "tempFile" key that onCreate reads, so REQUEST_CAPTURE can
     * still build its Uri after the Activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("tempFile", tempFile);
    }

    private void init() {
        back.setOnClickListener(oc);
        save.setOnClickListener(oc);
        photoLl.setOnClickListener(oc);
        nameLl.setOnClickListener(oc);
        sexLl.setOnClickListener(oc);
        birthdayLl.setOnClickListener(oc);
        cityLl.setOnClickListener(oc);
        add.setOnClickListener(oc);

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpaceItemDecoration(CommonTools.formatDipToPx(this, 10)));
        // The adapter receives the same click listener as the header rows, so clicks inside baby
        // rows (such as R.id.remove) also arrive in btnOnClick.
        adapter = new BabyAdaper(this, oc);
        recyclerView.setAdapter(adapter);
        // Nested scrolling is turned off so the list scrolls together with the outer ScrollView
        // instead of on its own.
        recyclerView.setNestedScrollingEnabled(false);
    }

    private void load() {
        if (CommonTools.isNetWorkConnected(this)) {
            ClientParams params = new ClientParams();
            params.domain = "https://app.example/";
            params.url = "Api/User/getInfo";
            params.params = "uid=" + LocalData.getUserId();
            CommonTools.log(params.toString());
            // The reply is parsed into Personal and delivered as message 0.
            new NetTask(handler.obtainMessage(0), params, Personal.class).execution();
        } else {
            CommonTools.showToast(this, "请检查您的网络");
        }
    }

    private void update() {
        if (CommonTools.isNetWorkConnected(this)) {
            ClientParams params = new ClientParams();
            params.domain = "https://app.example/";
            params.url = "Api/User/update";
            // Form-encoded body. Only name and the babies JSON go through Uri.encode; the other
            // values are appended as they are. The babies array falls back to "[]" when the
            // adapter list is null.
            params.params = "uid=" + LocalData.getUserId()
                    + "&name=" + Uri.encode(CommonTools.getEdtString(name))
                    + "&sex=" + CommonTools.getTvString(sex)
                    + "&headimg=" + photoId
                    + "&birthday=" + CommonTools.getTvString(birthday)
                    + "&province=" + proId
                    + "&city=" + cityId
                    + "&babies=" + (adapter.getList() == null ? "[]" : Uri.encode(new Gson().toJson(adapter.getList())));
            CommonTools.log(params.toString());
            ProgressUtil.show(activity, "修改资料中...");
            // The reply is delivered as message 2, which hides the spinner shown just above.
            new NetTask(handler.obtainMessage(2), params, Personal.class).execution();
        } else {
            CommonTools.showToast(this, "请检查您的网络");
        }
    }

    /**
     * Returns true for a null or empty list. It returns false as soon as any baby lacks a
     * birthday, name or sex, so one incomplete row blocks both adding a row and saving.
     */
    private boolean isBabiesComplete() {
        List<Babies> list = adapter.getList();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Babies bean = list.get(i);
                if (TextUtils.isEmpty(bean.birthday) || TextUtils.isEmpty(bean.name) || TextUtils.isEmpty(bean.sex)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void btnOnClick(View v) {
        super.btnOnClick(v);
        switch (v.getId()) {
            case R.id.add:
                // A new row is only added when every existing row is complete, so at most one
                // unfinished row exists at a time.
                if (!isBabiesComplete()) {
                    CommonTools.showToast(activity, "请完善宝贝信息再添加");
                    return;
                }
                adapter.addItem();
                // Scrolling waits for the next layout and is then posted to the view queue, so
                // fullScroll sees a content height that already includes the new row.
                scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    }
                });
                break;

            case R.id.back:
                finish();
                break;

            case R.id.save:
                checkAndUpdate();
                break;

            case R.id.photo_ll:
                showSelectPictureMenu();
                break;

            case R.id.sex_ll:
                showSelectSexMenu();
                break;

            case R.id.birthday_ll:
                setDate();
                break;

            case R.id.city_ll:
                // ProVinceActivity returns the province and city under request code 1, handled at
                // the top of onActivityResult.
                startActivityForResult(new Intent(this, ProVinceActivity.class), 1);
                break;

            // The remove button lives in the adapter rows; clicking it removes a baby row through
            // the adapter.
            case R.id.remove:
                adapter.removeItem();
                break;
        }
    }

    /**
     * Checks the fields in screen order and toasts only the first problem found. update() runs
     * only when every check passes.
     */
    private void checkAndUpdate() {
        if (TextUtils.isEmpty(photoId)) {
            CommonTools.showToast(this, "请上传您的头像");
        } else if (TextUtils.isEmpty(CommonTools.getEdtString(name))) {
            CommonTools.showToast(this, "请输入您的姓名");
        } else if (TextUtils.isEmpty(CommonTools.getTvString(sex)) || "未设置".equals(CommonTools.getTvString(sex))) {
            CommonTools.showToast(this, "请选择您的性别");
        } else if (TextUtils.isEmpty(CommonTools.getTvString(birthday))) {
            CommonTools.showToast(this, "请选择您的生日");
        } else if (TextUtils.isEmpty(CommonTools.getTvString(city))) {
            CommonTools.showToast(this, "请选择您的所在地");
        } else if (!isBabiesComplete()) {
            CommonTools.showToast(activity, "请完善宝贝信息");
        } else {
            update();
        }
    }

    /**
     * Formats the date as year, month and day joined by hyphens, with month and day padded to two
     * digits. This is the text sent as birthday.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    private void setDate() {

        // The picker opens on the current date and its range ends today, so a future birthday
        // cannot be picked.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();

        Calendar endDate = Calendar.getInstance();

        startDate.set(1900, 1, 1);
        // The type array shows only year, month and day wheels; the hour, minute and second wheels
        // are hidden.
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                birthday.setText(getTime(date));
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentSize(18)//滚轮文字大小
                .setTitleSize(19)//标题文字大小
                .setTitleText("出生日期")//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTitleColor(ContextCompat.getColor(this, R.color.back49))//标题文字颜色
                .setSubmitColor(ContextCompat.getColor(this, R.color.back49))//确定按钮文字颜色
                .setCancelColor(ContextCompat.getColor(this, R.color.back49))//取消按钮文字颜色
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)
                .build();
        pvTime.show();

    }

    /**
     * Writes one of two fixed values into the sex view. That text is sent as the sex parameter by
     * update().
     */
    public void showSelectSexMenu() {

        final SelectDialog selectDialog = new SelectDialog(this);
        selectDialog.builder()
                .setCancelable(true)
                .setTitle("请选择性别")
                .setCanceledOnTouchOutside(true)
                .addSelectItem("男", SelectDialog.SelectItemColor.Gray, new SelectDialog.OnSelectItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        selectDialog.dismiss();
                        sex.setText("男");
                    }
                })
                .addSelectItem("女", SelectDialog.SelectItemColor.Gray, new SelectDialog.OnSelectItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        selectDialog.dismiss();
                        sex.setText("女");
                    }
                })
                .show();
    }

    /**
     * 选择图片提示框
     */
    public void showSelectPictureMenu() {

        final SelectDialog selectDialog = new SelectDialog(this);
        selectDialog.builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSelectItem("从相册选择", SelectDialog.SelectItemColor.Gray, new SelectDialog.OnSelectItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        selectDialog.dismiss();
                        gotoPhoto();
                    }
                })
                .addSelectItem("拍照", SelectDialog.SelectItemColor.Gray, new SelectDialog.OnSelectItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        selectDialog.dismiss();
                        gotoCamera();
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Code 1 is the province and city picker. The REQUEST_* codes form the avatar chain:
        // capture or pick, then crop, then upload.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The ids from the picker replace the ones loaded with the profile and are
                    // sent on save. The combined name text is what checkAndUpdate checks for
                    // emptiness.
                    city.setText(intent.getStringExtra("proName") + "   " + intent.getStringExtra("cityName"));
                    proId = intent.getStringExtra("proId");
                    cityId = intent.getStringExtra("cityId");
                }
                break;

            /**
             * 拍照界面返回
             */
            case REQUEST_CAPTURE://调用相机后返回
                // The camera returns no data Uri, so the result is read from tempFile, the file
                // passed as EXTRA_OUTPUT.
                if (resultCode == Activity.RESULT_OK) {
                    Log.d("PersonnalActivity", "**********camera uri*******" + Uri.fromFile(tempFile).toString());
                    Log.d("PersonnalActivity", "**********camera path*******" + ClipViewLayout.getRealFilePathFromUri(PersonnalActivity.this, Uri.fromFile(tempFile)));

                    Uri uri = Uri.fromFile(tempFile);
                    gotoClipActivity(uri);
                }
                break;

            /**
             * 从相册中取图片
             */
            case REQUEST_PICK:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = intent.getData();
                    Log.d("PersonnalActivity", "**********pick path*******" + ClipViewLayout.getRealFilePathFromUri(PersonnalActivity.this, uri));

                    gotoClipActivity(uri);
                }
                break;

            /**
             * 裁剪头像返回
             */
            case REQUEST_CROP_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // 更新头像
                    Uri uri = intent.getData();
                    if (uri != null) {

                        // The crop screen returns a Uri that is turned into a file path. The path
                        // is used for the preview, for the upload, and by message 1 to delete the
                        // local file.
                        picturePath = ClipViewLayout.getRealFilePathFromUri(getApplicationContext(), uri);

                        // Without a network the crop result is discarded: picturePath is set, but
                        // the preview is not changed and nothing is uploaded.
                        if (!CommonTools.isNetWorkConnected(activity)) {
                            CommonTools.showToast(activity, "请检查您的网络");
                            return;
                        }

                        Bitmap bitMap = BitmapFactory.decodeFile(picturePath);
                        photo.setImageBitmap(bitMap);
                        // Takes the text after the last '/', so "/a/b/123.jpg" gives "123.jpg".
                        String fileName = picturePath.substring(picturePath.lastIndexOf("/") + 1);

                        List<Photo> files = new ArrayList<>();
                        Photo upload = new Photo();
                        upload.fileName = fileName;
                        upload.filePath = picturePath;
                        files.add(upload);
                        ProgressUtil.show(this, "正在修改头像");
                        Map<String, String> params = new HashMap<>(3);
                        // The three key=value pairs are sorted before joining. Since "time" <
                        // "token" < "uid", the signed string is always "time=T&token=K&uid=U".
                        String[] arrayToSort = {"token=" + LocalData.getToken(),
                                "uid=" + LocalData.getUserId(),
                                "time=" + CommonTools.time()
                        };
                        Arrays.sort(arrayToSort);
                        // The signature is the MD5 of that joined string, cut to its first 28
                        // characters. The token itself is not placed in the request map.
                        params.put("sign", StrMd5.MD5(TextUtils.join("&", arrayToSort)).substring(0, 28));
                        params.put("uid", LocalData.getUserId());
                        params.put("time", CommonTools.time());

                        // The file goes out under the form field "pic[]", and the reply comes back
                        // as message 1.
                        new AsyncTaskForUpLoadFilesNew("https://app.example/Api/File/uploadImg", params, files, "pic[]", handler.obtainMessage(1)).execute();

                    } else {
                        CommonTools.showToast(activity, "裁剪头像失败,请重试");
                    }
                }
                break;
        }
    }

    /**
     * A null Uri is ignored. Otherwise the image is handed to ClipImageActivity, and its result
     * comes back as REQUEST_CROP_PHOTO.
     */
    public void gotoClipActivity(Uri uri) {
        if (uri == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, ClipImageActivity.class);
        intent.putExtra("type", 1);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }

    /**
     * 选择图库
     */
    private void gotoPhoto() {
        Log.d("PersonnalActivity", "*****************打开图库********************");
        Intent intent;

        // 如果系统低于4.4
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // 4.4及以上系统使用这个方法处理图片   相册图片返回的不再是真实的Uri,而是分装过的Uri
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        startActivityForResult(Intent.createChooser(intent, "请选择图片"), REQUEST_PICK);
    }

    /**
     * 拍照
     */
    private void gotoCamera() {
        Log.d("PersonnalActivity", "*****************打开相机********************");

        // The file name is the current time in milliseconds plus ".jpg", inside an image folder on
        // external storage that checkDirPath creates if needed.
        tempFile = new File(checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/image/"), System.currentTimeMillis() + ".jpg");
        // 通过FileProvider创建一个content类型的Uri
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(PersonnalActivity.this, "com.dorlevel.idujing.fileProvider", tempFile);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);

        } else {

            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }

        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    /**
     * Creates the directory, including parents, when it does not exist and returns the same path.
     * Empty input returns "" without touching the file system.
     */
    private static String checkDirPath(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return "";
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirPath;
    }

    @Override
    protected void onDestroy() {
        CommonTools.closeHandler(handler);
        super.onDestroy();
    }

    /**
     * Static, so it holds no hidden reference to the Activity. It forwards each message only while
     * the weak reference still resolves.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<PersonnalActivity> activityRef;

        MyHandler(PersonnalActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PersonnalActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }
}
