/* Stand-in for microlog4android's log levels, lowest first. */
package com.google.code.microlog4android;

public enum Level {
	DEBUG, INFO, WARN, ERROR
}
