/*
 * Counterpart of BaseFragment for list screens. It reuses BaseFragment's static analyticsTracking
 * on create and setTitle on start, and it routes Back key presses from the root view to
 * onBackKeyPressed. It adds no message box.
 */
package mobi.ixlarel.library.core.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import mobi.ixlarel.library.core.R;

public class BaseListFragment extends ListFragment {

    protected View _rootView;
    protected View _snackbarContainerView;
    protected ActionBar _titleBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an AppCompatActivity host, and the action bar may be null.
        _titleBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        BaseFragment.analyticsTracking(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _rootView = view;
        // Points to the activity's R.id.content container, where openFragment also places
        // fragments.
        _snackbarContainerView = getActivity().findViewById(R.id.content);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the title is restored when this fragment returns to the
        // foreground.
        BaseFragment.setTitle(getArguments(), _titleBar);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root must hold focus, or the key listener below never receives the Back key.
        _rootView.setFocusableInTouchMode(true);
        _rootView.requestFocus();
        _rootView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only the down event is handled, so one Back press calls the hook once.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    return BaseListFragment.this.onBackKeyPressed();
                }
                return false;
            }
        });
    }

    /**
     *
     * @param fragment
     * @param addBackStack - true: add the transaction to the back stack
     * @param add - true: add on top, false: replace
     */
    protected void openFragment(Fragment fragment, boolean addBackStack, boolean add) {
        // The simple class name is used as both the tag and the back stack name.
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

    /**
     * Returns false so Back keeps its normal behavior unless a subclass overrides this.
     */
    public boolean onBackKeyPressed() {
        return false;
    }

}
