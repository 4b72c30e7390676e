package com.quavedor.gtaxialpha.activity;

/**
 * The screen the message notification opens: the messages inbox.
 */
public class NotificationMessage extends MessageInboxActivity {
}
