package com.sollevel.auth.fhis.model;

import java.io.Serializable;

/**
 * What the page after an FHIS action is expected to show: a regex on its URL ("url") or on its
 * source ("content"), and the action to run next when it matches (success) or not (failure).
 */
public class FhisActionResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String responseType;
	private final String responseRegex;
	private final String responseSuccessActionId;
	private final String responseFailureActionId;

	public FhisActionResponse(String responseType, String responseRegex, String responseSuccessActionId,
			String responseFailureActionId) {
		this.responseType = responseType;
		this.responseRegex = responseRegex;
		this.responseSuccessActionId = responseSuccessActionId;
		this.responseFailureActionId = responseFailureActionId;
	}

	public String getmResponseType() {
		return responseType;
	}

	public String getmResponseRegex() {
		return responseRegex;
	}

	public String getmResponseSuccessActionId() {
		return responseSuccessActionId;
	}

	public String getmResponseFailureActionId() {
		return responseFailureActionId;
	}

	@Override
	public String toString() {
		return "FhisActionResponse{type=" + responseType + ", regex=" + responseRegex
				+ ", success=" + responseSuccessActionId + ", failure=" + responseFailureActionId + "}";
	}
}
