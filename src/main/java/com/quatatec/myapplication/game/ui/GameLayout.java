package com.quatatec.myapplication.game.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.quatatec.myapplication.game.gamedata.CatInfoBean;
import com.quatatec.rich.XNSDK;
import com.quatatec.rich.http.bean.LoveCatMergeBean;
import com.quatatec.rich.http.bean.TopCatMergeBean;
import com.quatatec.rich.listener.HttpCallback;
import com.quatatec.rich.utils.toast.ToastUtils;

import rich.AnimationUtils2;
import rich.CatFitDialog;
import rich.CatLevelUpDialog;
import rich.FreeUpdateDialog;
import rich.GameDataManager;
import rich.GameState;
import rich.GuideHelper;
import rich.LayoutConfig;
import rich.OffLineDialog;
import rich.OnChoiceListener;
import rich.RecycleDialog;
import rich.RedPacketDialog;

/**
 * 游戏页面：顶部栏、座位层、猫咪层、底部栏，以及拖动猫咪（移动、交换、合成、回收）
 */
public class GameLayout extends FrameLayout {

    Activity activity;
    GameTopView gameTopView;
    SeatViewLayout seatViewLayout;
    CatViewLayout catViewLayout;
    GameBottomView gameBottomView;

    /**
     * 正在拖动的猫的格子，-1 表示没有拖动
     */
    int dragIndex = -1;
    /**
     * 按下的气泡格子，-1 表示没有
     */
    int bubbleIndex = -1;
    View dragView;
    OffLineDialog offLineDialog;

    public GameLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutConfig.screenHeight = getResources().getDisplayMetrics().heightPixels - XNSDK.getInstance().getBottomTabBarHeight();
        LayoutConfig.computeLayout(activity);

