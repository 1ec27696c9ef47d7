/*
 * Shows text in one shared Toast with a custom layout, which must be set up by init before any
 * message appears. init inflates the given layout once and remembers which TextView receives the
 * text; toast then fills that view, centres the toast and shows it. Before each show, reflection
 * replaces the toast's internal handler with a HandlerWrapper that swallows exceptions thrown
 * while its messages are dispatched.
 */
package com.quatatec.rich.utils.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastUtils {
    /**
     * Created once by init and null until then, which makes every toast call a silent no-op.
     */
    private static Toast sToast;
    private static int sMessageTextId;

    /**
     * Later calls are ignored, so the first context, layout and text id are kept.
     */
    public static void init(Context context,int resId,int messageTextId){
        if (sToast == null) {
            sToast = new Toast(context);
            View view = LinearLayout.inflate(context,resId,null);
            sToast.setView(view);
            sToast.setDuration(Toast.LENGTH_SHORT);
            sMessageTextId = messageTextId;
        }
    }


    public static void showShort(String text) {
        toast(text);
    }

    public static void showLong(String text) {
        toast(text);
    }

    public static void toast(String text) {
        if (sToast == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The view is looked up on every call, so the id must exist in the layout given to init.
        TextView messageTextView = sToast.getView().findViewById(sMessageTextId);
        messageTextView.setText(text);
        sToast.setGravity(Gravity.CENTER, 0, 0);
        hook(sToast);
        sToast.show();
    }

    private static Field sField_TN;
    private static Field sField_TN_Handler;

    static {
        // The reflective handles are resolved once per class load; if either field is absent they
        // stay null and hook later fails quietly in its catch.
        try {
            sField_TN = Toast.class.getDeclaredField("mTN");
            sField_TN.setAccessible(true);
            sField_TN_Handler = sField_TN.getType().getDeclaredField("mHandler");
            sField_TN_Handler.setAccessible(true);
        } catch (Exception ignored) {

        }
    }


    private static void hook(Toast toast) {
        try {
            // When the static lookups failed, this throws into the catch and the toast is shown
            // unwrapped.
            Object tn = sField_TN.get(toast);
            Handler preHandler = (Handler) sField_TN_Handler.get(tn);
            // The one shared toast is hooked on every call; it is wrapped only once.
            if (!(preHandler instanceof HandlerWrapper)) {
                sField_TN_Handler.set(tn, new HandlerWrapper(preHandler));
            }
        } catch (Exception ignored) {
        }
    }

    //可以捕捉到android.view.WindowManager$BadTokenException的异常
    public static class HandlerWrapper extends Handler {

        private Handler wrappedHandler;

        public HandlerWrapper(Handler handler) {
            wrappedHandler = handler;
        }

        /**
         * Any exception raised while the original handler processes a message is caught and
         * dropped here.
         */
        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void handleMessage(Message msg) {
            wrappedHandler.handleMessage(msg);//需要委托给原Handler执行
        }
    }
}
