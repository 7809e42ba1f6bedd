/*
 * Receives the confirmation code SmsReceiver extracts from an incoming SMS.
 */
package com.torberio.bagibagi.receiver;

public interface SmsCodeListener {
    void onCodeReceived(String code);
}
