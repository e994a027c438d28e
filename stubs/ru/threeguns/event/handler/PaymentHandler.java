/*
 * Routes PaymentEvent codes: 0 success, 1 cancel, 3 in-process, others failure; other event types
 * are ignored.
 */
package ru.threeguns.event.handler;

import kh.hyper.event.EventManager;

import ru.threeguns.event.PaymentEvent;

/** Stand-in for the platform SDK's payment handler: hears PaymentEvents while its payment is open. */
public abstract class PaymentHandler implements EventManager.Handler {

    protected abstract void onPaymentSuccess(PaymentEvent paymentEvent);

    protected abstract void onPaymentFailed();

    protected abstract void onUserCancel();

    protected abstract void onPaymentInProcess();

    @Override
    public void handle(Object event) {
        if (!(event instanceof PaymentEvent)) {
            return;
        }
        PaymentEvent paymentEvent = (PaymentEvent) event;
        switch (paymentEvent.code) {
            case 0:
                onPaymentSuccess(paymentEvent);
                break;
            case 1:
                onUserCancel();
                break;
            case 3:
                onPaymentInProcess();
                break;
            default:
                onPaymentFailed();
                break;
        }
    }
}
