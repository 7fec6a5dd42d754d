/*
 * Draggable floating ball with a pop-out bar of shortcut buttons, hosted either as WindowManager
 * windows or inside a host FrameLayout or RelativeLayout when one of the static host groups is
 * set. init measures the screen, then inflates and attaches both the ball and a drop-to-close
 * strip. After that, showFloating places the ball and onTouch drives dragging, edge snapping and
 * the close gesture. Position lives in wmParams plus the two group LayoutParams; every move keeps
 * these in step before updateFloatViewLayout pushes them to the host. Timed work runs as runnables
 * and messages on one static Handler made in the constructor and bound to that thread's Looper:
 * the edge slide, the roughly three-second shrink timer and the bar fade.
 */
package com.peltevan.overseas_page.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peltevan.mtsdk.ActivityRootViewGetter;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.overseas_page.view.activity.MTPUsercenterRootActivity;
import com.peltevan.storage.MTCache;
import com.peltevan.storage.util.SPUtil;
import com.peltevan.utils.HandleException;
import com.peltevan.utils.MTClickListener;
import com.peltevan.utils.NavigationBarTool;
import com.peltevan.utils.ResUtil;
import com.peltevan.utils.Utils;
import com.peltevan.utils.observer.EventBus;
import com.peltevan.view.Buoy;
import com.peltevan.view.util.MTPDialog;

public class FloatingWindow extends FrameLayout implements View.OnTouchListener, Buoy {

    /**
     * Ball window parameters for WindowManager mode. Its x and y are also the working coordinates
     * that every drag, slide and rotation copies into the group margins, so they are kept current
     * in both hosting modes. getParams replaces it during init, and it is null before that.
     */
    WindowManager.LayoutParams wmParams;

    FrameLayout viewFloating;
    /**
     * viewHiddenArea is the close strip shown only while dragging; ivCloseFloating inside it is
     * the drop target checked on ACTION_UP.
     */
    View viewHiddenArea, viewShadow;
    LinearLayout linButtons, linPlaceHolder0, linPlaceHolder1;
    /**
     * relButtonBox holds the pop-out bar and is faded or scaled as one unit. relButtonWrapper is
     * switched between LEFT and RIGHT gravity so the bar opens away from the docked edge.
     */
    FrameLayout relButtonBox, relButtonWrapper;
    ImageView ivButUser, ivButShot, ivButForum, ivButCamera, ivFloat, ivOutFrame,ivSplit0,ivSplit1 , ivCloseFloating, realName;

    LinearLayout lin_placeholder_left_realname,lin_placeholder_right_realname;
    ImageView iv_split_left_realname,iv_split_right_realname;

    /**
     * Start position computed by initShowing and copied into wmParams and the group top margins.
     */
    int left, top;
    /**
     * Both are 43 dp converted to pixels in init. This happens before initView runs, so
     * resetFloatButton builds its params with a real size rather than zero.
     */
    int _d2pSize, _d2pFloatSize;
    private static final String TAG = FloatingWindow.class.getSimpleName();

    boolean _camMode = false;
    /**
     * _subButtonsShown is true from showSubButtons until hideSubButtons. While it is set,
     * time2hide skips hiding the ball and floatAnim skips collapsing the box.
     */
    boolean _subButtonsShown, _subBack = false;
    /**
     * Recomputed on every ACTION_UP from the press length and cleared by the click it lets
     * through, so each short tap toggles the bar at most once.
     */
    boolean _floatCanClick = true;
    boolean isLeft = false;
    boolean isAnimation = false;
    /**
     * Cleared when a drag moves horizontally and set again when a slide reaches its edge.
     * ACTION_UP starts a slide only while it is false, so a tap on a ball resting at its side does
     * not move it.
     */
    boolean floatingKeepBySide = true;
    boolean isTop = false;
    // 左侧和右侧内间距
    private static int floatLeftPadding = 28;
    /**
     * floatRigntPadding pads the right-docked strip and floatLeftPadding the left-docked one, both
     * in dp, on the side where the ball sits.
     */
    private static int floatRigntPadding = 28;
    /**
     * Strip margins in dp: 25 on the ball's side and 21 on the far side, mirrored between left and
     * right docking.
     */
    private static int floatMargin25 = 25;
    private static int floatMargin21 = 21;
    /**
     * Edge coordinate at which the running slide stops, written by autoBySide or autoBySide_Y. The
     * X and Y slides share this one field.
     */
    private int endPos;
    /**
     * Coordinate the slide starts from, taken from the message; after that it is only logged.
     */
    private int targetPos;

    /**
     * Guards initFloatingShow so that the right-edge placement happens once. clearFloatLocation
     * resets it.
     */
    private boolean isFloatingShowDataInit = false;

    /**
     * Static, so every instance posts to the handler built by the most recent constructor; it runs
     * on the Looper of the thread that ran that constructor.
     */
    private static Handler handler;
    private static WindowManager mWindowManager;
    /**
     * Optional host groups. When either one is non-null, the views are added to and laid out in
     * that group as well as or instead of WindowManager windows; getIsRootViewShow reports this
     * mode.
     */
    private static FrameLayout mShowFloatFrameGroup;
    private static RelativeLayout mShowFloatRelativeGroup;
    /**
     * Margins of the ball inside a host FrameLayout or RelativeLayout, kept in step with
     * wmParams.x and y. They are built by getViewGroupParams, so they are null before init, which
     * is why every writer checks for null.
     */
    private static FrameLayout.LayoutParams mFrameGroupParams;
    /**
     * Hide-strip params: full width, centred horizontally in a FrameLayout host and bottom-aligned
     * in a RelativeLayout host.
     */
    private static FrameLayout.LayoutParams mFrameHideGroupParams;
    private static RelativeLayout.LayoutParams mRelativeGroupParams;
    private static RelativeLayout.LayoutParams mRelativeHideGroupParams;

    /**
     * Host activity used for resources, dialogs and the window manager. refreshActivity swaps it
     * when the host moves to another activity.
     */
    private Activity mContext;
    private static ActivityRootViewGetter mRootViewGetter;
    private boolean showRootView = true;
    private boolean rootViewInit = false;

