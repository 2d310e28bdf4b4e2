/*
 * Feedback dialog with five reason checkboxes, a free-text field, and submit and later buttons.
 * Each checkbox change sends the rate listener the integer id from the box's tag plus the box's
 * label. Submit sends the text field the same way and then asks the listener to submit. Button
 * clicks and back-key logging pass through ClickGuard. Closing notifies the dismiss listener after
 * the base class's delay.
 */
package com.calvofen.beauty.video.callflash.rate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calvofen.beauty.video.callflash.R;

public class RateFeedbackDialog extends BaseRateDialog implements RateFeedbackView {

    /**
     * Assigned in onCreateView, so they stay null until the view exists, and onSubmitClicked must
     * not run before then.
     */
    public CheckBox reasonBox1, reasonBox2, reasonBox3, reasonBox4, reasonBox5;
    public TextView feedbackInput;

    @Override
    protected boolean onBackKey() {
        // Keyed by the fragment id; when ClickGuard rejects the press, only the event is skipped,
        // and super still lets the dialog close.
        if (ClickGuard.isAcceptedClick(getId())) {
            logRateEvent("rate_feedback_back");
        }
        return super.onBackKey();
    }

    public void onLaterClicked() {
        logRateEvent("rate_later");
        this.rateListener.onRateLater();
    }

    public void onSubmitClicked() {
        logRateEvent("rate_sumbit");

        // The text field's tag gives its reason id and empty text is sent as null. The reason is
        // reported before onSubmitFeedback, so the listener already has it when submitting.
        if (feedbackInput.getText().length() > 0) {
            rateListener.onReasonSelected(Integer.parseInt(feedbackInput.getTag().toString()), feedbackInput.getText().toString());
        } else {
            rateListener.onReasonSelected(Integer.parseInt(feedbackInput.getTag().toString()), null);
        }
        rateListener.onSubmitFeedback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_rate_feedback, container);

        reasonBox1 = view.findViewById(R.id.rate_reason_1);
        reasonBox2 = view.findViewById(R.id.rate_reason_2);
        reasonBox3 = view.findViewById(R.id.rate_reason_3);
        reasonBox4 = view.findViewById(R.id.rate_reason_4);
        reasonBox5 = view.findViewById(R.id.rate_reason_5);
        feedbackInput = view.findViewById(R.id.rate_reason_text);

        view.findViewById(R.id.rate_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickGuard is keyed per button id, so submit and later are filtered separately.
                if (ClickGuard.isAcceptedClick(R.id.rate_submit)) {
                    onSubmitClicked();
                }
            }
        });

        view.findViewById(R.id.rate_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isAcceptedClick(R.id.rate_later)) {
                    onLaterClicked();
                }
            }
        });

        // One listener serves all five boxes; each reason id comes from the box's tag, which must
        // hold integer text or parseInt throws NumberFormatException.
        CompoundButton.OnCheckedChangeListener listener = new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    rateListener.onReasonSelected(Integer.parseInt(compoundButton.getTag().toString()), compoundButton.getText().toString());
                } else {
                    rateListener.onReasonDeselected(Integer.parseInt(compoundButton.getTag().toString()), compoundButton.getText().toString());
                }
            }
        };

        reasonBox1.setOnCheckedChangeListener(listener);
        reasonBox2.setOnCheckedChangeListener(listener);
        reasonBox3.setOnCheckedChangeListener(listener);
        reasonBox4.setOnCheckedChangeListener(listener);
        reasonBox5.setOnCheckedChangeListener(listener);

        return view;
    }
}
