// Stand-in for the Tencent IM SDK: one element of a message, of a given kind.
package com.tencent;

public class TIMElem {
    private final TIMElemType type;

    public TIMElem(TIMElemType type) {
        this.type = type;
    }

    public TIMElemType getType() {
        return type;
    }
}
