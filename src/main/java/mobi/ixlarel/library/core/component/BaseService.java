package mobi.ixlarel.library.core.component;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base for started services; none of them is bound.
 */
public class BaseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
