/*
 * Drives picking a photo for an activity: a menu leads to the gallery or the camera, and the
 * result goes to a cropping screen. The cropped file is then shown in an ImageView and uploaded.
 * Each step starts an activity for result with its own request code, so the host's
 * onActivityResult must pass the returned Uri to gotoClipActivity and then to clipResult. The
 * camera path writes to tempFile, which this object holds between those callbacks.
 */
package com.dorlevel.idujing.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dorlevel.idujing.mine.personnal.ClipImageActivity;
import com.dorlevel.idujing.mine.personnal.pojo.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择照片方式control工具
 * Activity必须实现onActivityResult，不然接收不到回调过来的数据
 */
public class SelectPhotoUtil {

    private Activity activity;
    /**
     * Set by gotoCamera to the file the camera writes into. getTempFile logs its path, so call it
     * only after gotoCamera or restoreTempFile has set it.
     */
    private File tempFile;

    public static final int REQUEST_CAPTURE = 100;// 拍摄
    public static final int REQUEST_PICK = 101;// 从相册中选择
    public static final int REQUEST_CROP_PHOTO = 102;// 裁剪

    public SelectPhotoUtil(Activity activity) {
        this.activity = activity;
    }

    public File getTempFile() {
        CommonTools.log("file:" + tempFile.getAbsolutePath());
        return tempFile;
    }

    /**
     * Keeps the camera's file when the activity is recreated while the camera is open: call from its
     * onSaveInstanceState, and restoreTempFile from its onCreate.
     */
    public void saveTempFile(Bundle outState) {
        outState.putSerializable("tempFile", tempFile);
    }

    public void restoreTempFile(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
        }
    }

    public void showSelectPictureMenu() {
        final SelectDialog selectDialog = new SelectDialog(activity);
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

    public void gotoPhoto() {
        Intent intent = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        activity.startActivityForResult(Intent.createChooser(intent, "请选择图片"), REQUEST_PICK);
    }

    private void gotoCamera() {
        // Each shot gets a new file named by the current time in milliseconds. The file sits in an
        // "image" folder on external storage, which checkDirPath creates if needed.
        String tempImg = Environment.getExternalStorageDirectory().getPath() + "/image/";
        tempFile = new File(checkDirPath(tempImg), System.currentTimeMillis() + ".jpg");

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri uriForFile = FileProvider.getUriForFile(activity, "com.dorlevel.idujing.fileProvider", tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }
        activity.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    /**
     * An empty path comes back as "" with nothing created; otherwise any missing directories are
     * made and the same path is returned.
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

    public void gotoClipActivity(Uri uri, int type) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, ClipImageActivity.class);
        intent.putExtra("type", type);//圆形头像或者矩形图片
        intent.setData(uri);
        activity.startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }

    /**
     * Returns the local path of the cropped image, or "" when the Uri is null or there is no
     * network; in those cases nothing is shown or uploaded. The upload runs asynchronously and
     * reports through msg, so a returned path does not mean the upload has finished.
     */
    public String clipResult(Uri uri, ImageView iv_icon, Message msg) {
        String picturePaht = "";
        if (uri == null) {
            CommonTools.showToast(activity, "裁剪头像失败,请重试");
            return picturePaht;
        }
        //显示
        picturePaht = ClipViewLayout.getRealFilePathFromUri(activity.getApplicationContext(), uri);
        if (!CommonTools.isNetWorkConnected(activity)) {
            CommonTools.showToast(activity, "请检查您的网络");
            return "";
        }
        Bitmap bitMap = BitmapFactory.decodeFile(picturePaht);
        iv_icon.setImageBitmap(bitMap);
        //上传
        String fileName = picturePaht.substring(picturePaht.lastIndexOf("/") + 1);
        List<Photo> files = new ArrayList<>();
        Photo photo = new Photo();
        photo.fileName = fileName;
        photo.filePath = picturePaht;
        files.add(photo);

        ProgressUtil.show(activity, "正在提交图片");
        //添加键值
        Map<String, String> params = new HashMap<>(3);
        String time = CommonTools.time();
        // The three pairs are sorted before signing, which orders them "time=", "token=", "uid=".
        // With values T, K and U the MD5 input is "time=T&token=K&uid=U", and the sign keeps the
        // first 28 characters of StrMd5's result. The token goes only into the sign, not into the
        // sent params.
        String[] arrayToSort = {"token=" + LocalData.getToken(),
                "uid=" + LocalData.getUserId(), "time=" + time};
        Arrays.sort(arrayToSort);
        params.put("sign", StrMd5.MD5(TextUtils.join("&", arrayToSort)).substring(0, 28));
        params.put("uid", LocalData.getUserId());
        params.put("time", time);
        //参数分别为：URL、map集合、文件列表、文件字段名、回调消息
        new AsyncTaskForUpLoadFilesNew("https://app.example/Api/File/uploadImg",
                params, files, "pic[]", msg).execute();
        return picturePaht;
    }
}
