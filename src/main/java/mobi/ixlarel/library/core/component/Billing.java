package mobi.ixlarel.library.core.component;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the in-app billing service: it keeps the purchased skus of this process only.
 * Nothing in the project buys, so every sku answers unpaid unless a test marks it.
 */
public class Billing {
    private static Set<String> _purchasedSkus = new HashSet<>();

    public static boolean isPurchased(Context context, String sku) {
        return _purchasedSkus.contains(sku);
    }

    /**
     * Only tests call this.
     */
    @VisibleForTesting
    public static void setPurchased(String sku, boolean purchased) {
        if (purchased) {
            _purchasedSkus.add(sku);
        } else {
            _purchasedSkus.remove(sku);
        }
    }
}
