/*
 * Shows a bottom sheet of six share targets over a translucent mask and sends the title, content,
 * link and image named in the option JSON to the chosen target. A tap reads those four fields,
 * dispatches on the item's index and then dismisses the popup. The share targets other than
 * copy-link build their payload on a worker thread, and the Weibo and WeChat ones download the
 * image first. The payload then goes through the Handler to the main thread, which hides the
 * progress dialog and calls the matching share manager. show registers a receiver for the
 * app-background and screen-off broadcasts, and dismiss unregisters it and removes the mask, so
 * both last only as long as the popup.
 */
package net.quamebex.wytown.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.quamebex.share.qq.QQShareManager;
import net.quamebex.share.qq.QQShareManager.TencentQQ;
import net.quamebex.share.wechat.WeChatShareManager;
import net.quamebex.share.wechat.WeChatShareManager.WeChat;
import net.quamebex.share.weibo.WeiBoShareManager;
import net.quamebex.share.weibo.WeiBoShareManager.WeiBo;
import net.quamebex.webview.myclass.JsonUtils;
import net.quamebex.wytown.R;
import net.quamebex.wytown.app.App;
import net.quamebex.wytown.bean.Share;
import net.quamebex.wytown.utils.DialogUtils;
import net.quamebex.wytown.utils.ImageUtils;

/**
 * 分享对话框
 */
public class ShareDialog extends PopupWindow {

	/**
	 * show casts this to Activity, so callers that use show must pass an Activity.
	 */
	protected Context context;
	private GridView gvShare;
	private ShareAdapter adapter;
	private WindowManager wm;
	// 遮罩层
	private View maskView;
	private List<Share> shares;
	/** 是否已注册广播 */
	private boolean isRegisterBroadcast = false;
	/**
	 * JSON text that is read on every tap for title, content, contentUrl and imageUrl; set it
	 * through setOption before the user can tap.
	 */
	private String option;

	public ShareDialog(Context context) {
		super(context);
		this.context = context;
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// initData must run before initView, because initView hands the grid the adapter that
		// initData creates; reversing them gives the grid a null adapter.
		initType();
		initData();
		initView();
	}

