/*
 * Builds the game screen from four stacked child views and turns touches on the cat grid, which
 * GameDataManager holds, into bubble taps, drags, merges, swaps, moves and recycles. At
 * ACTION_DOWN, onTouchDown hit-tests the cell and records the gesture in dragIndex or bubbleIndex.
 * While either is set, this layout takes the rest of the gesture: ACTION_MOVE drags the floating
 * dragView and onTouchUp resolves the drop by target cell or by the bottom bar's buy rect.
 * Ordinary merges pass canMerge and then onCatsMerged, which tracks the highest level and may
 * offer a level skip; level-37 pairs and the level-38 type 3/4 pair go to the server in
 * mergeSpecialCats. The host calls onResume, onPause and onDestroy to run the heartbeat animation
 * and save data.
 */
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

import rich.GameAnimations;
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
 * The game screen: top bar, seat layer, cat layer, bottom bar, and dragging cats (move, swap,
 * merge, recycle).
 */
public class GameLayout extends FrameLayout {

    Activity activity;
    GameTopView gameTopView;
    SeatViewLayout seatViewLayout;
    CatViewLayout catViewLayout;
    GameBottomView gameBottomView;

    /**
     * The cell of the cat being dragged; -1 when nothing is dragged.
     */
    int dragIndex = -1;
    /**
     * The cell of the pressed bubble; -1 when none.
     */
    int bubbleIndex = -1;
    /**
     * Floating copy of the dragged cat, added in onTouchDown and placed under the finger; null
     * outside a drag, and removed in onTouchUp, at once or after the return animation.
     */
    View dragView;
    /**
     * Kept so that a resume while the offline dialog is still open does not open a second one.
     */
    OffLineDialog offLineDialog;

    public GameLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        // Usable height excludes the SDK's bottom tab bar, and is stored before
        // LayoutConfig.computeLayout is called; the child heights below are read from LayoutConfig
        // afterwards.
        LayoutConfig.screenHeight = getResources().getDisplayMetrics().heightPixels - XNSDK.getInstance().getBottomTabBarHeight();
        LayoutConfig.computeLayout(activity);

