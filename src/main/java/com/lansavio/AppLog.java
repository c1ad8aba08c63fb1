/*
 * Sends each message both to the Android log under one fixed tag and to a file sink, where every
 * line starts with a level word and its parts are joined by " >>> ". The echo methods also post a
 * toast, while the trace methods write to the file sink only. The handler is created when the
 * class is first initialized, so it is bound to the looper of that thread.
 */
package com.lansavio;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AppLog {
   public static final String TAG = "LansaVio";
   private static final String SEPARATOR = " >>> ";
   private static final Handler handler = new Handler();
   private static final FileLogger sink = FileLogger.getInstance();

   public static void info(String msg) {
      Log.i(TAG, msg);
      sink.log("INFO" + SEPARATOR + msg);
   }

   /**
    * The sink line reads INFO >>> msg >>> followed by the exception message, a newline and the
    * full stack trace.
    */
   public static void info(String msg, Throwable th) {
      Log.i(TAG, msg, th);
      sink.log("INFO" + SEPARATOR + msg + SEPARATOR + stackTraceOf(th));
   }

   /**
    * The caller's tag is folded into the message text; the Android log tag stays TAG.
    */
   public static void info(String tag, String msg, Throwable th) {
      msg = tag + SEPARATOR + msg;
      Log.i(TAG, msg, th);
      sink.log("INFO" + SEPARATOR + msg + SEPARATOR + stackTraceOf(th));
   }

   public static void error(Throwable th) {
      Log.e(TAG, null, th);
      sink.log("ERROR" + SEPARATOR + stackTraceOf(th));
   }

   public static void error(String msg) {
      Log.e(TAG, msg);
      sink.log("ERROR" + SEPARATOR + msg);
   }

   public static void error(String msg, Throwable th) {
      Log.e(TAG, msg, th);
      sink.log("ERROR" + SEPARATOR + msg + SEPARATOR + stackTraceOf(th));
   }

   public static void error(String tag, String msg, Throwable th) {
      msg = tag + SEPARATOR + msg;
      Log.e(TAG, msg, th);
      sink.log("ERROR" + SEPARATOR + msg + SEPARATOR + stackTraceOf(th));
   }

   /**
    * The toast is posted first; if no context is available it is skipped with an error line, but
    * the log lines below are still written. echoDebug differs only by the long duration.
    */
   public static void echo(String msg) {
      postEcho(msg, Toast.LENGTH_SHORT);
      Log.i(TAG, msg);
      sink.log("ECHO" + SEPARATOR + msg);
   }

   public static void echoDebug(String msg) {
      postEcho(msg, Toast.LENGTH_LONG);
      Log.i(TAG, msg);
      sink.log("ECHO" + SEPARATOR + msg);
   }

   /**
    * Only the file sink receives trace output; nothing goes to the Android log.
    */
   public static void tracePair(String tag, String msg) {
      msg = tag + SEPARATOR + msg;
      sink.log("TRACE" + SEPARATOR + msg);
   }

   public static void trace(String msg) {
      sink.log("TRACE" + SEPARATOR + msg);
   }

   public static void infoDetail(String tag, String detail) {
      info(tag + SEPARATOR + detail);
   }

   /**
    * With tag T, name count and value 3 this logs T >>> count 3 through info.
    */
   public static void infoValue(String tag, String name, Object value) {
      infoDetail(tag, name + " " + value);
   }

   public static void infoPair(String tag, String msg) {
      info(tag + SEPARATOR + msg);
   }

   /**
    * th must be non-null, since printStackTrace is called on it.
    */
   private static String stackTraceOf(Throwable th) {
      StringWriter stw = new StringWriter();
      PrintWriter writer = new PrintWriter(stw);
      th.printStackTrace(writer);
      return th.getMessage() + "\n" + stw.toString();
   }

   // Shows the message on the main thread via the app context.
   private static void postEcho(String msg, int length) {
      Context ctx = LansaVioHook.getAppContext();
      if(ctx == null) {
         error("can't echo: context is null");
         return;
      }

      handler.post(new EchoTask(ctx, msg, length));
   }
}
