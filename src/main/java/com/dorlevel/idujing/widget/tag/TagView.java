package com.dorlevel.idujing.widget.tag;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One tag of a TagListView, drawn from a Tag: title, padding, background, side icons and text
 * colour.
 */
public class TagView extends TextView {

    public TagView(Context context, Tag tag) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setText(tag.getTitle());
        // Padding in pixels, taken directly from the Tag's fields.
        setPadding(tag.left, tag.top, tag.right, tag.bottom);
        // 0 keeps the default TextView background.
        if (tag.getBackgroundResId() != 0) {
            setBackgroundResource(tag.getBackgroundResId());
        }
        // A 0 id leaves that side without an icon.
        setCompoundDrawablesWithIntrinsicBounds(tag.getLeftDrawableResId(), 0, tag.getRightDrawableResId(), 0);
        // The callers put a colour value here (ContextCompat.getColor), not a resource id.
        if (tag.mTagViewTextColor != 0) {
            setTextColor(tag.mTagViewTextColor);
        }
        // Lets a selector background show checked tags.
        setSelected(tag.isChecked());
    }
}
