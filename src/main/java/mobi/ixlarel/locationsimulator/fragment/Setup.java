/*
 * Shows setup instructions for one of two system steps, picked by the enum name passed under
 * ARG_ACTION, and its button opens the matching system settings screen. The same action value
 * drives both the texts chosen in onViewCreated and the intent fired on click.
 */
package mobi.ixlarel.locationsimulator.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.locationsimulator.R;

public class Setup extends BaseFragment {
    /**
     * Argument key whose value must be the name of an ACTIONS constant.
     */
    public final static String ARG_ACTION = "ARG_ACTION";

    public enum ACTIONS {
        DEV_ENABLE,
        MOCK_ENABLE,
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setup, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button btnGo = view.findViewById(R.id.btnGo);
        TextView lblTitle = view.findViewById(R.id.lblTitle);
        TextView lblDesc1 = view.findViewById(R.id.lblDesc1);
        TextView lblDesc2 = view.findViewById(R.id.lblDesc2);
        TextView lblDesc3 = view.findViewById(R.id.lblDesc3);

        // valueOf throws on a null or unknown name, and getArguments must be non-null, so the
        // fragment has to be created with this argument set.
        final ACTIONS action = ACTIONS.valueOf(getArguments().getString(ARG_ACTION));

        switch (action) {
            case DEV_ENABLE: {
                lblTitle.setText(R.string.setup_dev_enable_title);
                lblDesc1.setText(R.string.setup_dev_enable_desc1);
                lblDesc2.setText(R.string.setup_dev_enable_desc2);
                lblDesc3.setText(R.string.setup_dev_enable_desc3);
                btnGo.setText(R.string.setup_dev_enable_button_text);
                break;
            }
            case MOCK_ENABLE: {
                lblTitle.setText(R.string.setup_mock_enable_title);
                lblDesc1.setText(R.string.setup_mock_enable_desc1);
                // API 23 (M) and older get their own second and third description texts.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    lblDesc2.setText(R.string.setup_mock_enable_desc2_API23);
                    lblDesc3.setText(R.string.setup_mock_enable_desc3_API23);
                } else {
                    lblDesc2.setText(R.string.setup_mock_enable_desc2);
                    lblDesc3.setText(R.string.setup_mock_enable_desc3);
                }
                btnGo.setText(R.string.setup_mock_enable_button_text);
                break;
            }
            default: {
            }
        }

        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (action) {
                    case DEV_ENABLE: {
                        // Opens the system device-info screen.
                        startActivity(new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS));
                        break;
                    }
                    case MOCK_ENABLE: {
                        // Opens the system developer options screen.
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                        break;
                    }
                    default: {
                    }
                }
            }
        });
    }
}
