/*
 * Shows short messages as Android toasts, either plain text or an inflated image-and-text layout.
 * It also shows overlay "dialogs" by adding a view directly to the WindowManager. All state is
 * static and shared: one text toast, one image toast, one overlay view and one remembered Context.
 * Showing a toast cancels the toasts and removes the overlay, and showing an overlay removes the
 * previous overlay and cancels the toasts, so one tip is visible at a time. An overlay stays until
 * it is dismissed, unless it is given a positive duration; then a background timer posts its
 * removal to the main thread.
 */
package com.baidu.weiwenda.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.weiwenda.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 提示工具类
 * <ul>
 * <li>Toast提示类
 * <li>对话框提示类
 *
 */
public final class TipHelper {
	/**
	 * One params object is reused for every overlay; showCustomDialog resets each field it uses
	 * before adding the view.
	 */
	private static WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	private static WindowManager windowManager;
	private static View dialogView;
	private static Toast toast, imageToast;
	/**
	 * Context of the last toast or overlay created; both toast kinds and overlays compare against
	 * this one value to decide whether an existing toast can be reused.
	 */
	private static Context context;
	/**
	 * Incremented by every overlay show, so a pending timer can tell whether its overlay has since
	 * been replaced.
	 */
	private static int dialogId;
	private TipHelper() {
	}
	// for guard that toast is same or not
	private static boolean isSameContext(Context context) {
		if ((context == null) || (TipHelper.context == null)) {
			return false;
		}
		// Compared with equals, so a Context matches only itself; a null on either side counts as
		// different and forces a new toast.
		return TipHelper.context.equals(context);
	}

	private static synchronized void setContext(Context aContext) {
		TipHelper.context = aContext;
	}

	public static void showTipByLongToast(Context aContext, CharSequence msg) {
		showTipByToast(aContext, msg, Toast.LENGTH_LONG);
	}

	private static synchronized void showTipByToast(Context aContext,
			CharSequence msg, int duration) {
		initToast(aContext, msg, duration);
		// Removes any overlay before the toast appears, so a toast and an overlay are not shown
		// together through these methods.
		dismissDialog();
		toast.show();
	}
/**
 * 显示气泡吐司方法
 * @param context
 * @param imageResId
 * @param msg
 */
	public static void showImageTipByLongToast(Context context, int imageResId,
			CharSequence msg) {
		showImageTipByToast(context, imageResId, msg, Toast.LENGTH_LONG);
	}

	public static void showImageTipByShortToast(Context context,
			int imageResId, CharSequence msg) {
		showImageTipByToast(context, imageResId, msg, Toast.LENGTH_SHORT);
	}

	public static void showImageTipByToast(Context aContext, CharSequence msg) {
		showImageTipByLongToast(aContext, R.drawable.tiptext_image, msg);
	}

	public static void showImageTipByToast(Context aContext, int resourceId) {
		CharSequence msg = aContext.getString(resourceId);
		showImageTipByToast(aContext, msg);
	}

	private static synchronized void showImageTipByToast(Context aContext,
			int imageResId, CharSequence msg, int duration) {
		Resources res = aContext.getResources();
		Drawable drawable = res.getDrawable(imageResId);
		initImageToast(aContext, drawable, msg, duration);
		imageToast.show();
	}

	private static void initToast(Context aContext, CharSequence msg,
			int duration) {
		if (imageToast != null) {
			imageToast.cancel();
		}
		if (toast != null) {
			toast.cancel();
		}
		// if not same context, create new Toast
		if ((toast == null) || !isSameContext(aContext)) {
			toast = Toast.makeText(aContext, msg, duration);
			setContext(aContext);
		} else {
			toast.setText(msg);
			toast.setDuration(duration);
		}
	}

