package com.selsatra.elight.widget.banner.listener;

/**
 * Click on a banner page; position is the 0-based index in the list given to setImages.
 */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
