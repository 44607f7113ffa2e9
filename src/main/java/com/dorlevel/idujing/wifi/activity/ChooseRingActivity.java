/*
 * Shows a ring-tone picker as an expandable ListView tree of seven fixed level-0 roots, level-1
 * catalogue rows and level-2 chapter rows. Children are fetched from the device the first time a
 * node is opened. A count request goes out, the EventNums reply triggers an item request, and each
 * EventCatalogueItems or EventChapterItems reply inserts one row. Chosen rows live in sdElement,
 * which is read from the JSON under cfg_ring_element at start and written back on leaving. check
 * swaps new rows for matching stored ones, so saved choices reappear.
 */
package com.dorlevel.idujing.wifi.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.util.ShareData;
import com.dorlevel.idujing.wifi.bluetoothconn.BtCmd;
import com.dorlevel.idujing.wifi.pojo.EventCatalogueItems;
import com.dorlevel.idujing.wifi.pojo.EventChapterItems;
import com.dorlevel.idujing.wifi.pojo.EventNums;
import com.dorlevel.idujing.wifi.socket.CommonUtil;
import com.dorlevel.idujing.wifi.socket.ToolsCmdTurnToBytes;
import com.dorlevel.idujing.wifi.tree.Element;
import com.dorlevel.idujing.wifi.tree.TreeViewAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择铃声
 */

