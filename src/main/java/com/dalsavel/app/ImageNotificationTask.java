/*
 * Shows the incoming-call notification for a type 17 push, passing the push data map and any
 * avatar bitmap the loader stored to the service's builder.
 */
package com.dalsavel.app;

import java.util.Map;

class ImageNotificationTask extends GCMIntentService.NotificationTask {

        final GCMIntentService service;
        final Map data;

        ImageNotificationTask(GCMIntentService service, Map data) {
            service.super();
            this.service = service;
            this.data = data;
        }

        @Override
        public void run() {
            GCMIntentService.forwardIncomingCall(this.service, this.data, bitmap);
        }

    }
