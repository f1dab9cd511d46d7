/* Stand-in for the Facebook SDK 3.x: a user as the graph answers it. */
package com.facebook.model;

import java.util.Map;

public interface GraphUser {
	Map<String, Object> asMap();

	String getId();
}
