/*
 * A RecyclerView scroll listener that pauses Glide requests for the view's context while the list
 * is dragged or settling, and resumes them once the list comes to rest.
 */
package com.selsatra.morecross.core.impl.media;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

/**
 * 滚动时暂停加载图片，停止滚动时恢复加载
 */
public class PauseOnScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Any other state value leaves Glide's request state as it is.
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                resume(recyclerView);
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                pause(recyclerView);
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                pause(recyclerView);
                break;
        }
    }

    private void pause(RecyclerView root) {
        Glide.with(root.getContext()).pauseRequests(); //暂停加载图片
    }

    private void resume(RecyclerView root) {
        Glide.with(root.getContext()).resumeRequests(); //恢复加载图片
    }
}