	private static void initImageToast(Context aContext, Drawable drawable,
			CharSequence msg, int duration) {
		// A fresh layout is inflated on every call and set as the toast's view, so only the Toast
		// object itself is reused.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(aContext)
				.inflate(R.layout.layout_pop_toast, null);
		ImageView iv = (ImageView) layout.findViewById(R.id.toast_img);
		TextView tv = (TextView) layout.findViewById(R.id.toast_text);
		if (drawable != null) {
			iv.setImageDrawable(drawable);
		}
		tv.setText(msg);

		if (imageToast != null) {
			imageToast.cancel();
		}
		if (toast != null) {
			toast.cancel();
		}
		// if not same context, create new Toast
		if ((imageToast == null) || !isSameContext(aContext)) {
			imageToast = new Toast(aContext);
			setContext(aContext);
		}
		imageToast.setGravity(Gravity.CENTER, 0, 0);
		imageToast.setView(layout);
		imageToast.setDuration(duration);
	}

	public static void showTipByLongToast(Context aContext, int aResId) {
		showTipByLongToast(aContext, aContext.getResources().getText(aResId));
	}

	public static void showTipByShortToast(Context aContext, CharSequence aTip) {
		showTipByToast(aContext, aTip, Toast.LENGTH_SHORT);
	}

	public static void showTipByShortToast(Context aContext, int aResId) {
		showTipByShortToast(aContext, aContext.getResources().getText(aResId));
	}

	public static synchronized void dismissToast() {
		if (toast != null) {
			toast.cancel();
		}
		if (imageToast != null) {
			imageToast.cancel();
		}
	}

	public static void dismiss() {
		dismissToast();
		dismissDialog();
	}

	public static void showBlockedDialog(Context aContext, View aDailogView) {
		// Fills the parent and has no timeout, so it stays until dismiss or dismissDialog is
		// called.
		showDialog(aContext, WindowManager.LayoutParams.FLAG_FULLSCREEN,
				aDailogView, Gravity.CENTER, 0, 0,
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT, -1);
	}

	/**
	 * A duration of zero or less leaves the overlay up until it is dismissed; only a positive
	 * duration starts the timer.
	 */
	public static void showUnblockedDialog(Context aContext,
			View aDailogView, int aFlag, int duration) {
		showDialog(aContext, aFlag | 0x7d9, aDailogView,
				Gravity.CENTER, 0, 0, WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT, duration);
	}

	public static void showPartBlockedDialog(Context aContext,
			View aDailogView, int x, int y, int width, int height) {
		showDialog(aContext, WindowManager.LayoutParams.FLAG_FULLSCREEN,
				aDailogView, Gravity.CENTER, x, y, width, height, -1);

	}

	public static synchronized void dismissDialog() {
		// Only an attached view is removed and forgotten; a view that was never added stays in
		// dialogView until setDialogView replaces it.
		if ((dialogView != null) && (dialogView.getParent() != null)) {
			windowManager.removeView(dialogView);
			dialogView = null;
		}
	}

	private static void showDialog(final Context aContext, int aFlag,
			final View aDailogView, int aGravity, int x, int y, int width,
			int height, int duration) {
		// setDialogView removes the previous overlay before storing the new view, and startTimer
		// runs after the add, so the id it captures belongs to this overlay.
		setDialogView(aDailogView);

		showCustomDialog(aContext, aFlag, aGravity, x, y, width, height);
		startTimer(duration);

	}

	private static synchronized void showCustomDialog(Context aContext,
			int aFlag, int aGravity, int x, int y, int width, int height) {
		// init context

		windowManager = (WindowManager) aContext
				.getSystemService(Context.WINDOW_SERVICE);
		// The WindowManager is fetched from each caller's Context, and the remembered Context is
		// updated when it differs.
		if ((windowManager == null) || !isSameContext(aContext)) {
			setContext(aContext);
		}
		dismissDialog();
		dismissToast();

		// Every field is reassigned because the params object is shared, so no setting from an
		// earlier overlay carries over.
		layoutParams.token = null;
		layoutParams.width = width;
		layoutParams.height = height;
		layoutParams.flags = aFlag;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.windowAnimations = android.R.style.Theme_NoTitleBar_Fullscreen;
		layoutParams.gravity = aGravity;
		layoutParams.x = x;
		layoutParams.y = y;
		try {
			dialogView.setVisibility(View.VISIBLE);
			windowManager.addView(dialogView, layoutParams);
		} catch (OutOfMemoryError e) {
			OutOfMemoryHandler.handle();
		}
	}

	private static synchronized void setDialogView(View aDialogView) {
		if (dialogView != null) {
			dismissDialog();
		}
		dialogView = aDialogView;
	}

