// Stand-in for the XG push SDK: a notification that was clicked or cleared.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    public static final int NOTIFACTION_CLICKED_TYPE = 0;
    public static final int NOTIFACTION_DELETED_TYPE = 2;
    private long actionType;

    public long getActionType() {
        return actionType;
    }
}
