/*
 * Shows one phone number's details, avatar, contact name and blocked state, and offers buttons to
 * add it as a contact, call it, open its call history, open SpecialSelectActivity or toggle its
 * block flag. initView reads the number from the intent and binds the buttons; onResume calls
 * refreshDetails, which loads a PhoneInfoBean2 asynchronously through CallUtil and restyles the
 * header and block label from it. Block and call actions go through CallLogDetailPermissions,
 * which is handed this activity; the public onBlockClick, onBlockClickApi26, placeCall and
 * callPhone methods are the entry points that lead to the block dialog or the call intent.
 * Confirming the dialog flips the stored block flag, saves it by number and refreshes again.
 */
package com.calvofen.beauty.video.callflash.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.base.BaseActivity;
import com.calvofen.beauty.video.callflash.base.BasePresenter;
import com.calvofen.beauty.video.callflash.bean.PhoneInfoBean2;
import com.calvofen.beauty.video.callflash.util.CallUtil;

import org.litepal.crud.callback.FindCallback;

public class CallLogDetailActivity extends BaseActivity<CallLogDetailActivity, BasePresenter> {
    /**
     * Required "number" extra; an empty value closes the screen in initView.
     */
    private String phoneNumber;

    private TextView nameView;
    private TextView subtitleView;
    private TextView numberView;
    private ImageView avatarView;
    private ImageView blockIcon;

    private View headerView;
    private View addContactButton;
    private View callButton;
    private View historyButton;
    private TextView blockLabel;
    private View specialButton;
    private View blockButton;

    /**
     * Null until the first async lookup finishes; the special, history and block actions check it
     * and do nothing while it is null.
     */
    private PhoneInfoBean2 phoneInfo;

    /**
     * Taken from the "showDialog" extra and cleared on first use, so the block prompt opens only
     * on the first refreshDetails, not on every resume.
     */
    private boolean showPermissionPrompt;
    private Dialog blockDialog;

