/*
 * Runs the bottom bar of the game screen: the buy-cat button, the auto-merge and speed-up buttons
 * with their countdowns, and a recycle panel that takes the buy panel's place. One handler drives
 * both countdowns by re-posting a message to itself, and the click handlers read its pending
 * messages to tell whether a countdown is running. A buy goes through fastBuy, which picks a
 * level, charges gold through GameDataManager and redraws the grid of the GameLayout given by
 * setGameLayout. Every call on that layout checks it for null, so the bar still works before it is
 * set.
 */
package com.quatatec.myapplication.game.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.constraint.Group;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quatatec.myapplication.R;
import com.quatatec.rich.XNSDK;
import com.quatatec.rich.listener.OnThrottleClickListener;
import com.quatatec.rich.utils.toast.ToastUtils;
import com.lorvivia.sdk.ad.entity.AdInfo;
import com.lorvivia.sdk.ad.listener.AbsAdCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import rich.GameAnimations;
import rich.AppContext;
import rich.CatAnimation;
import rich.CatIncomeCalculator;
import rich.CatResources;
import rich.DebugLog;
import rich.GameDataManager;
import rich.GameState;
import rich.GoldShortageDialog;
import rich.GuideCallback;
import rich.GuideController;
import rich.GuideHelper;
import rich.NumberFormatter;
import rich.OnChoiceListener;
import rich.SoundManager;
import rich.SpeedDialog;
import rich.UserPrefs;

