// Stand-in for the Adxmi SDK (not served): called members only.
package net.adxmi.android.os;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PointsManager {
    private static PointsManager instance;
    final List<PointsChangeNotify> changeNotifies = new ArrayList<>();
    final List<PointsEarnNotify> earnNotifies = new ArrayList<>();

    public static synchronized PointsManager getInstance(Context context) {
        if (instance == null) {
            instance = new PointsManager();
        }
        return instance;
    }

    /**
     * In this stub these listeners are only stored and never called, whereas the SDK notifies them
     * when the balance changes.
     */
    public void registerNotify(PointsChangeNotify notify) {
        if (!changeNotifies.contains(notify)) {
            changeNotifies.add(notify);
        }
    }

    public void unRegisterNotify(PointsChangeNotify notify) {
        changeNotifies.remove(notify);
    }

    public void registerPointsEarnNotify(PointsEarnNotify notify) {
        if (!earnNotifies.contains(notify)) {
            earnNotifies.add(notify);
        }
    }

    public void unRegisterPointsEarnNotify(PointsEarnNotify notify) {
        earnNotifies.remove(notify);
    }
}
