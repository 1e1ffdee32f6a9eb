/*
 * Provides an autocomplete text field with a search icon drawn on the left and a clear icon on the
 * right, turning taps on either icon into listener callbacks. The icons are set as compound
 * drawables in init, which every constructor calls. A single touch listener compares the tap
 * position with each icon's area and calls the current clear or search listener. The show and hide
 * methods swap the drawn icons, and the touch listener stops reacting to any icon while no right
 * drawable is drawn.
 */
package com.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.common.R;

public class CustomAutoCompleteTextView extends AutoCompleteTextView
{
    /**
     * Set to true after a tap on the matching icon, and the other flag is cleared, so at most one
     * of the two is true after a tap.
     */
    boolean justCleared = false;
    boolean justSearched= false;

    public interface OnClearListener {
        public void onClear();
    }

    /**
     * Used until setOnClearListener replaces it, and it empties the field.
     */
    private OnClearListener defaultClearListener = new OnClearListener() {
        @Override
        public void onClear() {
            setText("");
        }
    };

    public interface OnSearchListener
    {
        public void onSearch();
    }

    private OnSearchListener defaultSearchListener = new OnSearchListener() {
        @Override
        public void onSearch() {
            setText("query");
        }
    };

    /**
     * Both listeners start as the defaults, so the touch handler can call them without a null
     * check until a caller sets one to null.
     */
    private OnClearListener onClearListener = defaultClearListener;
    private OnSearchListener onSearchListener = defaultSearchListener;
    /**
     * Field initializers run after the superclass constructor and before init, so both drawables
     * are loaded by the time init draws them.
     */
    public Drawable btnClear = getResources().getDrawable(R.drawable.ic_clear_search);
    public Drawable btnSearch = getResources().getDrawable(R.drawable.ic_action_search);

    public CustomAutoCompleteTextView(Context context) {
        super(context);
        init();
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    void init() {
        // The icons are shown at their intrinsic size, and the touch hit areas below are measured
        // with that same size.
        setCompoundDrawablesWithIntrinsicBounds(btnSearch, null, btnClear, null);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CustomAutoCompleteTextView et = CustomAutoCompleteTextView.this;

                // Index 2 is the right drawable. While it is null, as after either hide method or
                // showSearchButton, taps on both icons are ignored.
                if (et.getCompoundDrawables()[2] == null)
                    return false;

                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;

                // Right hit zone, for example with width 400, right padding 10 and a 48-pixel
                // icon: any x above 342 counts as a clear tap.
                if (event.getX() > et.getWidth() - et.getPaddingRight() - btnClear.getIntrinsicWidth()) {
                    onClearListener.onClear();
                    justSearched=false;
                    justCleared=true;
                }

                if(event.getX()<btnSearch.getIntrinsicWidth()+et.getPaddingLeft())
                {
                    onSearchListener.onSearch();
                    justSearched=true;
                    justCleared=false;
                }
                // Returning false lets the normal text-field touch handling run as well, so cursor
                // placement and focus still work.
                return false;
            }
        });
    }

    /**
     * Only changes what showClearButton draws and the size used for hit testing, and it does not
     * redraw the icon currently shown.
     */
    public void setImgClearButton(Drawable imgClearButton) {
        this.btnClear = imgClearButton;
    }

    public void setOnClearListener(final OnClearListener clearListener) {
        this.onClearListener = clearListener;
    }

    public void hideClearButton() {
        // Removes the drawables on all four sides, so the search icon disappears too.
        setCompoundDrawables(null, null, null, null);
    }

    public void showClearButton() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, btnClear, null);
    }

    public void setImgSearchButton(Drawable imgSearchButton) {
        this.btnSearch = imgSearchButton;
    }

    public void setOnSearchListener(OnSearchListener searchListener) {
        this.onSearchListener = searchListener;
    }

    public void hideSearchButton() {
        setCompoundDrawables(null, null, null, null);
    }

    public void showSearchButton() {
        setCompoundDrawablesWithIntrinsicBounds(btnSearch, null, null, null);
    }


}
