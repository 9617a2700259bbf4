/*
 * Declares DefaultSettings as a final Config subclass; MainCanvas reads screen dimensions through
 * it.
 */
package com.cyrivik.linecam.config;

import com.cyrivik.app.config.Config;

public final class DefaultSettings extends Config {}
