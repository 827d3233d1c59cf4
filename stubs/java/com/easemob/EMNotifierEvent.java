// Stand-in for the chat SDK's event (com.easemob.EMNotifierEvent, 2.x API).
package com.easemob;

/** Data is the EMMessage, or for EventOfflineMessage the List<EMMessage> that came while logged out. */
public class EMNotifierEvent {
    public enum Event {EventNewMessage, EventOfflineMessage, EventDeliveryAck, EventReadAck}

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
