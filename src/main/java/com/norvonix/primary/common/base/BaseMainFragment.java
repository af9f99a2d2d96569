package com.norvonix.primary.common.base;

/**
 * The fragment belongs to main activity.
 */

public abstract class BaseMainFragment extends BaseFragment {
}
