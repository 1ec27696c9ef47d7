package com.quatatec.myapplication.game.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 打字机文本视图 / Typewriter Text View
 * 实现打字机效果，可配置打印间隔和文本 / Implements typewriter effect with configurable interval and text
 */
public class PrinterTextView extends AppCompatTextView {
    private final String defaultCursor = "_";// 默认光标样式 / Default Cursor Style
    private final int defaultInterval = 80;// 默认打印间隔（毫秒） / Default Print Interval (ms)
    private String printText;// 要打印的文本 / Text to Print
    private int interval = defaultInterval;// 打印间隔时间 / Print Interval
    private String cursor = defaultCursor;// 打印光标样式 / Print Cursor Style
    private Timer timer;
    private int printedCount = 0;// 已打印计数 / Printed Count

    public PrinterTextView(Context context) {
        super(context);
    }

    public PrinterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrinterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 使用默认间隔和光标设置打字效果 / Set Typewriter Effect with Default Interval and Cursor
     *
     * @param printText 要打印的文本 / Text to Print
     */
    public void setPrintText(String printText) {
        printTextWithInterval(printText, defaultInterval);
    }

    /** 设置指定间隔和默认光标的打字效果 / Set Typewriter Effect with Specific Interval and Default Cursor */
    public void printTextWithInterval(String printText, int printInterval) {
        configure(printText, printInterval, defaultCursor);
    }

    /** 设置打字效果参数 / Configure Typewriter Effect Parameters */
    public void configure(String printText, int printInterval, String printCursor) {
        // An empty text or cursor, or a zero interval, drops the whole call and keeps the previous
        // text, interval and cursor.
        if (isEmpty(printText) || printInterval == 0 || isEmpty(printCursor)) return;
        this.printText = printText;
        interval = printInterval;
        cursor = printCursor;
    }

    public void startPrinting() {
        // With no configured text, the text already shown is used and kept for later runs. With
        // neither, nothing starts.
        if (isEmpty(printText)) {
            if (isEmpty(getText().toString())) {
                return;
            } else {
                printText = getText().toString();
            }
        }
        setText("");
        // Cancelling any earlier timer first keeps a single task writing to the view.
        stopPrinting();
        printedCount = 0;
        timer = new Timer();
        timer.schedule(new PrintTask(), interval, interval);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopPrinting();
        super.onDetachedFromWindow();
    }

    /** 停止打印 */
    public void stopPrinting() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** 打印任务 */
    class PrintTask extends TimerTask {
        // Ticks of an earlier run, still queued after a restart or stop, are dropped.
        private final Timer owner = timer;

        @Override
        public void run() {
            // Timer ticks run on a background thread, so the text change is posted to the UI
            // thread.
            post(new Runnable() {
                @Override
                public void run() {
                    if (owner != timer) {
                        return;
                    }
                    if (printedCount < printText.length()) {
                        printedCount += 1;
                        // The cursor shows only on odd counts, which makes it blink. For example,
                        // "abc" prints "a_", "ab", "abc_", then "abc" and stops.
                        setText(printText.substring(0, printedCount) + (((printedCount & 1) == 1) ? cursor : ""));
                    } else {
                        setText(printText);
                        stopPrinting();
                    }
                }
            });
        }
    }

    private boolean isEmpty(String string) {
        return string == null || "".equals(string);
    }
}