	private void initType() {
		// Only above API 22 (LOLLIPOP_MR1) is the popup's window type set to sub-panel; older
		// versions keep the default.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			this.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
		}
	}
	private void initData() {
		shares = new ArrayList<Share>();
		// The first argument is the index the click switch dispatches on, not the list position;
		// the order of these calls only sets the grid order.
		shares.add(new Share(0, "新浪微博", R.mipmap.share_icona));
		shares.add(new Share(1, "QQ空间", R.mipmap.share_iconb));
		shares.add(new Share(2, "QQ好友", R.mipmap.share_iconc));
		shares.add(new Share(3, "微信好友", R.mipmap.share_icond));
		shares.add(new Share(4, "微信朋友圈", R.mipmap.share_icone));
		shares.add(new Share(5, "复制链接", R.mipmap.share_iconf));
		adapter = new ShareAdapter(context, shares);
		adapter.setOnItemClickListener(new ShareAdapter.OnItemClickListener() {
			@Override
			public void onClick(int position, View view) {
				// The fields are read on each tap, so a setOption call between taps applies to the
				// next one.
				String title = JsonUtils.toString(option, "title");
				String content = JsonUtils.toString(option, "content");
				String contentUrl = JsonUtils.toString(option, "contentUrl");
				String imageUrl = JsonUtils.toString(option, "imageUrl");
				switch (shares.get(position).getIndex()) {
				case 0:// 新浪微博
					weiboShare(title, content, contentUrl, imageUrl);
					break;
				case 1:// QQ空间
					shareQQZone(title, content, contentUrl, imageUrl);
					break;
				case 2:// QQ好友
					shareQQFriends(title, content, contentUrl, imageUrl);
					break;
				case 3:// 微信好友
					shareWechatFriends(title, content, contentUrl, imageUrl);
					break;
				case 4:// 微信朋友圈
					shareWechatZone(title, content, contentUrl, imageUrl);
					break;
				case 5:// 复制链接
					copyClipBoard(title, content, contentUrl, imageUrl);
					break;
				default:
					break;
				}
				// Runs right after dispatch, while a worker thread may still be fetching; its
				// message reaches the handler after the popup is gone.
				dismiss();
			}
		});
	}

	/**
	 * A Handler built without a looper binds to the constructing thread's looper, so the dialog
	 * must be created on a thread that has one, normally the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is hidden first for every message, including unknown codes.
			DialogUtils.hideProgress();
			// These what codes differ from the item indices: tapping QQ空间 (index 1) runs
			// shareQQZone, which posts what = 4, while what = 1 means WeChat friends.
			switch (msg.what) {
			case 0:// 新浪微博
				WeiBo weibo = (WeiBo) msg.obj;
				WeiBoShareManager.getInstance(context).weiBoShare(weibo);
				break;
			case 1:// 微信好友
				WeChat weChat = (WeChat) msg.obj;
				WeChatShareManager.getInstance(context).shareWebPage(weChat, WeChatShareManager.WECHAT_SHARE_TYPE_TALK);
				break;
			case 2:// 微信朋友圈
				WeChat weChatZone = (WeChat) msg.obj;
				WeChatShareManager.getInstance(context).shareWebPage(weChatZone, WeChatShareManager.WECHAT_SHARE_TYPE_FRENDS);
				break;
			case 3:// QQ好友
				TencentQQ qq = (TencentQQ) msg.obj;
				QQShareManager.getInstance(context).qqShare(qq);
				break;
			case 4:// QQ空间
				TencentQQ qqZone = (TencentQQ) msg.obj;
				QQShareManager.getInstance(context).qqZoneShare(qqZone);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 新浪微博
	 * @param title
	 * @param content
	 * @param contentUrl
	 * @param imageUrl
	 */
	private void weiboShare(final String title, final String content,
			final String contentUrl, final String imageUrl) {
		// The progress dialog shown here is hidden in handleMessage once the worker posts its
		// message.
		DialogUtils.showProgress(context, "处理中...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				WeiBo weibo = new WeiBo();
				weibo.title = title;
				weibo.summary = content;
				weibo.contentUrl = contentUrl;
				// The image is fetched on this worker thread because it is network I/O; the main
				// thread only receives the finished bitmap.
				weibo.bitmap = ImageUtils.getNetImage(imageUrl);
				Message msg = new Message();
				msg.what = 0;
				msg.obj = weibo;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 微信好友
	 */
	private void shareWechatFriends(final String title, final String content,
			final String contentUrl, final String imageUrl) {
		DialogUtils.showProgress(context, "处理中...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				WeChat weChat = new WeChat();
				weChat.title = title;
				weChat.summary = content;
				weChat.contentUrl = contentUrl;
				weChat.bitmap = ImageUtils.getNetImage(imageUrl);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = weChat;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 微信朋友圈
	 */
	private void shareWechatZone(final String title, final String content,
			final String contentUrl, final String imageUrl) {
		DialogUtils.showProgress(context, "处理中...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				WeChat weChat = new WeChat();
				weChat.title = title;
				weChat.summary = content;
				weChat.contentUrl = contentUrl;
				weChat.bitmap = ImageUtils.getNetImage(imageUrl);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = weChat;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void shareQQFriends(final String title, final String content,
			final String contentUrl, final String imageUrl) {
		DialogUtils.showProgress(context, "处理中...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				TencentQQ qq = new TencentQQ();
				qq.title = title;
				qq.summary = content;
				qq.contentUrl = contentUrl;
				// QQ receives the image URL rather than a bitmap, so nothing is downloaded; the
				// thread still routes through the handler, which hides the progress dialog.
				qq.imageUrl = imageUrl;
				Message msg = new Message();
				msg.what = 3;
				msg.obj = qq;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void shareQQZone(final String title, final String content,
			final String contentUrl, final String imageUrl) {
		DialogUtils.showProgress(context, "处理中...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				TencentQQ qq = new TencentQQ();
				qq.title = title;
				qq.summary = content;
				qq.contentUrl = contentUrl;
				qq.imageUrl = imageUrl;
				Message msg = new Message();
				msg.what = 4;
				msg.obj = qq;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 复制链接
	 */
	private void copyClipBoard(String title, String content, String contentUrl,
			String imageUrl) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Only contentUrl goes to the clipboard; the title, content and image URL are ignored.
		cmb.setPrimaryClip(ClipData.newPlainText("Label", contentUrl));
		Toast.makeText(context, "复制链接成功", Toast.LENGTH_SHORT).show();
	}

	private void initView() {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.layout_dialog_share, null);
		gvShare = contentView.findViewById(R.id.gv_share);
		// With six items and four columns, the grid shows two rows: four items in the first and
		// two in the second.
		gvShare.setNumColumns(4);
		gvShare.setAdapter(adapter);
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(context.getResources().getDrawable(
				android.R.color.transparent));
		this.setAnimationStyle(R.style.Animations_BottomPush);
	}

	/**
	 * Adds a full-screen view straight to the WindowManager as a panel tied to the parent window's
	 * token; it is added before the popup is shown, so the popup stacks above it.
	 */
	private void addMaskView(IBinder token) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		params.format = PixelFormat.TRANSLUCENT;
		// 当前window类型
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		// 父窗口的token
		params.token = token;
		params.windowAnimations = android.R.style.Animation_Toast;
		maskView = new View(context);
		// 设置半透明遮罩
		maskView.setBackgroundColor(0x7F000000);
		maskView.setFitsSystemWindows(false);
		// 添加返回键事件监听
		maskView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Back closes the whole dialog, including the mask, and consumes the key; other
				// keys pass on.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					return true;
				}
				return false;
			}
		});
		wm.addView(maskView, params);
	}

	private void removeMaskView() {
		// The null check makes removal idempotent: dismiss can be reached from a tap, the receiver
		// or the back key, and only the first call removes the view.
		if (maskView != null && wm != null) {
			// The mask is removed synchronously, so it is gone before super.dismiss starts the
			// popup's exit animation.
			wm.removeViewImmediate(maskView);
			maskView = null;
		}
	}

	public void show() {
		// 注册广播
		registerActivityBroadcast();
		// Throws ClassCastException if the dialog was built with a context that is not an
		// Activity.
		Activity activity = (Activity) this.context;
		this.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM
				| Gravity.CENTER, 0, 0);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Both show paths add the mask with the parent's window token before the popup itself is
		// shown.
		addMaskView(parent.getWindowToken());
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		addMaskView(anchor.getWindowToken());
		super.showAsDropDown(anchor, xoff, yoff);
	}

	@Override
	public void dismiss() {
		// Releases the receiver registered in show, so it does not outlive the popup.
		unRegisterActivityBroadcast();
		removeMaskView();
		super.dismiss();
	}

	/**
	 * Either broadcast action closes the dialog; for example, pressing home sends
	 * TRIM_MEMORY_UI_HIDDEN to App, whose broadcast ends up here.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dismiss();
		}
	};

	/**
	 * Returns this so calls chain, as in new ShareDialog(activity).setOption(json).show().
	 */
	public ShareDialog setOption(String option) {
		this.option = option;
		return this;
	}

	/**
	 * 注册应用程序在后台的广播
	 */
	private void registerActivityBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(App.APP_IN_BACKGROUND);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(receiver, filter);
		// This flag guards unregistering, because unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		isRegisterBroadcast = true;
	}

	/**
	 * 取消应用程序在后台的广播
	 */
	private void unRegisterActivityBroadcast() {
		// Calling showAtLocation or showAsDropDown directly registers nothing, so the flag stops
		// dismiss from unregistering in that case.
		if (isRegisterBroadcast) {
			context.unregisterReceiver(receiver);
			isRegisterBroadcast = false;
		}
	}
}