    /**
     * context must be an Activity because it is cast without a check. The handler created here is
     * what init, the timers and the slides post to, so init has to follow construction.
     */
    public FloatingWindow(Context context, WindowManager wm) {
        super(context);
        mContext = (Activity) context;
        mRootViewGetter = new ActivityRootViewGetter();
        initRootView(mContext);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Starts a horizontal slide. The ball jumps to msg.obj, which is the release
                    // point's raw X from onTouch, and the group params take their side from
                    // isLeft. move2Side then steps the ball every 10 ms; reachPoint is cleared
                    // first so that the stepping is not stopped at once.
                    case PROCESS_MOVE_SIDE:
                        // msg.obj must be an Integer. autoBySide boxes the int it is given; any
                        // other type makes this cast throw.
                        int dx = (int) msg.obj;

                        targetPos = dx;
                        wmParams.x = targetPos;

                        if(mFrameGroupParams!=null) {
                            mFrameGroupParams.leftMargin = wmParams.x;
                            if (isLeft) {
                                mFrameGroupParams.gravity = Gravity.LEFT;
                            } else {
                                mFrameGroupParams.gravity = Gravity.RIGHT;
                                // Gap from the ball's right edge to the screen's right edge. For
                                // example, width 1080, x 900 and a 129 px ball give 51.
                                mFrameGroupParams.rightMargin = _screenWidth - wmParams.x - ivFloat.getWidth();
                            }
                        }
                        if(mRelativeGroupParams!=null) {
                            mRelativeGroupParams.leftMargin = wmParams.x;
                            if (isLeft) {
                                mRelativeGroupParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            } else {
                                mRelativeGroupParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            }
                        }

                        reachPoint = false;
                        handler.postDelayed(move2Side, 10);
                        break;

                    case PROCESS_TO_HIDE:
                        // Shrinks the ball to half size against its current side and dims the ball
                        // window to 0.7. The next ACTION_DOWN runs resetFloatButton, which undoes
                        // both.
                        FrameLayout.LayoutParams lpFloating = (FrameLayout.LayoutParams) ivFloat.getLayoutParams();
                        if (isLeft) {
                            lpFloating.gravity = Gravity.LEFT;
                        } else {
                            lpFloating.gravity = Gravity.RIGHT;
                        }
                        setHalf(ivFloat);
                        ivFloat.setLayoutParams(lpFloating);
                        viewFloating.setAlpha(0.7f);
                        updateFloatViewLayout();
                        break;

                    // Sent by resetFloatButton, so full opacity returns together with full size.
                    case PROCESS_TO_RESET_ALPHA:
                        viewFloating.setAlpha(1.0f);
                        updateFloatViewLayout();
                        break;

                    case PROCESS_FADE_SHOW:
                        handler.postDelayed(fadeIn, 100);
                        break;

                    // Re-applies the current params to the host, for example after screenChange
                    // has recomputed them.
                    case PROCESS_TO_RESET_FLOAT:
                        updateFloatViewLayout();
                        break;

                    // Vertical counterpart of PROCESS_MOVE_SIDE: y jumps to msg.obj, the
                    // RelativeLayout params take top or bottom from isTop, and move2Side_Y steps
                    // the ball.
                    case PROCESS_MOVE_SIDE_Y:
                        int dy = (int) msg.obj;
                        targetPos = dy;
                        wmParams.y = targetPos;

                        if(mFrameGroupParams!=null) {
                            mFrameGroupParams.leftMargin = wmParams.x;
                            if (isLeft) {
                                mFrameGroupParams.gravity = Gravity.LEFT;
                            } else {
                                mFrameGroupParams.gravity = Gravity.RIGHT;
                                mFrameGroupParams.rightMargin = _screenWidth - wmParams.x - ivFloat.getWidth();
                            }
                        }

                        if(mRelativeGroupParams!=null) {
                            mRelativeGroupParams.leftMargin =  wmParams.x;
                            if (isTop) {
                                mRelativeGroupParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            } else {
                                mRelativeGroupParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            }
                        }

                        reachPoint = false;
                        handler.postDelayed(move2Side_Y, 10);
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Points mWindowManager at the given activity's window manager and clears showRootView when no
     * host group is set. rootViewInit tells refreshActivity that this has run at least once.
     */
    private void initRootView(Activity act){
        mContext = act;
        mWindowManager = act.getWindowManager();
        if(mShowFloatFrameGroup == null && mShowFloatRelativeGroup == null){
            showRootView = false;
        }
        rootViewInit = true;
    }

    /**
     * Moves the buoy's references to a new host activity. In WindowManager mode mContext ends up
     * as act on either path, so later dialogs and layout updates use the current activity.
     */
    public void refreshActivity(Activity act) {
        if (mContext != act && rootViewInit) {
            initRootView(act);
        }
        if (!getIsRootViewShow()) {
            mContext = act;
        }
    }

    /**
     * Docks the ball image to its side, then restarts the hide countdown from HIDE_WAIT_TIME
     * unless a countdown was just started. It is called after every touch release and every show,
     * so the ball shrinks only after a pause in use.
     */
    private void timerForHide() {
        FrameLayout.LayoutParams lpFloating = (FrameLayout.LayoutParams) ivFloat.getLayoutParams();
        if (isLeft) {
            lpFloating.gravity = Gravity.LEFT;
        } else {
            lpFloating.gravity = Gravity.RIGHT;
        }
        ivFloat.setLayoutParams(lpFloating);
        // The PROCESS_TAKE_UP marker sent below stops a second call in the same pass from
        // restarting the countdown. Removing time2hide first keeps two countdowns from ticking at
        // once.
        if (!handler.hasMessages(PROCESS_TAKE_UP)) {
            hideTime = HIDE_WAIT_TIME;
            handler.removeCallbacks(time2hide);
            handler.sendEmptyMessage(PROCESS_TAKE_UP);
            // A delay of 0 runs the first tick right away, which takes hideTime from 3 to 2.
            handler.postDelayed(time2hide, 0);
        }
    }

    /**
     * Steps wmParams.x by 70 px every 10 ms toward endPos and mirrors it into the group margins
     * until the ball passes the target. It then snaps to the edge, sets reachPoint and restores
     * floatingKeepBySide. For example, on the left with endPos 0 from x 200: 130, 60, -10, then a
     * snap to 0, and the next run sees reachPoint and stops.
     */
    private Runnable move2Side = new Runnable() {
        @Override
        public void run() {
            if (!reachPoint) {
                Log.d(TAG, "move2Side." + targetPos);
                //如果已经到达左侧的贴边位置，马上停下，否则继续移动到左侧
                if (isLeft && wmParams.x < endPos) {
                    wmParams.x = endPos;
                    if(mFrameGroupParams!=null) {
                        mFrameGroupParams.leftMargin = 0;
                        mFrameGroupParams.rightMargin = 0;
                        mFrameGroupParams.gravity = Gravity.LEFT;
                    }

                    if(mRelativeGroupParams!=null) {
                        mRelativeGroupParams.leftMargin = 0;
                        mRelativeGroupParams.rightMargin = 0;
                        mRelativeGroupParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }

                    reachPoint = true;
                    isMove = false;
                    floatingKeepBySide = true;
                } else if (!isLeft && wmParams.x > endPos) {
                    // The right snap uses the display width from getScreenWidth, not _screenWidth,
                    // to put the ball's right edge on the screen edge.
                    wmParams.x = getScreenWidth() - ivFloat.getWidth();
                    if(mFrameGroupParams!=null) {
                        mFrameGroupParams.leftMargin = 0;
                        mFrameGroupParams.rightMargin = 0;
                        mFrameGroupParams.gravity = Gravity.RIGHT;
                    }

                    if(mRelativeGroupParams!=null) {
                        mRelativeGroupParams.leftMargin = 0;
                        mRelativeGroupParams.rightMargin = 0;
                        mRelativeGroupParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    }

                    reachPoint = true;
                    isMove = false;
                    floatingKeepBySide = true;
                } else if (isLeft) {
                    wmParams.x -= 70;
                    if(mFrameGroupParams!=null) {
                        if (mFrameGroupParams.gravity != Gravity.LEFT) {
                            mFrameGroupParams.gravity = Gravity.LEFT;
                        }
                        mFrameGroupParams.leftMargin = wmParams.x;
                        mFrameGroupParams.rightMargin = 0;
                    }

                    if(mRelativeGroupParams!=null) {
                        mRelativeGroupParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        mRelativeGroupParams.leftMargin = wmParams.x;
                        mRelativeGroupParams.rightMargin = 0;
                    }
                } else {
                    // Moving right: the frame params position the ball by rightMargin from the
                    // right edge. For example, width 1080 and x 1010 give a margin of 70.
                    wmParams.x += 70;
                    if(mFrameGroupParams!=null) {
                        if (mFrameGroupParams.gravity != Gravity.RIGHT) {
                            mFrameGroupParams.gravity = Gravity.RIGHT;
                        }
                        mFrameGroupParams.rightMargin = _screenWidth - wmParams.x;
                        mFrameGroupParams.leftMargin = 0;
                    }
                    if(mRelativeGroupParams!=null) {
                        mRelativeGroupParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        mRelativeGroupParams.rightMargin = _screenWidth - wmParams.x;
                        mRelativeGroupParams.leftMargin = 0;
                    }
                }
                // The snap branches also post once more; that run finds reachPoint set and takes
                // the else branch.
                updateFloatViewLayout();
                handler.postDelayed(move2Side, 10);
            } else {
                handler.removeCallbacksAndMessages(PROCESS_MOVE_SIDE);
                handler.removeCallbacksAndMessages(move2Side);
            }
        }
    };

    /**
     * Same stepping as move2Side but along y, using isTop and _screenHeight. endPos is shared with
     * the X slide, so starting one slide retargets the other.
     */
    private Runnable move2Side_Y = new Runnable() {
        @Override
        public void run() {
            if (!reachPoint) {
                Log.d(TAG, "move2Side." + targetPos);
                if (isTop && wmParams.y < endPos) {
                    wmParams.y = endPos;
                    if(mFrameGroupParams!=null) {
                        mFrameGroupParams.topMargin = 0;
                        mFrameGroupParams.bottomMargin = 0;
                        mFrameGroupParams.gravity = Gravity.LEFT;
                    }

                    if(mRelativeGroupParams!=null) {
                        mRelativeGroupParams.topMargin = 0;
                        mRelativeGroupParams.bottomMargin = 0;
                        mRelativeGroupParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    }

                    reachPoint = true;
                    isMove = false;
                    floatingKeepBySide = true;
                } else if (!isTop && wmParams.y > endPos) {
                    if(mFrameGroupParams!=null) {
                        mFrameGroupParams.leftMargin = 0;
                        mFrameGroupParams.rightMargin = 0;
                        mFrameGroupParams.gravity = Gravity.RIGHT;
                    }

                    if(mRelativeGroupParams!=null) {
                        mRelativeGroupParams.topMargin = 0;
                        mRelativeGroupParams.bottomMargin = 0;
                        mRelativeGroupParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }

                    // Bottom snap puts the ball's bottom edge at _screenHeight. For example, 2340
                    // - 129 = 2211.
                    wmParams.y = _screenHeight - ivFloat.getHeight();
                    reachPoint = true;
                    isMove = false;
                    floatingKeepBySide = true;
                } else if (isTop) {
                    wmParams.y -= 70;
                    if(mFrameGroupParams!=null) {
                        if (mFrameGroupParams.gravity != Gravity.LEFT) {
                            mFrameGroupParams.gravity = Gravity.LEFT;
                        }
                        mFrameGroupParams.topMargin = wmParams.y;
                        mFrameGroupParams.bottomMargin = 0;
                    }

                    if(mRelativeGroupParams!=null) {
                        mRelativeGroupParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        mRelativeGroupParams.topMargin = wmParams.y;
                        mRelativeGroupParams.bottomMargin = 0;
                    }
                } else {
                    wmParams.y += 70;
                    if(mFrameGroupParams!=null) {
                        if (mFrameGroupParams.gravity != Gravity.RIGHT) {
                            mFrameGroupParams.gravity = Gravity.RIGHT;
                        }
                        mFrameGroupParams.bottomMargin = _screenHeight - wmParams.y;
                        mFrameGroupParams.topMargin = 0;
                    }

                    if(mRelativeGroupParams!=null) {
                        mRelativeGroupParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        mRelativeGroupParams.bottomMargin = _screenHeight - wmParams.y;
                        mRelativeGroupParams.topMargin = 0;
                    }
                }
                updateFloatViewLayout();
                handler.postDelayed(move2Side_Y, 10);
            } else {
                handler.removeCallbacksAndMessages(PROCESS_MOVE_SIDE_Y);
                handler.removeCallbacksAndMessages(move2Side_Y);
            }
        }
    };

    private static final int PROCESS_MOVE_SIDE = 0;//X轴移动屏幕
    private static final int PROCESS_TO_HIDE = 1;//把悬浮球透明度设置到0.7
    private static final int PROCESS_TO_RESET_ALPHA = 2;//把悬浮球透明度设置到1
    private static final int PROCESS_FADE_SHOW = 3;//悬浮球正在显示
    private static final int PROCESS_TO_RESET_FLOAT = 4;//刷新悬浮窗的位置
    private static final int PROCESS_TO_SET_FLOAT_SIZE = 5;//设置Float的大小
    private static final int PROCESS_MOVE_SIDE_Y = 100001;//Y轴移动屏幕
    /**
     * Marker only: the handler's switch has no case for it. Its presence in the queue is what
     * timerForHide tests, and time2hide removes it when the countdown ends.
     */
    private static final int PROCESS_TAKE_UP = 99;

    /**
     * Seconds left in the hide countdown; reset to HIDE_WAIT_TIME at each restart and at expiry.
     */
    private int hideTime = HIDE_WAIT_TIME;
    private static final int HIDE_WAIT_TIME = 3;
    /**
     * Ticks once a second. Starting from 3, the first run (posted with no delay) leaves 2, then 1,
     * then 0. The run at about 3 s takes it to -1, resets it, and hides the ball unless the bar is
     * open or a drag is under way.
     */
    private Runnable time2hide = new Runnable() {
        @Override
        public void run() {
            hideTime--;
            if (hideTime < 0) {
                hideTime = HIDE_WAIT_TIME;
                // An open bar or a drag keeps the ball full size; the next release calls
                // timerForHide again.
                if (!_subButtonsShown && !isMove) {
                    Message msg = handler.obtainMessage();
                    msg.what = PROCESS_TO_HIDE;
                    msg.sendToTarget();
                }
                handler.removeMessages(PROCESS_TAKE_UP);
                handler.removeCallbacksAndMessages(time2hide);
            } else {
                handler.postDelayed(time2hide, 1000);
            }
        }
    };

    /**
     * Alpha value used by fadeIn. hideSubButtons sets it back to 0 so the next fade starts from
     * transparent.
     */
    float fadeVal = 0;
    /**
     * Raises the relButtonBox alpha by 0.1 every 10 ms while keeping the ball at half size, until
     * the value passes 1. That is about ten steps, or roughly 100 ms after the start delay.
     */
    private Runnable fadeIn = new Runnable() {
        @Override
        public void run() {
            fadeVal += 0.1;
            Log.d(TAG, "fade: " + fadeVal);
            if (fadeVal > 1) {
                handler.removeCallbacks(fadeIn);
            } else {
                setHalf(ivFloat);
                relButtonBox.setAlpha(fadeVal);
                handler.postDelayed(fadeIn, 10);
            }
        }
    };

    /**
     * Guests get the account-upgrade dialog. Exceptions are reported through
     * HandleException.showWrong instead of propagating into the click dispatch.
     */
    private MTClickListener clickRealName = new MTClickListener() {
        @Override
        public void onMTClick(View v) {
            try {
                accountUpgrade();
            } catch (Exception e) {
                e.printStackTrace();
                HandleException.showWrong(mContext, e.toString());
            }
        }
    };

    /**
     * Toggles the button bar. In camera mode it instead leaves that mode and rebuilds the normal
     * bar. _floatCanClick is cleared afterwards, so further clicks are ignored until the next
     * ACTION_UP re-enables them.
     */
    private MTClickListener clickFloat = new MTClickListener() {
        @Override
        public void onMTClick(View v) {
            if (_floatCanClick) {
                if (_camMode) {
                    _camMode = false;
                    _subBack = true;
                    switchCamMode();
                } else {
                    if (!_subButtonsShown) {
                        showSubButtons();
                    } else {
                        hideSubButtons();
                    }
                }
                _floatCanClick = false;
            }

        }
    };

    /**
     * Screen position of the close target, filled on the first drop over the hide strip and reused
     * after that. The width and height below stay 0 until then.
     */
    int[] hiddenArealocation = new int[2];
    private boolean hideAreaShow = false;
    /**
     * Both sizes are in dp. FLOAT_BUTTON_SIZE sets the ball, the bar height and the half-size
     * threshold; SIZE sets the ball while the bar is rebuilt.
     */
    public final static int FLOAT_BUTTON_SIZE = 43;
    public final static int SIZE = 43;
    private int hiddenArealocationWidth = 0;
    private int hiddenArealocationHeight = 0;

    /**
     * Returns false so the long press is not consumed and the view's own click handling still
     * runs.
     */
    private View.OnLongClickListener clickFloatLong = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            Log.d(TAG, "long click.");
            return false;
        }
    };
    /**
     * Non-guests open MTPUsercenterRootActivity from this view's context; guests only see the
     * upgrade dialog.
     */
    private MTClickListener clickUser = new MTClickListener() {
        @Override
        public void onMTClick(View v) {
            try {
                if (!accountUpgrade()) {
                    Intent intent = new Intent(FloatingWindow.this.getContext(), MTPUsercenterRootActivity.class);
                    FloatingWindow.this.getContext().startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                HandleException.showWrong(mContext, e.toString());
            }
        }
    };
    private MTClickListener clickCam = new MTClickListener() {
        @Override
        public void onMTClick(View v) {
            if (Build.VERSION.SDK_INT >= 21) {
            }
            if (HandleException.getActivityDestoryed(mContext)) {
                Log.d(TAG, "activity destoryed");
                HandleException.showWrong(mContext, "activity destoryed");
            }
        }
    };
    /**
     * For non-guests the forum button is made unclickable, and hideFloating makes it clickable
     * again. Guests get the upgrade dialog and the button stays as it was.
     */
    private MTClickListener clickForum = new MTClickListener() {
        @Override
        public void onMTClick(View v) {
            if (!accountUpgrade()) {
                try {
                    ivButForum.setClickable(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * At most one dialog exists at a time, because showDialog dismisses the previous one before
     * creating the next.
     */
    MTPDialog mtpDialog = null;
    /**
     * System touch slop in pixels, read in init. ACTION_UP compares the gap to the screen's right
     * edge against it before sliding.
     */
    private int mMoveJudgeValue = 0;
    private boolean sizeChangeInit = false;
    /**
     * Stops the slide runnables when set. The slide messages clear it and the edge snap sets it.
     */
    boolean reachPoint;
    /**
     * System.nanoTime() at ACTION_DOWN. MOVE and UP divide the elapsed time by 1e9 and compare the
     * seconds against 0.3.
     */
    long st;
    /**
     * Raw screen coordinates of the last applied drag point. Each applied move advances them, so
     * every delta is measured from the previous step, not from the press.
     */
    private int mTouchStartX;
    private int mTouchStartY;
    private int mTouchCurrentX=0;
    private int mTouchCurrentY=0;
    private int mStartX;
    private int mStartY;
    private int mStopX;
    private int mStopY;
    private boolean isMove;

    /**
     * Builds a fresh wmParams, stores it in the field and returns it: translucent, left gravity,
     * and sized to the full screen until init narrows the width.
     */
    public WindowManager.LayoutParams getParams() {
        wmParams = new WindowManager.LayoutParams();
        wmParams.format = PixelFormat.TRANSLUCENT;
        wmParams.gravity = Gravity.LEFT;
        wmParams.windowAnimations = android.R.style.Animation_Translucent;
        // Not-focusable and not-touch-modal let key input and touches outside this window reach
        // the activity underneath, while watch-outside-touch still reports outside taps to it.
        wmParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wmParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wmParams.alpha = 1.0f;
        return wmParams;
    }

    /**
     * Creates the four group params. They are static, so a later instance's init replaces those of
     * an earlier one.
     */
    private void getViewGroupParams(){
        mFrameGroupParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mRelativeGroupParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        mFrameHideGroupParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mFrameHideGroupParams.gravity = Gravity.CENTER_HORIZONTAL;

        mRelativeHideGroupParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mRelativeHideGroupParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

    }

    /**
     * Order matters here. It measures the screen, builds the params, inflates and attaches the
     * hide strip, then the ball, and only after that sizes the ball and wires the views, because
     * initView and initEvent use views found above. It relies on the handler and mWindowManager
     * set by the constructor.
     */
    @Override
    public void init() {
        EventBus.getInstance().register(this);
        // MtConfig.isShowG is forced false. refreshFloatSubButtons reads it and drops the forum
        // and screenshot buttons and their split lines.
        MtConfig.isShowG = false;
        mMoveJudgeValue = ViewConfiguration.get(mContext).getScaledTouchSlop();
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        _screenWidth = dm.widthPixels;
        _screenHeight = dm.heightPixels;
        try {
            // On 4.0 and later the navigation bar height is added to the width, so _screenWidth
            // can exceed the display width that getScreenWidth returns. If this fails, the display
            // width is kept.
            if (NavigationBarTool.isHighThanOrEqual4point0()) {
                _screenWidth = dm.widthPixels + NavigationBarTool.getNavigationBarHeight(mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        wmParams = getParams();
        getViewGroupParams();
        viewHiddenArea = LayoutInflater.from(getContext()).inflate(ResUtil.getLayout("mtp_module_float_button_hide_view"), null);
        viewShadow = viewHiddenArea.findViewById(ResUtil.getId("view_shadow"));
        ivCloseFloating = (ImageView) viewHiddenArea.findViewById(ResUtil.getId("iv_float_close"));
        // The hide strip is attached with a full-width layout. The width is switched to
        // WRAP_CONTENT below before the ball is attached, so each add sees the width meant for it.
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        if(mFrameGroupParams!=null) {
            mFrameGroupParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        if(mRelativeGroupParams!=null) {
            mRelativeGroupParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        }

        // Attached but hidden; onTouch shows it during a drag and hides it again on release.
        addFloatHidenView();
        viewHiddenArea.setVisibility(GONE);
        hideAreaShow = false;

        viewFloating = (FrameLayout) LayoutInflater.from(getContext()).inflate(ResUtil.getLayout("mtp_float_window"), null);
        relButtonBox = (FrameLayout) viewFloating.findViewById(ResUtil.getId("rel_button_box"));
        relButtonWrapper = (FrameLayout) viewFloating.findViewById(ResUtil.getId("rel_float_but_wrapper"));
        linButtons = (LinearLayout) viewFloating.findViewById(ResUtil.getId("lin_buttons"));
        linPlaceHolder0 = (LinearLayout) viewFloating.findViewById(ResUtil.getId("lin_placeholder_0"));
        linPlaceHolder1 = (LinearLayout) viewFloating.findViewById(ResUtil.getId("lin_placeholder_1"));
        // Sub-buttons are created in code rather than found in the layout. ivButUser is placed
        // now, and refreshFloatSubButtons later moves it between placeholders.
        ivButUser = createSubButton(ResUtil.getDrawable("usercenter"));
        ivButShot = createSubButton(ResUtil.getDrawable("screenshot"));
        ivButCamera = createSubButton(ResUtil.getDrawable("camera"));


        //创建一个实名认证按钮
        linPlaceHolder0.addView(ivButUser);
        lin_placeholder_left_realname = (LinearLayout) viewFloating.findViewById(ResUtil.getId("lin_placeholder_left_realname"));
        lin_placeholder_right_realname = (LinearLayout) viewFloating.findViewById(ResUtil.getId("lin_placeholder_right_realname"));
        iv_split_left_realname = (ImageView) viewFloating.findViewById(ResUtil.getId("iv_split_left_realname"));
        iv_split_right_realname= (ImageView) viewFloating.findViewById(ResUtil.getId("iv_split_right_realname"));


        // realName and ivButUser get fixed 34 dp squares in place of the MATCH_PARENT from
        // createSubButton.
        realName = createSubButton(ResUtil.getDrawable("realname_icon"));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(Utils.dip2px(mContext, 34), Utils.dip2px(mContext, 34));
        realName.setLayoutParams(params);

        ViewGroup.LayoutParams ivButUserparams = new ViewGroup.LayoutParams(Utils.dip2px(mContext, 34), Utils.dip2px(mContext, 34));
        ivButUser.setLayoutParams(ivButUserparams);


        linPlaceHolder1.addView(ivButShot);
        ivFloat = (ImageView) viewFloating.findViewById(ResUtil.getId("iv_float"));
        ivButForum = (ImageView) viewFloating.findViewById(ResUtil.getId("iv_item_forum"));
        ivSplit0 = (ImageView) viewFloating.findViewById(ResUtil.getId("iv_split_line0"));
        ivSplit1 = (ImageView) viewFloating.findViewById(ResUtil.getId("iv_split_line1"));
        ivOutFrame = (ImageView) viewFloating.findViewById(ResUtil.getId("iv_out_frame"));
        wmParams.width = wmParams.WRAP_CONTENT;
        if(mFrameGroupParams!=null) {
            mFrameGroupParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        }
        if(mRelativeGroupParams!=null) {
            mRelativeGroupParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }

        // The ball window starts GONE; showFloating makes it visible.
        addFloatView();
        viewFloating.setVisibility(GONE);

        _d2pFloatSize = Utils.dip2px(getContext(), FLOAT_BUTTON_SIZE);
        _d2pSize = Utils.dip2px(getContext(), SIZE);
        initView();
        initEvent();
    }

    /**
     * Builds an image that fills its slot and fits its picture inside it; the caller decides where
     * it goes.
     */
    private ImageView createSubButton(int resId) {
        ImageView ivBut = new ImageView(getContext());
        ivBut.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ivBut.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivBut.setImageResource(resId);
        return ivBut;
    }

    /**
     * Sets the images not set elsewhere, picks the user icon for the current language, and starts
     * with the bar hidden. It needs _d2pFloatSize, ivFloat and realName from init.
     */
    private void initView() {
        resetFloatButton();
        setLanguageIcon();
        ivButForum.setImageResource(ResUtil.getDrawable("gring"));
        ivButShot.setImageResource(ResUtil.getDrawable("screenshot"));
        ivSplit0.setImageResource(ResUtil.getDrawable("line"));
        ivSplit1.setImageResource(ResUtil.getDrawable("line"));

        //实名认证sit
        iv_split_left_realname.setImageResource(ResUtil.getDrawable("line"));
        iv_split_right_realname.setImageResource(ResUtil.getDrawable("line"));
        //实名认证eit

        ivOutFrame.setImageResource(ResUtil.getDrawable("box_left_outside"));
        relButtonBox.setVisibility(GONE);

        viewShadow.setBackgroundResource(ResUtil.getDrawable("close_float_button_view_bg"));
        ivCloseFloating.setImageResource(ResUtil.getDrawable("close2"));

        realName.setImageResource(ResUtil.getDrawable("realname_icon"));
    }

    /**
     * Returns to the full-size, centred ball with the default image and full opacity. resetHalf
     * runs on the old params, then new 43 dp params replace them, so the result is full size
     * whatever the old params held.
     */
    private void resetFloatButton() {
        FrameLayout.LayoutParams lpFloat = new FrameLayout.LayoutParams(_d2pFloatSize, _d2pFloatSize);
        lpFloat.gravity = Gravity.CENTER_HORIZONTAL;
        ivFloat.setImageResource(ResUtil.getDrawable("tip1"));
        resetHalf(ivFloat);
        ivFloat.setLayoutParams(lpFloat);
        handler.sendEmptyMessage(PROCESS_TO_RESET_ALPHA);
    }

    /**
     * Rebuilds the bar for the current mode and side. The user and screenshot buttons swap
     * placeholders, margins and paddings mirror, and the strip backgrounds and ball image switch
     * between left and right variants. The placeholders are emptied first because a view can have
     * only one parent, and re-adding one that is still attached would throw.
     */
    private void refreshFloatSubButtons() {


        // Both branches hide the four real-name views, so they stay gone whether or not the
        // account is a guest.
        if (!MTCache.getInstance().isGuest()) {
            lin_placeholder_right_realname.setVisibility(GONE);
            lin_placeholder_left_realname.setVisibility(GONE);
            iv_split_right_realname.setVisibility(GONE);
            iv_split_left_realname.setVisibility(GONE);
        } else {
            lin_placeholder_right_realname.setVisibility(GONE);
            lin_placeholder_left_realname.setVisibility(GONE);
            iv_split_right_realname.setVisibility(GONE);
            iv_split_left_realname.setVisibility(GONE);
        }

        FrameLayout.LayoutParams lpFloat = new FrameLayout.LayoutParams(_d2pSize, _d2pSize);
        lpFloat.gravity = Gravity.CENTER_HORIZONTAL;
        linPlaceHolder0.removeAllViews();
        linPlaceHolder1.removeAllViews();

        // Camera mode shows only the camera button in the first placeholder and hides the rest.
        // The side block below adds no further buttons in this mode.
        if (_camMode) {
            linPlaceHolder0.addView(ivButCamera);
            linPlaceHolder1.setVisibility(GONE);
            ivButForum.setVisibility(GONE);
            ivSplit0.setVisibility(GONE);
            ivSplit1.setVisibility(GONE);
        } else {
            linPlaceHolder1.setVisibility(VISIBLE);
            ivButForum.setVisibility(VISIBLE);
            ivSplit0.setVisibility(VISIBLE);
            ivSplit1.setVisibility(VISIBLE);
        }
        //TODO 此处关闭sdk Forum 第一道关卡
        if (!MtConfig.isShowG) {
            ivButForum.setVisibility(GONE);
            ivButShot.setVisibility(GONE);
            ivSplit0.setVisibility(GONE);
            ivSplit1.setVisibility(GONE);

            if (!isLeft) {
                linPlaceHolder0.setVisibility(GONE);
                if (!_camMode)
                    linPlaceHolder1.setVisibility(VISIBLE);
            } else {
                linPlaceHolder1.setVisibility(GONE);
                linPlaceHolder0.setVisibility(VISIBLE);
            }

        } else {
            if (!_camMode){
                ivButForum.setVisibility(VISIBLE);
                ivSplit0.setVisibility(VISIBLE);
                ivSplit1.setVisibility(VISIBLE);
            }
            ivButShot.setVisibility(VISIBLE);

            if (!isLeft) {
                linPlaceHolder0.setVisibility(VISIBLE);
            }else {
                if (!_camMode){
                    linPlaceHolder1.setVisibility(VISIBLE);
                }
            }
        }

        // Without the camera flag the screenshot button is removed and the same one-placeholder
        // rule applies. The split line next to the forum button returns only when isShowG is set.
        if (!MtConfig.isShowCamera) {
            ivButShot.setVisibility(GONE);

            if (!isLeft) {
                linPlaceHolder0.setVisibility(GONE);
                if (!_camMode)
                    linPlaceHolder1.setVisibility(VISIBLE);
                ivSplit0.setVisibility(GONE);
                if (MtConfig.isShowG){
                    ivSplit1.setVisibility(VISIBLE);
                }
            } else {
                linPlaceHolder0.setVisibility(VISIBLE);
                linPlaceHolder1.setVisibility(GONE);
                if (MtConfig.isShowG){
                    ivSplit0.setVisibility(VISIBLE);
                }
                ivSplit1.setVisibility(GONE);
            }
        }

        // Docked left: the ball shows mode_back_left, the buttons go user then screenshot, and the
        // strip sits 25 dp in from the ball with its padding on the ball's side.
        if (isLeft) {
            ivFloat.setImageResource(ResUtil.getDrawable("mode_back_left"));

            if (!_camMode) {
                linPlaceHolder0.addView(ivButUser);
                linPlaceHolder1.addView(ivButShot);
            }
            FrameLayout.LayoutParams lpButtons = (FrameLayout.LayoutParams) linButtons.getLayoutParams();
            lpButtons.setMargins(Utils.dip2px(getContext(), floatMargin25), 0, Utils.dip2px(getContext(), floatMargin21), 0);
            lpButtons.height = Utils.dip2px(getContext(), FLOAT_BUTTON_SIZE);
            linButtons.setLayoutParams(lpButtons);
            linButtons.setBackgroundResource(ResUtil.getDrawable("box_left_middle"));
            linButtons.setPadding(Utils.dip2px(getContext(), floatLeftPadding), 0, 0, 0);

            FrameLayout.LayoutParams lpWrapperFloat = (FrameLayout.LayoutParams) relButtonWrapper.getLayoutParams();
            lpWrapperFloat.gravity = Gravity.LEFT;
            relButtonWrapper.setLayoutParams(lpWrapperFloat);
            FrameLayout.LayoutParams lpOutFloat = (FrameLayout.LayoutParams) ivOutFrame.getLayoutParams();
            lpOutFloat.gravity = Gravity.RIGHT;
            ivOutFrame.setImageResource(ResUtil.getDrawable("box_left_outside"));
            ivOutFrame.setLayoutParams(lpOutFloat);
        } else {
            ivFloat.setImageResource(ResUtil.getDrawable("mode_back_right"));
            Log.d(TAG, "rightShow:" + _camMode);

            if (!_camMode) {
                linPlaceHolder0.addView(ivButShot);
                linPlaceHolder1.addView(ivButUser);
            }
            FrameLayout.LayoutParams lpButtons = (FrameLayout.LayoutParams) linButtons.getLayoutParams();
            lpButtons.setMargins(Utils.dip2px(getContext(), floatMargin21), 0, Utils.dip2px(getContext(), floatMargin25), 0);
            lpButtons.height = Utils.dip2px(getContext(), FLOAT_BUTTON_SIZE);
            linButtons.setLayoutParams(lpButtons);
            linButtons.setBackgroundResource(ResUtil.getDrawable("box_right_middle"));
            linButtons.setPadding(0, 0, Utils.dip2px(getContext(), floatRigntPadding), 0);

            FrameLayout.LayoutParams lpWrapperFloat = (FrameLayout.LayoutParams) relButtonWrapper.getLayoutParams();
            lpWrapperFloat.gravity = Gravity.RIGHT;
            relButtonWrapper.setLayoutParams(lpWrapperFloat);
            FrameLayout.LayoutParams lpOutFloat = (FrameLayout.LayoutParams) ivOutFrame.getLayoutParams();
            lpOutFloat.gravity = Gravity.LEFT;
            ivOutFrame.setImageResource(ResUtil.getDrawable("box_right_outside"));
            ivOutFrame.setLayoutParams(lpOutFloat);
        }
        // The ball gets a centred 43 dp square again, whatever size it had before.
        ivFloat.setLayoutParams(lpFloat);
    }

    /**
     * Ignored during a drag. It posts PROCESS_TO_SET_FLOAT_SIZE with 212 dp in pixels, rebuilds
     * the bar, then starts the animation and shows the box. _subButtonsShown is set last, after
     * the animation has started.
     */
    private void showSubButtons() {
        if (!isMove) {
            Message message = handler.obtainMessage();
            message.what = PROCESS_TO_SET_FLOAT_SIZE;
            int realSize = Utils.dip2px(getContext(), 212);
            message.obj = realSize;
            handler.sendMessage(message);

            refreshFloatSubButtons();
            showSubButtonsAnim();
            relButtonBox.setVisibility(VISIBLE);
            _subButtonsShown = true;
        }
    }

    /**
     * Fades in over 200 ms. When docked left, the box also grows in X from half width about its
     * left edge, the default pivot, so it opens outward from the ball.
     */
    private void showSubButtonsAnim() {
        relButtonBox.clearAnimation();
        ScaleAnimation scaleAnim;
        scaleAnim = new ScaleAnimation(0.5f, 1.0f, 1.0f, 1.0f);
        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
        AnimationSet set = new AnimationSet(true);
        if (isLeft)
            set.addAnimation(scaleAnim);
        set.addAnimation(alphaAnim);
        set.setDuration(200);
        set.setAnimationListener(floatAnim);
        relButtonBox.startAnimation(set);
    }

    /**
     * Docked left, the box shrinks toward its top-left corner and floatAnim hides it at the end;
     * docked right, it disappears at once. _subButtonsShown is cleared before the animation so
     * that floatAnim's end check sees the closed state.
     */
    private void hideSubButtons() {
        fadeVal = 0;
        _subButtonsShown = false;
        if (isLeft) {
            hideSubButtonsAnim();
            Message message = handler.obtainMessage();
            message.what = PROCESS_TO_SET_FLOAT_SIZE;
            message.obj = ivFloat.getWidth();
            handler.sendMessage(message);
        } else
            relButtonBox.setVisibility(GONE);
    }

    /**
     * Animates the view's width from its current value to the ball's width over 5 s, posting each
     * width as PROCESS_TO_SET_FLOAT_SIZE. At the end the view is hidden, its width restored and
     * WRAP_CONTENT posted. The ObjectAnimator has no target, so the update listener does all the
     * work.
     */
    private void blowupAnim(final View view) {
        final int width = view.getWidth();
        ObjectAnimator goInAnim = new ObjectAnimator();
        goInAnim.setFloatValues(view.getWidth(), ivFloat.getWidth());
        goInAnim.setDuration(5000);
        goInAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (float) (animation.getAnimatedValue());
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = (int) cVal;
                view.setLayoutParams(params);
                Log.d(TAG, "onAnimationUpdate:" + cVal);

                Message message = handler.obtainMessage();
                message.what = PROCESS_TO_SET_FLOAT_SIZE;
                message.obj = params.width;
                handler.sendMessage(message);
            }
        });
        goInAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(GONE);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = width;
                view.setLayoutParams(params);

                Message message = handler.obtainMessage();
                message.what = PROCESS_TO_SET_FLOAT_SIZE;
                message.obj = FrameLayout.LayoutParams.WRAP_CONTENT;
                handler.sendMessage(message);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        goInAnim.start();
    }

    /**
     * Scales X and Y from 1 to 0 and fades out over 200 ms; floatAnim then hides the box.
     */
    private void hideSubButtonsAnim() {
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f);
        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(scaleAnim);
        set.addAnimation(alphaAnim);
        set.setDuration(200);
        set.setAnimationListener(floatAnim);
        relButtonBox.startAnimation(set);
    }

    /**
     * The touch listener returns false for every event, so the click and long-click listeners
     * still receive the same gesture.
     */
    private void initEvent() {
        ivFloat.setOnTouchListener(this);
        ivFloat.setOnClickListener(clickFloat);
        ivFloat.setLongClickable(true);
        ivFloat.setOnLongClickListener(clickFloatLong);
        ivButUser.setOnClickListener(clickUser);
        ivButForum.setOnClickListener(clickForum);

        realName.setOnClickListener(clickRealName);
    }

    /**
     * Returns true when the account is a guest and the upgrade dialog was shown; callers then skip
     * their own action. Confirming only closes the dialog, because the callback is empty.
     */
    private boolean accountUpgrade() {
        if (MTCache.getInstance().isGuest()) {
            Log.d(TAG, "account upgrade tips. show");
            showDialog(mContext, mContext.getString(ResUtil.getString("tips_dialog_account_upgrade")), mContext.getString(ResUtil.getString("mtp_bind_upgrade_text")), true,

                    new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
            return true;
        } else {
            return false;
        }
    }

    /**
     * context falls back to mContext when null. The old dialog is dismissed first so that two
     * never stack. Confirming dismisses this one and runs funcYes, with any exception it throws
     * caught and printed.
     */
    public void showDialog(Context context, String content, String butText, boolean touchOutside, final Runnable funcYes) {
        Context activity;
        if (mtpDialog != null) {
            mtpDialog.dismiss();
            mtpDialog = null;
        }
        if (context != null) {
            activity = context;
        } else {
            activity = mContext;

        }
        mtpDialog = new MTPDialog(activity, content, butText, touchOutside);
        mtpDialog.show();
        mtpDialog.setClickListener(new MTPDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                mtpDialog.dismiss();
                try {
                    if (funcYes != null)
                        funcYes.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * isAnimation tracks a running bar animation. At the end, if the bar was closed in the
     * meantime, the box is hidden and the ball made visible; a bar reopened during the animation
     * is left open.
     */
    private Animation.AnimationListener floatAnim = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            Log.d(TAG, "anim start.");
            isAnimation = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            Log.d(TAG, "anim end.");
            isAnimation = false;
            if (!_subButtonsShown) {
                relButtonBox.setVisibility(GONE);
                ivFloat.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Rebuilds the bar with the current _camMode. Hiding resets the state and starts the close
     * animation, then showing clears that animation and opens the new layout.
     */
    private void switchCamMode() {
        hideSubButtons();
        showSubButtons();
    }

    /**
     * Handles dragging, the close gesture and snapping for the ball. DOWN and MOVE return early;
     * UP and CANCEL fall through to the release code after the switch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // Each press restores the full-size, opaque ball and starts the press timer.
            case MotionEvent.ACTION_DOWN: {
                Log.d(TAG, "ACTION_DOWN.Floating");
                isMove = false;
                mTouchStartX = (int) event.getRawX();
                mTouchStartY = (int) event.getRawY();
                mStartX = (int) event.getX();
                mStartY = (int) event.getY();
                //IvFloat init
                resetFloatButton();
                st = System.nanoTime();
            }
            return false;
            case MotionEvent.ACTION_MOVE: {
                mTouchCurrentX = (int) event.getRawX();
                mTouchCurrentY = (int) event.getRawY();

                // A move is applied only when both raw deltas exceed 1 px since the last applied
                // point. Horizontal motion alone still clears floatingKeepBySide, so the release
                // can slide the ball back to an edge.
                if (Math.abs(mTouchStartX - mTouchCurrentX) > 1) {
                    floatingKeepBySide = false;
                    if (Math.abs(mTouchStartY - mTouchCurrentY) > 1) {
                        isMove = true;
                        viewHiddenArea.setVisibility(VISIBLE);
                        hideAreaShow = true;
                        // The deltas are added to wmParams and mirrored into the group margins.
                        // Left docking uses leftMargin and right docking the right gap, for
                        // example 1080 - 900 - 129 = 51.
                        wmParams.x += mTouchCurrentX - mTouchStartX;
                        wmParams.y += mTouchCurrentY - mTouchStartY;

                        if (mFrameGroupParams != null) {
                            if (isLeft) {
                                mFrameGroupParams.leftMargin = wmParams.x;
                                mFrameGroupParams.rightMargin = 0;
                            } else {
                                mFrameGroupParams.leftMargin = 0;
                                mFrameGroupParams.rightMargin = _screenWidth - wmParams.x - ivFloat.getWidth();
                            }
                            mFrameGroupParams.topMargin = wmParams.y;
                        }

                        if (mRelativeGroupParams != null) {
                            if (isLeft) {
                                mRelativeGroupParams.leftMargin = wmParams.x;
                                mRelativeGroupParams.rightMargin = 0;
                            } else {
                                mRelativeGroupParams.rightMargin = _screenWidth - wmParams.x - ivFloat.getWidth();
                                mRelativeGroupParams.leftMargin = 0;
                            }
                            mRelativeGroupParams.topMargin = wmParams.y;
                        }
                        updateFloatViewLayout();
                        // Advances the reference point so that the next move adds only its own
                        // delta.
                        mTouchStartX = mTouchCurrentX;
                        mTouchStartY = mTouchCurrentY;
                    }
                }

                // Any move event more than 0.3 s after the press closes an open bar.
                if ((System.nanoTime() - st) / 1000000000f > 0.3f)
                    if (_subButtonsShown)
                        hideSubButtons();
            }
            return false;

            case MotionEvent.ACTION_UP:
                if (hideAreaShow) {
                    // A width of 0 means the close target has not been measured yet, so its screen
                    // bounds are read once here and cached.
                    if (hiddenArealocationWidth == 0) {
                        hiddenArealocationWidth = ivCloseFloating.getWidth();
                        hiddenArealocationHeight = ivCloseFloating.getHeight();
                        ivCloseFloating.getLocationOnScreen(hiddenArealocation);
                    }
                    mTouchCurrentX = (int) event.getRawX();
                    mTouchCurrentY = (int) event.getRawY();

                    // Dropping strictly inside the close target hides the ball and clears
                    // MtConfig.isShowFloat. The snapping code after the switch still runs.
                    if (mTouchCurrentX > hiddenArealocation[0] && mTouchCurrentX < (hiddenArealocation[0] + hiddenArealocationWidth) &&
                            mTouchCurrentY > hiddenArealocation[1] && mTouchCurrentY < (hiddenArealocation[1] + hiddenArealocationHeight)) {
                        MtConfig.isShowFloat = false;
                        hideFloating();
                    }
                }
                break;
            // Cancel skips the close check but still snaps the ball and restarts the hide timer.
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                return false;
        }

        Log.d(TAG, "ACTION_UP.Floating");
        float halfScreen = _screenWidth / 2;
        float halfHeight = _screenHeight / 2;
        Log.d(TAG, ("halfScreen: " + halfScreen));
        float left = event.getRawX() - 0;
        float right = _screenWidth - event.getRawX();
        float top = event.getRawY() - 0;
        float bottom = _screenHeight - event.getRawY();
        // The nearest horizontal edge decides the side, and a tie goes left; for example, raw X
        // 540 on a 1080-wide screen docks left.
        float val = Math.min(left, right);
        if (left == val){
            isLeft = true;
            int to = 0;
            if (!floatingKeepBySide) {//可能是拖动，而且不再边缘，那么就拖到边缘
                // Slides only when the gap between the ball window's right edge and _screenWidth
                // exceeds the touch slop. For example, width 1080, x 1000 and a 129 px window give
                // -49, so there is no slide.
                if (_screenWidth - (wmParams.x + viewFloating.getWidth()) > mMoveJudgeValue) {
                    Log.d(TAG, "autoBySide");
                    autoBySide((int) event.getRawX(), to);
                }
            }
        }else if (right == val){
            isLeft = false;
            // The right target is the screen width minus the touched view's width, for example
            // 1080 - 129 = 951.
            int to = _screenWidth - v.getWidth();
            if (!floatingKeepBySide) {//可能是拖动，而且不再边缘，那么就拖到边缘
                if (_screenWidth - (wmParams.x + viewFloating.getWidth()) > mMoveJudgeValue) {
                    Log.d(TAG, "autoBySide");
                    autoBySide((int) event.getRawX(), to);
                }
            }
        }

        // Presses shorter than 0.3 s count as clicks. clickFloat runs after this method returns
        // and reads the flag.
        float en = (System.nanoTime() - st) / 1000000000f;
        _floatCanClick = (en < 0.3f) ? true : false;
        timerForHide();

        viewHiddenArea.setVisibility(GONE);
        hideAreaShow = false;
        mTouchStartY = 0;
        mTouchStartX = 0;
        return false;
    }

    /**
     * Queues the start of the X slide. val must be an Integer, and endPos is set before sending so
     * that move2Side sees the new target.
     */
    private void autoBySide(Object val, int to) {
        Message message = handler.obtainMessage();
        message.what = PROCESS_MOVE_SIDE;
        message.obj = val;
        endPos = to;
        Log.d(TAG, "moveToSideTarget:" + endPos);

        message.sendToTarget();
    }

    /**
     * Y counterpart of autoBySide, feeding PROCESS_MOVE_SIDE_Y and move2Side_Y.
     */
    private void autoBySide_Y(Object val, int to) {
        Message message = handler.obtainMessage();
        message.what = PROCESS_MOVE_SIDE_Y;
        message.obj = val;
        endPos = to;
        Log.d(TAG, "moveToSideTarget:" + endPos);

        message.sendToTarget();
    }

    /**
     * Screen size in pixels from init or screenChange; init may add the navigation bar height to
     * the width.
     */
    int _screenWidth, _screenHeight;

    /**
     * Set by initShowing so that showFloating runs it only on the first show.
     */
    boolean _initShow;

    /**
     * First placement: at the right edge and 80% of the free height down. For example, at
     * 1080x2340 with density 3 the ball is 129 px, giving left 951 and top (2340 - 129) * 0.8 =
     * 1768. Because 951 is past half the width, isLeft becomes false.
     */
    public void initShowing() {
        left = _screenWidth - _d2pFloatSize;
        top = (int) ((_screenHeight - _d2pFloatSize) * 0.8f);

        wmParams.width = wmParams.WRAP_CONTENT;
        wmParams.height = _d2pFloatSize;
        wmParams.x = left;
        wmParams.y = top;

        float halfScreen = _screenWidth / 2;
        if (mFrameGroupParams != null) {
            mFrameGroupParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            mFrameGroupParams.height = _d2pFloatSize;
            mFrameGroupParams.topMargin = top;
            if (left < halfScreen) {
                mFrameGroupParams.gravity = Gravity.LEFT;
            } else {
                mFrameGroupParams.gravity = Gravity.RIGHT;
            }
            mFrameGroupParams.leftMargin = 0;
        }

        if (mRelativeGroupParams != null) {
            mRelativeGroupParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            mRelativeGroupParams.height = _d2pFloatSize;
            mRelativeGroupParams.topMargin = top;
            if (left < halfScreen) {
                mRelativeGroupParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                mRelativeGroupParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            mRelativeGroupParams.leftMargin = 0;
        }


        if (left < halfScreen)
            isLeft = true;
        else
            isLeft = false;

        // Full-size ball and closed bar, then the params are pushed, then the hide countdown
        // starts.
        resetFloatButton();
        hideSubButtons();
        updateFloatViewLayout();
        timerForHide();
        _initShow = true;
    }

    /**
     * On every show the ball gets new 43 dp params and its window becomes visible. The one-time
     * right-edge placement runs next, then the hide countdown restarts.
     */
    @Override
    public void showFloating() {
        if (!_initShow){
            initShowing();
        }
        Log.d(TAG, "showFloating:" + _d2pFloatSize);
        FrameLayout.LayoutParams lpFloating = new FrameLayout.LayoutParams(_d2pFloatSize, _d2pFloatSize);
        ivFloat.setLayoutParams(lpFloating);
        viewFloating.setVisibility(VISIBLE);
        initFloatingShow();
        sizeChangeInit = true;
        resetHalf(ivFloat);
        timerForHide();
    }

    /**
     * Runs once until clearFloatLocation resets it. It moves the ball to the right edge,
     * vertically centred in a host group and with y 0 in wmParams, replacing initShowing's
     * position.
     */
    private void initFloatingShow() {
        if (!isFloatingShowDataInit) {
            isFloatingShowDataInit = true;
            wmParams.x = getScreenWidth() - ivFloat.getWidth();
            wmParams.y = 0;
            isLeft = false;

            if (mFrameGroupParams != null) {
                mFrameGroupParams.leftMargin = 0;
                mFrameGroupParams.rightMargin = 0;
                mFrameGroupParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            }
            if (mRelativeGroupParams != null) {
                mRelativeGroupParams.leftMargin = 0;
                mRelativeGroupParams.rightMargin = 0;
                mRelativeGroupParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mRelativeGroupParams.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            try {
                ivFloat.setImageResource(ResUtil.getDrawable("tip1"));
                resetHalf(ivFloat);
                viewFloating.setAlpha(1.0f);
                timerForHide();
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateFloatViewLayout();
        }
    }

    /**
     * Hides the ball window and closes the bar. The queued PROCESS_TO_HIDE also halves and dims
     * the ball, so showFloating's new params and resetHalf are what bring back full size.
     */
    @Override
    public void hideFloating() {
        viewFloating.setVisibility(GONE);
        ivFloat.setImageResource(ResUtil.getDrawable("tip1"));
        hideSubButtons();
        Message message = handler.obtainMessage();
        message.what = PROCESS_TO_HIDE;
        handler.sendMessage(message);
        try {
            ivButForum.setClickable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes pending slide, hide-timer and fade callbacks so none of them runs after the buoy is
     * torn down, and in WindowManager mode takes both of its windows away.
     */
    @Override
    public void destroyFloating() {
        handler.removeCallbacks(move2Side);
        handler.removeCallbacks(time2hide);
        handler.removeCallbacks(fadeIn);
        if(!getIsRootViewShow()){
            mWindowManager.removeView(viewHiddenArea);
            mWindowManager.removeView(viewFloating);
        }
    }

    /**
     * Detaches from EventBus and lets the next showFloating redo the right-edge placement.
     */
    @Override
    public void clearFloatLocation() {
        EventBus.getInstance().unregister(this);
        isFloatingShowDataInit = false;
    }

    /**
     * Re-reads the display size after rotation. A right-docked ball is moved to the new right
     * edge, a left-docked ball keeps its x, and y is kept either way. Unlike init, this does not
     * add the navigation bar to the width.
     */
    public void screenChange(Configuration newConfig) {

        // 检测屏幕的方向：纵向或横向
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        _screenWidth = dm.widthPixels;
        _screenHeight = dm.heightPixels;
        Log.d(TAG, "onConfigurationChanged, sw:" + _screenWidth + ", sh:" + _screenHeight);

        int oldX = wmParams.x;
        int oldY = wmParams.y;

        if (newConfig.orientation == newConfig.ORIENTATION_LANDSCAPE) {
            //由竖屏转为横屏时的处理
            if (!isLeft) {
                wmParams.x = _screenWidth - ivFloat.getWidth();
                wmParams.y = oldY;

                if(mFrameGroupParams != null){
                    mFrameGroupParams.leftMargin = wmParams.x;
                    mFrameGroupParams.topMargin = oldY;
                }

                if(mRelativeGroupParams != null){
                    mRelativeGroupParams.leftMargin = wmParams.x;
                    mRelativeGroupParams.topMargin = oldY;
                }

            } else {
                wmParams.x = oldX;
                wmParams.y = oldY;

                if(mFrameGroupParams != null){
                    mFrameGroupParams.leftMargin = oldX;
                    mFrameGroupParams.topMargin = oldY;
                }

                if(mRelativeGroupParams != null){
                    mRelativeGroupParams.leftMargin = oldX;
                    mRelativeGroupParams.topMargin = oldY;
                }
            }
        } else if (newConfig.orientation == newConfig.ORIENTATION_PORTRAIT) {
            //由横屏转为竖屏时的处理
            if (!isLeft) {
                wmParams.x = _screenWidth - ivFloat.getWidth();
                wmParams.y = oldY;

                if(mFrameGroupParams != null){
                    mFrameGroupParams.leftMargin = wmParams.x;
                    mFrameGroupParams.topMargin = oldY;
                }

                if(mRelativeGroupParams != null){
                    mRelativeGroupParams.leftMargin = wmParams.x;
                    mRelativeGroupParams.topMargin = oldY;
                }

            } else {
                wmParams.x = oldX;
                wmParams.y = oldY;
                if(mFrameGroupParams != null){
                    mFrameGroupParams.leftMargin = oldX;
                    mFrameGroupParams.topMargin = oldY;
                }

                if(mRelativeGroupParams != null){
                    mRelativeGroupParams.leftMargin = oldX;
                    mRelativeGroupParams.topMargin = oldY;
                }
            }
        }

        mTouchStartY = 0;
        mTouchStartX = 0;
        // Clearing the touch origin first makes a drag in progress restart its deltas. The layout
        // is then pushed through the handler.
        handler.sendEmptyMessage(PROCESS_TO_RESET_FLOAT);
    }

    /**
     * Display width from the resources, without the navigation-bar addition made in init.
     */
    private int getScreenWidth() {
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Attaches the hide strip to the WindowManager in window mode and to whichever host group is
     * set; only init calls it.
     */
    private void addFloatHidenView(){
        if(!getIsRootViewShow()){
            mWindowManager.addView(viewHiddenArea, wmParams);
        }
        if(mShowFloatFrameGroup != null) {
            mShowFloatFrameGroup.addView(viewHiddenArea, mFrameHideGroupParams);
        }
        if(mShowFloatRelativeGroup != null){
            mShowFloatRelativeGroup.addView(viewHiddenArea, mRelativeHideGroupParams);
        }
    }

    /**
     * Same as addFloatHidenView but for the ball, using the ball params.
     */
    private void addFloatView() {
        if(!getIsRootViewShow()){
            mWindowManager.addView(viewFloating, wmParams);
        }
        if(mShowFloatFrameGroup != null) {
            mShowFloatFrameGroup.addView(viewFloating, mFrameGroupParams);
        }
        if(mShowFloatRelativeGroup != null){
            mShowFloatRelativeGroup.addView(viewFloating, mRelativeGroupParams);
        }
    }

    /**
     * Pushes wmParams or the group params to the host. On failure it re-reads the activity's
     * window manager and retries once; a second failure is only printed.
     */
    private void updateFloatViewLayout() {
        try {
            if(!getIsRootViewShow()){
                mWindowManager.updateViewLayout(viewFloating, wmParams);
            }
            if(mShowFloatFrameGroup != null) {
                    mShowFloatFrameGroup.updateViewLayout(viewFloating, mFrameGroupParams);
            }
            if(mShowFloatRelativeGroup != null){
                mShowFloatRelativeGroup.updateViewLayout(viewFloating, mRelativeGroupParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
            initRootView(mContext);
            try {
                if(!getIsRootViewShow()){
                    mWindowManager.updateViewLayout(viewFloating, wmParams);
                }
                if(mShowFloatFrameGroup != null) {
                    mShowFloatFrameGroup.updateViewLayout(viewFloating, mFrameGroupParams);
                }
                if(mShowFloatRelativeGroup != null){
                    mShowFloatRelativeGroup.updateViewLayout(viewFloating, mRelativeGroupParams);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * True when a host group is set, meaning the views live in that group rather than in
     * WindowManager windows.
     */
    private boolean getIsRootViewShow(){
        if(mShowFloatFrameGroup != null || mShowFloatRelativeGroup != null){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns false before init, while viewFloating is still null.
     */
    @Override
    public boolean getIsFloatingShowing() {
        try {
            if (viewFloating != null) {
                return viewFloating.getVisibility() == View.VISIBLE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Halves a full-size ball, for example from 86 px to 43 at density 2. A ball already below 43
     * dp is left alone, so repeated hides do not shrink it further.
     */
    private void setHalf(View view) {
        try {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            if ((params.width >= Utils.dip2px(getContext(), FLOAT_BUTTON_SIZE))) {
                params.width = params.width / 2;
                params.height = params.height / 2;
                view.setTag(-1, "half");
                Log.d(TAG, "margin:" + (((FrameLayout.LayoutParams) relButtonWrapper.getLayoutParams()).leftMargin + ",,," +
                        ((FrameLayout.LayoutParams) relButtonWrapper.getLayoutParams()).rightMargin));
                view.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Doubles a ball below 43 dp, for example from 43 px to 86 at density 2; a full-size ball is
     * unchanged.
     */
    private void resetHalf(View view) {
        try {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            if ((params.width < Utils.dip2px(getContext(), FLOAT_BUTTON_SIZE))) {
                params.width = params.width * 2;
                params.height = params.height * 2;
                view.setTag(-1, "nothalf");
                Log.d(TAG, "margin:" + (ivFloat.getPaddingLeft() + ",,," +
                        relButtonWrapper.getPaddingRight()));
                view.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the user icon when isCut is true. Unboxing a null Boolean here would throw.
     */
    public void onEventCut(Boolean isCut) {
        if (isCut) setLanguageIcon();
    }

    /**
     * Uses the stored language setting, or the bundled accept_language string when none is stored.
     * Only the five codes below change the icon; any other value leaves the current one in place.
     */
    private void setLanguageIcon() {
        String language = SPUtil.getInstance().getString("language_setting", "");
        if (language.isEmpty()){
            language = mContext.getResources().getString(ResUtil.getString("accept_language"));
        }
        if (language.equals("zh-cn")) { // 中文
            ivButUser.setImageResource(ResUtil.getDrawable("icon_user_ch"));
        } else if (language.equals("en-us")) { // 英文
            ivButUser.setImageResource(ResUtil.getDrawable("icon_user_en"));
        } else if (language.equals("zh-hk")) { // 繁体
            ivButUser.setImageResource(ResUtil.getDrawable("icon_user_fanti"));
        } else if (language.equals("ja-jp")) { // 日语
            ivButUser.setImageResource(ResUtil.getDrawable("icon_user_jap"));
        } else if (language.equals("ko-kr")) { // 韩语
            ivButUser.setImageResource(ResUtil.getDrawable("icon_user_kor"));
        }
    }
}
