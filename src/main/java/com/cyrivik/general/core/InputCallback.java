/*
 * Receives the outcome of a text prompt: entered text or cancellation.
 */
package com.cyrivik.general.core;

public interface InputCallback
{
    void accept(String value);
    void cancel();
}
