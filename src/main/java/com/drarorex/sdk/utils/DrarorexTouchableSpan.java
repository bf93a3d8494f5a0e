/*
 * A text span whose text and background colours follow the pressed state, with clicks forwarded to
 * one abstract method. Subclasses supply only onSpanClick.
 */
package com.drarorex.sdk.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.StateSet;
import android.view.View;

/**
 * 可点击文字：平时与按下时各有文字颜色和背景色，点击时调用 onSpanClick
 */
public abstract class DrarorexTouchableSpan extends ClickableSpan {
    /**
     * Matched against the paint's drawable state; any state set that includes pressed counts as
     * pressed.
     */
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private final int mNormalTextColor;
    private final int mPressedTextColor;
    private final int mNormalBackgroundColor;
    private final int mPressedBackgroundColor;

    public DrarorexTouchableSpan(int normalTextColor, int pressedTextColor, int normalBackgroundColor, int pressedBackgroundColor) {
        mNormalTextColor = normalTextColor;
        mPressedTextColor = pressedTextColor;
        mNormalBackgroundColor = normalBackgroundColor;
        mPressedBackgroundColor = pressedBackgroundColor;
    }

    public abstract void onSpanClick(View view);

    @Override
    public void onClick(View widget) {
        onSpanClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // TextView hands its drawable state to the paint, so a pressed TextView draws the pressed colours.
        boolean pressed = ds.drawableState != null && StateSet.stateSetMatches(PRESSED, ds.drawableState);
        ds.setColor(pressed ? mPressedTextColor : mNormalTextColor);
        // bgColor is a field on the paint, so the background is set directly. A value of 0 draws
        // no visible background.
        ds.bgColor = pressed ? mPressedBackgroundColor : mNormalBackgroundColor;
        // Clearing this removes the underline that ClickableSpan draws by default.
        ds.setUnderlineText(false);
    }
}
