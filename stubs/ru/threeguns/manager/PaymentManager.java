/*
 * Only holds request fields for requestPay; toString joins them with spaces, so unset strings
 * print as null and the amount as 0.
 */
package ru.threeguns.manager;

import android.app.Activity;

import ru.threeguns.event.handler.PaymentHandler;

/** Stand-in for the platform SDK's payment service. */
public abstract class PaymentManager {

    public static class PaymentRequest {
        private String productId;
        private String productName;
        private String productDescription;
        private int amount;
        private String currency;
        private String serverId;
        private String gameExtra;

        public void setProductId(String productId) { this.productId = productId; }
        public void setProductName(String productName) { this.productName = productName; }
        public void setProductDescription(String description) { this.productDescription = description; }
        public void setAmount(int amount) { this.amount = amount; }
        public void setCurrency(String currency) { this.currency = currency; }
        public void setServerId(String serverId) { this.serverId = serverId; }
        public void setGameExtra(String gameExtra) { this.gameExtra = gameExtra; }

        @Override
        public String toString() {
            return productId + " " + productName + " " + productDescription + " " + amount + " "
                    + currency + " server " + serverId + " extra " + gameExtra;
        }
    }

    public abstract void requestPay(Activity activity, PaymentRequest request, PaymentHandler handler);
}
