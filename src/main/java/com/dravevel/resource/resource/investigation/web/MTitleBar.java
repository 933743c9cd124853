/*
 * Builds a title bar entirely in code. A 48 dp FrameLayout holds a left text and icon at the
 * start, a centred group of an optional icon with title and subtitle, and a row of action buttons
 * at the end, with a 1 px divider below. The setters write straight to the child views made in the
 * constructor. addAction appends buttons that take the current action text colour.
 */
package com.dravevel.resource.resource.investigation.web;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题栏：左侧返回、居中（关闭图标 + 标题/副标题）、右侧动作按钮，底部分割线。
 */
public class MTitleBar extends LinearLayout {
    private final TextView mLeftText;
    private final ImageView mCenterLeftImage;
    private final TextView mTitleText;
    private final TextView mSubTitleText;
    private final LinearLayout mActionLayout;
    private final View mDivider;
    /**
     * The default action text colour is opaque black. addAction applies it to new buttons, and
     * setActionTextColor changes it for existing and later ones.
     */
    private int mActionTextColor = 0xFF000000;

    public MTitleBar(Context context) {
        this(context, null);
    }

    public MTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The same 8 dp padding is shared by the left text and the centre icon.
        int pad = dp(8);

        FrameLayout bar = new FrameLayout(context);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        mLeftText = new TextView(context);
        mLeftText.setGravity(Gravity.CENTER_VERTICAL);
        mLeftText.setPadding(pad, 0, pad, 0);
        bar.addView(mLeftText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));

        // The centre group is centred across the full bar width regardless of the left and right
        // views; the title's 220 dp maximum width with end ellipsis keeps its size bounded.
        LinearLayout center = new LinearLayout(context);
        center.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(center, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mCenterLeftImage = new ImageView(context);
        mCenterLeftImage.setPadding(pad, pad, pad, pad);
        // Hidden until setTitle2 supplies an icon; setTitle alone neither shows nor hides it.
        mCenterLeftImage.setVisibility(GONE);
        center.addView(mCenterLeftImage, new LayoutParams(dp(40), dp(40)));

        LinearLayout titles = new LinearLayout(context);
        titles.setOrientation(VERTICAL);
        titles.setGravity(Gravity.CENTER);
        center.addView(titles);

        mTitleText = new TextView(context);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleText.setSingleLine();
        mTitleText.setEllipsize(TextUtils.TruncateAt.END);
        mTitleText.setMaxWidth(dp(220));
        titles.addView(mTitleText);

        mSubTitleText = new TextView(context);
        mSubTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mSubTitleText.setVisibility(GONE);
        titles.addView(mSubTitleText);

        mActionLayout = new LinearLayout(context);
        bar.addView(mActionLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));

        mDivider = new View(context);
        // The divider is 1 px, not 1 dp, and has no colour until setDividerColor is called.
        addView(mDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Converts dp to pixels with rounding; at density 3.0, dp(48) gives 144 px.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** 沉浸式：顶部留出状态栏高度 */
    public void setImmersive(boolean immersive) {
        int top = 0;
        if (immersive) {
            // Looks up the platform status_bar_height dimen. If it is missing, the top padding
            // stays 0, and passing false also resets it to 0.
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            top = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        }
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    public void setLeftImageResource(int resId) {
        // Puts the drawable to the left of the back text; a resId of 0 removes it.
        mLeftText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setLeftTextColor(int color) {
        mLeftText.setTextColor(color);
    }

    public void setLeftClickListener(OnClickListener l) {
        mLeftText.setOnClickListener(l);
    }

    public void setTitle(CharSequence title) {
        mTitleText.setText(title);
    }

    /** 标题左侧带一个图标（如关闭按钮） */
    public void setTitle2(int drawableRes, CharSequence title) {
        mCenterLeftImage.setImageResource(drawableRes);
        mCenterLeftImage.setVisibility(VISIBLE);
        mTitleText.setText(title);
    }

    public void setCenterLeftClickListener(OnClickListener l) {
        mCenterLeftImage.setOnClickListener(l);
    }

    public void setTitleColor(int color) {
        mTitleText.setTextColor(color);
    }

    public void setSubTitleColor(int color) {
        mSubTitleText.setTextColor(color);
    }

    public void setDividerColor(int color) {
        mDivider.setBackgroundColor(color);
    }

    public void setActionTextColor(int color) {
        mActionTextColor = color;
        // Each child is cast to TextView, which holds while addAction is the only place children
        // are added to the action row.
        for (int i = 0; i < mActionLayout.getChildCount(); i++) {
            ((TextView) mActionLayout.getChildAt(i)).setTextColor(color);
        }
    }

    public View addAction(final TextAction action) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(8), 0, dp(8), 0);
        view.setTextColor(mActionTextColor);
        view.setText(action.mText);
        // A drawable of 0 means a text-only button; otherwise the icon sits left of the text.
        if (action.mDrawable != 0) {
            view.setCompoundDrawablesWithIntrinsicBounds(action.mDrawable, 0, 0, 0);
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        // Buttons are appended in call order, so the first one added sits leftmost in the
        // end-aligned row.
        mActionLayout.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Describes one action button: its text, an optional left drawable resource (0 for none), and
     * performAction, which receives the clicked button view.
     */
    public abstract static class TextAction {
        private final String mText;
        private final int mDrawable;

        public TextAction(String text, int drawable) {
            mText = text;
            mDrawable = drawable;
        }

        public abstract void performAction(View view);
    }
}
