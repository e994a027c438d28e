/*
 * Receives WeChat payment results and forwards them to the game's event system. The WeChat API
 * object is built in onCreate and is handed each launching intent, both there and in onNewIntent.
 * It then calls back onReq or onResp on this activity. Only pay responses act: they dispatch a
 * PaymentEvent, close the activity and notify the PayPal payment manager.
 */
package com.game.originallegend.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import kh.hyper.core.Module;
import kh.hyper.event.EventManager;
import kh.hyper.utils.HL;

import ru.threeguns.engine.billing.PaypalPaymentManagerImpl;
import ru.threeguns.event.PaymentEvent;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the intent just handed to the
        // SDK.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            HL.w(">>>>>>>>>>>>>>>>>>--------:" + resp.errCode);
            // errCode 0 dispatches event code 0; any nonzero errCode dispatches code 2.
            if (resp.errCode == 0) {
                EventManager.instance.dispatch(new PaymentEvent(0, null));
            }else {
                EventManager.instance.dispatch(new PaymentEvent(2, null));
            }
            finish();
            // The payment manager is notified after finish is requested, for success and failure
            // alike.
            PaypalPaymentManagerImpl paypal = Module.of(PaypalPaymentManagerImpl.class);
            paypal.payFinish();
        }
    }

}
