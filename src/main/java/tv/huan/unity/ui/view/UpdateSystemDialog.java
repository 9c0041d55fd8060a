/*
 * Builds an update prompt dialog with scrollable message text and up to two text buttons. The
 * Builder collects the message, the labels and the click listeners. create() inflates the layout,
 * hides any button whose label was never set, and wires each listener to receive the dialog and
 * the matching BUTTON_POSITIVE or BUTTON_NEGATIVE code. It then gives the negative button initial
 * focus, so all setters must run before create(), because later Builder changes never reach a
 * dialog already built.
 */
package tv.huan.unity.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.huan.unity.R;

public class UpdateSystemDialog extends Dialog {
    public UpdateSystemDialog(Context context) {
        super(context);
    }

    public UpdateSystemDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private String contentStr;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int content) {
            // Resolves the string resource at once through the Builder's context.
            this.contentStr = (String) context.getText(content);
            return this;
        }

        public Builder setTitle(String content) {
            this.contentStr = content;
            return this;
        }

        /**
         * A null label hides this button in create(), while a label with a null listener shows the
         * button but attaches no click handling to it.
         */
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

        public UpdateSystemDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Built with the Dialog theme, so the window takes that style instead of the context's
            // default one.
            final UpdateSystemDialog dialog = new UpdateSystemDialog(context, R.style.Dialog);

            View layout = inflater.inflate(R.layout.update_system_dialog, null);
            TextView updateDialogContent = (TextView) layout.findViewById(R.id.update_dialog_content);
            TextView updateDialogNowTxt = (TextView) layout.findViewById(R.id.update_dialog_now);
            final TextView updateDialogNextTxt = (TextView) layout.findViewById(R.id.update_dialog_next);


            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            updateDialogContent.setText(contentStr);
            // Lets a long message scroll inside its text view instead of being cut off.
            updateDialogContent.setMovementMethod(ScrollingMovementMethod.getInstance());
            // set the confirm button
            if (positiveButtonText != null) {
                updateDialogNowTxt.setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    updateDialogNowTxt
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The listener is handed the dialog, but nothing here
                                    // dismisses it, so the listener must call dismiss if the click
                                    // should close the dialog.
                                    positiveButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                updateDialogNowTxt.setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                updateDialogNextTxt.setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    updateDialogNextTxt
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
                updateDialogNextTxt.setFocusable(true);
                updateDialogNextTxt.setFocusableInTouchMode(true);
                // Default focus goes to the negative button, so key navigation starts there rather
                // than on the confirm button.
                updateDialogNextTxt.requestFocus();
            } else {
                updateDialogNextTxt.setVisibility(View.GONE);
            }


            dialog.setContentView(layout);
            // Repeats the focus request once the window is shown, so the negative button holds
            // focus after the dialog appears, whatever the request made during building achieved
            // before the layout was on screen.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    updateDialogNextTxt.setFocusable(true);
                    updateDialogNextTxt.setFocusableInTouchMode(true);
                    updateDialogNextTxt.requestFocus();
                }

            });
            return dialog;
        }

    }
}
