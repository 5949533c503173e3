package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the auto image slider library's view, which no registry here serves. It shows the
 * adapter's pages one at a time and, while auto-cycling, moves to the next page every scroll time
 * (in the direction set; 0 is forwards).
 */
public class SliderView extends FrameLayout {

    private SliderViewAdapter<SliderViewAdapter.ViewHolder> adapter;
    private SliderViewAdapter.ViewHolder holder;
    private int position;
    private int direction;
    private int scrollTime;
    private boolean autoCycle;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            int count = adapter.getCount();
            showPage((position + (direction == 1 ? count - 1 : 1)) % count);
            postDelayed(this, scrollTime);
        }
    };

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        this.adapter = (SliderViewAdapter<SliderViewAdapter.ViewHolder>) adapter;
        removeAllViews();
        holder = this.adapter.onCreateViewHolder(this);
        addView(holder.itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (this.adapter.getCount() > 0) showPage(0);
    }

    public void setAutoCycleDirection(int direction) {
        this.direction = direction;
    }

    public void setScrollTimeInMillis(int scrollTime) {
        this.scrollTime = scrollTime;
    }

    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
    }

    /** Cycles only with more than one page and a scroll time above zero. */
    public void startAutoCycle() {
        removeCallbacks(next);
        if (autoCycle && adapter != null && adapter.getCount() > 1 && scrollTime > 0) {
            postDelayed(next, scrollTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    private void showPage(int page) {
        position = page;
        adapter.onBindViewHolder(holder, page);
    }
}
