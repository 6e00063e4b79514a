package mobi.ixlarel.library.core.ads;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.LinkedList;
import java.util.Queue;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.component.BaseApp;
import mobi.ixlarel.library.core.component.Billing;
import mobi.ixlarel.library.core.utils.Utils;

public class Ecpm {
    /**
     * Reads the mediation settings for this app and hands provider queues and a refresh interval
     * to the listener. It does nothing, and never calls the listener, when the ads-free item is
     * purchased.
     */
    public static void getResult(final Context context, final EcpmListener listener) {
        if (!Billing.isPurchased(context, context.getString(R.string.inapp_ads_free_id))) {
            final String node = context.getString(R.string.firebase_db_ref_ecpm_mediation_node);
            // A blank node only logs in debug builds and throws in release builds; either way no
            // read is made.
            if (node.trim().isEmpty()) {
                if (BaseApp.IsDebug) {
                    Utils.log(context, "App specific node cannot be empty");
                }
                else throw new RuntimeException("App specific node cannot be empty");
                return;
            }
            // For example node "myapp" reads "ecpm_mediation/myapp", or
            // "ecpm_mediation_debug/myapp" in debug builds.
            final String PATH = String.format("ecpm_mediation%s/%s", (BaseApp.IsDebug) ? "_debug" : "", node);
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference(PATH);
            // A single read of the current value, not a live subscription.
            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Queue<String> bannerQueue = new LinkedList<>();
                    Queue<String> rectangleQueue = new LinkedList<>();
                    // Used when the snapshot has no reload_seconds child.
                    int refreshSeconds = 30;
                    for (DataSnapshot item : dataSnapshot.getChildren()) {
                        String key = item.getKey();
                        if (key.equals("ecpm_banner")) {
                            String value = item.getValue(String.class);
                            // A blank value falls back to the default order. Splitting on ';'
                            // turns "admob;house" into the queue [admob, house].
                            if (value.trim().isEmpty())
                                // Default order
                                value = "fb_native;fb_banner;admob;house";
                            for (String t : value.split(";")){
                                bannerQueue.add(t);
                            }
                        }
                        else if (key.equals("ecpm_rectangle")) {
                            String value = item.getValue(String.class);
                            if (value.trim().isEmpty())
                                // Default order
                                value = "fb_native;fb_rec;admob;mopub_native;house";
                            for (String t : value.split(";")) {
                                rectangleQueue.add(t);
                            }
                        }
                        else if (key.equals("reload_seconds")) {
                            // Accepts either a stored string such as "45" or a stored number,
                            // giving 45 in both cases.
                            refreshSeconds = (item.getValue() instanceof String)
                                    ? Integer.valueOf(item.getValue(String.class))
                                    : item.getValue(Integer.class);
                        }
                    }

                    // A queue stays empty when its key is absent; an AdUnit given an empty queue
                    // peeks null and starts nothing.
                    listener.onEcpmDataReady(bannerQueue, rectangleQueue, refreshSeconds);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // On cancellation the listener is not called, so no ad units receive queues
                    // from this read.
                    AdUnit.adLog("Ecpm", "FirebaseDatabase Error: " + databaseError.getMessage() + " ; " + databaseError.getDetails());
                }
            });
        }
    }

    /**
     * Receives the banner queue, the rectangle queue and the refresh interval in seconds, in that
     * order.
     */
    public interface EcpmListener {
        void onEcpmDataReady(Queue<String> bannerQueue, Queue<String> rectangleQueue, int refreshSeconds);
    }
}
