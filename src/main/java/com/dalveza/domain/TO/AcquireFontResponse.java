/*
 * Response type that adds nothing to BaseResponse except a constructor that presets the message.
 */
package com.dalveza.domain.TO;

public class AcquireFontResponse extends BaseResponse{

    public AcquireFontResponse() {
        super();
    }

    public AcquireFontResponse(String message) {
        super.setMessage(message);
    }


}
