/*
 * Single callback that receives an index; MainCommunityFragment acts only when it is 0.
 */
package com.norvonix.primary.communtiy;

/**
 * 社区监听
 */
public interface BackPressedListener {
    void onBack(int index);
}
