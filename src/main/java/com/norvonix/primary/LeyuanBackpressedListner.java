/*
 * Declares a single-method callback that receives an int code on back press.
 */
package com.norvonix.primary;

public interface LeyuanBackpressedListner {

    void onLeyuanBackPressed(int code);

}
