/*
 * Two no-argument callbacks, one for updating and one for rendering.
 */
package com.cyrivik.general.core;

public interface FrameListener 
{
    public void onUpdate();
    public void onRender();
}
