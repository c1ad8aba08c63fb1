package com.lansavio;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Every level goes both to logcat under one tag and to the file sink, except trace, which reaches
 * only the file.
 */
public class AppLog {
   public static final String TAG = "LansaVio";
   private static final String SEPARATOR = " >>> ";
   /**
    * Created when the class loads, so it is bound to that thread's Looper; loading on a thread
    * without one throws.
    */
   private static final Handler handler = new Handler();
   private static final FileLogger sink = FileLogger.getInstance();

   public static void info(String msg) {
      Log.i("LansaVio", msg);
      sink.log("INFO >>> " + msg);
   }

   public static void info(String msg, Throwable th) {
      Log.i("LansaVio", msg, th);
      sink.log("INFO >>> " + msg + " >>> " + stackTraceOf(th));
   }

   public static void info(String tag, String msg, Throwable th) {
      msg = tag + " >>> " + msg;
      Log.i("LansaVio", msg, th);
      sink.log("INFO >>> " + msg + " >>> " + stackTraceOf(th));
   }

   public static void error(Throwable th) {
      Log.e("LansaVio", null, th);
      sink.log("ERROR >>> " + stackTraceOf(th));
   }

   public static void error(String msg) {
      Log.e("LansaVio", msg);
      sink.log("ERROR >>> " + msg);
   }

   public static void error(String msg, Throwable th) {
      Log.e("LansaVio", msg, th);
      sink.log("ERROR >>> " + msg + " >>> " + stackTraceOf(th));
   }

   public static void error(String tag, String msg, Throwable th) {
      msg = tag + " >>> " + msg;
      Log.e("LansaVio", msg, th);
      sink.log("ERROR >>> " + msg + " >>> " + stackTraceOf(th));
   }

   public static void echo(String msg) {
      postEcho(msg, 0);
      Log.i("LansaVio", msg);
      sink.log("ECHO >>> " + msg);
   }

   /**
    * Differs from echo only in the length value handed to EchoTask.
    */
   public static void echoDebug(String msg) {
      postEcho(msg, 1);
      Log.i("LansaVio", msg);
      sink.log("ECHO >>> " + msg);
   }

   public static void tracePair(String tag1, String tag2) {
      tag1 = tag1 + " >>> " + tag2;
      sink.log("TRACE >>> " + tag1);
   }

   public static void trace(String msg) {
      sink.log("TRACE >>> " + msg);
   }

   public static void infoDetail(String tag, String detail) {
      info(tag + " >>> " + detail);
   }

   public static void infoValue(String tag, String name, Object value) {
      infoDetail(tag, name + " " + value);
   }

   public static void infoPair(String tag1, String tag2) {
      info(tag1 + " >>> " + tag2);
   }

   private static String stackTraceOf(Throwable th) {
      StringWriter stw = new StringWriter();
      PrintWriter writer = new PrintWriter(stw);
      th.printStackTrace(writer);
      // The message comes first, then the full printed trace, so the file keeps the cause chain
      // too.
      return th.getMessage() + "\n" + stw.toString();
   }

   // Shows the message on the main thread via the app context.
   private static void postEcho(String msg, int length) {
      Context ctx = LansaVioHook.getAppContext();
      // Without a context nothing is shown; the failure is logged and the echo is dropped.
      if(ctx == null) {
         error("can\'t echo: context is null");
         return;
      }

      handler.post(new EchoTask(ctx, msg, length));
   }
}
