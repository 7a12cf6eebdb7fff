/*
 * Callback pair for account operations: success, or failure with a message.
 */
package com.dorvovio.wisefans.bilbao.model.task;

public interface AccountListener {
    public void onSuccess();
    public void onFail(String message);
}
