/*
 * EditText that hands two input events to optional listeners: the keyboard's done action and a
 * backspace. The backspace is caught whether it arrives as a key event or through the input
 * connection. Listeners are plain fields read at event time, so they can be set or cleared at any
 * moment. With none set, the base EditText behaviour is kept.
 */
package com.wellevia.activity.panel.view.panel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * Edit box that reports the keyboard's "done" action and lets a listener act before a delete key
 * or a soft keyboard backspace removes text.
 */
public class XEditText extends EditText {

    public interface OnImeActionDoneListener {
        void onImeActionDone();
    }

    /**
     * Returns true to consume the delete, false to let it remove text as usual.
     */
    public interface OnDelKeyEventListener {
        boolean onDelKey();
    }

    private OnImeActionDoneListener imeActionDoneListener;
    private OnDelKeyEventListener delKeyEventListener;

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XEditText(Context context) {
        super(context);
    }

    public void setOnImeActionDoneListener(OnImeActionDoneListener listener) {
        this.imeActionDoneListener = listener;
    }

    public void setDelKeyEventListener(OnDelKeyEventListener listener) {
        this.delKeyEventListener = listener;
    }

    @Override
    public void onEditorAction(int actionCode) {
        // Done is taken over only while a listener is set, and the default done handling then does
        // not run; all other actions always go to the superclass.
        if (actionCode == EditorInfo.IME_ACTION_DONE && imeActionDoneListener != null) {
            imeActionDoneListener.onImeActionDone();
            return;
        }
        super.onEditorAction(actionCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The listener is asked only about the delete key, and returning true from it stops the
        // superclass from deleting.
        if (keyCode == KeyEvent.KEYCODE_DEL && delKeyEventListener != null && delKeyEventListener.onDelKey()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Soft keyboards often delete with deleteSurroundingText instead of a key event; a one-char
     * backspace is passed to the listener the same way.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Null means the view offers no input connection, so there is nothing to wrap.
        if (connection == null) return null;
        // Passing true makes the wrapper mutable, so its target connection can be replaced later.
        return new InputConnectionWrapper(connection, true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Only a single character before the cursor counts as a backspace; deleting two
                // characters, or any text after the cursor, goes straight to the target.
                if (beforeLength == 1 && afterLength == 0 && delKeyEventListener != null
                        && delKeyEventListener.onDelKey()) {
                    return true;
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }
}
