package com.milenex.inphoshop.android.parser;

import com.milenex.inphoshop.android.field.model.Info;

/**
 * Reads the errorCd and errorDesc of a change-password answer.
 */
public class ChangePassHandler extends GenericHandler {

	public Info getChangePassword() {
		return new Info(getErrorCode(), getErrorDesc());
	}
}
