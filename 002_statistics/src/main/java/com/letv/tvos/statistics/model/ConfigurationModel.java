/*
 * Read-only holder that Gson fills from the configuration reply; logInterval stays 0 when the
 * reply lacks the field.
 */
package com.letv.tvos.statistics.model;

/**
 * The online configuration reply: the report interval in seconds.
 */
public class ConfigurationModel {
	private long logInterval;

	public long getLogInterval() {
		return logInterval;
	}
}
