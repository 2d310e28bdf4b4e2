package com.calvofen.beauty.video.callflash.rate;

import androidx.fragment.app.FragmentManager;

/**
 * Operations the presenter may call on any rate dialog.
 */
public interface RateDialogView {

    void dismiss();

    void showToast(String message, int duration);

    // Implemented by the fragment library's own getFragmentManager()
    FragmentManager getFragmentManager();

    void show(FragmentManager manager);
}
