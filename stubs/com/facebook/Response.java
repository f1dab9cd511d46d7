/* Stand-in for the Facebook SDK 3.x: the answer to a Request. */
package com.facebook;

public class Response {
}
