/*
 * Dims the host activity's window by overriding its own screen brightness, and can hand brightness
 * back to the system setting. Requests run on the UI thread, are clamped to 0..1 and go through
 * setBrightness, which never sets the window brighter than the current system setting unless
 * forced. m_bIsDark records that an override is active. That lets resume, run whenever the window
 * regains focus, lower the window again if the system setting has since dropped. Init must have
 * stored an activity before any request arrives.
 */
package com.brimemex.lingxiao.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.WindowManager;

import com.brimemex.lingxiao.MainActivity;
import com.brimemex.lingxiao.sdkmanager.SdkModuleBase;

import java.math.BigDecimal;
import java.util.Map;

public class BrightManager extends SdkModuleBase {

    /**
     * Set by every BrightnessSetValue call and cleared by BrightnessRecover; resume does nothing
     * while it is false.
     */
    private boolean m_bIsDark = false;
    private Activity m_Activity = null;
    private static BrightManager instance = null;

    public static BrightManager GetInstance() {
        if (instance == null) {
            instance = new BrightManager();
        }
        return instance;
    }


    @Override
    public void init(String moduleName, MainActivity context) {
        super.init(moduleName, context);
        this.Init(context);
    }

    void Init(Activity act){
        m_Activity = act;
        m_bIsDark = false;
    }

    public void BrightnessSetValue(Map<String, Object> paramMap) {
        // brightValue must arrive as a BigDecimal and isForce as a boolean, or these casts throw.
        Float brightValue = ((BigDecimal) (paramMap.get("brightValue"))).floatValue();
        boolean isForce = ((boolean) (paramMap.get("isForce")));
        BrightnessSetValue(brightValue, isForce);
    }

    public void BrightnessSetValue(final float brightValue, final boolean isForce) {
        m_Activity.runOnUiThread(() -> {
                    float brighnessValue = brightValue;
                    m_bIsDark = true;
                    // Out-of-range requests are clamped, so 1.7 is applied as 1.0 and -0.2 as 0.0.
                    if (brighnessValue < 0.0f) {
                        brighnessValue = 0.0f;
                    } else if (brighnessValue > 1.0f) {
                        brighnessValue = 1.0f;
                    }
                    setBrightness(m_Activity, brighnessValue, isForce);
                }
        );
    }

    public void BrightnessRecover()
    {
        m_Activity.runOnUiThread(()->{
            m_bIsDark = false;
            // A window brightness of -1 means no override, so the window follows the system
            // setting; the unforced cap never lowers it, since no system value is below -1.
            setBrightness(m_Activity, -1.0f, false);
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus)
        {
            m_Activity.runOnUiThread(this::resume);
        }
    }

    public void resume()
    {
        if(m_bIsDark == false)
        {
            return ;
        }

        float systemBrightness = getSystemBrightness(m_Activity);
        float BrightnessSet = getAppBrightness(m_Activity);
        // This only ever lowers the window: if the setting drops from 200 to 100 while the window
        // holds 0.78, the window is reset to about 0.39.
        if (systemBrightness < BrightnessSet) {
            this.BrightnessSetValue(systemBrightness, false);
        }
    }


    private static float getSystemBrightness(Activity activity) {
        if(activity == null)
        {
            return 0.0f;
        }
        ContentResolver contentResolver = activity.getContentResolver();
        int systemBrightness = 0;
        try {
            systemBrightness = Settings.System.getInt(contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Converts the 0..255 setting to the window's 0..1 scale, e.g. 128 gives about 0.502; a
        // missing setting reads as 0.
        return systemBrightness / 255.0f;
    }

    private static float getAppBrightness(Activity activity) {
        if(activity == null)
        {
            return 0.0f;
        }
        return activity.getWindow().getAttributes().screenBrightness;
    }

    private static void setBrightness(Activity activity, float brightness,boolean isForce) {
        if(activity == null)
        {
            return;
        }
        if (!isForce) {
            float systemBrightness = getSystemBrightness(activity);
            // Caps an unforced request at the system level: with the setting at 128, a request of
            // 0.8 becomes about 0.502.
            if (systemBrightness < brightness && systemBrightness >= 0) {
                brightness = systemBrightness;
            }
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
    }
}
