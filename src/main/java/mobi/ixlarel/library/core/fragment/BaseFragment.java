/*
 * Base class for support-library fragments. On create it reports the screen to Firebase Analytics,
 * on start it sets the action bar title, and on resume it sends Back key presses to an overridable
 * hook. Keys in the arguments bundle control the tracking and the title. onViewCreated attaches a
 * hidden message box to the fragment's root view; showMessageBox fades it in and a tap hides it.
 * The static analyticsTracking and setTitle are also called by the list and preference base
 * fragments.
 */
package mobi.ixlarel.library.core.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.utils.Utils;

public class BaseFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ANALYTICS_SCREEN_NAME

    public final static String ARG_ANALYTICS_TRACKING = "ARG_ANALYTICS_TRACKING"; // bool
    public final static String ARG_ANALYTICS_SCREEN_NAME = "ARG_ANALYTICS_SCREEN_NAME";
    public final static String ARG_TITLE_RES_ID = "ARG_TITLE_RES_ID";
    public final static String ARG_TITLE_TEXT = "ARG_TITLE_TEXT";

    /**
     * Set in onViewCreated; it stays null before then, so showMessageBox works only once the view
     * exists.
     */
    protected View _msgbox;
    protected View _rootView;
    /**
     * The activity's R.id.content container, the same container that openFragment places fragments
     * into.
     */
    protected View _snackbarContainerView;
    /**
     * May be null if the activity has no action bar, which is why setTitle and onDetach check it.
     */
    protected ActionBar _titleBar;

    public static void analyticsTracking(Fragment fragment) {
        Bundle args = fragment.getArguments();
        if(args != null) {
            // A title id of 0 means no title was given, and tracking is on unless
            // ARG_ANALYTICS_TRACKING is explicitly false.
            int titleResId = args.getInt(ARG_TITLE_RES_ID, 0);
            String screenName = args.getString(ARG_ANALYTICS_SCREEN_NAME, null);
            boolean isTracking = args.getBoolean(ARG_ANALYTICS_TRACKING, true);

            // A screen is reported only when it has a name. With only ARG_TITLE_RES_ID set, the
            // name comes from that string resource. If both keys are set,
            // ARG_ANALYTICS_SCREEN_NAME wins. If neither is set, nothing is reported.
            if(isTracking && (screenName != null || titleResId != 0)) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(fragment.getContext());
                firebaseAnalytics.setCurrentScreen(fragment.getActivity(), screenName == null ? Utils.getResStringByLocale(fragment.getActivity(), titleResId, Locale.ENGLISH) : screenName, null /* class override */);
            }
        }
    }

    public static void setTitle(Bundle args, ActionBar titleBar) {
        // Does nothing if there are no arguments or no action bar.
        if(args != null && titleBar != null) {
            String titleText = args.getString(ARG_TITLE_TEXT);
            // Explicit text takes precedence over the resource id. If neither is given, the title
            // falls back to R.string.app_name.
            if(titleText == null) {
                titleBar.setTitle(args.getInt(ARG_TITLE_RES_ID, R.string.app_name));
            } else {
                titleBar.setTitle(titleText);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be an AppCompatActivity.
        _titleBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        analyticsTracking(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _rootView = view;
        _snackbarContainerView = getActivity().findViewById(R.id.content);
        // The message box layout is added inside the fragment's own root, so that root must be a
        // ViewGroup. With attachToRoot true, inflate returns the root itself, so the lookup below
        // searches the whole fragment view.
        View v = getLayoutInflater().inflate(R.layout.msgbox, (ViewGroup)view, true);
        _msgbox = v.findViewById(R.id.msgbox);

        // The box stays hidden until showMessageBox, and a tap on it hides it again.
        _msgbox.setVisibility(View.GONE);
        _msgbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _msgbox.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is applied on every start, so a fragment that comes back from the back stack
        // restores its own title.
        setTitle(getArguments(), _titleBar);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and hold focus, or it will not receive key events. This
        // needs _rootView from onViewCreated, so the fragment must have a view.
        _rootView.setFocusableInTouchMode(true);
        _rootView.requestFocus();
        _rootView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Runs for the down event of a Back press only, so one press is handled once.
                // Returning true consumes the event.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    return BaseFragment.this.onBackKeyPressed();
                }
                return false;
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(_titleBar != null) {
            // An action bar that was hidden while this fragment was shown becomes visible again
            // when the fragment detaches.
            _titleBar.show();
        }
    }

    /**
     *
     * @param fragment
     * @param addBackStack - true: add the transaction to the back stack
     * @param add - true: add on top, false: replace
     */
    protected void openFragment(Fragment fragment, boolean addBackStack, boolean add) {
        // The class's simple name serves as both the fragment tag and the back stack entry name,
        // so two instances of one class share a tag.
        String name = fragment.getClass().getSimpleName();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if(add) {
            ft.add(R.id.content, fragment, name);
        }
        else {
            ft.replace(R.id.content, fragment, name);
        }
        if(addBackStack) {
            ft.addToBackStack(name);
        }

        // commit schedules the transaction, and the fragment manager runs it later on the main
        // thread rather than right away.
        ft.commit();
    }

    protected void showMessageBox(int resId) {
        showMessageBox(getString(resId));
    }

    protected void showMessageBox(String text) {
        _msgbox.setVisibility( View.VISIBLE );
        TextView lblMessage = _msgbox.findViewById(R.id.lblMessage);
        lblMessage.setText(text);

        // Fades from fully transparent to opaque over 1000 ms, runs once, and leaves the box
        // visible afterward.
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(1000);
        animation.setRepeatCount(0);
        animation.setRepeatMode(AlphaAnimation.REVERSE);

        _msgbox.startAnimation(animation);
    }

    /**
     * By default it returns false, so the Back event is not consumed and normal back handling
     * proceeds. Subclasses return true to take over Back.
     */
    public boolean onBackKeyPressed() {
        return false;
    }

}
