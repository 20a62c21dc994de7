/*
 * Reports a text send back to the keyboard manager. On success it calls onClear(true). On failure
 * it calls onClear(false) and shows a short toast with the error code.
 */
package com.wellevia.activity.panel.view.panel;

import android.widget.Toast;

import com.wellevia.activity.chat.callback.ICustomerServiceSendMsgCallback;

class SendResultCallback implements ICustomerServiceSendMsgCallback {
    final EmotionSendListener listener;
    final EmotionKeyBoardManager.SendResult result;

    SendResultCallback(EmotionSendListener listener, EmotionKeyBoardManager.SendResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void onSuccess() {
        if (this.result != null) {
            this.result.onClear(true);
        }
    }

    @Override
    public void onFail(int errorCode, String errorMsg) {
        if (this.result != null) {
            this.result.onClear(false);
        }
        // Shown even when result is null; the listener supplies the activity used as the toast
        // context.
        Toast.makeText(this.listener.activity, errorCode + "发送失败，请重试！", Toast.LENGTH_SHORT).show();
    }
}
