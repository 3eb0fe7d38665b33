/*
 * Cycles a list of strings through the two TextViews of a TextSwitcher, driven by a FLAG_NEXT
 * message on a main-looper Handler that reschedules itself. Each message writes the next line into
 * the hidden child, calls showNext, then queues itself again after textStillTime. start clears
 * pending messages and sends one at once; stop removes them. The style fields feed makeView and
 * applyStyle, and setAnimTime installs slide-up in and out animations.
 */
package com.fenrania.tjapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical ticker: shows the lines of setTextList one after another, each for the still time,
 * scrolling the next one in from below. start()/stop() run and halt the loop.
 */
public class VerticalTextview extends TextSwitcher implements ViewSwitcher.ViewFactory {
    private static final int FLAG_NEXT = 0;

    private float textSize = 16;
    private int padding = 5;
    private int textColor = Color.BLACK;
    private long textStillTime = 3000;

    private final List<String> textList = new ArrayList<>();
    private int currentId = -1;

    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == FLAG_NEXT) {
                if (textList.size() > 0) {
                    currentId++;
                    // the child after the displayed one gets the next line, then scrolls in
                    TextView next = (TextView) getChildAt(getDisplayedChild() == 0 ? 1 : 0);
                    next.setText(textList.get(currentId % textList.size()));
                    showNext();
                }
                // Rescheduled even when the list is empty, so the loop keeps ticking and shows
                // lines set later without another start().
                handler.sendEmptyMessageDelayed(FLAG_NEXT, textStillTime);
            }
            return true;
        }
    });

    public VerticalTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setFactory calls makeView for both children, so they take the style fields as they stand
        // at construction.
        setFactory(this);
    }

    public void setTextStyle(float textSize, int padding, int textColor) {
        this.textSize = textSize;
        this.padding = padding;
        this.textColor = textColor;
        // Restyles the children the factory already made; views created later read the updated
        // fields in makeView.
        for (int i = 0; i < getChildCount(); i++) {
            applyStyle((TextView) getChildAt(i));
        }
    }

    public void setTextStillTime(long time) {
        textStillTime = time;
    }

    public void setAnimTime(long animDuration) {
        // The incoming view starts one of its own heights below (1f) and slides to 0; the outgoing
        // one moves from 0 to -1f, up and out.
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(animDuration);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f);
        out.setDuration(animDuration);
        setInAnimation(in);
        setOutAnimation(out);
    }

    public void setTextList(List<String> list) {
        textList.clear();
        textList.addAll(list);
        // Restarting at -1 makes the next tick show index 0 of the new list; a stopped ticker
        // waits for start().
        currentId = -1;
        // 正在滚动时立即显示新的第一条
        if (handler.hasMessages(FLAG_NEXT)) {
            start();
        }
    }

    public void start() {
        handler.removeMessages(FLAG_NEXT);
        handler.sendEmptyMessage(FLAG_NEXT);
    }

    public void stop() {
        handler.removeMessages(FLAG_NEXT);
    }

    @Override
    public View makeView() {
        TextView t = new TextView(getContext());
        t.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        t.setMaxLines(1);
        t.setEllipsize(TextUtils.TruncateAt.END);
        applyStyle(t);
        return t;
    }

    private void applyStyle(TextView t) {
        t.setPadding(padding, padding, padding, padding);
        t.setTextColor(textColor);
        t.setTextSize(textSize);
    }
}
