package ru.threeguns.manager;

import kh.hyper.utils.HL;

/** Stand-in for the platform SDK's tracking: each event is logged. */
public class TrackManager {

    public static class TrackEvent {
        private final String name;

        public TrackEvent(String name) {
            this.name = name;
        }
    }

    public void trackEvent(TrackEvent event) {
        HL.w("track " + event.name);
    }
}
