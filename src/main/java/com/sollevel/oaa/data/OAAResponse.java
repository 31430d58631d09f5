package com.sollevel.oaa.data;

/**
 * The JSON answer of the OAA server: {"status": "accept" | "reject" | ..., "message": "..."}.
 */
public class OAAResponse {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
