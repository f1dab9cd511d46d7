/*
 * Base error result that pairs a code with a description, both fixed after construction and used
 * together for equality and hashing.
 */
package com.milenex.inphoshop.android.field.model;

public class Info {
	private String errorCd,  errorDesc;

	public Info(String errorCd, String errorDesc) {
		this.errorCd = errorCd;
		this.errorDesc = errorDesc;
	}

	public String getErrorCd() {
		return errorCd;
	}

	public String getErrorDesc() {
		return errorDesc;
	}

	/**
	 * Null fields count as 0, so with both fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((errorCd == null) ? 0 : errorCd.hashCode());
		result = prime * result + ((errorDesc == null) ? 0 : errorDesc.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a LogoutInfo and a SignupInfo with the same code and
		// description never equal each other or a plain Info.
		if (getClass() != obj.getClass())
			return false;
		Info other = (Info) obj;
		if (errorCd == null) {
			if (other.errorCd != null)
				return false;
		} else if (!errorCd.equals(other.errorCd))
			return false;
		if (errorDesc == null) {
			if (other.errorDesc != null)
				return false;
		} else if (!errorDesc.equals(other.errorDesc))
			return false;
		return true;
	}

}
