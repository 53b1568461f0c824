/*
 * Lazily created singleton that writes errors to Logcat and also reports them through StatService
 * as exceptions and events. Reports use the context stored by setContext, so setContext should be
 * called before e or the two-argument event. Debug output only goes to Logcat and only when
 * GfKeys.DEBUG is true.
 */
package com.baidu.aip.face.door.gfpay;

import android.content.Context;
import android.util.Log;

import com.baidu.mobstat.StatService;

public class GfLog {
    private static GfLog ins = null;
    public static GfLog ins(){
        if (ins == null) {
            ins = new GfLog();
        }
        return ins;
    }

    private Context context = null;
    /**
     * Logs the throwable, prints its stack, records it as an exception and also sends an "错误"
     * event carrying its message.
     */
    public void e(Throwable throwable){
        Log.e(GfKeys.LOGTAG,throwable.toString());
        throwable.printStackTrace();
        StatService.recordException(context,throwable);
        event(context, "错误", throwable.getMessage());
    }
    public void e(String tag,String out){
        Log.e(tag,out);
        event(context, "错误", out);
    }

    public void setContext(Context context){
        this.context = context;
    }

    public void d(String out){
        d(GfKeys.LOGTAG,out);
    }

    public void d(String tag,String out){
        if (GfKeys.DEBUG){
            Log.d(tag,out);
        }
    }
    public void e(String out){
        e(GfKeys.LOGTAG,out);
    }

    public void event(String type, String msg) {
        event(context, type, msg);
    }

    public void event(Context context, String type, String msg) {
        StatService.onEvent(context, type, msg);
    }



}