public class ChooseRingActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @BindView(R.id.treeview)
    ListView treeview;
    private TreeViewAdapter treeViewAdapter;
    /**
     * Visible rows in display order; collapsing removes rows from it and expanding reinserts them.
     */
    private ArrayList<Element> elements;
    /**
     * Every row created so far, in creation order; expanding searches it for children, so
     * collapsed rows are not lost.
     */
    private ArrayList<Element> elementsData;
    /**
     * Index of the last clicked row; each loaded reply increments it before inserting, so replies
     * land below that row in arrival order.
     */
    private int position; //点击的item的index
    /**
     * Count reported by the device as text; Integer.parseInt throws NumberFormatException if it is
     * not a number.
     */
    private String totalNums; //总章节数
    private byte[] sendByte = null;
    /**
     * Book and catalogue whose children are being loaded; replies naming any other book or
     * catalogue are dropped.
     */
    private String catalogueName,bookName;
    /**
     * Chosen rows; the same instances are shown in the tree, so toggling a row changes this list's
     * members directly.
     */
    private List<Element> sdElement;//本地保存的铃声数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_ring);
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy, so EventBus stops delivering replies to a
        // finished activity.
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        findViewById(R.id.back).setOnClickListener(oc);
        setTitleValue("选择铃声");
        elements = new ArrayList<>();
        elementsData = new ArrayList<>();
        // Roots are level 0 with parent no_parent; catalogue rows loaded later take a root's text
        // as their parent.
        Element e1 = new Element("中文经典", 0, "no_parent", true, false);
        Element e2 = new Element("中国古典音乐", 0, "no_parent", true, false);
        Element e3 = new Element("英文经典", 0, "no_parent", true, false);
        Element e4 = new Element("西方古典音乐", 0, "no_parent", true, false);
        Element e5 = new Element("外文经典", 0, "no_parent", true, false);
        Element e6 = new Element("名师讲堂", 0, "no_parent", true, false);
        Element e7 = new Element("我的收藏", 0, "no_parent", true, false);

        //读取本地保存的铃声数据
        String josnElements = ShareData.getShareStringData("cfg_ring_element");
        // A missing or empty value skips parsing and leaves sdElement null, which the next check
        // turns into an empty list.
        if (!TextUtils.isEmpty(josnElements)) {
            Gson gson = new Gson();
            sdElement = gson.fromJson(josnElements, new TypeToken<List<Element>>() {
            }.getType());
        }
        if (sdElement == null) {
            sdElement = new ArrayList<>();
        }
        //逐个和本地存储的比较，重复的话把2个集合关联起来
        e1 = check(e1);
        e2 = check(e2);
        e3 = check(e3);
        e4 = check(e4);
        e5 = check(e5);
        e6 = check(e6);
        e7 = check(e7);
        elements.add(e1);
        elements.add(e2);
        elements.add(e3);
        elements.add(e4);
        elements.add(e5);
        elements.add(e6);
        elements.add(e7);

        // The same seven instances go into both lists; later rows are appended to elementsData
        // too, so it holds every row.
        elementsData.add(e1);
        elementsData.add(e2);
        elementsData.add(e3);
        elementsData.add(e4);
        elementsData.add(e5);
        elementsData.add(e6);
        elementsData.add(e7);

        treeViewAdapter = new TreeViewAdapter(elements, elementsData, this);
        treeview.setAdapter(treeViewAdapter);
        treeview.setOnItemClickListener(this);
    }

    @Override
    public void btnOnClick(View v) {
        super.btnOnClick(v);
        switch (v.getId()) {
            case R.id.back:
                back();
                break;
            default:
                break;
        }
    }

    /**
     * 查询目录
     * @param catalogueItems
     */
    public void onEventMainThread(EventCatalogueItems catalogueItems) {
        // The loading indicator is closed before filtering, so a reply for another book still ends
        // it.
        CommonUtil.endLoding(this);
        if (!catalogueItems.getTmpBookName().equals(bookName)) return;

        Element e = new Element(catalogueItems.getTmpCatalogueName(),
                1, catalogueItems.getTmpBookName(), true, false);

        // Example: after a click on row 2, the first reply goes to row 3 and the next to row 4.
        position = position + 1;
        e = check(e);
        elements.add(position, e);
        // Also appended to elementsData, so the row returns when its root is collapsed and
        // reopened.
        elementsData.add(e);

        treeViewAdapter.notifyDataSetChanged();
    }

    /**
     * 查询铃声章节
     * @param chapterItems
     */
    public void onEventMainThread(EventChapterItems chapterItems) {
        CommonUtil.endLoding(this);
        // Chapters must match both the book and the catalogue being loaded, so rows never attach
        // under another catalogue.
        if (!chapterItems.gettBookName().equals(bookName) || !chapterItems.gettCataName().equals(catalogueName)) return;

        // Chapter rows are level 2 and carry the catalogue, book and group names, which check
        // compares with stored rows.
        Element e = new Element(chapterItems.gettChName(), 2, chapterItems.gettCataName(),
                false, false, chapterItems.gettBookName(), chapterItems.getGroupName());

        position = position + 1;
        e = check(e);
        elements.add(position, e);
        elementsData.add(e);

        treeViewAdapter.notifyDataSetChanged();
    }

    /**
     * 逐个和本地存储的比较，重复的话把2个集合关联起来
     */
    private Element check(Element e) {
        // Walks every stored row and the last match wins; e is returned unchanged when nothing
        // matches.
        Element returnEle = e;
        for (int i = 0, len = sdElement.size(); i < len; i++) {
            // Which fields must match depends on the stored row's level: level 2 compares
            // grandparent, parent, text and group name, and two empty group names also count as
            // equal.
            if (sdElement.get(i).getLevel() == 2) {
                if (sdElement.get(i).getGrandParent().equals(e.getGrandParent())
                        && sdElement.get(i).getParendId().equals(e.getParendId())
                        && sdElement.get(i).getContentText().equals(e.getContentText())
                        && (sdElement.get(i).getGroupName().equals(e.getGroupName())
                        || (TextUtils.isEmpty(sdElement.get(i).getGroupName()) && TextUtils.isEmpty(e.getGroupName())))) {
                    // A matched row is shown collapsed and chosen, because only chosen rows are
                    // stored.
                    sdElement.get(i).setExpanded(false);
                    sdElement.get(i).setChoiced(true);
                    returnEle = sdElement.get(i);
                }
            } else if (sdElement.get(i).getLevel() == 1) {
                // Level 1 rows match on parent and text.
                if (sdElement.get(i).getParendId().equals(e.getParendId())
                        && sdElement.get(i).getContentText().equals(e.getContentText())) {
                    sdElement.get(i).setExpanded(false);
                    sdElement.get(i).setChoiced(true);
                    returnEle = sdElement.get(i);
                }
            } else {
                // Any other level matches on text alone.
                if (sdElement.get(i).getContentText().equals(e.getContentText())) {
                    sdElement.get(i).setExpanded(false);
                    sdElement.get(i).setChoiced(true);
                    returnEle = sdElement.get(i);
                }
            }
        }
        return returnEle;
    }

    /**
     * 获取总章节数
     * @param nums
     */
    public void onEvent(EventNums nums) {
        // Delivered on the posting thread, unlike the main-thread handlers. A catalogue count
        // requests that many catalogue items of bookName. Any other count requests chapter items
        // of bookName and catalogueName, so both must still describe the node being opened.
        if (nums.getType().equals(BtCmd.EventReportCatalogueNumsHelper.getEventName())) {
            totalNums = nums.getStr();
            sendByte = ToolsCmdTurnToBytes.getItems(bookName, Integer.parseInt(totalNums));
            CommonUtil.sendIntent(sendByte, this);
        } else {
            totalNums = nums.getStr();
            sendByte = ToolsCmdTurnToBytes.getItems(bookName, catalogueName, Integer.parseInt(totalNums));
            CommonUtil.sendIntent(sendByte, this);
        }
    }

    /**
     * 保存数据
     */
    private void back(){
        //保存本地存储的铃声数据
        Gson gson = new Gson();
        // Saves sdElement, not the tree, so only chosen rows and their fields survive; the next
        // init reads this key.
        String josnElements = gson.toJson(sdElement);
        ShareData.setShareStringData("cfg_ring_element", josnElements);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://返回键
                back();
                break;
        }
        // Returns false for every key, including back after back() has saved and finished.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Kept for the reply handlers, which insert loaded rows after this index.
        this.position = position;
        Element e = (Element) treeViewAdapter.getItem(position);
        final ArrayList<Element> elements = treeViewAdapter.getElements();
        ArrayList<Element> elementsData = treeViewAdapter.getElementsData();
        if (e.isHasChildren()) {
            if (e.isExpanded()) {// 折叠过程
                e.setExpanded(false);
                ArrayList<Element> elementsToDel = new ArrayList<>();
                // Descendants are the unbroken run of deeper rows after the clicked one. Example:
                // a level-0 row at index 2 followed by levels 1, 2, 2, 1, 0 removes indices 3 to 6
                // and stops at the next level 0.
                for (int j = position + 1; j < elements.size(); j++) {
                    if (e.getLevel() < elements.get(j).getLevel()) {// 遇到非后代节点即结束
                        elementsToDel.add(elements.get(j));
                    } else {
                        break;
                    }
                }
                // Removed rows stay in elementsData, so reopening can restore them.
                elements.removeAll(elementsToDel);// 删除全部后代
                treeViewAdapter.notifyDataSetChanged();
            } else {// 打开过程
                e.setExpanded(true);
                int n = 0;
                // Only direct children are reinserted, each collapsed, in elementsData order;
                // deeper rows return only when their own parent is opened.
                for (Element c : elementsData) {
                    if (c.getParendId().equals(e.getId())) {
                        c.setExpanded(false);
                        elements.add(position + 1 + n, c);
                        n = n + 1;
                    }
                }
                treeViewAdapter.notifyDataSetChanged();
                // n counts reinserted children, so zero means nothing has been loaded under this
                // node yet and a count request is sent; the flow continues in onEvent.
                if (n == 0) {//第一次展开，没有子节点，需要查询目录或章节
                    CommonUtil.startLoading(this, false, "加载中...", false);
                    // A root's text is the book name; a deeper row takes its book from its parent
                    // and uses its own text as the catalogue.
                    if (e.getLevel() == 0) {
                        bookName = e.getContentText();
                        sendByte = ToolsCmdTurnToBytes.getNums(bookName);
                    } else {
                        bookName = e.getParendId();
                        catalogueName = e.getContentText();
                        sendByte = ToolsCmdTurnToBytes.getNums(bookName, catalogueName);
                    }
                    CommonUtil.sendIntent(sendByte,this);
                }
            }
        } else {
            // A leaf click toggles the chosen state and keeps sdElement in step: chosen rows are
            // added, unchosen ones removed.
            if (e.isChoiced()) {
                e.setChoiced(false);
                sdElement.remove(e);//选择的同时加入本地存储集合，不选的话删除该项
            } else {
                e.setChoiced(true);
                sdElement.add(e);
            }
            //如果当前节点是子节点，那么它的父级和祖父级都会改变
            for (Element k : elements) {
                // Only visible rows are scanned, so a parent or grandparent must be on screen for
                // its state and count to change.
                if (k.getId().equals(e.getParendId()) || k.getId().equals(e.getGrandParent())) {
                    if (e.isChoiced()) {
                        k.setChoiced(true);
                        if (k.isHasChildren()) {
                            k.setCheckedNums(k.getCheckedNums() + 1);
                        }
                        // The contains check keeps a parent from being stored twice when several
                        // of its children are chosen.
                        if (!sdElement.contains(k)){
                            sdElement.add(k);
                        }
                    } else {
                        // Example: a catalogue with two chosen chapters has a count of 2;
                        // deselecting one leaves it chosen at 1, deselecting the other drops it to
                        // 0, unchooses it and removes it from storage.
                        if (k.isHasChildren()) {
                            k.setCheckedNums(k.getCheckedNums() - 1);
                            if (k.getCheckedNums() == 0) {
                                k.setChoiced(false);
                                sdElement.remove(k);
                            }
                        } else {
                            // A parent without children is simply unchosen.
                            k.setChoiced(false);
                        }
                    }
                }
            }
            treeViewAdapter.notifyDataSetChanged();
        }
    }
}
