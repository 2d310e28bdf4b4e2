package com.calvofen.beauty.video.callflash.service.keep;

import android.service.notification.NotificationListenerService;

/**
 * The app's notification listener. Its granted access is what lets CallUtil read the active media
 * sessions to answer a call; it handles no notifications itself.
 */
public class MyNotificationListenerService extends NotificationListenerService {
}