    private TextView dialogTitle;
    private TextView dialogMessage;
    private View dialogCancelButton;
    private View dialogConfirmButton;

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Runs on every resume and after each confirmed toggle, so the header always reflects the
     * latest saved block state.
     */
    private void refreshDetails(){
        numberView.setText(phoneNumber);
        if (showPermissionPrompt){
            showPermissionPrompt = false;
            // API 26 and above use a separate helper entry point; both branches end in the same
            // toggle flow here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                CallLogDetailPermissions.requestBlockToggleApi26(this);
            }else {
                CallLogDetailPermissions.requestBlockToggle(this);
            }
        }
        CallUtil.queryPhoneInfoAsyncInternal(this, phoneNumber, true, new FindCallback<PhoneInfoBean2>() {
            @Override
            public void onFinish(PhoneInfoBean2 result) {
                phoneInfo = result;
                try {
                    // The lookup can finish after the user has left; Glide.with on a destroyed
                    // activity throws, so the update is skipped then.
                    if (isDestroyed() || isFinishing()){
                        return;
                    }
                    Glide.with(CallLogDetailActivity.this)
                            .load(phoneInfo.getPhotoUriStr())
                            .apply(new RequestOptions()
                            .placeholder(phoneInfo.isBlock() ? R.drawable.ic_call_blocked: R.drawable.ic_default_avatar))
                            .into(avatarView);
                    // With no stored name the number stands in as the title and the add-contact
                    // button is offered; a known name hides that button.
                    if (!TextUtils.isEmpty(phoneInfo.getName())){
                        nameView.setText(phoneInfo.getName());
                        addContactButton.setVisibility(View.GONE);
                    }else{
                        nameView.setText(phoneNumber);
                        addContactButton.setVisibility(View.VISIBLE);
                    }
                    // Blocked numbers get a red header and tinted icon with the label "Unblock";
                    // otherwise a blue header, the icon tint is cleared with 0, and the label
                    // reads "Block".
                    if (phoneInfo.isBlock()) {
                        headerView.setBackground(new ColorDrawable(0xFFDB3648));
                        blockIcon.setColorFilter(0xFFDB3648);
                        blockLabel.setTextColor(0xFFC27F8A);
                        blockLabel.setText("Unblock");
                    }else{
                        headerView.setBackground(new ColorDrawable(0xFF3A9BFC));
                        blockIcon.setColorFilter(0);
                        blockLabel.setTextColor(0xFF667788);
                        blockLabel.setText("Block");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Passes the current state, so a blocked number gets the unblock wording and an unblocked one
     * the block wording.
     */
    private void onBlockToggleRequested() {
        if (phoneInfo != null)
            showBlockDialog(phoneInfo.isBlock());
    }

    /**
     * Created once and reused; because the same dialog serves both directions, the reuse branch
     * rewrites title and message from toUnblock before showing.
     */
    private void showBlockDialog(final boolean toUnblock) {
        if (blockDialog == null) {
            this.blockDialog = new Dialog(this, R.style.Dialog);
            View view = View.inflate(this, R.layout.dialog_confirm, null);
            dialogConfirmButton = view.findViewById(R.id.confirm);
            dialogCancelButton = view.findViewById(R.id.cancel);
            dialogTitle = view.findViewById(R.id.title);
            dialogMessage = view.findViewById(R.id.message);
            dialogTitle.setText(toUnblock ? getResources().getString(R.string.block_unblock_tip) : getResources().getString(R.string.block_block_tip));
            dialogMessage.setText(toUnblock ? getResources().getString(R.string.block_unblock_tip_2) : getResources().getString(R.string.block_block_tip_2));

            dialogConfirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    CallLogDetailActivity.this.blockDialog.dismiss();
                    // Flips whatever the current flag is instead of using toUnblock, then saves by
                    // number and rereads the row through refreshDetails.
                    CallLogDetailActivity.this.phoneInfo.setBlock(!CallLogDetailActivity.this.phoneInfo.isBlock());
                    CallLogDetailActivity.this.phoneInfo.saveOrUpdate("number = ?", CallLogDetailActivity.this.phoneInfo.getNumber());
                    CallLogDetailActivity.this.refreshDetails();
                }
            });
            dialogCancelButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    CallLogDetailActivity.this.blockDialog.dismiss();
                }
            });
            this.blockDialog.setContentView(view);
            this.blockDialog.setCanceledOnTouchOutside(false);
            this.blockDialog.show();
        } else {
            if (!this.blockDialog.isShowing()) {
                dialogTitle.setText(toUnblock ? getResources().getString(R.string.block_unblock_tip) : getResources().getString(R.string.block_block_tip));
                dialogMessage.setText(toUnblock ? getResources().getString(R.string.block_unblock_tip_2) : getResources().getString(R.string.block_block_tip_2));
                this.blockDialog.show();
            }
        }
    }

    @Override
    protected void initView() {
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CallLogDetailActivity.this.finish();
            }
        });

        this.phoneNumber = getIntent().getStringExtra("number");
        if (TextUtils.isEmpty(this.phoneNumber)) {
            finish();
            return;
        }
        this.showPermissionPrompt = getIntent().getBooleanExtra("showDialog", false);

        headerView = findViewById(R.id.header);
        avatarView = findViewById(R.id.avatar);
        nameView = findViewById(R.id.name);
        addContactButton = findViewById(R.id.add_contact);
        blockIcon = findViewById(R.id.block_icon);
        blockLabel = findViewById(R.id.block_label);
        blockButton = findViewById(R.id.permission);
        specialButton = findViewById(R.id.special);
        callButton = findViewById(R.id.message_button);
        numberView = findViewById(R.id.number);
        historyButton = findViewById(R.id.history);
        subtitleView = findViewById(R.id.sub_title);

        // Opens the system insert-contact screen with the number prefilled; the exception is
        // caught in case no app handles the intent.
        addContactButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
                try {
                    startActivity(intent);
                } catch (Exception exception) {
                }
            }
        });

        specialButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (phoneInfo != null) {
                    Intent intent = new Intent(CallLogDetailActivity.this, SpecialSelectActivity.class);
                    intent.putExtra("number", phoneInfo.getNumber());
                    CallLogDetailActivity.this.startActivity(intent);
                }
            }
        });

        // The block button goes through the permission helper rather than opening the dialog
        // directly.
        blockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    CallLogDetailPermissions.requestBlockToggleApi26(CallLogDetailActivity.this);
                }else{
                    CallLogDetailPermissions.requestBlockToggle(CallLogDetailActivity.this);
                }
            }
        });

        // Calls are routed through the permission helper.
        callButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!TextUtils.isEmpty(phoneNumber)) {
                    CallLogDetailPermissions.requestCall(CallLogDetailActivity.this, phoneNumber);
                }
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (phoneInfo !=null){
                    Intent intent = new Intent(CallLogDetailActivity.this, CallLogHistoryActivity.class);
                    intent.putExtra("number", phoneInfo.getNumber());
                    startActivity(intent);
                }
            }
        });
    }

    public void onBlockClick() {
        onBlockToggleRequested();
    }

    public void onBlockClickApi26() {
        onBlockToggleRequested();
    }

    /**
     * Builds a tel: intent and quietly does nothing if CALL_PHONE has not been granted; a failure
     * to start the call is also swallowed.
     */
    public void placeCall(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
            return;
        try{
            startActivity(intent);
        } catch (Exception exception) {
        }
    }

    public void callPhone(String number) {
        placeCall(number);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to the helper, which was handed this activity in its
        // request methods.
        CallLogDetailPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDetails();
    }

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_calllog_detail;
    }

}