public class GameBottomView
    extends FrameLayout {
  /**
   * Level the buy button buys next, capped at 33; refreshCatInfo sets it, and fastBuy recomputes
   * it while auto-merge runs.
   */
  private int suggestedLevel;
  GameLayout gameLayout;
  private View rootView;
  private Activity activity;
  private final String tag = "GameBottomView";
  private View receiveImage;
  private Group recycleGroup;
  private Group buyGroup;
  private TextView coinCount;
  private TextView recycleCoin;
  private ImageView catImage;
  private TextView catName;
  private TextView catPrice;
  private ImageView mergeHintImage;
  private TextView mergeHint;
  private TextView speedHint;
  private ImageView speedImage;
  private TextView speedText;
  private ImageView mergeImage;
  private TextView mergeText;
  private LinearLayout coinLayout;
  /**
   * Screen bounds of the buy button, measured once after the first layout; null until then.
   */
  Rect buyRect;
  /**
   * True from the gold-shortage dialog's show until its dismiss, so a second dialog isn't stacked
   * on top.
   */
  private boolean dialogShowing;
  // what == 1: auto-merge countdown, what == 2: speed-up countdown
  Handler timerHandler = new Handler(Looper.myLooper()) {
    // Countdown length in seconds; the 600 default is replaced when each countdown starts.
    int mergeLimit = 600;
    // Fixed speed-up length: 200 s first shows "03:20".
    final int speedLimit = 200;
    long mergeStart = 0;
    long speedStart = 0;

    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 1) {
        // A start time of 0 means no countdown is active; the first message records the start and
        // replaces the 600 s default with the server's auto-compose duration.
        if (mergeStart == 0) {
          mergeStart = SystemClock.elapsedRealtime();
          GameDataManager.getInstance().setAutoMergeRunning(true);
          mergeLimit = GameState.getInstance().getAutoComposeDuration();
        }
        // Returns before the re-post at the end, so no further message 1 is queued and the
        // countdown loop stops.
        if (gameLayout == null) {
          return;
        }
        // While a reward dialog is open the merge step is skipped, but the clock keeps running.
        if (!GameDataManager.getInstance().isRewardDialogOpen()) {
          gameLayout.autoMerge();
        }
        // Uses elapsedRealtime, so changing the wall clock doesn't shorten or stretch the
        // countdown.
        long time = (SystemClock.elapsedRealtime() - mergeStart) / 1000;
        if (time >= mergeLimit) {
          // Resetting the start to 0 lets the next message 1 begin a fresh countdown; returning
          // without a re-post leaves hasMessages(1) false, which the merge button reads as idle.
          mergeStart = 0;
          mergeImage.setImageResource(R.mipmap.icon_zdhc);
          mergeHint.setText("00:00");
          mergeText.setTextColor(getResources().getColor(R.color.color_FFD18C7D));
          mergeHintImage.setVisibility(VISIBLE);
          mergeHint.setVisibility(INVISIBLE);
          GameDataManager.getInstance().setAutoMergeRunning(false);
          return;
        }
        mergeHintImage.setVisibility(INVISIBLE);
        mergeHint.setVisibility(VISIBLE);
        int diff = (int)(mergeLimit - time);
        // mm:ss, e.g. 125 s left shows "02:05".
        int minutes = diff / 60;
        String minuteStr = minutes < 10 ? "0" + minutes : minutes + "";
        int second = diff % 60;
        String secondStr = second < 10 ? "0" + second : second + "";
        mergeHint.setText(minuteStr + ":" + secondStr);
      } else if (msg.what == 2) {
        // Same scheme as auto-merge, but the limit is fixed and nothing is run on each tick.
        if (speedStart == 0) {
          speedStart = SystemClock.elapsedRealtime();
          GameDataManager.getInstance().setSpeedUp(true);
        }
        long time = (SystemClock.elapsedRealtime() - speedStart) / 1000;
        if (time >= speedLimit) {
          speedStart = 0;
          speedImage.setImageResource(R.mipmap.icon_jiasu);
          speedHint.setText("00:00");
          speedText.setTextColor(getResources().getColor(R.color.color_FFD18C7D));
          speedHint.setVisibility(INVISIBLE);
          GameDataManager.getInstance().setSpeedUp(false);
          return;
        }
        speedHint.setVisibility(VISIBLE);
        int diff = (int)(speedLimit - time);
        int minutes = diff / 60;
        String minuteStr = minutes < 10 ? "0" + minutes : minutes + "";

        int second = diff % 60;
        String secondStr = second < 10 ? "0" + second : second + "";
        speedHint.setText(minuteStr + ":" + secondStr);
      }
      // Ticks every 600 ms, so a pending message of this kind exists for as long as the countdown
      // runs.
      sendEmptyMessageDelayed(msg.what, 600);
    }
  };

  public GameBottomView(Activity activity) {
    super(activity);
    this.activity = activity;
    initView();
  }

  /**
   * The context must be an Activity, since it is cast to one.
   */
  public GameBottomView(Context context,
                        AttributeSet attrs) {
    super(context, attrs);
    this.activity = (Activity) context;
    initView();
  }

  public GameBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.activity = (Activity) context;
    initView();
  }

  /**
   * Inflates the bar, wires its buttons, records the buy button's bounds after layout, and shows
   * the buy guide on first run.
   */
  private void initView() {
    rootView = LayoutInflater.from(activity).inflate(R.layout.layout_bottom_bar, this);
    coinLayout = rootView.findViewById(R.id.llCoinLayout);
    coinCount = rootView.findViewById(R.id.tvCoinCount);
    recycleGroup = rootView.findViewById(R.id.recycleGroup);
    buyGroup = rootView.findViewById(R.id.buyGroup);

    mergeHintImage = rootView.findViewById(R.id.ivMergeHint);
    mergeHint = rootView.findViewById(R.id.tvMergeHint);
    speedHint = rootView.findViewById(R.id.tvSpeedHint);
    speedImage = rootView.findViewById(R.id.ivSpeed);
    speedText = rootView.findViewById(R.id.tvSpeed);
    mergeImage = rootView.findViewById(R.id.ivMerge);
    mergeText = rootView.findViewById(R.id.tvMerge);
    receiveImage = rootView.findViewById(R.id.ivReceiveImage);
    recycleCoin = rootView.findViewById(R.id.tvRecycleCoin);
    catImage = rootView.findViewById(R.id.ivGameBottomCatImage);
    catName = rootView.findViewById(R.id.ivGameBottomCatName);
    catPrice = rootView.findViewById(R.id.ivGameBottomCatPrice);
    rootView.findViewById(R.id.get37).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Adds a level-37 cat directly, with no gold check or charge.
        GameDataManager.getInstance().addCat(37);
        if(gameLayout != null){
          gameLayout.refreshCats();
        }
      }
    });
    // Sets suggestedLevel and the price shown before any buy click.
    refreshCatInfo();


    View buyButton = rootView.findViewById(R.id.ivBuy); //购买

    buyButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        fastBuy();
        // The first buy click moves the guide forward; the flag is saved only when a layout is
        // attached, so without one the step is tried again on the next click.
        if (TextUtils.isEmpty(UserPrefs.getString("GAME_GUIDE_02"))) {
          if (gameLayout != null) {
            gameLayout.showNextGuide();
            UserPrefs.saveString("GAME_GUIDE_02", "TRUE");
          }
        }
      }
    });
    //自动合成点击事件
    rootView.findViewById(R.id.clMerge).setOnClickListener(new OnThrottleClickListener() {
      @Override
      public void onThrottleClick(View v) {
        int autoComposeLimit = GameState.getInstance().getAutoComposeLimit();
        int composeTimes = GameDataManager.getInstance().getAutoComposeTimes();
        // Auto-merge uses are capped at the daily limit; a video has to be watched before each one.
        if (composeTimes < autoComposeLimit) {
          // While a countdown runs, the click does nothing but log the event below; no video is
          // offered and no use is counted.
          if (!timerHandler.hasMessages(1)) { //不在倒计时中
            XNSDK.getInstance().loadMidasRewardVideo(activity, "YOUR_AD_POSITION_ID", new AbsAdCallBack() {
              @Override
              public void onVideoRewardEvent(AdInfo adInfo) {
                super.onVideoRewardEvent(adInfo);
                // Checked again because a countdown may have started while the video played.
                if (!timerHandler.hasMessages(1)) {
                  timerHandler.sendEmptyMessage(1);
                  mergeImage.setImageResource(R.mipmap.icon_zdhc_ing);
                  mergeText.setTextColor(getResources().getColor(R.color.color_FFFFC6B9));
                }
                // Read again here, so a second reward arriving before the first is counted adds one
                // more use.
                GameDataManager.getInstance().setAutoComposeTimes(GameDataManager.getInstance().getAutoComposeTimes() + 1);

              }

              @Override
              public void onShowError(int code, String msg) {
                // Code 500 shows the SDK's own message and 20005 a fixed playback-failure text;
                // any other code shows nothing.
                if (code == 500) {
                  ToastUtils.toast(msg);
                } else if (code == 20005) {
                  ToastUtils.toast("视频播放失败");
                }
              }
            });
          }
          XNSDK.getInstance().trickNiuClick("home_page", "automatic_synthesis_click", "“自动合成”按钮点击");
        } else {
          ToastUtils.toast("自动合成每天不能超过" + autoComposeLimit + "次");
        }
      }
    });
    //加速按钮点击事件
    rootView.findViewById(R.id.clSpeed).setOnClickListener(new OnThrottleClickListener() {
      @Override
      public void onThrottleClick(View v) {
        // The dialog is offered only while no speed-up countdown runs; only choice 2 starts one.
        if (!timerHandler.hasMessages(2)) {
          SpeedDialog speedDialog = new SpeedDialog(activity, new OnChoiceListener() {
            @Override
            public void onChoice(int choice) {
              if (choice == 2) {
                timerHandler.sendEmptyMessage(2);
                speedImage.setImageResource(R.mipmap.icon_jiasu_ing);
                speedText.setTextColor(getResources().getColor(R.color.color_FFFFC6B9));
              }
            }
          });
          speedDialog.show();
          XNSDK.getInstance().trickNiuClick("home_page", "accelerate_button_click", "“加速”按钮点击");
        }
      }
    });

    buyButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // The listener removes itself at once, so buyRect is captured once and not updated if the
        // button moves later.
        if (buyButton == null) {
          return;
        }
        int[] location = new int[2];
        buyButton.getLocationOnScreen(location);
        int height = buyButton.getMeasuredHeight();
        int width = buyButton.getMeasuredWidth();
        buyButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        buyRect = new Rect();
        buyRect.left = location[0];
        buyRect.top = location[1];
        buyRect.right = location[0] + width;
        buyRect.bottom = location[1] + height;
      }
    });

    // The flag is saved before the guide is shown, so the guide appears only once even if it isn't
    // completed.
    if (TextUtils.isEmpty(UserPrefs.getString("GAME_GUIDE_01"))) {
      UserPrefs.saveString("GAME_GUIDE_01", "TRUE");
      GuideHelper.showBuyCatGuide(activity, buyButton, new GuideCallback() {
        @Override
        public void onGuideShown(GuideController controller) {

        }

        @Override
        public void onGuideRemoved(GuideController controller) {
          // Two buys each go through fastBuy's gold and slot checks, so fewer than two cats may be
          // added.
          fastBuy();
          fastBuy();
          if (gameLayout != null) {
            gameLayout.showNextGuide();
          }
          // When the max level is still 1, it is written back and saved, and the layout is told
          // the buy guide is done.
          if (GameDataManager.getInstance().getMaxCarLevel() == 1) {
            GameDataManager.getInstance().setMaxCarLevel(1);
            GameDataManager.getInstance().save();
            if (gameLayout != null) {
              gameLayout.onBuyGuideDone();
            }
          }
        }
      });
    }
  }

  /**
   * Shows the upgrade fee for the given level in compact form and animates the coin row.
   */
  public void setCoinCount(int level) {
    coinCount.setText(NumberFormatter.formatCompact(CatIncomeCalculator.getCatUpgradeFee(level)));
    GameAnimations.slideUpFade(coinLayout);
  }

  /**
   * Chooses a level, buys it if gold exceeds its cost and a slot is free, updates the shown offer,
   * logs the purchase, and shows the shortage dialog otherwise.
   */
  private void fastBuy() {
    boolean autoMergeRunning = GameDataManager.getInstance().isAutoMergeRunning();
    // While auto-merge runs, the displayed suggestion is ignored and the highest affordable level
    // at or below the effective max level is bought.
    if (autoMergeRunning) {
      suggestedLevel = findAffordableLevel(CatIncomeCalculator.getEffectiveLevel(GameDataManager
          .getInstance().getMaxCarLevel()));
      if (suggestedLevel > 33) {
        suggestedLevel = 33;
      }
    }
    DebugLog.debug(tag, "onClick: suggestedLevel" + suggestedLevel);
    double cost = CatIncomeCalculator.getUpgradeCost(suggestedLevel);
    double userGold = GameDataManager.getInstance().getGold();
    // Gold must be strictly greater than the cost: with 100 gold and a cost of 100, the shortage
    // dialog opens.
    if (userGold > cost) {
      // The cat is placed before any gold is taken, so a full board costs nothing.
      boolean success = GameDataManager.getInstance().addCat(suggestedLevel);
      if (!success) {
        ToastUtils.toast("位置不足");
      } else {
        GameDataManager.getInstance().buyWithGold(suggestedLevel, cost);
        SoundManager.playSound(2);
        if (autoMergeRunning) {
          suggestedLevel = findAffordableLevel(CatIncomeCalculator.getEffectiveLevel(GameDataManager
              .getInstance().getMaxCarLevel()));
          if (suggestedLevel > 33) {
            suggestedLevel = 33;
          }
          // While auto-merge runs, the next affordable level is shown without going through
          // refreshCatInfo.
          showCatInfo(suggestedLevel);
        } else {
          refreshCatInfo();
        }
      }

      // Logged whenever gold was sufficient, including when no slot was free.
      JSONObject object = new JSONObject();
      try {
        object.put("level", suggestedLevel);
        object.put("money", cost + "");
        object.put("user_id", XNSDK.getInstance().getUserId());
      } catch (JSONException e) {
      }
      XNSDK.getInstance().trickNiuClick("home_page", "fast_buy_cat_button_click", "“快速购买”按钮点击", object);

    } else {
      if (dialogShowing) {
        return;
      }
      GoldShortageDialog goldShortageDialog = new GoldShortageDialog(activity);
      goldShortageDialog.setOnShowListener(new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
          dialogShowing = true;
        }
      });
      goldShortageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          dialogShowing = false;
        }
      });
      goldShortageDialog.show();
    }
    // The grid is redrawn in every branch, including the shortage case.
    if (gameLayout != null) {
      gameLayout.refreshCats();
    }
  }

  /**
   * Steps down one level at a time until the cost is below the current gold. Example: starting at
   * 5 when only level 3 is affordable returns 3 after checking 5, 4 and 3. If even level 1 is too
   * dear, the call for 0 returns 1.
   */
  private int findAffordableLevel(int level) {
    if (level == 0) {
      return 1;
    }
    double upgradeCost = CatIncomeCalculator.getUpgradeCost(level);
    if (GameDataManager.getInstance().getGold() > upgradeCost) {
      return level;
    } else if (level >= 1) {
      return findAffordableLevel(level - 1);
    }
    return 1;
  }

  /**
   * Edges count as inside; the answer is false until the bounds have been measured. Coordinates
   * are on-screen ones.
   */
  public boolean isPointInBuyRect(int x, int y) {
    Rect rect = getBuyRect();
    if (rect == null) {
      return false;
    }
    if (rect.top <= y && rect.bottom >= y && rect.left <= x && rect.right >= x) {
      return true;
    }
    return false;
  }

  public Rect getBuyRect() {

    return buyRect;
  }

  public void setGameLayout(GameLayout gameLayout) {

    this.gameLayout = gameLayout;
  }

  /**
   * Shows name, cost and icon for any level without changing suggestedLevel, so the next buy may
   * still use another level.
   */
  public void showCatInfo(int level) {
    catName.setText("Lv." + (level + " " + CatResources.getCatName(level, 0)));
    catPrice.setText(NumberFormatter.formatCompact(CatIncomeCalculator.getUpgradeCost(level)));
    // The application context ties the image load to the app rather than to this activity's
    // lifecycle.
    Glide.with(AppContext.getApplication()).load(CatResources.getCatIcon(level, 0)).into(catImage);
  }

  public void refreshCatInfo() {

    // Derived from the highest level reached, capped at 33 like every other path that sets it.
    suggestedLevel = CatIncomeCalculator.getLevelRequirement(GameDataManager.getInstance().getMaxCarLevel());
    if (suggestedLevel > 33) {
      suggestedLevel = 33;
    }
    catName.setText("Lv." + (suggestedLevel + " " + CatResources.getCatName(suggestedLevel, 0)));
    catPrice.setText(NumberFormatter.formatCompact(CatIncomeCalculator.getUpgradeCost(suggestedLevel)));
    Glide.with(AppContext.getApplication())
            .load(CatResources.getCatIcon(suggestedLevel, 0))
            .into(catImage);
  }

  /**
   * Replaces the buy panel with the recycle panel, showing the level's upgrade fee as the
   * recyclable amount and pulsing the receive image. It does nothing if either group is missing.
   */
  public void showRecycleView(int level) {
    if (recycleGroup == null) {
      return;
    }
    if (buyGroup == null) {
      return;
    }
    // Visibility is set only when it differs, which avoids needless relayouts on repeated calls.
    if (recycleGroup.getVisibility() != VISIBLE) {
      recycleGroup.setVisibility(VISIBLE);
    }
    if (buyGroup.getVisibility() != GONE) {
      buyGroup.setVisibility(GONE);
    }
    if(recycleCoin != null){
      recycleCoin.setText("可回收"+NumberFormatter.formatCompact(CatIncomeCalculator.getCatUpgradeFee(level)));
    }
    CatAnimation.PULSE.play(receiveImage);

  }

  /**
   * Reverses showRecycleView: hides the recycle panel and shows the buy panel again, with no
   * animation.
   */
  public void showBuyView(){
    if (recycleGroup == null) {
      return;
    }
    if (buyGroup == null) {
      return;
    }
    if (recycleGroup.getVisibility() != GONE) {
      recycleGroup.setVisibility(GONE);
    }
    if (buyGroup.getVisibility() != VISIBLE) {
      buyGroup.setVisibility(VISIBLE);
    }
  }
}
