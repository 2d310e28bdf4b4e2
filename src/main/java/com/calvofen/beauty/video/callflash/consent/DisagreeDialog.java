/*
 * Shows a non-cancelable second consent dialog with an exit text and an accept button. Its body
 * text links the phrases Terms of Service and Privacy Policy to web pages. show builds the dialog
 * and must run before either button is tapped, because exit and accept cancel the dialog it
 * created. Each button closes the dialog and then reports onExit or onAccept to the listener set
 * through setOnDialogClickListener. With no listener the dialog just closes.
 */
package com.calvofen.beauty.video.callflash.consent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calvofen.beauty.video.callflash.R;

public class DisagreeDialog {
    Dialog dialog;
    Activity activity;
    private DisagreeListener listener;

    public DisagreeDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Needs show to have created the dialog. The dialog is cancelled before the listener runs.
     */
    private void exit() {
        dialog.cancel();
        if(listener != null) listener.onExit();
    }

    private void accept() {
        dialog.cancel();
        if(listener != null) listener.onAccept();
    }

    private void openTermsOfService(Activity activity) {
        // Opens the page with ACTION_VIEW on the Activity given to the constructor, not the
        // Context given to show. An Exception, such as no app able to handle the link, is printed.
        // Any other Throwable is dropped.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://legal.example/TermsofService/"));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
        }
    }

    private void openPrivacyPolicy(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://legal.example/PrivacyPolicy/"));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
        }
    }

    private void onExitClick(View view) {
        exit();
    }

    private void onAcceptClick(View view) {
        accept();
    }

    public void show(Context context, String appName) {

        // The dialog is shown before its window is set up, so the AlertDialog installs its own
        // content first and the custom layout then replaces it.
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        // Back presses and outside taps leave it open, so only the exit text or the accept button
        // closes it.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.disagree_layout);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            WindowManager.LayoutParams attributesLayoutParams = window.getAttributes();
            // Assigning FLAG_DIM_BEHIND replaces every other window flag. dimAmount 0.5 sets half
            // dimming.
            attributesLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributesLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            attributesLayoutParams.dimAmount = 0.5f;
            window.setAttributes(attributesLayoutParams);
            TextView bodyView = window.findViewById(R.id.textBody);
            TextView exitView = window.findViewById(R.id.exitText);
            Button acceptButton = window.findViewById(R.id.acceptButton);
            exitView.setOnClickListener(view -> onExitClick(view));
            acceptButton.setOnClickListener(view -> onAcceptClick(view));
            // appName comes after the fixed text, so the indexOf calls below find the fixed
            // phrases first even if the name contains them.
            final String bodyStr = "In order to use our product and services, you need to agree to Terms of Service and Privacy Policy to continue using.\n\nWe hope you enjoy " + appName;
            bodyView.setText(bodyStr);

            SpannableStringBuilder style = new SpannableStringBuilder();
            style.append(bodyStr);
            int termsPosition = bodyStr.indexOf("Terms of Service");
            int privacyPosition = bodyStr.indexOf("Privacy Policy");
            // The span covers the 16 characters of Terms of Service from its start index. The
            // LinkMovementMethod set below routes taps on it to onClick.
            style.setSpan(new ClickableSpan() {
                @Override // android.text.style.ClickableSpan
                public void onClick(View tv) {
                    openTermsOfService(activity);
                }

                @Override // android.text.style.ClickableSpan, android.text.style.CharacterStyle
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Draws the link underlined in the blue color resource, over the default link
                    // style.
                    ds.setColor(context.getResources().getColor(R.color.blue));
                    ds.setUnderlineText(true);
                }
            }, termsPosition, termsPosition + 16, 0);
            // 14 is the length of Privacy Policy, so the span ends right after the word Policy.
            style.setSpan(new ClickableSpan() {
                @Override // android.text.style.ClickableSpan
                public void onClick(View tv) {
                    openPrivacyPolicy(activity);
                }

                @Override // android.text.style.ClickableSpan, android.text.style.CharacterStyle
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.blue));
                    ds.setUnderlineText(true);
                }
            }, privacyPosition, privacyPosition + 14, 0);
            bodyView.setMovementMethod(LinkMovementMethod.getInstance());
            bodyView.setText(style, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Can be set before or after show, because the listener is only read when a button is tapped.
     */
    public void setOnDialogClickListener(DisagreeListener listener) {
        this.listener = listener;
    }

    /**
     * PrivacyFlow implements this: onExit finishes its activity and onAccept stores consent.
     */
    public interface DisagreeListener {
        void onExit();

        void onAccept();

    }
}
