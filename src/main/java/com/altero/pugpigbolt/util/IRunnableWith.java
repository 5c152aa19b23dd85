/*
 * A single-method callback that takes one value, used for foreground changes and broadcast
 * handlers.
 */
package com.altero.pugpigbolt.util;

/**
 * A task that is run with a value
 */
public interface IRunnableWith<T> {
    void run(T data);
}
