/*
 * Main screen that checks device settings on each resume. It shows the Setup fragment until
 * developer options are on and this app may mock locations, and only then adds the Map fragment
 * once. The drawer either starts AppService for the status-bar notification or opens the system
 * developer settings.
 */
package mobi.ixlarel.locationsimulator;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.MenuItem;

import mobi.ixlarel.library.core.activity.BaseDrawerActivity;
import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.locationsimulator.fragment.Map;
import mobi.ixlarel.locationsimulator.fragment.Setup;

public class MainActivity extends BaseDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A missing setting reads as 0, so it counts as disabled.
        if (Settings.Global.getInt(getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 0) {
            openSetup(Setup.ACTIONS.DEV_ENABLE);
        } else {
            boolean noMockLocationEnable = false;

            // Up to Android M, mock locations are a global secure toggle; later versions grant
            // them per app through the mock-location app op.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                noMockLocationEnable = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) == 0;
            } else {
                // checkOp throws when this app is not selected as mock location app
                try {
                    AppOpsManager opsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                    opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), "mobi.ixlarel.locationsimulator");
                    noMockLocationEnable = false;
                } catch (SecurityException e) {
                    noMockLocationEnable = true;
                }
            }

            if (noMockLocationEnable) {
                openSetup(Setup.ACTIONS.MOCK_ENABLE);
            } else {
                Map mapFragment = new Map();
                // If a fragment tagged with Map's class name is already present, the newly built
                // instance is dropped and nothing is added.
                if (getSupportFragmentManager().findFragmentByTag(mapFragment.getClass().getSimpleName()) == null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(BaseFragment.ARG_TITLE_RES_ID, R.string.app_name);
                    mapFragment.setArguments(bundle);
                    openFragment(mapFragment, false);
                }
            }
        }
    }

    private void openSetup(Setup.ACTIONS action) {
        Setup setup = new Setup();
        Bundle bundle = new Bundle();
        bundle.putInt(BaseFragment.ARG_TITLE_RES_ID, R.string.setup);
        // The action travels as the enum constant's name, so renaming a constant changes the
        // stored string.
        bundle.putString(Setup.ARG_ACTION, action.name());
        setup.setArguments(bundle);
        openFragment(setup, false);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        super.onNavigationItemSelected(item);

        switch (item.getItemId()) {
            case R.id.drawer_status_bar:
                Intent startIntent = new Intent(this, AppService.class);
                // From Android O a background start must use startForegroundService, and
                // AppService meets its startForeground deadline in onCreate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(startIntent);
                } else {
                    startService(startIntent);
                }
                break;
            case R.id.drawer_dev_setting:
                startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                break;
        }

        // Returning false leaves the tapped drawer item unhighlighted.
        return false;
    }

}
