/*
 * Carries one action string on the EventBus; subscribers compare it to decide what to do.
 */
package com.syneto.daystory.bean;

/**
 * An EventBus event; its action names what the story tabs are to do.
 */
public class EventType {

    private final String action;

    public EventType(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
