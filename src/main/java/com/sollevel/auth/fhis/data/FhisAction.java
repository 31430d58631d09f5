package com.sollevel.auth.fhis.data;

import com.sollevel.auth.fhis.model.FhisActionResponse;

import java.io.Serializable;

/**
 * One step of an FHIS login. Type "http": a request (method, URL in action) whose answer must
 * match responseRegex. Type "js": a script (in action) that the web view runs on the page, with
 * the expected next page in the action response (none on the last step).
 */
public class FhisAction implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String actionType;
	private final String action;
	private final String method;
	private final String responseRegex;
	private final FhisActionResponse fhisActionResponse;

	public FhisAction(String actionType, String action, String method, String responseRegex,
			FhisActionResponse fhisActionResponse) {
		this.actionType = actionType;
		this.action = action;
		this.method = method;
		this.responseRegex = responseRegex;
		this.fhisActionResponse = fhisActionResponse;
	}

	public String getActionType() {
		return actionType;
	}

	public String getAction() {
		return action;
	}

	public String getMethod() {
		return method;
	}

	public String getResponseRegex() {
		return responseRegex;
	}

	public FhisActionResponse getFhisActionResponse() {
		return fhisActionResponse;
	}

	@Override
	public String toString() {
		return "FhisAction{type=" + actionType + ", method=" + method + ", action=" + action
				+ ", responseRegex=" + responseRegex + ", response=" + fhisActionResponse + "}";
	}
}
