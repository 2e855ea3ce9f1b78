/*
 * Declares a single callback that receives one integer flag.
 */
package com.evdalio.wolf1834;

public interface ResetPasswordActivity_CallBack_Interface {
    void callback(int flag);
}
