/*
 * Sets up the MockLocation singleton once per process, before any activity or service runs, and
 * keeps debug mode and the welcome screen off.
 */
package mobi.ixlarel.locationsimulator;

import mobi.ixlarel.library.core.component.BaseApp;
import mobi.ixlarel.locationsimulator.object.MockLocation;

public class App extends BaseApp {

    @Override
    public void onCreate() {
        super.onCreate();
        MockLocation.init(this);
    }

    @Override
    public boolean isGradleDebugMode() {
        return false;
    }

    @Override
    public boolean isWelcomeScreenEnabled() {
        return false;
    }
}
