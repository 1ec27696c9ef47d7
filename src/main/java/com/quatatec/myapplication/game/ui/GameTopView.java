/*
 * Shows the game's header panel: the gold total, the income rate, the average income, the red-pack
 * level, the countdown-gold state and the rotating cat tips, and opens a dialog or records a click
 * event for each header button. initViews inflates the layout, shows the starting values and wires
 * every click handler. It also starts refreshTask, which runs again about once a second to update
 * the countdown label and fill in the average income once it is known. Callers use refresh() for a
 * full redraw, updateCoinDisplay() for gold changes, updateRedPack() after red-pack changes, and
 * setGameLayout() so that store purchases reach the game layout.
 */
package com.quatatec.myapplication.game.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quatatec.myapplication.R;
import com.quatatec.myapplication.game.ui.widget.PrinterTextView;
import com.quatatec.rich.XNSDK;
import com.quatatec.rich.utils.toast.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import rich.CatTipGenerator;
import rich.OnChoiceListener;
import rich.ReceiveCoinsDialog;
import rich.CatListDialog;
import rich.FreeBoxDialog;
import rich.MyCatDialog;
import rich.LevelRedPackDialog;
import rich.StoreDialog;
import rich.WheelDialog;
import rich.StrategyDialog;
import rich.GameAnimations;
import rich.GameDataManager;
import rich.NumberFormatter;
import rich.CatIncomeCalculator;
import rich.CatResources;
import rich.AppContext;
import rich.DebugLog;

public class GameTopView extends FrameLayout {

    View rootView;

    /**
     * Built on the first call to updateCoinDisplay and reused afterwards, so every later change to
     * the gold total replays the same pulse on the gold text.
     */
    AnimatorSet coinAnimatorSet = null;
    private ImageView maxCatImage;
    private TextView coinTextView, incomeView, coinSpeedView;
    private PrinterTextView messageView;
    private View freeBoxView, arrowView;
    private TextView redPackView, redPackGetView;
    GameLayout gameLayout;
    /**
     * Supplies the tip text for showMessage; an empty tip is skipped.
     */
    private CatTipGenerator messageProvider;
    private TextView receiveIconView, receiveTextView;
    private ImageView cloud1View,cloud2View,cloud3View;
    /**
     * Only the Activity constructor sets this field. The other constructors leave it null, yet
     * every dialog opened from the header is given this value.
     */
    private Activity activity;

    public GameTopView(Activity activity) {
        super(activity);
        this.activity = activity;
        initViews();
    }

    public GameTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GameTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setGameLayout(GameLayout gameLayout) {
        this.gameLayout = gameLayout;
    }

