/*
 * Handles the completion of a task that stops a remote display on the held service, logging the
 * outcome through zzeb.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class StopDisplayCompleteListener implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService service;

    StopDisplayCompleteListener(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        // On failure, a non-null callback from zzeuw is told of a session error with Status code
        // 2202; when there is no callback, only the log line is written.
        if (!task.isSuccessful()) {
            this.service.zzeb("Unable to stop the remote display, result unsuccessful");
            if (this.service.zzeuw.get() != null) {
                ((CastRemoteDisplayLocalService.Callbacks) this.service.zzeuw.get()).onRemoteDisplaySessionError(new Status(2202));
            }
        } else {
            this.service.zzeb("remote display stopped");
        }
        // Runs after either outcome, passing null to access$42900.
        CastRemoteDisplayLocalService.access$42900(this.service, null);
    }
}
