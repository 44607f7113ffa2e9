/*
 * Shows one album's cover, title and description from the DocumentInfo passed as the "data" intent
 * extra, and closes with a closing animation when its button is pressed.
 */
package com.dorlevel.idujing.newview;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.util.CommonTools;

public class ZhuanJiBriefActivity extends BaseActivity {

    @BindView(R.id.name)
    TextView name;

    @BindView(R.id.content)
    TextView content;

    @BindView(R.id.image)
    ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuanji_brief);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        findViewById(R.id.btn).setOnClickListener(oc);

        // The caller must put a DocumentInfo under "data"; its cover_path, title and description
        // fill the three views.
        DocumentInfo info = getIntent().getParcelableExtra("data");

        CommonTools.loadImageTag(this, info.cover_path, image);

        name.setText(info.title);
        content.setText(info.description);
    }

    @Override
    public void btnOnClick(View v) {
        super.btnOnClick(v);

        switch (v.getId()) {
            case R.id.btn:
                finish();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set on every pause, so leaving this screen plays activity_close as the exit animation
        // and no enter animation.
        overridePendingTransition(0, R.anim.activity_close);
    }
}