    /**
     * The views are looked up first, then the starting values are shown, then the refresh task and
     * click handlers are set up. Last, the free box and the clouds are revealed after a delay.
     */
    private void initViews() {
        messageProvider = new CatTipGenerator();
        // Passing this view as the root attaches the inflated children to it, and inflate then
        // returns the root, so rootView is this view itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_game_head, this);
        // Uses the same id as maxCatImage. This local reference is only needed for the click
        // handler.
        View ivMax = rootView.findViewById(R.id.ivMaxCatImage);
        coinTextView = rootView.findViewById(R.id.gameCoin);
        View incomeBgView = rootView.findViewById(R.id.ivIncomeBg);
        incomeView = rootView.findViewById(R.id.tvInCome);
        coinSpeedView = rootView.findViewById(R.id.gameCoinSpeed);
        freeBoxView = rootView.findViewById(R.id.freeBox);
        maxCatImage = rootView.findViewById(R.id.ivMaxCatImage);
        messageView = rootView.findViewById(R.id.tvMessage);
        arrowView = rootView.findViewById(R.id.ivArrow);
        redPackGetView = rootView.findViewById(R.id.ivRedPackGet);
        redPackView = rootView.findViewById(R.id.ivRedPack);
        receiveIconView = rootView.findViewById(R.id.iv_receive);
        receiveTextView = rootView.findViewById(R.id.tv_receive);
        TextView ivFenHM = rootView.findViewById(R.id.ivFenHongMao);
        TextView wanFaView = rootView.findViewById(R.id.ivWanFa);

        ImageView ivVoice = rootView.findViewById(R.id.ivVoice);
        // The icon shows the muted state at inflation; the click handler keeps it in step.
        ivVoice.setImageResource(GameDataManager.getInstance().isMuted() ? R.mipmap.icon_voice_close : R.mipmap.icon_voice_open);


        float averageIncome = XNSDK.getInstance().getAverageIncome();
        // An average of zero means no value is available yet, so the "--" placeholder is shown.
        // refreshTask replaces it once the value becomes nonzero.
        if (averageIncome == 0) {
            incomeView.setText("--");
        }else {
            incomeView.setText(averageIncome + "");
        }

        updateRedPack();
        scheduleRefresh();


        ivMax.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // The dialog opens with the highest level currently reached.
                int maxCarLevel = GameDataManager.getInstance().getMaxCarLevel();
                new MyCatDialog(activity,maxCarLevel).show();

                XNSDK.getInstance().trickNiuClick("home_page","my_cat_button_click","“我的猫咪”按钮点击");
            }
        });

        rootView.findViewById(R.id.ivStore).setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                new StoreDialog(activity,new OnChoiceListener() {
                    @Override public void onChoice(int choice) {
                        if(choice == 2){
                            // Only choice 2 is passed on. The null check covers the case where
                            // setGameLayout was never called.
                            if(gameLayout != null)
                                gameLayout.handleStoreChoice();
                        }
                    }
                }).show();

                XNSDK.getInstance().trickNiuClick("home_page","shop_button_click","“商店”按钮点击");
            }
        });

        rootView.findViewById(R.id.ivTurnplate).setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                new WheelDialog(activity).show();
                XNSDK.getInstance().trickNiuClick("home_page","turntable_button_click","“转盘”按钮点击");
            }
        });

        redPackGetView.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                new LevelRedPackDialog(activity, new OnChoiceListener() {
                    @Override public void onChoice(int choice) {
                        // Choices 1 and 2 both refresh the level label; any other choice leaves it
                        // unchanged.
                        if(choice == 2){
                            updateRedPack();
                        }else if(choice == 1){
                            updateRedPack();
                        }
                    }
                }).show();
            }
        });

        receiveIconView.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // A value of 0 means the coins can be claimed and -1 means the claim limit is
                // reached. Any other value is the time since the last claim, which refreshTask
                // treats as seconds.
                long countdownGoldElapsed = GameDataManager.getInstance().getCountdownGoldElapsed();
                if(countdownGoldElapsed == 0) {
                    new ReceiveCoinsDialog(activity).show();
                    GameDataManager.getInstance().updateCountdownGold();

                    XNSDK.getInstance().trickNiuClick("home_page","count_down_coin_button_click","“倒计时金币”按钮点击");
                }else if(countdownGoldElapsed == -1){
                    ToastUtils.toast("最多领取五次哦");
                }

                // Scheduled whichever branch was taken, so the label shows the new state about 200
                // ms later.
                scheduleRefresh();
            }
        });

        ivFenHM.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                new CatListDialog(activity).show();
                XNSDK.getInstance().trickNiuClick("home_page","bonus_cat_introduce_button_click","”分红猫介绍”按钮点击");
            }
        });

        wanFaView.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                new StrategyDialog(activity).show();
                XNSDK.getInstance().trickNiuClick("home_page","play_strategy_button_click","“玩法攻略”按钮点击");
            }
        });

        incomeBgView.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                XNSDK.getInstance().jumpCatBenefit();
                XNSDK.getInstance().trickNiuClick("home_page","bonus_cat_profit_button_click","“分红猫收益”按钮点击");
            }
        });
        ivVoice.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                boolean muted = GameDataManager.getInstance().isMuted();
                GameDataManager.getInstance().setMuted(!muted);
                // muted holds the state before the toggle, so a muted game now shows the open
                // icon.
                ivVoice.setImageResource(muted ? R.mipmap.icon_voice_open : R.mipmap.icon_voice_close);
                JSONObject object = new JSONObject();
                try {
                    // muted holds the state from before the toggle, so "1" is sent when sound is
                    // switched on and "0" when it is muted.
                    object.put("button_type",muted?"1":"0");
                } catch (JSONException e) {
                }

                XNSDK.getInstance().trickNiuClick("home_page","sound_click","“音效”按钮点击",object);
            }
        });

        freeBoxView.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                XNSDK.getInstance().trickNiuClick("home_page","treasure_chest_button_click","“宝箱”按钮点击");
                new FreeBoxDialog(activity).show();
            }
        });

        cloud1View = rootView.findViewById(R.id.ivCloud01);
        cloud2View = rootView.findViewById(R.id.ivCloud02);
        cloud3View = rootView.findViewById(R.id.ivCloud03);

        // Runs 1.5 s after inflation: it shows the free box, starts its floating effect and starts
        // the three cloud slides with their indices.
        freeBoxView.postDelayed(new Runnable() {
            @Override public void run() {
                if (freeBoxView != null) {
                    freeBoxView.setVisibility(VISIBLE);
                    GameAnimations.startFloating(freeBoxView);


                    GameAnimations.startSlide(cloud1View,1);
                    GameAnimations.startSlide(cloud2View,2);
                    GameAnimations.startSlide(cloud3View,3);
                }
            }
        }, 1500);
    }

    /**
     * Shows the remaining countdown on a 2100-second cycle. For example, an elapsed time of 100
     * leaves 2000 seconds, which formatTime turns into "33:20".
     */
    Runnable refreshTask = new Runnable() {
        @Override public void run() {
            if (receiveTextView == null)
                return;
            long elapsed = GameDataManager.getInstance().getCountdownGoldElapsed();
            if(elapsed == 0){
                receiveTextView.setText("可领取");
            }else if(elapsed == -1){
                receiveTextView.setText("已达上限");
            }else {
                receiveTextView.setText(formatTime(2100 - elapsed));
            }

            float averageIncome = XNSDK.getInstance().getAverageIncome();
            // Replaces only the "--" placeholder. Once a number is shown, this task no longer
            // rewrites it; refresh() does that instead.
            if(averageIncome != 0 && incomeView != null && TextUtils.equals(incomeView.getText().toString(),"--")){
                incomeView.setText(averageIncome + "");
            }

            // Re-posts itself on this view, so after the first run the label updates about once
            // per second.
            postDelayed(this, 1000);
        }
    };

    /**
     * The first run comes 200 ms after scheduling and is posted through the receive label rather
     * than through this view.
     */
    private void scheduleRefresh() {
        if (receiveTextView != null) {
            receiveTextView.postDelayed(refreshTask, 200);
        }
    }


    /**
     * Redraws everything that depends on game data and also schedules the refresh task again.
     */
    public void refresh() {
        scheduleRefresh();

        double gold = GameDataManager.getInstance().getGold();
        int maxCarLevel = GameDataManager.getInstance().getMaxCarLevel();
        coinTextView.setText(NumberFormatter.formatCompact(gold));

        // 设置S倍 设置金币收益
        boolean speedup = GameDataManager.getInstance().isSpeedUp();
        double totalIncome = CatIncomeCalculator.getTotalIncome();

        // A speed-up doubles the shown rate, e.g. a total of 150 is shown as formatCompact(300)
        // followed by "/秒".
        if(speedup){
            coinSpeedView.setText(NumberFormatter.formatCompact(totalIncome * 2)+"/秒" );
        }else{
            coinSpeedView.setText(NumberFormatter.formatCompact(totalIncome)+"/秒");
        }

        // The level is limited to the range of the icon lookup, but only for this call. For
        // example, 40 becomes 37 and 0 becomes 1.
        if (maxCarLevel > 37) {
            maxCarLevel = 37;
        }else if(maxCarLevel == 0){
            maxCarLevel = 1;
        }
        // Glide is loaded with the application context, so the image request is not tied to the
        // host activity's lifecycle.
        Glide.with(AppContext.getApplication()).load(CatResources.getCatIcon(maxCarLevel, 0)).into(maxCatImage);

        float averageIncome = XNSDK.getInstance().getAverageIncome();
        // Unlike refreshTask, this overwrites any number already shown.
        if(averageIncome != 0 && incomeView != null){
            incomeView.setText(averageIncome + "");
        }

        updateRedPack();
    }

    /**
     * A next level of -1 shows the general "升级奖励" label. Any other value is shown with its level,
     * for example 5 gives "5级可领".
     */
    public void updateRedPack() {
        if (redPackView == null) {
            return;
        }
        int nextRedPackLevel = GameDataManager.getInstance().getNextRedPackLevel();
        if(nextRedPackLevel == -1){
            redPackView.setText("升级奖励");
        }else {
            redPackView.setText( nextRedPackLevel+ "级可领");
        }
    }

    /**
     * Updates the income rate every time it is called. The gold text and its pulse change only
     * when the formatted total differs from what is shown.
     */
    public void updateCoinDisplay(){
        // 设置S倍 设置金币收益
        boolean speedup = GameDataManager.getInstance().isSpeedUp();
        double totalIncome = CatIncomeCalculator.getTotalIncome();

        if(speedup){
            coinSpeedView.setText(NumberFormatter.formatCompact(totalIncome * 2)+"/秒");
        }else{
            coinSpeedView.setText(NumberFormatter.formatCompact(totalIncome)+"/秒");
        }

        // The first call builds the animation and starts it at once, even if the gold text turns
        // out to be unchanged.
        if(coinAnimatorSet == null){
            // Both axes scale through 1.0, 1.1, 1.3 and back to 1.0 together over 340 ms.
            ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(coinTextView, "scaleX", new float[]{ 1.f, 1.1f, 1.3f, 1.0f });
            ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(coinTextView, "scaleY", new float[]{ 1.f, 1.1f, 1.3f, 1.0f });
            coinAnimatorSet = new AnimatorSet();
            coinAnimatorSet.setDuration(340);
            coinAnimatorSet.playTogether(objectAnimatorX, objectAnimatorY);
            coinAnimatorSet.start();
        }

        String text = NumberFormatter.formatCompact(GameDataManager.getInstance().getGold());
        // If the compact text is already on screen, the method returns early, so gains too small
        // to change the display trigger no pulse.
        if (TextUtils.equals(coinTextView.getText(), text)) {
            return;
        }
        coinTextView.setText(text);

        // A pulse that is already running is not restarted; only the text changes.
        if (!coinAnimatorSet.isRunning()) {
            DebugLog.debug("TAG", "refreshGainSpeed: " + coinAnimatorSet.isRunning());
            coinAnimatorSet.start();
        }
    }

    /**
     * Builds a zero-padded "mm:ss" string with no upper limit on minutes. For example, 2100 gives
     * "35:00" and 65 gives "01:05".
     */
    private String formatTime(long seconds) {
        long minutes = seconds / 60;
        String minStr = minutes < 10 ? "0" + minutes : "" + minutes;

        long sec = seconds % 60;
        String secStr = sec < 10 ? "0" + sec : "" + sec;

        return minStr + ':' + secStr;
    }

    /**
     * Goes up by one for each tip shown. A pending hide task acts only if its captured value still
     * equals this counter.
     */
    private int messagesShown;

    /**
     * Shows the next tip with a typing effect, but only when the tip is non-empty and both the
     * bubble and the arrow exist.
     */
    public void showMessage() {
        if (messageProvider != null) {
            String tip = messageProvider.nextCatTip();
            if (TextUtils.isEmpty(tip)) {
                return;
            }
            if (messageView != null && arrowView != null) {
                messageView.setVisibility(VISIBLE);
                arrowView.setVisibility(VISIBLE);

                messageView.setPrintText(tip);
                messageView.startPrinting();
                // Hides the bubble and arrow 8 s after printing starts, unless a newer tip came.
                final int shown = ++messagesShown;
                messageView.postDelayed(new Runnable() {
                    @Override public void run() {
                        if (shown == messagesShown && messageView != null && arrowView != null) {
                            messageView.stopPrinting();
                            messageView.setVisibility(INVISIBLE);
                            arrowView.setVisibility(INVISIBLE);
                        }
                    }
                }, 8 * 1000);
            }

        }
    }

    /**
     * Restarts only the clouds that have no view Animation attached, so a slide already running is
     * left alone. The clouds must have been found by initViews before this is called.
     */
    public void checkCloudAnimations(){
        DebugLog.debug("TAG","checkAnimation: " + cloud1View.getAnimation());
        if(cloud1View.getAnimation() == null){
            GameAnimations.startSlide(cloud1View,1);
        }
        if(cloud2View.getAnimation() == null){
            GameAnimations.startSlide(cloud2View,2);
        }
        if(cloud3View.getAnimation() == null){
            GameAnimations.startSlide(cloud3View,3);
        }
    }
}
