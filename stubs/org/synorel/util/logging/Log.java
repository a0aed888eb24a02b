// Stand-in for the org.synorel.util library (not available): static logging through slf4j.
package org.synorel.util.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Log {
	private static final Logger logger = LoggerFactory.getLogger(Log.class);

	public static void info(String message) {
		logger.info(message);
	}
}
