package com.iflytek.util.notification;

/**
 * Helper for API 16 and up: as NotificationHelperV14, the base notification plus a large icon.
 */
public class NotificationHelperV16 extends NotificationHelperV14 {
}
