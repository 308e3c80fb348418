/*
 * Base of the answers that report a message and a success flag.
 */
package com.dalveza.domain.TO;

/**
 * Every answer carries a message and whether the call succeeded. Success starts false and is set
 * only once the work is done.
 */
public class BaseResponse {

    private String message;

    /**
     * An answer returned before the work completes therefore reports false without any extra step.
     */
    private Boolean success = Boolean.FALSE;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }
}
