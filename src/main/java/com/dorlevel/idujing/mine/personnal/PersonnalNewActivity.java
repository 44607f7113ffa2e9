/*
 * Lets the signed-in user view and edit their profile and save it to the server: avatar, name,
 * sex, birthday, province and city, and a list of babies. On creation it requests the current
 * profile, and reply message 0 fills a header view that sits above the baby rows in one
 * RecyclerView. Choosing an avatar goes from the gallery or the camera to a crop screen and then
 * to an upload; reply message 1 sets the photoId that saving requires. Saving validates the
 * fields, posts them with the babies as JSON, and on reply message 2 stores the head and nickname
 * locally and finishes with RESULT_OK. Every network reply arrives through one Handler and is
 * dispatched on msg.what.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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

public class PersonnalNewActivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Holds the editable baby rows plus the header view; its list is what isBabiesComplete checks
     * and what update() serializes.
     */
    private BabyNewAdaper adapter;
    private RoundImageView photo;
    private EditText name;
    private TextView sex;
    private TextView birthday;
    /**
     * photoId is the server id of the avatar, and checkAndUpdate refuses to save without it;
     * picturePath holds the server URL after loading, the local cropped file after a crop, and the
     * path from the upload reply after a successful upload.
     */
    private String photoId, picturePath;
    /**
     * Filled from the loaded profile or from ProVinceActivity's result, then sent unchanged by
     * update().
     */
    private String proId, cityId;


    private TextView city;

    /**
     * File the camera writes into; it is kept in the instance state so it survives recreation
     * while the camera is open.
     */
    private File tempFile;
    /**
     * Request codes for the avatar flow; the city picker uses request code 1, which
     * onActivityResult handles separately.
     */
    private static final int REQUEST_CAPTURE = 100;
    private static final int REQUEST_PICK = 101;
    private static final int REQUEST_CROP_PHOTO = 102;

    private Activity activity = this;

    private MyHandler handler = new MyHandler(this);

    /**
     * Holds the activity only weakly, so a reply that arrives after the activity is gone is
     * dropped instead of keeping the screen in memory.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<PersonnalNewActivity> activityRef;

        MyHandler(PersonnalNewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PersonnalNewActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * what 0 is the profile load, what 1 the avatar upload and what 2 the save; each case matches
     * the message obtained by the method that started the request.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                ResponseBody body = (ResponseBody) msg.obj;
                // On a non-200 code only the server message is shown and the fields keep their
                // current values.
                if (!"200".equals(body.base.code)) {
                    CommonTools.showToast(activity, body.base.message);
                } else {
                    // Any null nested part, such as a missing headimg, throws here and stops
                    // filling at that point; fields set before it keep their new values.
                    try {
                        // The cast holds because load() asks NetTask to parse the reply as
                        // Personal.
                        Personal user = (Personal) body;
                        CommonTools.loadImageTwo(activity, user.headimg.url, photo, R.drawable.empty_photo);
                        photoId = user.headimg.id;
                        picturePath = user.headimg.url;
                        name.setText(user.name);
                        sex.setText(user.getSex());
                        birthday.setText(user.birthday);
                        // Location text and ids are set only when both province and city are
                        // present.
                        if (user.province != null && user.city != null) {
                            city.setText(user.province.title + "  " + user.city.title);
                            proId = user.province.id;
                            cityId = user.city.id;
                        }
                        if (user.babies != null && user.babies.size() > 0) {
                            adapter.setData(user.babies);
                        } else {
                            List<Babies> babies = new ArrayList<>();
                            babies.add(new Babies());
                            adapter.setData(babies);
                        }
                    } catch (Exception ignored) {
                    }
                }
                break;
            case 1:
                // The progress dialog from the crop step is hidden before the reply is checked, so
                // it closes whether the upload succeeds or fails.
                ProgressUtil.hide();
                CommonTools.showToast(activity, "头像已更新,请保存");
                flag = true;
                try {
                    Base base = (Base) msg.obj;
                    CommonTools.log("base:" + CommonTools.gson.toJson(base));
                    if ("200".equals(base.code)) {
                        // base.info is a JSON array of Photo; only the first element supplies the
                        // new id and path.
                        List<Photo> photos = CommonTools.gson.fromJson(base.info,
                                new TypeToken<List<Photo>>() {
                                }.getType());
                        if (photos != null && photos.size() > 0) {
                            photoId = photos.get(0).id;
                            picturePath = photos.get(0).path;
                            CommonTools.log(photoId + "图片url" + picturePath);
                        }
                    } else {
                        CommonTools.showToast(activity, base.message);
                        File file = new File(picturePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                } catch (Exception ignored) {
                }
                // Deletes the file at whatever picturePath now holds: the path from the reply
                // after a success, or the local cropped file otherwise.
                File file = new File(picturePath);
                if (file.exists()) {
                    file.delete();
                }
                break;

            case 2:
                ProgressUtil.hide();
                // Closes the dialog that update() opened.
                ResponseBody response = (ResponseBody) msg.obj;
                if (!"200".equals(response.base.code)) {
                    CommonTools.showToast(activity, response.base.message);
                } else {
                    CommonTools.showToast(activity, "修改成功");
                    // After an avatar upload this is the path from the upload reply, otherwise the
                    // URL loaded with the profile.
                    LocalData.setUserHead(picturePath);
                    LocalData.setUserNickName(CommonTools.getEdtString(name));
                    // RESULT_OK tells the calling screen that the profile changed.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personnal_new);
        ButterKnife.bind(this);
        // A screen recreated while the camera was open still knows the file the camera writes.
        if (savedInstanceState != null) {
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
        }
        // init() runs before load() so the header views and the adapter exist before the profile
        // reply tries to fill them.
        init();
        load();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("tempFile", tempFile);
    }

    private void init() {
        findViewById(R.id.back).setOnClickListener(oc);
        findViewById(R.id.add).setOnClickListener(oc);
        setTitleValue(R.string.pc);
        setTitleRight(R.string.save);
        findViewById(R.id.tvTitle_right).setOnClickListener(oc);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        adapter = new BabyNewAdaper(this, oc);
        // Inflated without a parent and handed to the adapter as its header; initHeadView then
        // keeps references to its views for later reads and writes.
        View top = LayoutInflater.from(this).inflate(R.layout.activity_personnal_head, null);
        adapter.setHeaderView(top);
        initHeadView(top);
        recyclerView.setAdapter(adapter);
    }

    private void initHeadView(View top) {
        photo = (RoundImageView) top.findViewById(R.id.photo);
        top.findViewById(R.id.photo_ll).setOnClickListener(oc);
        name = (EditText) top.findViewById(R.id.name);
        top.findViewById(R.id.name_ll).setOnClickListener(oc);
        sex = (TextView) top.findViewById(R.id.sex);
        top.findViewById(R.id.sex_ll).setOnClickListener(oc);
        birthday = (TextView) top.findViewById(R.id.birthday);
        top.findViewById(R.id.birthday_ll).setOnClickListener(oc);
        city = (TextView) top.findViewById(R.id.city);
        top.findViewById(R.id.city_ll).setOnClickListener(oc);
    }


    /**
     * Requests the profile for the stored user id; the reply is parsed as Personal and comes back
     * as message 0. Without a network only a toast is shown and the fields stay empty.
     */
    private void load() {
        if (CommonTools.isNetWorkConnected(this)) {
            ClientParams params = new ClientParams();
            params.domain = "https://api.app.example/";
            params.url = "Api/User/getInfo";
            params.params = "uid=" + LocalData.getUserId();
            CommonTools.log(params.toString());
            new NetTask(handler
                    .obtainMessage(0), params, Personal.class).execution();
        } else {
            CommonTools.showToast(this, "请检查您的网络");
        }
    }

    private void update() {
        String sexValue;
        // Server codes: "男" is sent as 1 and anything else, including an unset value, as 2;
        // checkAndUpdate() rejects unset values before this is reached.
        if ("男".equals(CommonTools.getTvString(sex))) {
            sexValue = "1";
        } else {
            sexValue = "2";
        }
        if (CommonTools.isNetWorkConnected(this)) {
            ClientParams params = new ClientParams();
            params.domain = "https://api.app.example/";
            params.url = "Api/User/update";
            // Only the name and the babies JSON are URI-encoded; the other values are appended as
            // they are. A null adapter list is sent as an empty JSON array "[]".
            params.params = "uid=" + LocalData.getUserId() + "&name=" + Uri.encode(CommonTools.getEdtString(name)) +
                    "&sex=" + sexValue + "&headimg=" + photoId + "&birthday=" + CommonTools.getTvString(birthday) + "&province="
                    + proId + "&city=" + cityId + "&babies=" + (adapter.getList() == null ? "[]" : Uri.encode(new Gson().toJson(adapter.getList())));
            CommonTools.log(params.toString());
            // Hidden again when message 2 arrives.
            ProgressUtil.show(activity, "修改资料中...");
            new NetTask(handler
                    .obtainMessage(2), params, Personal.class).execution();
        } else {
            CommonTools.showToast(this, "请检查您的网络");
        }
    }

    /**
     * Returns true for a null or empty list. It returns false as soon as any baby lacks a
     * birthday, a name or a sex, or has the "未设置" placeholder as its sex; for example, with two
     * babies where the second has no name, the result is false.
     */
    private boolean isBabiesComplete() {
        List<Babies> list = adapter.getList();
        if (list != null && list.size() > 0) {
            for (Babies babies : list) {
                if (TextUtils.isEmpty(babies.birthday) || TextUtils.isEmpty(babies.name) || TextUtils.isEmpty(babies.sex) || "未设置".equals(babies.sex)) {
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
                // A new baby row is allowed only when every existing row is complete.
                if (isBabiesComplete()) {
                    // addItem returns the position of the new row, and the list scrolls there so
                    // the row is visible.
                    int index = adapter.addItem();
                    recyclerView.scrollToPosition(index);
                } else {
                    CommonTools.showToast(activity, "请完善宝贝信息再添加");
                }
                break;
            case R.id.back:
                finish();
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
                // Request code 1 is handled by the first case in onActivityResult, which reads the
                // names and ids back.
                startActivityForResult(new Intent(this, ProVinceActivity.class), 1);
                break;
            case R.id.tvTitle_right:
                checkAndUpdate();
                break;
            case R.id.remove:
                adapter.removeItem();
                break;

        }
    }

    /**
     * Checks run in this order, and only the first failure is shown. The location is judged by the
     * city text, not by proId or cityId.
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
        } else {
            update();
        }
    }

    /**
     * Formats a picked date as, for example, 2001-03-04, using a new SimpleDateFormat on each
     * call.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    private void setDate() {
        //控制时间范围
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // endDate is now, and selectedDate also defaults to now, so the picker opens on today and
        // no future birthday can be chosen.
        Calendar endDate = Calendar.getInstance();
        startDate.set(1900, 1, 1);
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Only the text is set; checkAndUpdate and update() read the birthday back from
                // this view.
                birthday.setText(getTime(date));
            }
        }).setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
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
                .setDate(selectedDate)// 如果不设置的话，默认是系统时间
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(false)//是否显示为对话框样式
                .build();
        pvTime.show();
    }

    //选择性别
    public void showSelectSexMenu() {
        // Each choice only sets the text; update() turns "男" into 1 and anything else into 2.
        final SelectDialog selectDialog = new SelectDialog(this);
        selectDialog.builder().setCancelable(true).setTitle("请选择性别").setCanceledOnTouchOutside(true).addSelectItem("男", SelectDialog.SelectItemColor.Gray,
                new SelectDialog.OnSelectItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        selectDialog.dismiss();
                        sex.setText("男");
                    }
                }).addSelectItem("女", SelectDialog.SelectItemColor.Gray,
                new SelectDialog.OnSelectItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        selectDialog.dismiss();
                        sex.setText("女");
                    }
                }).show();
    }

    //选择头像来源：相册或拍照
    public void showSelectPictureMenu() {
        // Both choices lead back to onActivityResult: the gallery with REQUEST_PICK and the camera
        // with REQUEST_CAPTURE, and from there to the crop screen.
        final SelectDialog selectDialog = new SelectDialog(this);
        selectDialog.builder().setCancelable(true)
                .setCanceledOnTouchOutside(true).addSelectItem("从相册选择", SelectDialog.SelectItemColor.Gray,
                new SelectDialog.OnSelectItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        selectDialog.dismiss();
                        gotoPhoto();
                    }
                }).addSelectItem("拍照", SelectDialog.SelectItemColor.Gray,
                new SelectDialog.OnSelectItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        selectDialog.dismiss();
                        gotoCamera();
                    }
                }).show();
    }

    /**
     * 处理所在地选择、拍照/从相册获取的图片uri及裁剪结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // Reads the four extras that ProVinceActivity puts on its result intent.
                    city.setText(data.getStringExtra("proName") + "   " + data.getStringExtra("cityName"));
                    proId = data.getStringExtra("proId");
                    cityId = data.getStringExtra("cityId");
                }
                break;
            case REQUEST_CAPTURE:
                if (resultCode == RESULT_OK) {
                    // The camera writes to the EXTRA_OUTPUT location and need not return a URI, so
                    // the URI of tempFile is used instead of data.
                    gotoClipActivity(Uri.fromFile(tempFile));
                }
                break;
            case REQUEST_PICK:
                if (resultCode == RESULT_OK) {
                    // A null URI from the picker is ignored inside gotoClipActivity.
                    gotoClipActivity(data.getData());
                }
                break;
            case REQUEST_CROP_PHOTO:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // From here on picturePath points at the local cropped file; the reply to
                        // message 1 deletes this file.
                        picturePath = ClipViewLayout.getRealFilePathFromUri(getApplicationContext(), uri);
                        //开始上传图片
                        if (!CommonTools.isNetWorkConnected(activity)) {
                            CommonTools.showToast(activity, "请检查您的网络");
                        } else {
                            // The cropped bitmap is shown at once, before the upload finishes.
                            Bitmap bitMap = BitmapFactory.decodeFile(picturePath);
                            photo.setImageBitmap(bitMap);
                            // Takes the part after the last slash; for example,
                            // /storage/x/clip.jpg gives clip.jpg.
                            String fileName = picturePath.substring(picturePath.lastIndexOf("/") + 1);
                            List<Photo> files = new ArrayList<>();
                            Photo upload = new Photo();
                            upload.fileName = fileName;
                            upload.filePath = picturePath;
                            files.add(upload);
                            ProgressUtil.show(this, "正在修改头像");
                            Map<String, String> params = new HashMap<>(3);
                            // The sign is built by sorting the three key=value strings, joining
                            // them with "&", taking the MD5 and keeping its first 28 characters.
                            // Sorted order is time, token, uid, giving "time=…&token=…&uid=…".
                            String[] arrayToSort = {"token=" + LocalData.getToken(), "uid=" + LocalData.getUserId(), "time=" + CommonTools.time()};
                            Arrays.sort(arrayToSort);
                            params.put("sign", StrMd5.MD5(TextUtils.join("&", arrayToSort)).substring(0, 28));
                            params.put("uid", LocalData.getUserId());
                            params.put("time", CommonTools.time());
                            // The upload sends the files under the field name "pic[]", and its
                            // reply arrives as message 1.
                            new AsyncTaskForUpLoadFilesNew("https://api.app.example/Api/File/uploadImg", params, files, "pic[]", handler.obtainMessage(1)).execute();
                        }
                    } else {
                        CommonTools.showToast(activity, "裁剪头像失败,请重试");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到剪裁页面界面
     */
    public void gotoClipActivity(Uri uri) {
        // Returns without doing anything when there is no URI, such as when a picker returns no
        // data.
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
     * 跳转到 相册选择
     */
    private void gotoPhoto() {
        Intent intent;
        // Before KitKat the gallery is reached with ACTION_GET_CONTENT for any image type; from
        // KitKat on, ACTION_PICK is used on external MediaStore images.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(Intent.createChooser(intent, "请选择图片"), REQUEST_PICK);
    }

    /**
     * 跳转到照相机
     */
    private void gotoCamera() {
        //用于保存调用相机拍照后所生成的文件
        tempFile = new File(checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/image/"), System.currentTimeMillis() + ".jpg");
        //跳转到调用系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(this, "com.dorlevel.idujing.fileProvider", tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    /**
     * Creates the directory when it does not exist and returns the path unchanged; the result of
     * mkdirs is not checked. An empty path returns an empty string.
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
        super.onDestroy();
        CommonTools.closeHandler(handler);
    }
}
