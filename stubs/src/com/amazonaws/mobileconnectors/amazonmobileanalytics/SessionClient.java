/*
 * Stand-in for AWS Mobile Analytics' session client: resumeSession() resumes the session, starting
 * one if none runs, pauseSession() pauses it (the app goes to the background). Each step is
 * recorded as a session event.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class SessionClient {

    private final EventClient eventClient;
    private boolean started;

    SessionClient(EventClient eventClient) {
        this.eventClient = eventClient;
    }

    public synchronized void resumeSession() {
        eventClient.recordEvent(eventClient.createEvent(started ? "_session.resume" : "_session.start"));
        started = true;
    }

    public synchronized void pauseSession() {
        if (started) {
            eventClient.recordEvent(eventClient.createEvent("_session.pause"));
        }
    }
}
