/*
 * Shows reminder messages from the CCB net-pay SDK to the user as short toasts, using the context
 * and tag of the CCBDragonPay it was created with.
 */
package net.drarara.pay.paymethodnew;

import android.widget.Toast;

import com.ccb.ccbnetpay.util.SyncMessageReminder;

import net.drarara.pay.a.h;

class CCBDragonPayMessageListener implements SyncMessageReminder.OnSyncMessageReceivedListener {

    final CCBDragonPay pay;

    CCBDragonPayMessageListener(CCBDragonPay pay) {
        this.pay = pay;
    }

    /**
     * 记录 CCB SDK 的提醒消息并以 Toast 显示
     */
    @Override
    public void receivedMessage(int reminderType, String reminderMessage) {
        // Only reminder types 1 and 2 are handled: type 1 shows the SDK's own text, type 2 shows a
        // fixed text about empty merchant parameters, and any other type is ignored.
        switch (reminderType) {
            case 1:
                h.a(pay.TAG, "相关异常：" + reminderMessage);
                Toast.makeText(pay.getContext(), reminderMessage, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                h.a(pay.TAG, "商户url参数串为空");
                Toast.makeText(pay.getContext(), "商户参数串不能为空", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
