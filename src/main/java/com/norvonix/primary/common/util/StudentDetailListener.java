/*
 * Declares four click callbacks, each taking an int position; implementers decide what each one
 * opens.
 */
package com.norvonix.primary.common.util;

/**
 * 调用学生详情界面的监听
 */

public interface StudentDetailListener {

    void onStuDetailClik(int position);

    void onStuHealthClick(int position);

    void onStuPointClick(int position);

    void onStuAlbumnClick(int position);
}
