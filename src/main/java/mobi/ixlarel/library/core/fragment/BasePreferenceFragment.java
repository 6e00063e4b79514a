/*
 * Base class for preference screens. It reports the screen to analytics on create and sets the
 * action bar title on start, using the same static helpers as BaseFragment. It fills its
 * preferences from R.xml.preferences. Unlike the other bases, it does not intercept the Back key.
 */
package mobi.ixlarel.library.core.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;

import mobi.ixlarel.library.core.R;

public class BasePreferenceFragment extends PreferenceFragmentCompat {

    protected ActionBar _titleBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an AppCompatActivity host, and the resulting action bar may be null, which
        // setTitle tolerates.
        _titleBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        BaseFragment.analyticsTracking(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Every subclass that does not override this method loads the same R.xml.preferences, and
        // rootKey is ignored.
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start, so the title follows this screen when it comes back from the back
        // stack.
        BaseFragment.setTitle(getArguments(), _titleBar);
    }

    /**
     *
     * @param fragment
     * @param addBackStack - true: add the transaction to the back stack
     * @param add - true: add on top, false: replace
     */
    protected void openFragment(Fragment fragment, boolean addBackStack, boolean add) {
        // The tag and back stack name are the simple class name, and the target container is
        // R.id.content.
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

        ft.commit();
    }
}
