/*
 * Joins the bodies of all PDUs in an incoming SMS broadcast. When the text contains both the
 * BAGIBAGI: prefix and "kode konfirmasi", it passes the next five characters, trimmed, to the
 * registered listener. The resulting text is also shown in a toast.
 */
package com.torberio.bagibagi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

public class SmsReceiver extends BroadcastReceiver {

    private SmsCodeListener listener;

    public void setListener(SmsCodeListener listener){
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Object[] smsextras = (Object[]) extras.get("pdus");

            SmsMessage[] smsmsg = new SmsMessage[smsextras.length];
            String msg = "";
            for (int msgIdx = 0; msgIdx < smsmsg.length; msgIdx++) {
                smsmsg[msgIdx] = SmsMessage.createFromPdu((byte[]) smsextras[msgIdx]);

                msg += smsmsg[msgIdx].getMessageBody().toString();
                msg += "\n";
            }

            // Each part ends with a newline, and the sender's address is appended after "----".
            String body = msg + "----" + smsmsg[0].getOriginatingAddress();
            int indextStart=body.indexOf("BAGIBAGI:");
            int indexEnd=body.indexOf("kode konfirmasi");
            Log.i("", "SmsReceiver get :"
                    + indextStart+" -- "
                    + indexEnd);
            if (indextStart!=-1 && indexEnd!=-1 ) {
                // the code is read right after the located prefix
                int codeStart=indextStart+"BAGIBAGI:".length();
                // Takes up to five characters, and min keeps substring from running past the end.
                // For example, "BAGIBAGI: 1234 kode konfirmasi" yields " 1234", which is trimmed
                // to "1234".
                int codeEnd=Math.min(codeStart+5, body.length());
                Log.i("", "SmsReceiver get indextStart:" + codeStart +" --indexEnd "+codeEnd);
                body=body.substring(codeStart,codeEnd);
                if(listener!=null){
                    listener.onCodeReceived(body.trim());
                }
            }

            Log.i("", "SmsReceiver get :"
                    + indextStart+" -- "
                    + indexEnd);

            // Shows the cut code when both markers matched, otherwise the whole text with the
            // sender.
            Toast.makeText(context, "" + body,Toast.LENGTH_LONG).show();

        }
    }

}
