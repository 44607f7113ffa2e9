/*
 * Runs a guide of images that the next button steps through, while into jumps straight to the last
 * page. page counts the page shown, and each step swaps the background image and the top padding
 * of linear. The last page hides next and into and shows over. Then over or the back key marks the
 * guide as seen and opens the main or login screen.
 */
package com.dorlevel.idujing;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlevel.idujing.base.BaseCommonActivity;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.ShareData;

public class YindaoActivity extends BaseCommonActivity {
    @BindView(R.id.linear)
    View linear;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.next)
    ImageView next;
    @BindView(R.id.into)
    ImageView into;
    @BindView(R.id.over)
    ImageView over;
    /**
     * Starts at 1 for the first page; only next advances it, so into leaves it unchanged.
     */
    private int page = 1;
    /**
     * Pixel sizes for 50 dp and 200 dp, computed once in onCreate and reused for the paddings.
     */
    private int height_50;
    private int height_200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yindao);
        ButterKnife.bind(this);
        height_50 = CommonTools.formatDipToPx(this,50);
        // The top padding for page 2 only.
        height_200 = CommonTools.formatDipToPx(this,200);

    }


    @OnClick({R.id.into, R.id.next, R.id.over})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Gives the same layout as page 4 without stepping through pages 2 and 3.
            case R.id.into:
                linear.setPadding(0,height_50,0,0);
                image.setBackgroundResource(R.drawable.dh_five);
                next.setVisibility(View.GONE);
                into.setVisibility(View.GONE);
                over.setVisibility(View.VISIBLE);
                over.setBackgroundResource(R.drawable.dh_know);

                break;
            case R.id.next:
                // The increment comes before the switch, so the first tap shows page 2. Page 4
                // hides next, so page never goes past 4.
                page++;
                switch (page){
                    case 2:
                        linear.setPadding(0,height_200,0,0);
                        image.setBackgroundResource(R.drawable.dh_two);
                        break;
                    case 3:
                        linear.setPadding(0,height_50,0,0);
                        image.setBackgroundResource(R.drawable.dh_three);
                        break;
                    case 4:
                        linear.setPadding(0,height_50,0,0);
                        image.setBackgroundResource(R.drawable.dh_five);
                        next.setVisibility(View.GONE);
                        into.setVisibility(View.GONE);
                        over.setVisibility(View.VISIBLE);
                        over.setBackgroundResource(R.drawable.dh_know);

                        break;
                }
                break;
            case R.id.over:
                back();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to back, so leaving this way also marks the guide as
        // seen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        } else
            return super.onKeyDown(keyCode, event);

    }

    private void back() {
        // Sets the shared "first" flag before leaving; REORDER_TO_FRONT brings an existing main or
        // login activity forward instead of stacking a second one.
        ShareData.setShareBooleanData("first",true);
        Intent intent = null;
        if (LocalData.isLogin()){
            intent = new Intent(this,MainActivity.class);

        }else{
            intent = new Intent(this,LoginActivity.class);

        }
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

}
