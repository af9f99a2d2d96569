/*
 * Callbacks for resending an announcement entry and for calling a mobile number.
 */
package com.norvonix.primary.notice;

public interface ResendAnnounceListener {

    void setReSendClick(AnnounceReadInfo announceReadInfo);

    void setCallTelphone(String mobile);
}
