package com.norlevik.cropvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class Recyclerview1 extends RecyclerView {
    private View emptyView;
    private RecyclerView.AdapterDataObserver observer = new EmptyViewObserver();

    public Recyclerview1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Recyclerview1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(this.observer);
        }
        // Calling the observer's onChanged() directly applies the empty-view toggle to the new
        // adapter at once. With a null adapter it changes nothing.
        this.observer.onChanged();
    }

    /**
     * emptyView only changes when the observer's onChanged() runs, so set it before setAdapter.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    // Shows the empty view instead of the list while the adapter has no items
    class EmptyViewObserver extends RecyclerView.AdapterDataObserver {
        EmptyViewObserver() {

        }

        @Override
        public void onChanged() {
            RecyclerView.Adapter<?> adapter = Recyclerview1.this.getAdapter();
            if (adapter != null && Recyclerview1.this.emptyView != null) {
                // When getItemCount() returns 0, the empty view replaces the list. Otherwise the
                // list is shown and the empty view hidden.
                if (adapter.getItemCount() == 0) {
                    Recyclerview1.this.emptyView.setVisibility(View.VISIBLE);
                    Recyclerview1.this.setVisibility(View.GONE);
                    return;
                }

                Recyclerview1.this.emptyView.setVisibility(View.GONE);
                Recyclerview1.this.setVisibility(View.VISIBLE);
            }
        }
    }
}
