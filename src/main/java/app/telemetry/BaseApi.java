/*
 * Gives subclasses the application Context held by the shared AppContextHolder instance.
 */
package app.telemetry;

import android.content.Context;

import appcontext.AppContextHolder;

/**
 * @desc 提供应用Context的基类
 */
public abstract class BaseApi {

    public Context getContext(){
        return AppContextHolder.getInstance().context;
    }
}
