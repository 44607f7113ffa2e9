/*
 * Bottom-anchored, full-width dialog with a volume seek bar ranging from 0 to 31 and a mute
 * button. The bar starts from the static ControlFragment.mVolumeSize. User actions go to a
 * BluetoothMenuListener: the volume is sent when a drag ends, a tap on the icon calls switchMute,
 * and dismissal calls onDismiss. toggleGlobalInfo switches the controls and their listeners on or
 * off.
 */
package com.dorlevel.idujing.control;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.player.fragment.AttachDialogFragment;

public class BluetoothBottomMenuFragment extends AttachDialogFragment {

    @BindView(R.id.voice_seekbar)
    SeekBar mVolumeSeekBar;
    @BindView(R.id.voice_small)
    ImageView mSoundImageButton;

    private BluetoothMenuListener listener;


    /**
     * Holds the last position the user dragged to; programmatic setProgress calls leave it
     * unchanged because fromUser is false for them.
     */
    public int mSeekBarVolume;


    private View view;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is built, for it to apply.
        setStyle(STYLE_NO_FRAME, R.style.CustomDatePickerDialog);

    }


    public static BluetoothBottomMenuFragment newIntance() {
        return new BluetoothBottomMenuFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Window features must be requested before the dialog's content is set, which happens only
        // after this method returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        final WindowManager.LayoutParams params = getDialog().getWindow()
                .getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // ColorDrawable(0) is a fully transparent background, so only the inflated layout's own
        // background is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().requestFeature(
                Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setAttributes(params);
        view = inflater.inflate(R.layout.fragment_bottom_menu, container);

        ButterKnife.bind(this, view);
        View rv = view.findViewById(R.id.rv);

        // INVISIBLE keeps rv's space in the layout while hiding it, whereas voice_big is removed
        // from the layout with GONE.
        rv.setVisibility(View.INVISIBLE);
        view.findViewById(R.id.voice_change).setVisibility(View.VISIBLE);
        view.findViewById(R.id.voice_big).setVisibility(View.GONE);
        // A max of 31 gives 32 positions, 0 to 31; SeekBar clamps any mVolumeSize outside that
        // range.
        mVolumeSeekBar.setMax(31);

        // Called only after ButterKnife.bind, because it reads and changes the bound views.
        toggleGlobalInfo(true);

        return view;
    }


    /**
     * description: 当前对话框被取消的时候
     **/
    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);
        // The listener is optional: without one, dismissal only runs the base behaviour.
        if (listener != null) {
            listener.onDismiss();
        }

    }

    @Override
    public void onStart() {

        super.onStart();
        // The size is set in onStart, once the dialog window exists, to stretch it to the full
        // width with height wrapping the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(true);


    }

    public void setMenuListener(BluetoothMenuListener listener) {
        this.listener = listener;
    }

    /**
     * description: 启用或禁用音量控制
     **/
    public void toggleGlobalInfo(boolean on) {

        if (on) {
            mVolumeSeekBar.setEnabled(true);
            mSoundImageButton.setEnabled(true);
            // Reads the static volume at the moment this is called, so later changes to it are not
            // reflected until the next call.
            mVolumeSeekBar.setProgress(ControlFragment.mVolumeSize);
            mSoundImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.switchMute();


                }
            });
            mVolumeSeekBar
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // The volume is sent once, when the drag ends, and not on every step
                            // of the drag; a touch that moves nothing sends the bar's own value.
                            listener.setVolume(seekBar.getProgress());

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Programmatic changes, such as the setProgress calls in this method,
                            // are ignored here.
                            if (fromUser) {
                                mSeekBarVolume = progress;
                            }

                        }
                    });
        } else {

            // Progress is reset to 0 before the listener is removed; that change reports fromUser
            // as false, so mSeekBarVolume keeps its last value.
            mVolumeSeekBar.setProgress(0);
            mVolumeSeekBar.setOnSeekBarChangeListener(null);
            mVolumeSeekBar.setEnabled(false);
            mSoundImageButton.setEnabled(false);
            mSoundImageButton.setOnClickListener(null);
        }

    }


}