	private static synchronized void startTimer(int duration) {
		// For example, overlay A shown with 3000 ms sets the id to 1. If overlay B is shown after
		// 1000 ms, the id becomes 2, so when A's timer fires its saved 1 no longer matches and B
		// stays up. Shows with no duration still bump the id, which voids any pending timer.
		dialogId++;
		if (duration > 0) {
			mTimeOutChecker.schedule(new Runnable() {
				// Captured when the task is created inside this synchronized method, so it holds
				// the id just assigned.
				private int id = dialogId;

				public void run() {

					// Removal is posted to the main looper, so the WindowManager call and the id
					// check both run on the main thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							if (id == dialogId) {
								dismissDialog();
							}
						}
					});
				}
			}, duration, TimeUnit.MILLISECONDS);
		}
	}
	private static ScheduledExecutorService mTimeOutChecker = Executors.newSingleThreadScheduledExecutor();

	// show loading tip dialog without image
	public static void showLoadingTip(Context aContext, CharSequence aTip) {
		// The caller-supplied flag is used here instead of FLAG_FULLSCREEN; the view is still
		// clickable from generateDialogView.
		View dailogView = generateDialogView(aContext, R.layout.layout_loading_tip, true);
		fillDialogView(dailogView, null, aTip);
		showUnblockedDialog(aContext, dailogView,
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, -1);
	}

	public static void showFullScreenTip(Context aContext,
			CharSequence aTip) {
		View dailogView = generateDialogView(aContext, R.layout.layout_loading_tip, true);
		Drawable tipImg = null;
		fillDialogView(dailogView, tipImg, aTip);
		showUnblockedDialog(aContext, dailogView,
				WindowManager.LayoutParams.FLAG_FULLSCREEN, -1);

	}

	public static void showLoadingTip(Context aContext, int aTipId) {
		showLoadingTip(aContext, aContext.getString(aTipId));
	}
/**
 * 显示加载对话框
 * @param aContext
 * @param aTip
 */
	@Deprecated
	public static void showImageLoadingTip(Context aContext, CharSequence aTip) {
		View dailogView = generateDialogView(aContext,R.layout.layout_loading_tip, true);
		Drawable tipImg = aContext.getResources().getDrawable(R.drawable.iv_tip_waiting);
		fillDialogView(dailogView, tipImg, aTip);
		showUnblockedDialog(aContext, dailogView,WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, -1);
	}
/**
 * 显示提交刷新中对话框
 * @param aContext
 * @param tips
 */
	public static void showSubmittingTip(Context aContext, CharSequence tips) {
		View dailogView = generateDialogView(aContext,
				R.layout.layout_loading_tip, true);
		Drawable tipImg = null;
		fillDialogView(dailogView, tipImg, tips);

		showBlockedDialog(aContext, dailogView);
	}

	public static void showSubmittingTip(Context aContext, int aResId) {
		CharSequence msg = aContext.getString(aResId);
		showSubmittingTip(aContext, msg);
	}
/**
 * 生成对话框视图
 * @param aContext
 * @param aLayoutId
 * @param aBlocked
 * @return
 */
	private static View generateDialogView(Context aContext, int aLayoutId,
			boolean aBlocked) {
		// init layout
		LayoutInflater inflater = (LayoutInflater) aContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dailogView = inflater.inflate(aLayoutId, null);
		// Every caller passes true, so each overlay view is clickable and consumes taps that land
		// on it.
		dailogView.setClickable(aBlocked);
		dailogView.bringToFront();
		return dailogView;
	}

	private static void fillDialogView(View aDailogView, Drawable aImg,
			CharSequence aTxt) {
		// set image
		ImageView tipImage = (ImageView) aDailogView.findViewById(R.id.tip_image);
		if (aImg != null) {
			tipImage.setImageDrawable(aImg);
		} else {
			// INVISIBLE rather than GONE keeps the image's space in the layout, so the text does
			// not shift between tips with and without an image.
			tipImage.setVisibility(View.INVISIBLE);
		}
		// set text
		TextView tipText = (TextView) aDailogView.findViewById(R.id.tip_text);
		tipText.setText(aTxt);
	}


}
