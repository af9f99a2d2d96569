// Stand-in for the Umeng share SDK: callback registration types.
package com.umeng.socialize.bean;

public class CallbackConfig {
    public interface ICallbackListener {
    }
}
