/*
 * Screen that shows a ThemeGridFragment for the phone number passed in the "number" extra. The
 * fragment is placed into content_fl when the activity is created, and the back icon finishes the
 * screen. The navigation bar is hidden on every resume.
 */
package com.calvofen.beauty.video.callflash.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.util.NavigationBarUtil;

public class SpecialSelectActivity extends FragmentActivity {
    private ThemeGridFragment selectFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_select);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // If the extra is missing this is null, and it is passed to the fragment as is.
        String number = getIntent().getStringExtra("number");
        selectFragment = ThemeGridFragment.newInstance(number);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace leaves only this fragment in the container.
        transaction.replace(R.id.content_fl, selectFragment);
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (NavigationBarUtil.hasNavigationBar(this)) {
            NavigationBarUtil.hideNavigationBar(this.getWindow());
        }
    }
}
