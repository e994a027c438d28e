package ru.threeguns.event;

/**
 * Stand-in for the platform SDK's payment result: code 0 paid, 1 cancelled by the player, 2 failed,
 * 3 in process.
 */
public class PaymentEvent {

    public final int code;
    public final String orderId;

    public PaymentEvent(int code, String orderId) {
        this.code = code;
        this.orderId = orderId;
    }
}
