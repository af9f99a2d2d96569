/*
 * Callbacks a presenter uses to drive a Tencent IM chat screen: showing or clearing messages,
 * starting text, image, file, voice or video sends, and reporting send success or failure.
 */
package com.norvonix.primary.listener;

import com.tencent.TIMMessage;

import java.util.List;

public interface ChatView extends MvpView
{

    void showMessage(TIMMessage message);

    void showMessage(List<TIMMessage> messages);

    void clearAllMessage();

    void sendText();

    void sendImage();

    void startSendVoice();

    void endSendVoice();

    void cancelSendVoice();

    void sending();

    void sendPhoto();

    void sendFile();

    void sendVideo(String recordFile);

    void onSendMessageSuccess(TIMMessage last);

    void onSendMessageFail(int code, String desc, TIMMessage message);
}
