/*
 * Writes log lines through android.util.Log only when AppConfig.isDebugMode is true, picking the
 * Log method from a LogLevel.
 */
package com.torberio.bagibagi.util;

import android.util.Log;

public class AppLogger {

    /**
     * A null level becomes info and a blank TAG becomes a fixed default tag, while a null TAG
     * throws at trim. With an exception, the text is the message, a line break, then the
     * exception's message, " AT " and its class name, e.g. "load\r\ntimeout AT
     * java.io.IOException".
     */
    public static void logMessage(LogLevel level, String TAG, String message, Exception ex) {

        if( AppConfig.isDebugMode ){
            String s = ex==null ? "" : ex.getMessage() + " AT " + ex.getClass().getName();
            level = level==null ? LogLevel.info : level;
            TAG = TAG.trim().equals("")? "com.example.pulsa" : TAG ;
            ex = ex==null ? new Exception("") : ex;
            try {
                switch (level) {
                    case verbose:
                        Log.v(TAG, message + "\r\n" + s);
                        break;
                    case debug:
                        Log.d(TAG, message + "\r\n" + s);
                        break;
                    case info:
                        Log.i(TAG, message + "\r\n" + s);
                        break;
                    case warn:
                        Log.w(TAG, message + "\r\n" + s);
                        break;
                    case error:
                        Log.e(TAG, message + "\r\n" + s);
                        break;
                }
            } catch (Exception lex) {
                Log.e("com.example.pulsa", lex.getClass().getName() + ": " + lex.getMessage());
            }
        }
    }

}
