/*
 * Drives the academy tab under Robolectric: setUp opens the app, clicks the third bottom tab and
 * waits until the list holds the header plus the first page of posts. Tests read rows through the
 * RecyclerView's layout manager, which only knows rows that are laid out, so they scroll and idle
 * before reaching rows further down. Gestures are built by hand from MotionEvents. Saves are found
 * by counting media-scanner broadcasts recorded by the shadow Application: the count is taken
 * before an action, then the test waits for it to grow.
 */
package com.quatatec.rich.ui.mainView;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;
import com.quatatec.myapplication.AppActivity;
import com.quatatec.myapplication.MainScreen;
import com.quatatec.rich.ui.BrowserActivity;
import com.quatatec.rich.ui.InviteDialog;
import com.quatatec.rich.ui.PreviewImageActivity;
import com.quatatec.rich.widget.ClassicsHeader;
import com.quatatec.rich.widget.NineGridImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import rich.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The academy tab after a login, with the stand-in server's shortcuts and 45 posts (post i has
 * i % 10 pictures): header shortcuts, paged posts, pull to refresh, load more, copy, the picture
 * grid, the preview and saving.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AcademyTest {
    /**
     * Expected shortcut titles, compared index by index with title1 to title4.
     */
    private static final String[] TITLES = {"新手教程", "赚钱攻略", "常见问题", "官方公告"};

    /**
     * Reassigned by setUp before every test, so no state carries from one test to the next.
     */
    private ActivityController<AppActivity> app;
    private SchoolView school;
    private RecyclerView list;

    @Before
    public void setUp() {
        app = MainScreen.open();
        ((ViewGroup) app.get().findViewById(R.id.bottom_indicator)).getChildAt(2).performClick();
        school = MainScreen.page(app, 2);
        list = school.findViewById(R.id.schoolList);
        // 21 is the header row plus 20 posts. Requiring row 2 to be laid out as well lets tests
        // read the first two posts without scrolling.
        StandIn.idleUntil(() -> count() == 21 && row(2) != null);
    }

    private int count() {
        // Counts the header row too, so it is always one more than the number of posts loaded.
        return list.getAdapter().getItemCount();
    }

    /** Row i of the list as shown: 0 is the header, post k is row k + 1. */
    private View row(int i) {
        // Gives null for a row that is not currently laid out, so callers scroll first when a row
        // may be off screen.
        return list.getLayoutManager().findViewByPosition(i);
    }

    private static String text(View row, int id) {
        // The cast makes a missing id or a non-text view fail the test rather than give an empty
        // string.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tabShowsShortcutsAndFirstPageOfPostsWithTheInviteLink() {
        View head = row(0);
        int[] titles = {R.id.title1, R.id.title2, R.id.title3, R.id.title4};
        int[] icons = {R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4};
        for (int i = 0; i < 4; i++) {
            assertEquals(TITLES[i], text(head, titles[i]));
            assertEquals(View.VISIBLE, head.findViewById(icons[i]).getVisibility());
        }
        ((ViewGroup) head.findViewById(R.id.tabs)).getChildAt(1).performClick();
        // Child 1 of the tabs row is the second shortcut; its intent must carry the matching
        // title, an academy-2 page URL and needTitle set to true.
        Intent browser = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("赚钱攻略", browser.getStringExtra("title"));
        assertTrue(browser.getStringExtra("extra_url").endsWith("/h5/academy-2.html"));
        assertTrue(browser.getBooleanExtra("needTitle", false));
        // A tab whose config entry is empty opens nothing.
        ReflectionHelpers.<List<?>>getField(list.getAdapter(), "academyConfigs").set(2, null);
        ((ViewGroup) head.findViewById(R.id.tabs)).getChildAt(2).performClick();
        // Entry 2 of the adapter's academyConfigs was set to null through reflection, leaving the
        // third shortcut without a config. getNextStartedActivity removes each intent it returns,
        // so null here means nothing started after the check above.
        assertNull(shadowOf(app.get()).getNextStartedActivity());

        assertEquals(21, count());
        View first = row(1);
        assertEquals("喵学院1号", text(first, R.id.tvNickName));
        // Post 0 is shown as issue 1, so the number in the text is the post index plus one. The
        // text ends with the URL from InviteDialog.getInviteUrl(2).
        assertEquals("第1期：合成高等级猫咪、领取红包和邀请好友的心得分享。下载：" + InviteDialog.getInviteUrl(2),
                text(first, R.id.tvContent));
        // Only the yyyy-MM-dd HH:mm:ss shape is checked, not the value, so the test does not
        // depend on the clock or the time zone.
        assertTrue(text(first, R.id.school_time_tv).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Post 0 has no pictures: no grid, and the save hint keeps its space.
        assertEquals(View.GONE, first.findViewById(R.id.nine_grid_image_view).getVisibility());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.downLoadHint).getVisibility());
        View second = row(2);
        // Post 1 has 1 % 10 = 1 picture, so its grid holds exactly one cell.
        assertEquals(1, ((ViewGroup) second.findViewById(R.id.nine_grid_image_view)).getChildCount());
        assertEquals(View.VISIBLE, second.findViewById(R.id.downLoadHint).getVisibility());
    }

    @Test
    public void listEndLoadsTheNextPageUntilAnEmptyOneAndAPullReloadsPageOne() {
        scrollToEnd();
        // The second page adds 20 posts: 21 + 20 = 41 rows.
        StandIn.idleUntil(() -> count() == 41);
        // The loading ends 2 s later.
        MainScreen.idle(2000);
        scrollToEnd();
        // The rest of the 45 posts arrive: 41 + 5 = 46 rows, the header plus every post.
        StandIn.idleUntil(() -> count() == 46);
        assertEquals(3, school.pageIndex);
        MainScreen.idle(2000);
        scrollToEnd();
        // No count change can be waited for when a page comes back empty, so the looper simply
        // runs for half a second of wall time to let that reply land.
        sleepIdle(500);
        // Page 3 is empty: nothing is added and the page stays.
        assertEquals(46, count());
        assertEquals(3, school.pageIndex);

        // The pull gesture only refreshes when the list is at its top, so the list is scrolled
        // back first.
        list.scrollToPosition(0);
        MainScreen.idle(100);
        View refresh = school.findViewById(R.id.refreshLayout);
        // Child 0 of the refresh layout is the ClassicsHeader, and the header's child 2 is its
        // status text.
        ClassicsHeader header = (ClassicsHeader) ((ViewGroup) refresh).getChildAt(0);
        TextView headerText = (TextView) header.getChildAt(2);
        // A 60 dp pull is too short to refresh: the header shows its pull prompt and, once
        // released, the list springs back while the count stays at 46.
        pull(refresh, 60);
        assertEquals("下拉开始刷新", headerText.getText().toString());
        MainScreen.idle(300);
        assertEquals(0f, list.getTranslationY(), 0);
        assertEquals(46, count());

        // A 700 dp pull passes the refresh point. Page one reloads, so the list drops back to 21
        // rows and pageIndex to 1, and the list stays shifted down until refreshing ends.
        pull(refresh, 700);
        assertEquals("正在刷新", headerText.getText().toString());
        StandIn.idleUntil(() -> count() == 21);
        assertEquals(1, school.pageIndex);
        assertTrue(list.getTranslationY() > 0);
        // After 2 s the header reports completion, and within another 800 ms the list is back at
        // translationY 0.
        MainScreen.idle(2000);
        assertEquals("刷新完成", headerText.getText().toString());
        MainScreen.idle(800);
        assertEquals(0f, list.getTranslationY(), 0);
    }

    @Test
    public void copyButtonCopiesThePostText() {
        View post = row(2);
        post.findViewById(R.id.tvCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.get().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold exactly the text the post shows, invite link included.
        assertEquals(text(post, R.id.tvContent), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", MainScreen.toastText());
    }

    @Test
    public void pictureTapOpensThePreviewAtItAndATapClosesIt() {
        // Row 3 is post 2, which has 2 % 10 = 2 pictures; it is scrolled into view because row()
        // only finds laid-out rows.
        list.scrollToPosition(3);
        MainScreen.idle(100);
        NineGridImageView<?> grid = row(3).findViewById(R.id.nine_grid_image_view);
        assertEquals(2, grid.getChildCount());
        View cell = grid.getChildAt(1);
        // Cells are square and laid out in one row, with a gap between the first and the second.
        assertEquals(cell.getWidth(), cell.getHeight());
        assertEquals(grid.getChildAt(0).getTop(), cell.getTop());
        assertTrue(grid.getChildAt(0).getRight() < cell.getLeft());
        cell.performClick();
        // Robolectric records the intent without launching anything, so the preview activity is
        // built from that intent by hand.
        Intent intent = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PreviewImageActivity> preview = Robolectric.buildActivity(PreviewImageActivity.class, intent).setup();
        ViewPager pager = preview.get().findViewById(R.id.vpPreview);
        assertEquals(2, pager.getAdapter().getCount());
        // Tapping cell 1 opens the pager at index 1, shown one-based as 2/2.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", ((TextView) preview.get().findViewById(R.id.tvPreviewIndex)).getText().toString());

        // A long press offers to save; saving writes the picture to the gallery.
        int scans = scans().size();
        // The press is held for 700 ms of looper time before release, long enough to count as a
        // long press. touch returns the down time so the UP event joins the same gesture.
        long down = touch(pager, MotionEvent.ACTION_DOWN, 0, pager.getHeight() / 2);
        MainScreen.idle(700);
        touch(pager, MotionEvent.ACTION_UP, down, pager.getHeight() / 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSave).performClick();
        // Choosing save closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertSaved(scans);
        // Saving leaves the preview open.
        assertFalse(preview.get().isFinishing());

        // A quick tap with no wait closes the preview; the 400 ms idle lets the close run before
        // isFinishing is checked.
        down = touch(pager, MotionEvent.ACTION_DOWN, 0, pager.getHeight() / 2);
        touch(pager, MotionEvent.ACTION_UP, down, pager.getHeight() / 2);
        MainScreen.idle(400);
        assertTrue(preview.get().isFinishing());
    }

    @Test
    public void longPressOnAPictureSavesItWithTheLogo() throws IOException {
        int scans = scans().size();
        NineGridImageView<?> grid = row(2).findViewById(R.id.nine_grid_image_view);
        // performLongClick returns true only when a listener handled the press.
        assertTrue(grid.getChildAt(0).performLongClick());
        File saved = assertSaved(scans);
        assertEquals("保存成功", MainScreen.toastText());
        // The logo sits in the bottom-right corner, a fifth of the picture's width.
        byte[] bytes = Files.readAllBytes(saved.toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Bitmap logo = BitmapFactory.decodeResource(app.get().getResources(), R.mipmap.logo);
        int logoColor = logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2);
        int w = picture.getWidth();
        // The logo's middle is expected at w - w/20 - w/10. For w = 600 that is 600 - 30 - 60 =
        // 510: a logo w/5 = 120 wide whose right edge is w/20 = 30 from the picture's edge spans
        // 450 to 570. The vertical offset also uses w, so the bottom margin and logo height scale
        // with the width.
        assertEquals(logoColor, picture.getPixel(w - w / 20 - w / 10, picture.getHeight() - w / 20 - w / 10));
        // A corner pixel far from the logo must differ, so a picture filled entirely with the logo
        // colour cannot pass.
        assertTrue(logoColor != picture.getPixel(2, 2));

        // A picture that does not load is not saved.
        PreviewImageActivity.saveImageWithLogo(app.get(), StandIn.start().getUrl() + "/img/missing.gif");
        // The missing path cannot load, so the save ends in the failure toast.
        StandIn.idleUntil(() -> "保存失败".equals(MainScreen.toastText()));
        // Only the earlier long-press save added a scan, so the failed save broadcast nothing.
        assertEquals(scans + 1, scans().size());
    }

    private File assertSaved(int before) {
        // Waits for a new scan, then takes the one at index before, which is the first sent after
        // the count was taken; its data URI path is the saved file.
        StandIn.idleUntil(() -> scans().size() > before);
        File file = new File(scans().get(before).getData().getPath());
        assertTrue(file.getPath(), file.length() > 0);
        return file;
    }

    private static List<Intent> scans() {
        Application application = RuntimeEnvironment.getApplication();
        // The shadow keeps every broadcast sent during the test, so the filtered list only grows,
        // and a count taken before an action marks where new scans begin.
        return shadowOf(application).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()))
                .collect(Collectors.toList());
    }

    private void scrollToEnd() {
        // A scroll of a million pixels stops at the end of the list whatever the row heights; the
        // 50 ms idle lets the load-more check run.
        list.scrollBy(0, 1_000_000);
        MainScreen.idle(50);
    }

    private static void sleepIdle(long ms) {
        // Loops on wall time, running the main looper 10 ms per pass until ms real milliseconds
        // have gone.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            MainScreen.idle(10);
        }
    }

    /** Drags down by dp from the top of the list and lets go. */
    private static void pull(View view, int dp) {
        // Converts dp to pixels with the screen density; at the configured xxhdpi the density is
        // 3, so 60 dp is 180 px.
        float px = dp * view.getResources().getDisplayMetrics().density;
        float x = view.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        // One DOWN then ten MOVEs, 16 ms apart, step y from 10 to 10 + px in tenths, all sharing
        // one down time as a real drag does.
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, action, x, 10 + px * step / 10, 0));
        }
        // Release at the final point, 200 ms after the press.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, 10 + px, 0));
    }

    private static long touch(View view, int action, long down, float y) {
        long now = SystemClock.uptimeMillis();
        // A DOWN starts a new gesture with now as its down time; any other action keeps the given
        // down time so it belongs to that gesture.
        down = action == MotionEvent.ACTION_DOWN ? now : down;
        view.dispatchTouchEvent(MotionEvent.obtain(down, now, action, view.getWidth() / 2f, y, 0));
        return down;
    }
}
