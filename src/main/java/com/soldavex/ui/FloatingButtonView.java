/*
 * Overlay button driven by two timers. A repeating one-second Timer on a daemon thread counts idle
 * seconds down to a fade and dock, and a CountDownTimer closes the open menu after five seconds.
 * Timer work posts to mainHandler because views may only change on the main thread. The position
 * lives in baseParams, shared with SoldaVex; docking writes the new x there and into the static
 * lastX and lastY. expand and resumeTimer undo a dock and restart the count.
 */
package com.soldavex.ui;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;

import java.util.Timer;

/**
 * The SDK button floating over the game: a round button that can be dragged, with a menu (user
 * info, giftcode, forum, support) that opens beside it. After some idle seconds it fades and docks
 * to the nearer side edge; dropping it on the bottom centre removes it (FloatingButtonTouchListener).
 */
public class FloatingButtonView extends FrameLayout {
	/**
	 * Idle seconds before the button docks.
	 */
	private static final int IDLE_SECONDS = 5;

	/**
	 * Last window position of the button, kept for the next button SoldaVex shows.
	 */
	public static int lastX;
	public static int lastY;
	public static Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * 0 docked (faded at an edge), 1 shown.
	 */
	static int dockState;
	/**
	 * Static, so all instances share it and each new button overwrites it with the display
	 * measured at construction. halfWidth is the left/right boundary that collapse uses.
	 */
	static int halfWidth;
	static int screenHeight;

	Activity activity;
	WindowManager windowManager;
	WindowManager.LayoutParams baseParams;
	/**
	 * The view added to the window manager, that is this view.
	 */
	View rootLayout;
	ImageView buttonImage;
	public boolean expanded = false;
	CountDownTimer autoHideTimer;
	Timer pollTimer;
	/**
	 * Forum and support urls opened by the third and fourth menu items.
	 */
	String forumUrl = "";
	String supportUrl = "";
	private View menuContainer;
	private View overlay;
	private int countdown;

	public FloatingButtonView(Activity activity, WindowManager windowManager, WindowManager.LayoutParams baseParams) {
		super(activity);
		this.activity = activity;
		this.windowManager = windowManager;
		this.baseParams = baseParams;
		this.rootLayout = this;

		Display display = SdkUtils.getDisplay(activity);
		halfWidth = display.getWidth() / 2;
		screenHeight = display.getHeight();

		// Inflated with this as the root, so the layout's views become this frame's children and
		// the findViewById calls below find them.
		inflate(activity, SdkUtils.getResourceId(activity, "layout_ingame_comp_button"), this);
		buttonImage = (ImageView) findViewById(SdkUtils.getResourceId(activity, "id_comp_button_img"));
		menuContainer = findViewById(SdkUtils.getResourceId(activity, "id_comp_button_container"));
		menuContainer.setVisibility(View.GONE);

		boolean english = !SdkUtils.isVietnamese();
		((TextView) findViewById(SdkUtils.getResourceId(activity, "id_comp_button_tvItem1"))).setText(english ? "Account" : "Tài Khoản");
		((TextView) findViewById(SdkUtils.getResourceId(activity, "id_comp_button_tvItem2"))).setText("Giftcode");
		((TextView) findViewById(SdkUtils.getResourceId(activity, "id_comp_button_tvItem3"))).setText(english ? "Forum" : "Diễn Đàn");
		((TextView) findViewById(SdkUtils.getResourceId(activity, "id_comp_button_tvItem4"))).setText(english ? "Support" : "Hỗ Trợ");
		findViewById(SdkUtils.getResourceId(activity, "id_comp_button_item1")).setOnClickListener(new OpenUserInfoClickListener(this));
		findViewById(SdkUtils.getResourceId(activity, "id_comp_button_item2")).setOnClickListener(new GiftCodeClickListener(this));
		findViewById(SdkUtils.getResourceId(activity, "id_comp_button_item3")).setOnClickListener(new CopyTextClickListener(this));
		findViewById(SdkUtils.getResourceId(activity, "id_comp_button_item4")).setOnClickListener(new CopyLinkClickListener(this));
		buttonImage.setOnTouchListener(new FloatingButtonTouchListener(this));

		// A new button starts shown and docks once idle.
		dockState = 1;
		countdown = IDLE_SECONDS;
		pollTimer = new Timer(true);
		// A daemon timer, whose thread does not keep the process alive. It first runs after 1 s,
		// then every second.
		pollTimer.schedule(new ScheduledRefreshTask(this), 1000L, 1000L);
	}

