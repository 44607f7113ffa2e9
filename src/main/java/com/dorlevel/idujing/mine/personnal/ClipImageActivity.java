/*
 * Crops one image for the personal info pages. onCreate picks one of two ClipViewLayouts from the
 * "type" extra, hides the other and loads the image from the intent's data. OK clips the visible
 * layout to a bitmap, writes it as a JPEG in the cache directory and returns that file's Uri with
 * RESULT_OK; cancel finishes without setting any result, so the caller receives RESULT_CANCELED.
 */
package com.dorlevel.idujing.mine.personnal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.util.ClipViewLayout;
import com.dorlevel.idujing.util.CommonTools;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪图片：type 1 圆形头像（clipViewLayout1），2 矩形图片（clipViewLayout2）；
 * 返回RESULT_OK，data为裁剪后文件的Uri
 */
public class ClipImageActivity extends BaseActivity {

    // 由 ClipImageActivity_ViewBinding 绑定
    @BindView(R.id.clipViewLayout1)
    ClipViewLayout clipViewLayout1;
    @BindView(R.id.clipViewLayout2)
    ClipViewLayout clipViewLayout2;
    /**
     * Points at whichever of the two layouts is shown; clip() is always read from this one.
     */
    private ClipViewLayout clipViewLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        ButterKnife.bind(this);
        // A missing "type" extra defaults to 1, the circular layout; any other value selects the
        // rectangular one.
        if (getIntent().getIntExtra("type", 1) == 1) {
            clipViewLayout = clipViewLayout1;
            clipViewLayout2.setVisibility(View.GONE);
        } else {
            clipViewLayout = clipViewLayout2;
            // Only the second layout is switched to RECTANGLE; the first keeps the clip type it
            // already has.
            clipViewLayout2.setClipType(ClipViewLayout.RECTANGLE);
            clipViewLayout1.setVisibility(View.GONE);
        }
        clipViewLayout.setImageSrc(getIntent().getData());
        findViewById(R.id.btn_cancel).setOnClickListener(oc);
        findViewById(R.id.bt_ok).setOnClickListener(oc);
    }

    @Override
    public void btnOnClick(View v) {
        super.btnOnClick(v);
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.bt_ok:
                generateUriAndReturn();
                break;
        }
    }

    /**
     * 裁剪后的图片保存到缓存目录，把文件Uri返回给调用页
     */
    private void generateUriAndReturn() {
        // A null bitmap means nothing could be clipped, so the user is told to retry and the
        // screen stays open.
        Bitmap bitmap = clipViewLayout.clip();
        if (bitmap == null) {
            CommonTools.showToast(this, "裁剪失败,请重试");
            return;
        }
        // The millisecond timestamp gives each crop its own file, so a second crop does not
        // overwrite the first.
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            CommonTools.showToast(this, "裁剪失败,请重试");
            return;
        }
        // The caller gets a file Uri, not the bitmap itself.
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }
}
