package com.norvonix.primary.listener;

/** 软键盘状态监听（目前只作为字段类型声明，没有调用者） */
public class SoftKeyboardStateWatcher {
}
