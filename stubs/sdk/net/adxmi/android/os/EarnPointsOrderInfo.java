// Stand-in for the Adxmi SDK (not served): called members only.
package net.adxmi.android.os;

public class EarnPointsOrderInfo {
    private final String orderId;
    private final String message;
    private final String customUserId;
    private final int points;
    private final String product;
    private final String appName;

    public EarnPointsOrderInfo(String orderId, String message, String customUserId, int points, String product, String appName) {
        this.orderId = orderId;
        this.message = message;
        this.customUserId = customUserId;
        this.points = points;
        this.product = product;
        this.appName = appName;
    }

    public String getOrderID() {
        return orderId;
    }

    public String getMessage() {
        return message;
    }

    public String getCustomUserID() {
        return customUserId;
    }

    public int getPoints() {
        return points;
    }

    public String getProduct() {
        return product;
    }

    public String getAppName() {
        return appName;
    }
}
