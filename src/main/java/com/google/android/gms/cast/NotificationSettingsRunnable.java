/*
 * Wraps a service and its notification settings so the pair can be run later as a Runnable; run
 * passes both to CastRemoteDisplayLocalService.access$22600 without checking either for null.
 */
package com.google.android.gms.cast;

final class NotificationSettingsRunnable implements Runnable {
    private CastRemoteDisplayLocalService service;
    private CastRemoteDisplayLocalService.NotificationSettings settings;

    NotificationSettingsRunnable(CastRemoteDisplayLocalService service, CastRemoteDisplayLocalService.NotificationSettings settings) {
        this.service = service;
        this.settings = settings;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$22600(this.service, this.settings);
    }
}
