/*
 * Declares LineCamScreen as a Features subclass that adds no members.
 */
package com.cyrivik.linecam;

import com.cyrivik.app.config.Features;

public class LineCamScreen extends Features {}
