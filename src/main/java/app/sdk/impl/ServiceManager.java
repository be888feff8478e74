/*
 * Starts the SDK. It builds one AccountApiClient, shares it with LoginManager, initialises
 * AppsFlyerManager and registers for conversion data. Login begins when conversion data arrives or
 * after a ten-second fallback, whichever comes first. The conversion data is then passed on to the
 * SDK result callback.
 */
package app.sdk.impl;

import android.content.Context;
import android.os.Handler;

import app.appsflyer.AppFlyerDataBeans;
import app.appsflyer.AppsFlyerManager;
import app.appsflyer.BeansListener;
import config.AppConfig;
import sdkcore.SdkFacade;

public class ServiceManager implements SdkService {

    private static ServiceManager instance;
    private LoginController loginController;
    private AccountApiClient accountApi;
    /**
     * new Handler() binds to the constructing thread's Looper, so the first getInstance call must
     * run on a thread that has one, such as the main thread.
     */
    private Handler handler = new Handler();
    private Context context;

    /**
     * 获取服务管理实例
     */
    public static SdkService getInstance(Context context) {
        if (instance == null) {
            synchronized (ServiceManager.class) {
                if (instance == null) {
                    instance = new ServiceManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private ServiceManager(Context context) {
        this.context = context;
        this.accountApi = new AccountApiClient(context);
        this.loginController = LoginManager.getInstance(context);
        this.loginController.setApi(accountApi);
    }

    private void onConversionData(AppFlyerDataBeans data) {
        // Cancels the pending fallback login; ensureLogin then starts a login only if none has
        // started yet.
        handler.removeCallbacksAndMessages(null);
        loginController.ensureLogin();
        BeansListener listener = SdkFacade.getResultCallback();
        if (listener != null) {
            listener.onDataReceived(data);
        }
    }

    @Override
    public void start() {
        AppsFlyerManager manager = AppsFlyerManager.INSTANCE;
        manager.configureDeviceIds(false, SdkFacade.getApplication());
        manager.registerListener(this::onConversionData);
        manager.init(SdkFacade.getApplication(), SdkFacade.getAppKey(), AppConfig.instance.getPrdId());
        handler.postDelayed(this::login, 10000);
    }


    public void login() {
        loginController.startLogin();
    }


}
