package ru.threeguns.engine.billing;

import android.app.Activity;

import kh.hyper.event.EventManager;
import kh.hyper.utils.HL;

import ru.threeguns.event.PaymentEvent;
import ru.threeguns.event.handler.PaymentHandler;
import ru.threeguns.manager.PaymentManager;

/**
 * Stand-in for the platform SDK's billing. It takes no money: each payment is answered unpaid
 * (PaymentEvent 2). The payment stays open, its handler hearing the PaymentEvents on
 * EventManager.instance, until payFinish() or the next payment.
 */
public class PaypalPaymentManagerImpl extends PaymentManager {

    private PaymentHandler openPayment;

    @Override
    public void requestPay(Activity activity, PaymentRequest request, PaymentHandler handler) {
        payFinish();
        openPayment = handler;
        EventManager.instance.register(handler);
        HL.w("requestPay " + request + ": answered unpaid");
        EventManager.instance.dispatch(new PaymentEvent(2, null));
    }

    public void payFinish() {
        if (openPayment != null) {
            EventManager.instance.unregister(openPayment);
            openPayment = null;
        }
    }
}