        gameTopView = new GameTopView(activity);
        seatViewLayout = new SeatViewLayout(activity);
        catViewLayout = new CatViewLayout(activity);
        gameBottomView = new GameBottomView(activity);
        addView(gameTopView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutConfig.topViewHeight));
        // 最后一行猫可以压住底部栏的上沿，所以猫画在底部栏之上
        addView(gameBottomView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutConfig.bottomViewHeight, Gravity.BOTTOM));
        addView(seatViewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(catViewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gameTopView.setGameLayout(this);
        catViewLayout.setGameLayout(this);
        gameBottomView.setGameLayout(this);
        gameTopView.refresh();
    }

    public void onResume() {
        catViewLayout.startBeatAnimator();
        gameTopView.updateCoinDisplay();
        gameTopView.showMessage();
        showOfflineIncome();
    }

    public void onPause() {
        catViewLayout.stopBeatAnimator();
        GameDataManager.getInstance().save();
    }

    public void onDestroy() {
        catViewLayout.clearBeat();
        GameDataManager.getInstance().save();
    }

    /**
     * 上次收益超过 5 分钟，弹出离线收益
     */
    private void showOfflineIncome() {
        long timestamp = GameDataManager.getInstance().getTwentyHourBoxTimestamp();
        if (timestamp == 0 || (offLineDialog != null && offLineDialog.isShowing())) {
            return;
        }
        int seconds = (int) ((System.currentTimeMillis() - timestamp) / 1000);
        if (seconds > 5 * 60) {
            offLineDialog = new OffLineDialog(activity, seconds);
            offLineDialog.show();
        }
    }

    /**
     * 猫咪心跳产生的收益
     */
    public void addIncome(double income) {
        GameDataManager.getInstance().addGold(income);
        gameTopView.updateCoinDisplay();
    }

    public void refreshCats() {
        catViewLayout.requestLayout();
        gameTopView.updateCoinDisplay();
    }

    /**
     * 商店购买成功
     */
    public void handleStoreChoice() {
        refreshCats();
        gameBottomView.refreshCatInfo();
    }

    /**
     * 自动合成：每次合成一对同级的猫
     */
    public void autoMerge() {
        CatInfoBean[] cats = GameDataManager.getInstance().getCats();
        for (int i = 0; i < cats.length; i++) {
            for (int j = i + 1; j < cats.length; j++) {
                if (canMerge(cats[i], cats[j]) && !cats[i].touching && !cats[j].touching) {
                    catViewLayout.mergeCats(j, i, cats[i]);
                    onCatsMerged(i);
                    return;
                }
            }
        }
    }

    /**
     * 新手引导：第一次引导合成（刚买的两只猫），之后引导回收
     */
    boolean mergeGuideShown;

    public void showNextGuide() {
        if (!mergeGuideShown) {
            mergeGuideShown = true;
            RectF catRect = cellRectInWindow(0);
            catRect.union(cellRectInWindow(1));
            GuideHelper.showMergeGuide(activity, catRect, null);
        } else {
            GuideHelper.showRecycleGuide(activity, new RectF(gameBottomView.getBuyRect()), cellRectInWindow(0), null);
        }
    }

    private RectF cellRectInWindow(int cell) {
        int[] location = new int[2];
        catViewLayout.getLocationInWindow(location);
        RectF rect = new RectF(catViewLayout.cellRects[cell]);
        rect.offset(location[0], location[1]);
        return rect;
    }

    public void onBuyGuideDone() {
        refreshCats();
    }

    private boolean canMerge(CatInfoBean source, CatInfoBean target) {
        return source != null && target != null && source.isHasCar() && target.isHasCar()
                && source.getCarLevel() > 0 && source.getCarLevel() < 37
                && source.getCarLevel() == target.getCarLevel();
    }

    /**
     * 合成后：达到新的最高等级时升级并弹出升级弹窗，刷新顶部栏和底部栏
     */
    private void onCatsMerged(int target) {
        CatInfoBean targetBean = GameDataManager.getInstance().getCats()[target];
        int level = targetBean.getCarLevel();
        if (level > GameDataManager.getInstance().getMaxCarLevel()) {
            GameDataManager.getInstance().setMaxCarLevel(level);
            new CatLevelUpDialog(activity, level, targetBean.getTopCarType()).show();
            gameTopView.refresh();
        } else if (level >= 6 && level <= 36
                && GameDataManager.getInstance().getJumpLevelTimes() < GameState.getInstance().getRewardCount()
                && catViewLayout.randomInt(100) <= GameState.getInstance().getVideoCount()) {
            // 跳级合成：当天次数内按服务器的概率，看视频让刚合成的猫再升一级
            new FreeUpdateDialog(activity, targetBean, new OnChoiceListener() {
                @Override
                public void onChoice(int choice) {
                    if (choice == 2) {
                        GameDataManager.getInstance().setJumpLevelTimes(GameDataManager.getInstance().getJumpLevelTimes() + 1);
                        targetBean.jumpCat = true;
                        if (targetBean.getCarLevel() > GameDataManager.getInstance().getMaxCarLevel()) {
                            GameDataManager.getInstance().setMaxCarLevel(targetBean.getCarLevel());
                            new CatLevelUpDialog(activity, targetBean.getCarLevel(), targetBean.getTopCarType()).show();
                        }
                        GameDataManager.getInstance().save();
                        gameTopView.refresh();
                        gameBottomView.refreshCatInfo();
                        refreshCats();
                    }
                }
            }).show();
        }
        gameBottomView.refreshCatInfo();
        refreshCats();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return onTouchDown(ev);
        }
        return dragIndex != -1 || bubbleIndex != -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return dragIndex != -1 || bubbleIndex != -1 || onTouchDown(event);
            case MotionEvent.ACTION_MOVE:
                if (dragView != null) {
                    dragView.setX(event.getX() - LayoutConfig.catWidth / 2f);
                    dragView.setY(event.getY() - LayoutConfig.catHeight / 2f);
                }
                return dragIndex != -1 || bubbleIndex != -1;
            case MotionEvent.ACTION_UP:
                onTouchUp(event, false);
                return true;
            case MotionEvent.ACTION_CANCEL:
                onTouchUp(event, true);
                return true;
        }
        return false;
    }

    private int findCell(MotionEvent event) {
        return catViewLayout.findCellIndex((int) event.getX() - catViewLayout.getLeft(), (int) event.getY() - catViewLayout.getTop());
    }

    private boolean onTouchDown(MotionEvent event) {
        dragIndex = -1;
        bubbleIndex = -1;
        int index = findCell(event);
        CatInfoBean bean = catViewLayout.getCatInfo(index);
        if (bean == null || !bean.isHasCar()) {
            return false;
        }
        if (bean.getCarLevel() == 0) {
            bubbleIndex = index;
            return true;
        }
        dragIndex = index;
        catViewLayout.setTouching(index);
        dragView = catViewLayout.createCatView(bean.getCarLevel(), bean.getTopCarType());
        addView(dragView, new LayoutParams(LayoutConfig.catWidth, LayoutConfig.catHeight));
        dragView.setX(event.getX() - LayoutConfig.catWidth / 2f);
        dragView.setY(event.getY() - LayoutConfig.catHeight / 2f);
        gameBottomView.showRecycleView(bean.getCarLevel());
        return true;
    }

    private void onTouchUp(MotionEvent event, boolean cancel) {
        int target = findCell(event);
        if (bubbleIndex != -1) {
            // 点击气泡红包
            if (!cancel && target == bubbleIndex) {
                catViewLayout.updateChild(bubbleIndex);
            }
            bubbleIndex = -1;
            return;
        }
        if (dragIndex == -1) {
            return;
        }
        int source = dragIndex;
        dragIndex = -1;
        final View view = dragView;
        dragView = null;
        gameBottomView.showBuyView();
        CatInfoBean[] cats = GameDataManager.getInstance().getCats();
        CatInfoBean sourceBean = cats[source];

        if (!cancel && gameBottomView.isPointInBuyRect((int) event.getRawX(), (int) event.getRawY())) {
            // 拖到回收区
            removeView(view);
            sourceBean.setTouching(false);
            catViewLayout.requestLayout();
            final int level = sourceBean.getCarLevel();
            if (level == 38 && sourceBean.getTopCarType() == 2) {
                // 红包猫拖到回收区：领取红包猫红包
                new RedPacketDialog(activity, 0, 4, new OnChoiceListener() {
                    @Override
                    public void onChoice(int choice) {
                        if (choice == 2) {
                            sourceBean.clean();
                            GameDataManager.getInstance().save();
                            refreshCats();
                        }
                    }
                }).show();
                return;
            }
            new RecycleDialog(activity, source, level, new OnChoiceListener() {
                @Override
                public void onChoice(int choice) {
                    if (choice == 2) {
                        gameBottomView.setCoinCount(level);
                        refreshCats();
                    }
                }
            }).show();
        } else if (cancel || target == -1 || target == source) {
            // 回到原来的格子
            Rect cellRect = catViewLayout.cellRects[source];
            AnimationUtils2.returnToSlot(source, catViewLayout, view, cellRect,
                    (int) event.getX() - catViewLayout.getLeft(), (int) event.getY() - catViewLayout.getTop());
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeView(view);
                }
            }, 300);
            if (!cancel && target == source && sourceBean.getTopCarType() >= 5 && sourceBean.getTopCarType() <= 9) {
                // 点击五福猫：打开五福猫合体
                new CatFitDialog(activity, new OnChoiceListener() {
                    @Override
                    public void onChoice(int choice) {
                        if (choice == 2) {
                            gameTopView.refresh();
                            refreshCats();
                        }
                    }
                }).show();
            }
        } else {
            removeView(view);
            CatInfoBean targetBean = cats[target];
            if (canMerge(sourceBean, targetBean)) {
                catViewLayout.mergeCats(source, target, targetBean);
                onCatsMerged(target);
            } else if (targetBean != null && targetBean.isHasCar()) {
                if (!mergeSpecialCats(source, target)) {
                    catViewLayout.swapCats(source, target);
                }
            } else {
                catViewLayout.moveCat(source, target);
            }
        }
    }

    /**
     * 特殊合成：两只 37 级猫由服务器合成为它指定的 38 级猫；牛郎猫和织女猫合成 520 爱情红包。
     * 返回 false 时按普通交换处理
     */
    private boolean mergeSpecialCats(final int source, final int target) {
        CatInfoBean[] cats = GameDataManager.getInstance().getCats();
        final CatInfoBean sourceBean = cats[source];
        final CatInfoBean targetBean = cats[target];
        int sourceType = sourceBean.getTopCarType();
        int targetType = targetBean.getTopCarType();
        if (sourceBean.getCarLevel() == 37 && targetBean.getCarLevel() == 37) {
            XNSDK.getInstance().mergeTopCat(new HttpCallback<TopCatMergeBean>() {
                @Override
                public void onSuccess(int code, TopCatMergeBean bean) {
                    if (bean != null) {
                        targetBean.setCarLevel(38);
                        targetBean.setTopCarType(bean.getMergeType());
                        targetBean.setCode(bean.getCatCode());
                        sourceBean.clean();
                        GameDataManager.getInstance().save();
                        onCatsMerged(target);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    ToastUtils.toast(msg);
                }
            });
        } else if (sourceBean.getCarLevel() == 38 && targetBean.getCarLevel() == 38
                && (sourceType == 3 && targetType == 4 || sourceType == 4 && targetType == 3)) {
            XNSDK.getInstance().mergeLove(sourceBean.getCode(), targetBean.getCode(), new HttpCallback<LoveCatMergeBean>() {
                @Override
                public void onSuccess(int code, LoveCatMergeBean bean) {
                    if (bean != null) {
                        sourceBean.clean();
                        targetBean.clean();
                        GameDataManager.getInstance().save();
                        refreshCats();
                        new RedPacketDialog(activity, (int) bean.getAmount(), 3, null).show();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    ToastUtils.toast(msg);
                }
            });
        } else {
            return false;
        }
        sourceBean.setTouching(false);
        catViewLayout.requestLayout();
        return true;
    }
}
