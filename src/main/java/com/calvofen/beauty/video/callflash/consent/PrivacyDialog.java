/*
 * Shows the first non-cancelable consent dialog. It has a welcome title with the app name, body
 * text whose Terms of Service and Privacy Policy phrases open web pages, a disagree text and an
 * agree button. The buttons report onDecline or onAgree to the listener and only then cancel the
 * dialog, which is the reverse of DisagreeDialog's order. show must run first, because accept and
 * decline cancel the dialog it creates.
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

public class PrivacyDialog {

    Dialog dialog;

    private TextView bodyView;

    private TextView disagreeView;

    Activity activity;

    private Button agreeButton;

    private PrivacyListener listener;

    public PrivacyDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * The listener runs before cancel, so PrivacyFlow's onAgree stores consent while this dialog
     * is still on screen.
     */
    private void accept() {
        if(listener != null) {
            listener.onAgree();
        }
        dialog.cancel();
    }

    /**
     * Uses the Activity given to the constructor, not the Context given to show.
     */
    private void openTermsOfService(Activity activity) {
        // An Exception, such as no app able to open the link, is printed. Any other Throwable is
        // dropped silently.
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

    /**
     * Same handling as openTermsOfService, for the privacy page.
     */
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

    private void onDisagreeClick(View view) {
        decline();
    }

    private void onAgreeClick(View view) {
        accept();
    }

    public void show(Context context, String appName) {

        dialog = new AlertDialog.Builder(context).create();
        // The dialog is shown before its window is set up, so the custom layout replaces the
        // content the AlertDialog installs when it is shown.
        dialog.show();
        // Back presses and outside taps cannot dismiss it, so only agree or disagree closes it.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
        window.setContentView(R.layout.agreement_layout);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams attributesLayoutParams = window.getAttributes();
        attributesLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Same window setup as DisagreeDialog: full width, centered, transparent background and
        // half-dimmed behind.
        attributesLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        attributesLayoutParams.dimAmount = 0.5f;
        window.setAttributes(attributesLayoutParams);
        TextView titleView = window.findViewById(R.id.titleView);
        bodyView = window.findViewById(R.id.body);
        disagreeView = window.findViewById(R.id.disagreeText);
        agreeButton = window.findViewById(R.id.agreeButton);
        disagreeView.setOnClickListener(view -> onDisagreeClick(view));
        agreeButton.setOnClickListener(view -> onAgreeClick(view));
        titleView.setText("Welcome to " + appName + "!\n");
            final String body = "We are committed to protecting your privacy and personal data. Please be sure to carefully read Terms of Service and Privacy Policy which provide more details on how we collect and use data. \n\nIf you agree to the content of the above agreement, please click \"agree\" below, to start to use our product and services.";
            bodyView.setText(body);

            SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(body);
        // Both phrases occur once in the fixed body, so indexOf finds them. The 16 and 14 below
        // are the lengths of Terms of Service and Privacy Policy.
        int termsPosition = body.indexOf("Terms of Service");
        int privacyPosition = body.indexOf("Privacy Policy");
        // Tapping this span opens the terms page. The span is drawn underlined in the blue color
        // resource.
        style.setSpan(new ClickableSpan() {
            @Override // android.text.style.ClickableSpan
            public void onClick(View tv) {
                openTermsOfService(activity);
            }

            @Override // android.text.style.ClickableSpan, android.text.style.CharacterStyle
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.blue));
                ds.setUnderlineText(true);
            }
        }, termsPosition, termsPosition + 16, 0);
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
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        bodyView.setMovementMethod(LinkMovementMethod.getInstance());
        bodyView.setText(style, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * The listener is only read on a tap, so it may be set before or after show. PrivacyFlow sets
     * it before.
     */
    public void setOnDialogClickListener(PrivacyListener listener) {
        this.listener = listener;
    }

    /**
     * The listener runs first, so PrivacyFlow's onDecline opens DisagreeDialog and this dialog is
     * then cancelled behind it.
     */
    private void decline() {
        if (listener != null) {
            listener.onDecline();
        }
        dialog.cancel();
    }

    /**
     * PrivacyFlow implements this: onDecline shows the disagree dialog and onAgree stores consent.
     */
    public interface PrivacyListener {
        void onDecline();

        void onAgree();
    }
}
