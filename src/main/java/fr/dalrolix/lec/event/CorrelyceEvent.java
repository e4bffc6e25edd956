package fr.dalrolix.lec.event;

/**
 * An application event, identified by its code (see CorrelyceEventManager).
 */
public class CorrelyceEvent {

    private final int event;

    public CorrelyceEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
