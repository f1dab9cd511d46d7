/*
 * Info result for signup that adds nothing beyond the base error pair.
 */
package com.milenex.inphoshop.android.field.model;

public class SignupInfo extends Info {

	public SignupInfo(String errorCd, String errorDesc) {
		super(errorCd, errorDesc);
	}
}
