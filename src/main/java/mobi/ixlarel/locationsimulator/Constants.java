/*
 * Shared keys: the intent action that stops mocking, the channel and id of the foreground
 * notification, and a preference flag name.
 */
package mobi.ixlarel.locationsimulator;

public class Constants {
    public interface ACTION {
        public static String STOP_MOCK_LOCATION = "mobi.ixlarel.locationsimulator.stopmocklocation";
    }

    public interface NOTIFICATION {
        public static String CHANNEL_ID = "mock_status_channel_id";
        public static String CHANNEL_NAME = "Mock Status";
        public static int ID = 8031;
    }

    public interface PREF_KEY {
        String GUIDE_ADD_MOCK_GOT_IT = "GUIDE_ADD_MOCK_GOT_IT";
    }
}
