/*
 * Adapts RxJava's Observer to responses wrapped in HttpResult, sorting each one into success or
 * error hooks that subclasses override. onNext splits server results by isSuccess, and onError
 * turns transport failures into localized messages through the string error hook. The string hook
 * forwards to the code hook with code 0 unless the serverError flag is set, so a server failure
 * reaches the code hook only once, with its real code. The code hook clears the login token and
 * opens the login screen for either of two specific codes.
 */
package com.selvolio.chainup.net.retrofit;

import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonParseException;
import com.selvolio.chainup.R;
import com.selvolio.chainup.app.ChainUpApp;
import com.selvolio.chainup.manager.LoginManager;
import com.selvolio.chainup.net.api.HttpResult;
import com.selvolio.chainup.ui.newi.NewLoginActivity;
import com.selvolio.chainup.util.NetworkUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.SocketException;
import java.util.concurrent.TimeoutException;

/**
 *
 * 注意这里的T就是HttpResult 紧紧就是返回的Data类型
 */
public abstract class NetObserver<T> implements Observer<HttpResult<T>> {

    /** True while onNext hands a server failure to the message hook, which then forwards nothing. */
    private boolean serverError;


    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(HttpResult<T> result) {
        if (result.isSuccess()) {//成功结果
            Log.d("====NetObserver====", "data:" + result.toString());
            // With data, both success hooks run, the one-argument hook first; without data only
            // the one-argument hook runs, with null, so subclasses must accept a null payload.
            if (result.hasData()) {//有业务数据
                T data = result.getData();
                onHandleSuccess(data);
                onHandleSuccess(data, result.getMsg());
            }else {//无业务数据
                onHandleSuccess(null);
            }
        } else {//失败
            // Failure calls both hooks once each; the string hook does not forward code 0 here, so
            // the two-argument hook runs once, with the parsed code.
            serverError = true;
            onHandleError(result.getMsg());
            serverError = false;
            // getCode must hold a decimal integer, or parseInt throws after the string hook has
            // already run.
            onHandleError(Integer.parseInt(result.getCode()), result.getMsg());
        }
    }

    /**
     * Connectivity is checked first, so any error while offline reports the disconnect message;
     * otherwise the first matching exception type wins, and unmatched types get the same generic
     * message as SocketException.
     */
    @Override
    public void onError(Throwable e) {
//判断有没有网络
        if (!NetworkUtils.isNetworkAvailable(ChainUpApp.appContext))
            onHandleError(ChainUpApp.appContext.getString(R.string.warn_net_disconnect));
        else if (e instanceof SocketException)
            onHandleError(ChainUpApp.appContext.getString(R.string.warn_net_exception));
        else if (e instanceof TimeoutException)
            onHandleError(ChainUpApp.appContext.getString(R.string.warn_request_timeout));
        else if (e instanceof JsonParseException)
            onHandleError(ChainUpApp.appContext.getString(R.string.warn_data_parse_failed));
        else onHandleError(ChainUpApp.appContext.getString(R.string.warn_net_exception));



    }

    @Override
    public void onComplete() {

    }

    /**
     * 成功接口
     */
    protected abstract void onHandleSuccess(T data);

    /**
     * 成功接口 ，带消息
     */
    protected void onHandleSuccess(T data, String msg) {

    }

    /**
     * 错误接口
     *
     * @param msg 错误的描述
     */
    protected void onHandleError(String msg) { if (!serverError) onHandleError(0, msg); }

    /**
     * 错误码
     *
     * @param msg 错误的描述
     */
    protected void onHandleError(int code, String msg) {

        // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required for
        // startActivity to launch the login screen from here.
        if (code == 10021 || code == 10002) {
            LoginManager.getInstance().clearToken();//清楚登陆标志
            Intent intent_login = new Intent(ChainUpApp.appContext, NewLoginActivity.class);
            intent_login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ChainUpApp.appContext.startActivity(intent_login);
        }
    }

}
