package com.symezo.subjectone.event;

/** An event code with optional data (see the subscribers for the codes). */
public class EventMessage {
    private final int type;
    private final Object data;

    private EventMessage(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public static EventMessage create(int type) {
        return new EventMessage(type, null);
    }

    public static EventMessage create(int type, Object data) {
        return new EventMessage(type, data);
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
