// Stand-in for the Adxmi SDK (not served): called members only.
package net.adxmi.android.os;

public class OffersBrowserConfig {
    static String browserTitleText;
    static int browserTitleBackgroundColor;
    static boolean pointsLayoutVisible = true;

    public static void setBrowserTitleText(String text) {
        browserTitleText = text;
    }

    public static void setBrowserTitleBackgroundColor(int color) {
        browserTitleBackgroundColor = color;
    }

    public static void setPointsLayoutVisibility(boolean visible) {
        pointsLayoutVisible = visible;
    }
}
