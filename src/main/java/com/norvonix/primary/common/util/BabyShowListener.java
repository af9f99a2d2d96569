/*
 * Callbacks for per-item actions in a position-indexed list; comment deletion passes two
 * positions, comment clicks add an id, class name and uid.
 */
package com.norvonix.primary.common.util;

public interface BabyShowListener {
    void onGoodClik(int position);

    void onOpenVideoClick(int position);

    void onCommentDeleteClick(int position, int position2);

    void onCommentClick(int position, long id, String className, long uid);

    void onShareClick(int position);

    void onCollectClick(int position);

    void onDeleteClick(int position);

    void onMoreClick(int position);

    /**
     * 下载
     */
    void onDownLoadClick(int position);
}
