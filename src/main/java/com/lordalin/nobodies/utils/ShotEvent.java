package com.lordalin.nobodies.utils;

/**
 * Callback that receives an event type as any enum and an untyped payload.
 */
public interface ShotEvent {
    public void on(Enum<?> type, Object data);
}
