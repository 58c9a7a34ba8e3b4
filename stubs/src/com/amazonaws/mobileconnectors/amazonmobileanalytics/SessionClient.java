/*
 * Stand-in for AWS Mobile Analytics' session client, under the names its callers use: a() pauses
 * the session (the app goes to the background), b() resumes it, starting one if none runs. Each
 * step is recorded as a session event.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class SessionClient {

    private final EventClient eventClient;
    private boolean started;

    SessionClient(EventClient eventClient) {
        this.eventClient = eventClient;
    }

    public synchronized void a() {
        if (started) {
            eventClient.recordEvent(eventClient.createEvent("_session.pause"));
        }
    }

    public synchronized void b() {
        eventClient.recordEvent(eventClient.createEvent(started ? "_session.resume" : "_session.start"));
        started = true;
    }
}
