/*
 * Callback that reports a click by the position of the clicked entry.
 */
package com.norvonix.primary.notice;

public interface UnreadClickListener {
    void setOnClick(int position);
}
