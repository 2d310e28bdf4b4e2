package org.obvivex.libnativemanager;

/**
 * Told when a native ad view has loaded; the views only hold it.
 */
public interface NativeAdLoadSuccessListener {
}
