/*
 * Factory contract that produces a ViewHolder on each call to createViewHolder.
 */
package com.norvonix.primary.banner.holder;

public interface HolderCreator<VH extends ViewHolder> {
    VH createViewHolder();
}
