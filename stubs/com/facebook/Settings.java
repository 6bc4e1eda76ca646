// Stand-in for the Facebook SDK 3.x Settings (a sign-in service, not rebuilt): keeps the logging
// behaviours the app turns on, and nothing else.
package com.facebook;

import java.util.HashSet;
import java.util.Set;

public final class Settings {
	private static final Set<LoggingBehavior> loggingBehaviors = new HashSet<LoggingBehavior>();

	public static void addLoggingBehavior(LoggingBehavior behavior) {
		loggingBehaviors.add(behavior);
	}
}
