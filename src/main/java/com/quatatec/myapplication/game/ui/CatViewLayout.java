/*
 * Shows the 12 cells (3 rows of 4) as CatWidgets over the cat array held by GameDataManager.
 * Child, widget and cat indexes are the same, and every method relies on that. onLayout binds each
 * child to its cat and records each cell's Rect, which findCellIndex then uses to map touches to
 * cells. A main-looper Handler runs a beat every beatInterval, which schedules per-cat messages;
 * each of these shows a coin reward and adds income to gameLayout. moveCat, swapCats and mergeCats
 * change the shared array, request a layout and save.
 */
package com.quatatec.myapplication.game.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatec.myapplication.R;
import com.quatatec.myapplication.game.gamedata.CatInfoBean;
import com.quatatec.myapplication.game.ui.widget.CatWidget;

import java.util.ArrayList;
import java.util.Random;

import rich.GameAnimations;
import rich.CatIncomeCalculator;
import rich.CatResources;
import rich.DebugLog;
import rich.GameDataManager;
import rich.GameState;
import rich.LayoutConfig;

public class CatViewLayout extends FrameLayout
{
  /**
   * Index i here is child i and cat i, because the widgets are added in order and the views are
   * never reordered.
   */
  ArrayList<CatWidget> catWidgets = new ArrayList<>();
  private int columnWidth;
  byte rows = 3;
  byte columns = 4;
  private int screenWidth;
  //a rect for each cell
  Rect[] cellRects = new Rect[columns * rows];
  Random random = new Random();
  private long beatInterval = 1000;
  boolean beating = true;
  int mergeCount = 0;
  Activity activity;
  GameLayout gameLayout;
  /**
   * Per-cat messages use the cell index 0 to 11 as their code, so the beat code 100 lies outside
   * that range and cannot collide with them.
   */
  int beatMessage = 100;
  Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      if (msg.what == beatMessage) {
        // Removing pending beats before reposting keeps at most one beat queued, even after
        // scheduleBeat and startBeatAnimator have both posted one.
        removeMessages(beatMessage);
        sendEmptyMessageDelayed(beatMessage, beatInterval);
        for (int i = 0; i < catWidgets.size(); i++) {
          // This assumes getCats() has at least as many entries as there are widgets.
          CatInfoBean cat = GameDataManager.getInstance().getCats()[i];
          if (cat != null && cat.isHasCar() && cat.getCarLevel() > 0 && cat.getAnimTime() > 50 && !hasMessages(i)) {
            // The delay is animTime plus 100 to 3099 ms; with animTime 1000 a cat fires between
            // 1100 and 4099 ms later. hasMessages(i) keeps a cat from collecting more than one
            // pending message.
            int offset = random.nextInt(3000) + 100;
            sendEmptyMessageDelayed(i, (long) cat.getAnimTime() + offset);
          }
        }
      } else if (msg.what >= 0 && msg.what < 12) {
        int catIndex = msg.what;
        CatInfoBean cat = GameDataManager.getInstance().getCats()[catIndex];
        // The cat is checked again because it may have been moved, merged or cleared during the
        // delay. A level-0 bubble never passes this check.
        if (cat != null && cat.isHasCar() && cat.getCarLevel() > 0 && cat.getAnimTime() > 50) {
          triggerCatEffect(msg.what);
        }
      }
    }
  };

  public CatViewLayout(Activity activity)
  {
    super(activity);
    this.activity = activity;
    initWidgets();
  }

  private void initWidgets() {
    screenWidth = getResources().getDisplayMetrics().widthPixels;
    // Example: a 1080-pixel screen gives columns 270 pixels wide.
    columnWidth = screenWidth / columns;
    for (int col = 0; col < columns; col++) {
      for (int row = 0; row < rows; row++) {
        CatWidget catWidget = createCatWidget(1,  0);
        // Widgets stay hidden until onLayout finds an occupied cat for their cell.
        catWidget.setVisibility(INVISIBLE);
        addView(catWidget, LayoutConfig.catWidth, LayoutConfig.catHeight);
        catWidgets.add(catWidget);
      }
    }
    scheduleBeat();
  }


  public View createCatView(int level, int topCarType)
  {
    View catView = View.inflate(getContext(), R.layout.layout_cat, null);
    ImageView catIcon = catView.findViewById(R.id.catIcon);
    TextView tvNumber = catView.findViewById(R.id.tvNumber);
    catIcon.setImageResource(CatResources.getCatIcon(level, topCarType));
    tvNumber.setText(String.valueOf(level));
    return catView;
  }


  public CatWidget createCatWidget(int level, int topCarType)
  {
    CatWidget catWidget = new CatWidget(activity);
    ImageView catIcon = catWidget.findViewById(R.id.catIcon);
    TextView tvNumber = catWidget.findViewById(R.id.tvNumber);
    catIcon.setImageResource(CatResources.getCatIcon(level, topCarType));
    tvNumber.setText(String.valueOf(level));
    return catWidget;
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    //layout children
    int catCnt = 0;
    int currRow = 0;
    for (int i = 0; i < getChildCount(); i++) {
      // catCnt runs 1 to 4 within a row and currRow goes up after every fourth child. Child 5 on a
      // 1080-pixel screen gets catCnt 2 and row 1, so centerX is 270 + 135 = 405.
      catCnt++;
      View childAt = getChildAt(i);
      CatWidget catWidget = (CatWidget)childAt;

      CatInfoBean catInfoBean = GameDataManager.getInstance().getCats()[i];
      // Occupied cells, bubbles included, are bound with their index; empty cells are hidden.
      if (catInfoBean != null && catWidget != null && catInfoBean.isHasCar()) {
        catWidget.bind(catInfoBean, i);
      } else if (catWidget != null) {
        catWidget.setVisibility(INVISIBLE);
      }

      int centerX = (catCnt - 1) * columnWidth + columnWidth / 2;
      // Top is topHeight plus the rows above, plus one margin per row up to this one, minus
      // spareSize; bottom is that top plus catHeight.
      cellRects[i] = new Rect(centerX - LayoutConfig.catWidth / 2,
          LayoutConfig.topHeight + LayoutConfig.catHeight * currRow + LayoutConfig.catColumnMargin * (currRow + 1) - LayoutConfig.spareSize,
          centerX + LayoutConfig.catWidth / 2,
          LayoutConfig.topHeight + LayoutConfig.catHeight * currRow + LayoutConfig.catHeight + LayoutConfig.catColumnMargin * (currRow + 1) - LayoutConfig.spareSize);

      childAt.layout(cellRects[i].left, cellRects[i].top,
          cellRects[i].right, cellRects[i].bottom);
      if (catCnt == columns) {
        currRow++;
        catCnt = 0;
      }
    }
  }


  public void clearBeat() {
    handler.removeMessages(beatMessage);
    // This also drops every pending per-cat message. Unlike stopBeatAnimator, it leaves the
    // beating flag unchanged.
    handler.removeCallbacksAndMessages(null);
  }

  public void startBeatAnimator()
  {
    DebugLog.debug("TAG", "BeatAnimator startBeatAnimator: ");
    beating = true;
    handler.sendEmptyMessageDelayed(beatMessage, beatInterval);
  }

  public void stopBeatAnimator()
  {
    DebugLog.debug("TAG", "BeatAnimator stopBeatAnimator: ");
    beating = false;
    handler.removeMessages(beatMessage);
    handler.removeCallbacksAndMessages(null);
  }

  public void scheduleBeat()
  {
    handler.sendEmptyMessageDelayed(beatMessage, beatInterval);
  }

  // 心跳一次
  private void triggerCatEffect(int pos)
  {
    CatInfoBean catInfoBean = GameDataManager.getInstance().getCats()[pos];
    // When beating is false the coin reward is skipped, but income is still added and the cat is
    // rescheduled.
    if (beating) {
      CatWidget catWidget = catWidgets.get(pos);
      catWidget.showCoinReward();
    }
    handler.removeMessages(pos);

    // From here the cat repeats every 4000 ms, or 2000 ms while speed-up is on, because its
    // pending message makes the beat loop skip it.
    int time = 4000;
    if (GameDataManager.getInstance().isSpeedUp()) {
      time = 2000;
    }
    handler.sendEmptyMessageDelayed(pos, time);
    if (gameLayout != null) {
      //计算收益
      gameLayout.addIncome(CatIncomeCalculator.getBaseIncome(catInfoBean.getCarLevel()));
    }
  }


  public CatInfoBean getCatInfo(int cell) {
    // -1 is the value findCellIndex returns when no cell matches.
    if (cell == -1) {
      return null;
    }
    return GameDataManager.getInstance().getCats()[cell];
  }

  public int findCellIndex(int x, int y) {
    for (int i = 0; i < cellRects.length; i++) {
      Rect cellRect = cellRects[i];
      // Edges are inclusive and the first matching cell wins.
      if (cellRect != null && cellRect.top <= y && cellRect.bottom >= y) {
        if (cellRect.left <= x && cellRect.right >= x) {
          return i;
        }
      }
    }
    return -1;
  }

  public void moveCat(int source, int target) {
    CatInfoBean[] catInfoBeans = GameDataManager.getInstance().getCats();
    // The target's old bean must be non-null. It is cleaned and reused as the new source entry, so
    // the two slots never share one object.
    CatInfoBean cache = catInfoBeans[target];
    catInfoBeans[source].setTouching(false);
    catInfoBeans[target] = catInfoBeans[source];
    catInfoBeans[source] = cache.clean();
    requestLayout();
    // After the swap of entries, the widget at target shows the moved cat.
    GameAnimations.bounceScale(catWidgets.get(target));
    GameDataManager.getInstance().save();
  }

  public void swapCats(int source, int target) {
    CatInfoBean[] catInfoBeans = GameDataManager.getInstance().getCats();
    // Only the source's touching flag is cleared; the target cat's flag is left as it is.
    catInfoBeans[source].setTouching(false);
    CatInfoBean cache = catInfoBeans[target];
    catInfoBeans[target] = catInfoBeans[source];
    catInfoBeans[source] = cache;
    requestLayout();
    CatWidget targetWidget = catWidgets.get(target);
    CatWidget sourceWidget = catWidgets.get(source);
    GameAnimations.pulseScale(targetWidget);
    GameAnimations.moveBack(sourceWidget, targetWidget);
    GameDataManager.getInstance().save();
  }

  public void setTouching(int cell) {
    CatInfoBean catInfoBean = GameDataManager.getInstance().getCats()[cell];
    catInfoBean.setTouching(true);
    requestLayout();
  }

  /**
   * The target gains one level and the source is emptied. On every odd merge (the 1st, 3rd and so
   * on) while bubbleTimes is below the daily bubble limit, the source becomes a level-0 bubble
   * instead. mergeCount lives only in this view and is not saved.
   */
  public void mergeCats(int source, int target, CatInfoBean lastDrop) {
    CatInfoBean[] catInfoBeans = GameDataManager.getInstance().getCats();
    CatInfoBean targetBean = catInfoBeans[target];
    // Example: merging two level-3 cats leaves the target at level 4, and clean() resets the
    // source to hasCar false at level 1.
    targetBean.setCarLevel(targetBean.getCarLevel() + 1);
    CatInfoBean sourceBean = catInfoBeans[source];
    sourceBean.clean();
    mergeCount ++;
    int bubbleLimit = GameState.getInstance().getBubbleLimit();
    int bubbleTimes = GameDataManager.getInstance().getBubbleTimes();
    if (isOdd(mergeCount) && bubbleTimes < bubbleLimit){
      // A bubble is hasCar true at level 0. onLayout still shows it, but the handler's level check
      // keeps it out of the beat.
      sourceBean.setCarLevel(0);
      sourceBean.setHasCar(true);
      catInfoBeans[source] = sourceBean;
      // The bubble count is raised and stored before the save below, so that save includes it.
      GameDataManager.getInstance().setBubbleTimes(++bubbleTimes);
    }
    requestLayout();
    GameDataManager.getInstance().save();
  }

  public boolean isOdd(int i) {
    // mergeCount is incremented before this test, so the first merge tests 1 and counts as odd.
    return i % 2 == 1;
  }

  public void setGameLayout(GameLayout gameLayout)
  {
    this.gameLayout = gameLayout;
  }

  /**
   * Returns 1 to bound. bound must be positive or nextInt throws.
   */
  public int randomInt(int bound) {
    return random.nextInt(bound) + 1;
  }

  public void updateChild(int catIndex){
    // An index beyond the child count gives null, and then nothing happens.
    CatWidget child = (CatWidget) getChildAt(catIndex);
    if (child!=null){
      child.onBubbleClick(catIndex);
    }
  }

}
