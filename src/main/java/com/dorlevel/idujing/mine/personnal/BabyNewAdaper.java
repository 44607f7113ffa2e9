/*
 * Keeps an editable list of Babies for the personal info page. Each row's holder writes name edits
 * straight into its bound Babies, while sex and birthday are chosen in a SelectDialog or
 * TimePickerView whose callbacks set the field and call notifyDataSetChanged to redraw. The page
 * grows and shrinks the list only at the end with addItem and removeItem, and only the last row
 * shows the remove button, whose clicks go to the page's listener.
 */
package com.dorlevel.idujing.mine.personnal;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.mine.personnal.pojo.Babies;
import com.dorlevel.idujing.util.SelectDialog;
import com.dorlevel.idujing.widget.loadmore.LoadMoreAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 宝贝信息：姓名、性别、生日；最后一个宝贝可删除（R.id.remove交给页面处理）
 */
public class BabyNewAdaper extends LoadMoreAdapter<Babies> {
    /**
     * The activity hosts the sex and birthday dialogs opened from a row.
     */
    private Activity activity;
    /**
     * The page's listener, attached to each row's remove button; the page calls removeItem itself.
     */
    private View.OnClickListener oc;

    public BabyNewAdaper(Activity activity, View.OnClickListener oc) {
        super(activity);
        this.activity = activity;
        this.oc = oc;
    }

    public void setData(List<Babies> list) {
        setList(list);
    }

    /**
     * 添加一个空白宝贝，返回它在列表中的位置
     */
    public int addItem() {
        // A new Babies starts with its default field values, so its row shows whatever those
        // defaults are until the user edits it.
        list.add(new Babies());
        notifyDataSetChanged();
        // Returns getItemCount() - 1, the last adapter position after the add; with two babies and
        // an item count equal to the list size it returns 2.
        return getItemCount() - 1;
    }

    /**
     * 删除最后一个宝贝
     */
    public void removeItem() {
        // Always drops the last baby, matching the one row that shows the remove button; expects
        // the list to hold at least one baby.
        list.remove(list.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new BabyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_baby, parent, false));
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int index) {
        BabyHolder h = (BabyHolder) holder;
        Babies baby = getItem(index);
        // The holder's baby is cleared before setText because setText fires afterTextChanged, and
        // a recycled holder would otherwise write this row's name into the baby it showed before.
        h.baby = null;
        h.name.setText(baby.name);
        // Reattached only after the text is set, so later typing edits this baby.
        h.baby = baby;
        h.sex.setText(baby.getSex());
        h.birthday.setText(baby.birthday);
        // Only the last index shows the remove button; e.g. with three babies only index 2 can be
        // removed.
        h.remove.setVisibility(index == list.size() - 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * The holder is its own TextWatcher and click listener for sex and birthday; only the remove
     * button goes to the page's listener.
     */
    class BabyHolder extends RecyclerView.ViewHolder implements TextWatcher, View.OnClickListener {
        EditText name;
        TextView sex, birthday;
        View remove;
        Babies baby;

        BabyHolder(View view) {
            super(view);
            name = (EditText) view.findViewById(R.id.baby_name);
            sex = (TextView) view.findViewById(R.id.baby_sex);
            birthday = (TextView) view.findViewById(R.id.baby_birthday);
            remove = view.findViewById(R.id.remove);
            name.addTextChangedListener(this);
            sex.setOnClickListener(this);
            birthday.setOnClickListener(this);
            remove.setOnClickListener(oc);
        }

        @Override
        public void onClick(View v) {
            // The baby is captured at tap time, so the dialog callbacks update that baby even if
            // the holder is rebound while the dialog is open.
            final Babies bean = baby;
            switch (v.getId()) {
                case R.id.baby_sex:
                    final SelectDialog selectDialog = new SelectDialog(activity);
                    selectDialog.builder().setCancelable(true).setTitle("请选择宝贝性别").setCanceledOnTouchOutside(true)
                            .addSelectItem("男", SelectDialog.SelectItemColor.Gray, new SelectDialog.OnSelectItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    selectDialog.dismiss();
                                    // "1" stands for male and "2" for female; baby.getSex() turns
                                    // the stored value back into the row text.
                                    bean.sex = "1";
                                    // A full redraw picks up the new value, since the row reads
                                    // its text from the Babies object.
                                    notifyDataSetChanged();
                                }
                            }).addSelectItem("女", SelectDialog.SelectItemColor.Gray, new SelectDialog.OnSelectItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    selectDialog.dismiss();
                                    bean.sex = "2";
                                    notifyDataSetChanged();
                                }
                            }).show();
                    break;
                case R.id.baby_birthday:
                    // The three true flags enable year, month and day only; hours, minutes and
                    // seconds are hidden.
                    new TimePickerView.Builder(activity, new TimePickerView.OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date, View v) {
                            // Stored as year-month-day with two-digit month and day, the same
                            // string the row shows as the birthday.
                            bean.birthday = new SimpleDateFormat("yyyy-MM-dd").format(date);
                            notifyDataSetChanged();
                        }
                    }).setType(new boolean[]{true, true, true, false, false, false})
                            .setTitleText("宝贝生日")
                            .build().show();
                    break;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Skipped while baby is null, which is the window in onBindItemViewHolder when the
            // row's name is being set.
            if (baby != null) {
                baby.name = s.toString();
            }
        }
    }
}
