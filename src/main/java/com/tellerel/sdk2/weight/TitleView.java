package com.tellerel.sdk2.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar of the SDK's screens: the title in the middle and a close button on the right.
 */
public class TitleView extends RelativeLayout {

    private final TextView title;
    private final TextView close;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        title = new TextView(context);
        title.setTextSize(18);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(title, titleParams);

        close = new TextView(context);
        close.setText("关闭");
        close.setTextSize(16);
        close.setGravity(Gravity.CENTER);
        close.setPadding(40, 0, 40, 0);
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        addView(close, closeParams);
    }

    public void setText(String text) {
        title.setText(text);
    }

    public TextView getClose() {
        return close;
    }

    /**
     * Sets the title, its colour from the colour resource, and whether the close button shows.
     * The last flag has no view in this title bar.
     */
    public void initTitle(String text, int colorRes, boolean showClose, boolean showBack) {
        title.setText(text);
        title.setTextColor(getResources().getColor(colorRes, null));
        close.setVisibility(showClose ? VISIBLE : GONE);
    }
}
