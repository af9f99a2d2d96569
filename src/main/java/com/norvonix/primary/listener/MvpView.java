package com.norvonix.primary.listener;

/**
 *
 * MVP View
 */
public interface MvpView {

}
