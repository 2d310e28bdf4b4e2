/*
 * Full-screen exit prompt with two choices. The exit button sends the user to the home screen and
 * finishes this activity with a fade. The continue button opens Main2Activity and finishes this
 * one. Back presses are ignored, so one of the buttons must be used.
 */
package com.calvofen.beauty.video.callflash.ad;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.ui.Main2Activity;

public class ExitActivity extends AppCompatActivity {
    private View exitButton;
    private View continueButton;


    private void goHome() {
        // Any failure to start the home screen is swallowed, and the click handler still finishes
        // the activity.
        try {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("tag", "oncreate");
        setContentView(R.layout.activity_exit);

        initViews();

        exitButton = findViewById(R.id.exitButton);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goHome();
                finish();
                // Called after finish, so the fade replaces the default closing animation.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        continueButton = findViewById(R.id.continueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ExitActivity.this, Main2Activity.class);
                startActivity(i);
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void initViews() {

    }
}
