package com.intellij.ide.settings.panels;

import com.intellij.ide.collab.RemoteService;
import com.intellij.openapi.application.ApplicationManager;

/** The collaboration services the shared-session settings panel uses: the host's texts service. */
final class CollabServices {
    static CollabServices getInstance() {
        return ApplicationManager.getApplication().getService(CollabServices.class);
    }

    RemoteService getRemoteService() {
        return ApplicationManager.getApplication().getService(RemoteService.class);
    }
}
