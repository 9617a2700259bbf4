/*
 * Declares LineCamMenu as a Flags subclass that adds no members.
 */
package com.cyrivik.linecam;

import com.cyrivik.app.config.Flags;

public class LineCamMenu extends Flags {}