        gameTopView = new GameTopView(activity);
        seatViewLayout = new SeatViewLayout(activity);
        catViewLayout = new CatViewLayout(activity);
        gameBottomView = new GameBottomView(activity);
        // Children draw in the order they are added, so later views sit on top: top bar, bottom
        // bar, seats, then cats.
        addView(gameTopView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutConfig.topViewHeight));
        // The last row of cats may cover the bottom bar's top edge, so cats are drawn above the bar.
        addView(gameBottomView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutConfig.bottomViewHeight, Gravity.BOTTOM));
        // Seats go in before the cat layer so each cat is drawn over its seat.
        addView(seatViewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(catViewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // These back-references let the top bar, cat layer and bottom bar call into this layout;
        // the seat layer gets none.
        gameTopView.setGameLayout(this);
        catViewLayout.setGameLayout(this);
        gameBottomView.setGameLayout(this);
        gameTopView.refresh();
    }

    public void onResume() {
        catViewLayout.startBeatAnimator();
        gameTopView.updateCoinDisplay();
        gameTopView.showMessage();
        // Checked on every resume, so returning from the background can pay offline income.
        showOfflineIncome();
    }

    public void onPause() {
        catViewLayout.stopBeatAnimator();
        // Saving on pause persists the game whenever the screen leaves the foreground, not only on
        // destroy.
        GameDataManager.getInstance().save();
    }

    public void onDestroy() {
        catViewLayout.clearBeat();
        GameDataManager.getInstance().save();
    }

    /**
     * If the last income was more than 5 minutes ago, show the offline income.
     */
    private void showOfflineIncome() {
        long timestamp = GameDataManager.getInstance().getTwentyHourBoxTimestamp();
        // A zero timestamp means no income time is stored yet, so nothing is offered; an already
        // open dialog is left alone.
        if (timestamp == 0 || (offLineDialog != null && offLineDialog.isShowing())) {
            return;
        }
        // Whole seconds since the last income. E.g. a timestamp 400 000 ms old gives 400, which is
        // over 300, so the dialog opens with 400; at 250 s nothing opens.
        int seconds = (int) ((System.currentTimeMillis() - timestamp) / 1000);
        if (seconds > 5 * 60) {
            offLineDialog = new OffLineDialog(activity, seconds);
            offLineDialog.show();
        }
    }

    /**
     * Income produced by a cat's heartbeat.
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
     * A store purchase succeeded.
     */
    public void handleStoreChoice() {
        refreshCats();
        gameBottomView.refreshCatInfo();
    }

    /**
     * Auto-merge: merges one pair of same-level cats each time.
     */
    public void autoMerge() {
        CatInfoBean[] cats = GameDataManager.getInstance().getCats();
        // Pairs are tried in index order, i before j, and the first pair that canMerge accepts
        // with neither cat held by a finger is merged, the higher cell j into the lower cell i.
        // E.g. level-3 cats in cells 2, 5 and 7: cell 5 merges into 2 and 7 stays. With no such
        // pair nothing happens.
        for (int i = 0; i < cats.length; i++) {
            for (int j = i + 1; j < cats.length; j++) {
                if (canMerge(cats[i], cats[j]) && !cats[i].touching && !cats[j].touching) {
                    catViewLayout.mergeCats(j, i, cats[i]);
                    // Only one merge per call; returning ends the scan because the grid has just
                    // changed.
                    onCatsMerged(i);
                    return;
                }
            }
        }
    }

    /**
     * Newbie guide: first it guides a merge (the two cats just bought), after that a recycle.
     */
    boolean mergeGuideShown;

    /**
     * The first call marks the merge guide as shown and points at cells 0 and 1. Every later call
     * shows the recycle guide, from cell 0 to the bottom bar's buy area. The flag lives only in
     * this object, so a new GameLayout starts again with the merge guide.
     */
    public void showNextGuide() {
        if (!mergeGuideShown) {
            mergeGuideShown = true;
            // The union of both cells in window coordinates, so the highlight covers both cats.
            RectF catRect = cellRectInWindow(0);
            catRect.union(cellRectInWindow(1));
            GuideHelper.showMergeGuide(activity, catRect, null);
        } else {
            GuideHelper.showRecycleGuide(activity, new RectF(gameBottomView.getBuyRect()), cellRectInWindow(0), null);
        }
    }

    private RectF cellRectInWindow(int cell) {
        // cellRects are relative to the cat layer. Offsetting a copy by the layer's window
        // position gives window coordinates and leaves cellRects unchanged.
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
        // Needs two present cats of equal level from 1 to 36. Level 0 is a bubble, and 37 and 38
        // are left to mergeSpecialCats. E.g. two level-36 cats pass; two level-37 cats fail here
        // and are then tried as a special merge.
        return source != null && target != null && source.isHasCar() && target.isHasCar()
                && source.getCarLevel() > 0 && source.getCarLevel() < 37
                && source.getCarLevel() == target.getCarLevel();
    }

    /**
     * After a merge: on a new highest level, level up and show the level-up dialog; refresh the
     * top and bottom bars.
     */
    private void onCatsMerged(int target) {
        // Read after mergeCats or the server merge has written the target cell, so this is the
        // merged cat's level.
        CatInfoBean targetBean = GameDataManager.getInstance().getCats()[target];
        int level = targetBean.getCarLevel();
        // A new record takes priority. The level-skip offer is considered only when no record is
        // set, and needs level 6 to 36, today's count under GameState's limit and randomInt(100)
        // at or below the rate.
        if (level > GameDataManager.getInstance().getMaxCarLevel()) {
            GameDataManager.getInstance().setMaxCarLevel(level);
            new CatLevelUpDialog(activity, level, targetBean.getTopCarType()).show();
            gameTopView.refresh();
        } else if (level >= 6 && level <= 36
                && GameDataManager.getInstance().getJumpLevelTimes() < GameState.getInstance().getJumpLevelLimit()
                && catViewLayout.randomInt(100) <= GameState.getInstance().getJumpLevelRate()) {
            // Level-skip merge: within today's count, at the server's rate, watching a video raises
            // the just-merged cat one more level.
            new FreeUpdateDialog(activity, targetBean, new OnChoiceListener() {
                @Override
                public void onChoice(int choice) {
                    // Only choice 2 acts; any other choice leaves the count and the cat unchanged.
                    if (choice == 2) {
                        GameDataManager.getInstance().setJumpLevelTimes(GameDataManager.getInstance().getJumpLevelTimes() + 1);
                        targetBean.jumpCat = true;
                        // The level is read again, so if it now exceeds the maximum, the record
                        // and the level-up dialog follow.
                        if (targetBean.getCarLevel() > GameDataManager.getInstance().getMaxCarLevel()) {
                            GameDataManager.getInstance().setMaxCarLevel(targetBean.getCarLevel());
                            new CatLevelUpDialog(activity, targetBean.getCarLevel(), targetBean.getTopCarType()).show();
                        }
                        // The listener runs after onCatsMerged has returned, so it saves and
                        // refreshes on its own.
                        GameDataManager.getInstance().save();
                        gameTopView.refresh();
                        gameBottomView.refreshCatInfo();
                        refreshCats();
                    }
                }
            }).show();
        }
        // Runs as soon as any dialog is shown, not after the player's choice.
        gameBottomView.refreshCatInfo();
        refreshCats();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN the hit test decides: true takes the whole gesture from the children when
        // a cat or bubble is under the finger. Later events are taken only while a drag or bubble
        // press is active.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return onTouchDown(ev);
        }
        return dragIndex != -1 || bubbleIndex != -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // If interception already ran onTouchDown for this DOWN, dragIndex or bubbleIndex
                // is set and the short-circuit prevents a second call, which would add a second
                // drag view.
                return dragIndex != -1 || bubbleIndex != -1 || onTouchDown(event);
            case MotionEvent.ACTION_MOVE:
                if (dragView != null) {
                    // Centres the floating cat on the finger; event coordinates here are in this
                    // layout's own space.
                    dragView.setX(event.getX() - LayoutConfig.catWidth / 2f);
                    dragView.setY(event.getY() - LayoutConfig.catHeight / 2f);
                }
                return dragIndex != -1 || bubbleIndex != -1;
            case MotionEvent.ACTION_UP:
                // UP and CANCEL share onTouchUp; cancel sends the cat back to its cell and
                // suppresses taps.
                onTouchUp(event, false);
                return true;
            case MotionEvent.ACTION_CANCEL:
                onTouchUp(event, true);
                return true;
        }
        return false;
    }

    private int findCell(MotionEvent event) {
        // Shifts the point into the cat layer's space; onTouchUp treats -1 as no cell.
        return catViewLayout.findCellIndex((int) event.getX() - catViewLayout.getLeft(), (int) event.getY() - catViewLayout.getTop());
    }

    private boolean onTouchDown(MotionEvent event) {
        dragIndex = -1;
        bubbleIndex = -1;
        int index = findCell(event);
        CatInfoBean bean = catViewLayout.getCatInfo(index);
        // An empty or missing cell returns false, so the touch stays with the child views.
        if (bean == null || !bean.isHasCar()) {
            return false;
        }
        // Level 0 marks a bubble: it is pressed, not dragged, and no drag view is created.
        if (bean.getCarLevel() == 0) {
            bubbleIndex = index;
            return true;
        }
        dragIndex = index;
        // Marks the cat as held, which keeps autoMerge from picking it during the drag.
        catViewLayout.setTouching(index);
        dragView = catViewLayout.createCatView(bean.getCarLevel(), bean.getTopCarType());
        addView(dragView, new LayoutParams(LayoutConfig.catWidth, LayoutConfig.catHeight));
        dragView.setX(event.getX() - LayoutConfig.catWidth / 2f);
        dragView.setY(event.getY() - LayoutConfig.catHeight / 2f);
        // The bottom bar switches to the recycle target for this level; onTouchUp switches it back
        // with showBuyView.
        gameBottomView.showRecycleView(bean.getCarLevel());
        return true;
    }

    private void onTouchUp(MotionEvent event, boolean cancel) {
        // Found before any state is cleared; -1 when the finger lifts outside every cell.
        int target = findCell(event);
        if (bubbleIndex != -1) {
            // Tap on a bubble red packet.
            if (!cancel && target == bubbleIndex) {
                catViewLayout.updateChild(bubbleIndex);
            }
            bubbleIndex = -1;
            return;
        }
        if (dragIndex == -1) {
            return;
        }
        // Gesture state is cleared before any dialog or server call, so the next touch starts
        // fresh while those are pending.
        int source = dragIndex;
        dragIndex = -1;
        final View view = dragView;
        dragView = null;
        gameBottomView.showBuyView();
        CatInfoBean[] cats = GameDataManager.getInstance().getCats();
        CatInfoBean sourceBean = cats[source];

        // Uses raw screen coordinates and runs before the cell checks, so a drop on the recycle
        // area recycles even if the point also lies in a cell.
        if (!cancel && gameBottomView.isPointInBuyRect((int) event.getRawX(), (int) event.getRawY())) {
            // Dropped on the recycle area.
            removeView(view);
            sourceBean.setTouching(false);
            catViewLayout.requestLayout();
            final int level = sourceBean.getCarLevel();
            // Level 38 with top type 2 is treated as a red packet: choice 2 empties the cell and
            // saves, and no RecycleDialog is shown.
            if (level == 38 && sourceBean.getTopCarType() == 2) {
                // A red-packet cat dropped on the recycle area: claim its red packet.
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
            // Other cats go to the recycle dialog with their cell and level. On choice 2 the
            // bottom bar gets the level and the cats are refreshed.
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
            // Back to its original cell.
            Rect cellRect = catViewLayout.cellRects[source];
            // Animates the floating view from the release point back to the source cell; the view
            // is removed after 300 ms, not at once.
            GameAnimations.returnToSlot(source, catViewLayout, view, cellRect,
                    (int) event.getX() - catViewLayout.getLeft(), (int) event.getY() - catViewLayout.getTop());
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeView(view);
                }
            }, 300);
            // A release on the starting cell counts as a tap: top types 5 to 9 open the
            // combination dialog.
            if (!cancel && target == source && sourceBean.getTopCarType() >= 5 && sourceBean.getTopCarType() <= 9) {
                // Tap on a five-blessings cat: open the five-blessings cat combination.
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
            // Drop on another cell: the floating view goes at once, and the cell data decides
            // between merge, special merge or swap, and move.
            removeView(view);
            CatInfoBean targetBean = cats[target];
            if (canMerge(sourceBean, targetBean)) {
                catViewLayout.mergeCats(source, target, targetBean);
                onCatsMerged(target);
            } else if (targetBean != null && targetBean.isHasCar()) {
                // An occupied target that cannot merge normally is tried as a special merge. The
                // cats are swapped only if that declines.
                if (!mergeSpecialCats(source, target)) {
                    catViewLayout.swapCats(source, target);
                }
            } else {
                catViewLayout.moveCat(source, target);
            }
        }
    }

    /**
     * Special merges: two level-37 cats are merged by the server into the level-38 cat it names;
     * the Cowherd cat and the Weaver Girl cat merge into the 520 love red packet.
     * Returns false when it is to be handled as a plain swap.
     */
    private boolean mergeSpecialCats(final int source, final int target) {
        CatInfoBean[] cats = GameDataManager.getInstance().getCats();
        final CatInfoBean sourceBean = cats[source];
        final CatInfoBean targetBean = cats[target];
        int sourceType = sourceBean.getTopCarType();
        int targetType = targetBean.getTopCarType();
        // Two level-37 cats: the server picks the result. On success the target becomes level 38
        // with the server's type and code, and the source is cleared. On failure only a toast
        // shows and both cats stay. A null reply body changes nothing.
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
            // Level-38 types 3 and 4, in either order, send both codes to the server. On success
            // both cells are cleared and the amount, truncated to int, is shown in a red-packet
            // dialog.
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
            // Any other pair of occupied cells is left to the caller's swap.
            return false;
        }
        // Reached once a request is sent. Returning true stops the caller's swap, and both cats
        // stay in their cells until the reply. Clearing the held flag and re-laying out shows the
        // source in its cell again.
        sourceBean.setTouching(false);
        catViewLayout.requestLayout();
        return true;
    }
}
