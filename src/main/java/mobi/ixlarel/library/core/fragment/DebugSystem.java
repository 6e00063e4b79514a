/*
 * Lists shortcuts to system settings pages. When the view is created, the list is built from the
 * ITEMS enum in declaration order, and entries that do not apply on this device are dropped. A tap
 * maps the row position back to its ITEMS value through the same filtered list and opens the
 * matching page. MyAdapter renders each entry as a fixed English label in a recycled row.
 */
package mobi.ixlarel.library.core.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.utils.Utils;

public class DebugSystem extends BaseListFragment {

    /**
     * Holds the filtered entries in display order. Both the adapter and onListItemClick index into
     * this list.
     */
    private List<ITEMS> items;

    public DebugSystem() {
        // Required empty public constructor
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list is rebuilt only when the view is created, not on resume, so any change in the
        // device checks appears the next time the view is created.
        items = new ArrayList();
        for(ITEMS s : ITEMS.values()) {
            items.add(s);
        }

        if(Utils.isIgnoreBatteryOptimization(getContext())) {
            items.remove(ITEMS.IGNORE_BATTERY_OPTIMISATION);
        }

        // If both entries are removed, five entries shrink to three and the later rows move up,
        // which is why clicks resolve through items rather than through enum ordinals.
        if(!Utils.isManufacturerBatteryLaunchPageAvailable(getContext())) {
            items.remove(ITEMS.HUAWEI_BATTERY_LAUNCH);
        }

        setListAdapter(new MyAdapter(getContext(), items));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // position refers to the filtered list. For example, when IGNORE_BATTERY_OPTIMISATION is
        // removed but HUAWEI_BATTERY_LAUNCH is kept, position 2 is HUAWEI_BATTERY_LAUNCH.
        ITEMS item = items.get(position);
        switch(item) {
            case LOCATION_SETTING: {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
            break;

            case BATTERY_OPTIMISATION_SETTING: {
                Utils.openBatteryOptimizationPage(getContext());
            }
            break;

            case IGNORE_BATTERY_OPTIMISATION: {
                Utils.promptIgnoreBatteryOptimization(getContext());
            }
            break;

            case HUAWEI_BATTERY_LAUNCH: {
                Utils.openManufacturerBatteryLaunchPage(getContext());
            }
            break;

            case APP_DETAILS: {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package URI made from this app's own package name opens the details page for
                // this app.
                intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * Declaration order sets the default row order before any entries are removed.
     */
    private enum ITEMS {
        LOCATION_SETTING,
        BATTERY_OPTIMISATION_SETTING,
        IGNORE_BATTERY_OPTIMISATION,
        HUAWEI_BATTERY_LAUNCH,
        APP_DETAILS
    }

    /**
     * The layout resource passed to super is 0 because getView inflates its own row layout. The
     * base class supplies the item count.
     */
    class MyAdapter extends ArrayAdapter {
        public MyAdapter(Context context, List objects) {
            super(context, 0, objects);

            _list = objects;
        }

        private class ViewHolder {
            TextView lblTitle;
        }

        private List<ITEMS> _list;

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, so the label lookup runs
            // only when a new row is inflated.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.debug_list_row, null);
                holder = new ViewHolder();

                holder.lblTitle = convertView.findViewById(R.id.lblTitle);
                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder)convertView.getTag();

            final ITEMS item = _list.get(position);
            // This calls the adapter's own getString(ITEMS) below, not Context.getString.
            holder.lblTitle.setText(getString(item));

            return convertView;
        }

        private String getString(ITEMS item) {
            switch(item) {
                case LOCATION_SETTING:
                    return "Location";
                case BATTERY_OPTIMISATION_SETTING:
                    return "Battery Optimization";
                case IGNORE_BATTERY_OPTIMISATION:
                    return "Ignore Battery Optimization";
                case HUAWEI_BATTERY_LAUNCH:
                    return "Huawei Battery Launch";
                case APP_DETAILS:
                    return "App Details";
            }
            // Reached only for an ITEMS value that is not listed in the switch.
            return "Unknown";
        }
    }
}
