/*
 * Builder collects the prompt text and up to two button labels with listeners. create inflates
 * quit_dialog into a QuitDialog using the R.style.Dialog theme and wires each button. A button
 * whose listener is null shows its label but does nothing when clicked. create does not show the
 * dialog; the caller calls show.
 */
package tv.huan.unity.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.huan.unity.R;

/**
 * 确认对话框（退出、全部删除）：一行提示文字和确定、取消两个按钮。
 * 按钮文字为 null 时隐藏该按钮；点击按钮只调用监听，是否关闭由监听决定。
 */
public class QuitDialog extends Dialog {

    public QuitDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Setters return the builder for chaining, and each create call builds a new dialog from the
     * values set so far.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public QuitDialog create() {
            final QuitDialog dialog = new QuitDialog(context, R.style.Dialog);
            // Inflated with a null parent because the dialog has no window content yet, so layout
            // params on the XML root are not applied.
            View layout = LayoutInflater.from(context).inflate(R.layout.quit_dialog, null);
            TextView titleTxt = (TextView) layout.findViewById(R.id.quit_dialog_title);
            TextView okTxt = (TextView) layout.findViewById(R.id.quit_dialog_ok);
            TextView cancelTxt = (TextView) layout.findViewById(R.id.quit_dialog_cancel);
            // A null title gives an empty line rather than hiding it.
            titleTxt.setText(title);
            setButton(dialog, okTxt, positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, cancelTxt, negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            // 默认焦点在确定按钮上
            if (positiveButtonText != null) {
                okTxt.requestFocus();
            } else {
                // With no positive label the OK button is gone, so cancel takes focus instead.
                cancelTxt.requestFocus();
            }
            return dialog;
        }

        /**
         * which is BUTTON_POSITIVE or BUTTON_NEGATIVE and is passed to the listener, so one
         * listener can serve both buttons.
         */
        private void setButton(final QuitDialog dialog, TextView button, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            // Nothing here dismisses the dialog; without a listener the click has no effect.
            if (listener != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the dialog itself as the DialogInterface, so the listener can
                        // dismiss it.
                        listener.onClick(dialog, which);
                    }
                });
            }
        }
    }
}
