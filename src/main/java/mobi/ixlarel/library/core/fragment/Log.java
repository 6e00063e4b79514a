/*
 * Displays the log text stored in BaseApp.Prefs under Utils.PREF_KEY_UTILS_LOG and re-reads it
 * every second through a self-rescheduling Handler callback. The clear button empties the stored
 * text, and the label picks up the change on the next tick. onDestroyView cancels the loop, and
 * onViewCreated starts it again with the new view.
 */
package mobi.ixlarel.library.core.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.component.BaseApp;
import mobi.ixlarel.library.core.utils.Utils;

public class Log extends BaseFragment {
    TextView _lblLog;

    Handler _handler;
    Runnable _runnable;

    public Log() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate on the main thread, so the callbacks run there and may touch views.
        _handler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view.
        // BaseFragment.onViewCreated later adds the message box into this root.
        return inflater.inflate(R.layout.log, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _lblLog = view.findViewById(R.id.lblLog);
        View btn = view.findViewById(R.id.btnClear);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the stored text is cleared. The label updates within a second, at the next
                // refresh.
                BaseApp.Prefs.edit().putString(Utils.PREF_KEY_UTILS_LOG, "").apply();
            }
        });

        // refresh the log text every second
        _runnable = new Runnable() {
            @Override
            public void run() {
                _lblLog.setText(BaseApp.Prefs.getString(Utils.PREF_KEY_UTILS_LOG, ""));
                // Each run schedules the next one, so the loop continues until removeCallbacks
                // runs.
                _handler.postDelayed(_runnable, 1000);
            }
        };

        // The first refresh comes after one second, so until then the label shows whatever the
        // layout defines.
        _handler.postDelayed(_runnable, 1000);
    }

    @Override
    public void onDestroyView() {
        // The repeating refresh stops with its view; onViewCreated starts it again.
        _handler.removeCallbacks(_runnable);
        super.onDestroyView();
    }
}
