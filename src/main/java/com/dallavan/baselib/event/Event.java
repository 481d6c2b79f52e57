/*
 * A message made of a name that receivers compare and an optional payload; the one-argument
 * constructor leaves data null.
 */
package com.dallavan.baselib.event;

/**
 * EventBus 消息: name 区分事件, data 携带事件数据(可为空).
 */
public class Event {

    public String name;
    public Object data;

    public Event(String name) {
        this.name = name;
    }

    public Event(String name, Object data) {
        this.name = name;
        this.data = data;
    }
}