	/**
	 * The giftcode url is kept by SdkUtils.setGiftcodeUrl; the giftcode item opens it through
	 * UserInfoActivity.
	 */
	public void setSupportUrls(String gift, String forum, String url) {
		forumUrl = forum;
		supportUrl = url;
	}

	/**
	 * Taps open the menu (closed again after 5 s) or close it.
	 */
	void handleButtonClick() {
		if (expanded) {
			hideMenu();
			return;
		}
		menuContainer.setVisibility(View.VISIBLE);
		expanded = true;
		// Each opening makes a fresh 5 s countdown with 1 s ticks.
		autoHideTimer = new HideCountDownTimer(this, 5000L, 1000L);
		autoHideTimer.start();
	}

	void hideMenu() {
		menuContainer.setVisibility(View.GONE);
		expanded = false;
	}

	/**
	 * Brings a docked button back to full view.
	 */
	void expand() {
		dockState = 1;
		buttonImage.setAlpha(1.0F);
	}

	/**
	 * Restarts the idle countdown after a touch.
	 */
	void resumeTimer() {
		if (pollTimer != null) {
			// The old timer is cancelled first, so only one timer thread ticks the countdown.
			pollTimer.cancel();
		}
		countdown = IDLE_SECONDS;
		pollTimer = new Timer(true);
		pollTimer.schedule(new RefreshTimerTask(this), 1000L, 1000L);
	}

	/**
	 * One idle second (timer thread). The countdown waits while the menu is open; at zero the
	 * hide animation is played on the main thread.
	 */
	void updateCountdown() {
		// While the menu is open the count is held at 5, so the button never docks under an open
		// menu.
		if (expanded) {
			countdown = IDLE_SECONDS;
			return;
		}
		// Pre-decrement: starting at 5, the fifth call reaches 0 and posts the fade. Later calls
		// go negative and never hit 0 again, so the fade is posted once per countdown.
		if (--countdown == 0) {
			mainHandler.post(new Runnable() {
				public void run() {
					playHideAnimation();
				}
			});
		}
	}

	/**
	 * Fades the button; AnimationEndListener then docks it (collapse).
	 */
	void playHideAnimation() {
		// An already docked button is neither faded nor moved again.
		if (dockState == 0) {
			return;
		}
		if (expanded) {
			hideMenu();
		}
		// The animation does not keep its end alpha on the view, so collapse sets 0.5 directly to
		// keep the button faded.
		AlphaAnimation animation = new AlphaAnimation(1.0F, 0.5F);
		animation.setDuration(500L);
		animation.setAnimationListener(new AnimationEndListener(this));
		buttonImage.startAnimation(animation);
	}

	/**
	 * Docks the button, faded, to the nearer side edge and stops the idle timer.
	 */
	void collapse() {
		dockState = 0;
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
		buttonImage.setAlpha(0.5F);
		// Snaps to the side nearer the button's centre. Example with a 1080-pixel screen
		// (halfWidth 540) and a 100-pixel button: x = 300 gives centre 350 < 540, so x becomes 0.
		// x = 700 gives centre 750, so x becomes 1080 - 100 = 980. A centre exactly on 540 goes
		// right.
		lastX = baseParams.x + getWidth() / 2 < halfWidth ? 0 : halfWidth * 2 - getWidth();
		lastY = baseParams.y;
		baseParams.x = lastX;
		// If the update fails, for example when the button is no longer attached, the error is
		// ignored; the new x still stays in baseParams, lastX and lastY.
		try {
			windowManager.updateViewLayout(rootLayout, baseParams);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the remove target at the bottom centre while the button is dragged.
	 */
	void addOverlay() {
		if (overlay != null) {
			return;
		}
		ImageView image = new ImageView(activity);
		image.setImageResource(SdkUtils.getResourceId(activity, "drawable_ingame_img_delete"));
		// FLAG_NOT_TOUCHABLE lets touches pass through the image to the button and the game. The
		// window type is copied from the button's.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, baseParams.type,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		windowManager.addView(image, params);
		overlay = image;
	}

	void removeOverlay() {
		if (overlay != null) {
			windowManager.removeView(overlay);
			overlay = null;
		}
	}

	/**
	 * A removed button stops its timers.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancelling ends the timer thread and the pending countdown, so no callback touches a
		// view that is off the window. Nulling them keeps the later null checks consistent.
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
		if (autoHideTimer != null) {
			autoHideTimer.cancel();
			autoHideTimer = null;
		}
	}
}
