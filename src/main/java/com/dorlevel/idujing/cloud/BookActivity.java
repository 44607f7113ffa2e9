/*
 * Shows the contents of a scanned book as a two-group tree. On creation it requests the book using
 * the "code" intent extra and the user id. The reply comes back through a handler that holds the
 * activity weakly, as message 0. That handler hides the progress indicator, sets the title to the
 * book name and fills the container with a tree. The tree has a singles group and an albums group,
 * and each group lists its DocumentInfo items one level down. A reply that is not "200" shows the
 * server message and closes the activity.
 */
package com.dorlevel.idujing.cloud;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.book.util.MyNodeViewFactory;
import com.dorlevel.idujing.cloud.pojo.Book;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.ProgressUtil;
import com.dorlevel.idujing.widget.treeview.TreeNode;
import com.dorlevel.idujing.widget.treeview.TreeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BookActivity extends BaseActivity {



	private Activity activity=this;


	@BindView(R.id.container)
	ViewGroup viewGroup;

	private TreeNode root;

	/**
	 * Starts empty and is replaced only when a reply has singles, so getSongList returns an empty
	 * list rather than null before that.
	 */
	private List<DocumentInfo> oendocu=new ArrayList<>();

	/**
	 * Holds this activity only weakly, so a late network reply cannot keep a finished activity
	 * alive; onDestroy closes it.
	 */
	private MyHandler handler=new MyHandler(this);

	private void handleMessage(Message msg){
        ProgressUtil.hide();
		final ResponseBody body = (ResponseBody) msg.obj;
		// The status code is compared as a string; only "200" counts as success, and any other
		// value ends the activity.
		if ("200".equals(body.base.code)) {
			switch (msg.what){
				case 0:
					try{
						Book book = (Book) body;
						if (book != null){
							setTitleValue(book.bookname);
							// The title is already set at this point; only when both lists are
							// missing or empty does the screen stay without a tree and show the
							// no-books toast.
							if ((book.oendocu == null || book.oendocu.size() ==0)
									&& (book.document == null || book.document.size() == 0)){
								CommonTools.showToast(activity, R.string.no_books);
								break;
							}
							setData(book);
						}
					}catch(Exception e){
						break;
					}
					break;

			}
		}else {
			CommonTools.showToast(activity, body.base.message);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chaper);
		ButterKnife.bind(this);
		
		init();
	}
	
	private void init(){
		findViewById(R.id.back).setOnClickListener(oc);
		load();
	}

	@Override
	public void btnOnClick(View v) {
		super.btnOnClick(v);
		switch (v.getId()){
			case R.id.back:
				finish();
				break;

		}
	}

	private void load(){
		if (CommonTools.isNetWorkConnected(this)) {
			ClientParams params = new ClientParams();
			params.params = "uid="+LocalData.getUserId()+"&bar_code=" + getIntent().getStringExtra("code");
			params.url = "Api/PicAlbum/book";
			CommonTools.log(params.toString());
			ProgressUtil.show(this, "");
			// The message is obtained from the handler with what = 0, so the reply is delivered on
			// the main thread to case 0 of handleMessage.
			new NetTask(handler.obtainMessage(0),params, Book.class).execution();
		}else {
			CommonTools.showToast(this,"请检查您的网络");
		}
	}


	private void setData(Book book){
		// Builds a fresh root each time, and removeAllViews below swaps out any earlier tree; for
		// example, 3 singles and 2 albums give two level-0 groups labelled with counts 3 and 2.
		root = TreeNode.root();
		if(book.oendocu!=null&&book.oendocu.size()>0){
			oendocu=book.oendocu;
			buildTree("单曲（"+ book.oendocu.size()+"）",book.oendocu);
		}
		if(book.document!=null&&book.document.size()>0){
			buildTree("专辑（"+book.document.size()+"）",book.document);
		}
		TreeView treeView = new TreeView(root, this,new MyNodeViewFactory(2));
		View view=treeView.getView();
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		viewGroup.removeAllViews();
		viewGroup.addView(view);

	}

	/**
	 * The group node sits at level 0 and starts expanded, so its items are visible at once; each
	 * item becomes a level-1 child in list order.
	 */
	private void buildTree(String name, List<DocumentInfo> list) {
		TreeNode treeNode = new TreeNode(name);
		treeNode.setLevel(0);
		treeNode.setExpanded(true);
		root.addChild(treeNode);
		for(DocumentInfo documentInfo:list){
			initTreeNode(treeNode, documentInfo,1);
		}
	}

	private void initTreeNode(TreeNode tree, DocumentInfo documentInfo,int level) {

		TreeNode tn = new TreeNode(documentInfo);
		tn.setLevel(level);
		tree.addChild(tn);
	}

	public List<DocumentInfo> getSongList(){
		return oendocu;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonTools.closeHandler(handler);
	}

	private static class MyHandler extends Handler{
		private final WeakReference<BookActivity> activityRef;
		MyHandler(BookActivity activity){
			activityRef = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg){
			BookActivity activity = activityRef.get();
			if (activity != null){
				activity.handleMessage(msg);
			}
		}
	}
}
