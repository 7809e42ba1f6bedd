// Stand-in for the Adxmi SDK (not served): called members only.
package net.adxmi.android.os;

public interface PointsChangeNotify {
    void onPointBalanceChange(int pointAmount);
}
