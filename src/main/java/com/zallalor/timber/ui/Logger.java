/*
 * Logging sink that does nothing: log discards both its tag and its message.
 */
package com.zallalor.timber.ui;

public class Logger {

    public static void log(String tag, String message){
    }
}
