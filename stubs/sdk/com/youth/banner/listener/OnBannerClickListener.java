// Stand-in for the youth Banner 1.x library: click on a page; position counts from 1.
package com.youth.banner.listener;

public interface OnBannerClickListener {
    void OnBannerClick(int position);
}
