// Stand-in for the chat SDK's exception (com.easemob.exceptions.EMServiceNotReadyException, 2.x API).
package com.easemob.exceptions;

public class EMServiceNotReadyException extends EaseMobException {
    public EMServiceNotReadyException(String message) {
        super(message);
    }
}
