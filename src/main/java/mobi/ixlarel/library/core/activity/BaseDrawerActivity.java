/*
 * Sets up a toolbar with a navigation drawer and swaps fragments into the content container.
 * onCreate inflates the layout, ties the drawer toggle to the toolbar and registers the activity
 * as the drawer's item listener. A drawer tap closes the drawer. For the Log or DebugSystem item
 * it builds that fragment with a title argument and hands it to openFragment, which replaces the
 * content and can push the change on the back stack.
 */
package mobi.ixlarel.library.core.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.library.core.fragment.DebugSystem;
import mobi.ixlarel.library.core.fragment.Log;

/**
 * Activity with a toolbar, a drawer and the content container that the fragments fill. The drawer
 * holds the app's items and the library's Log and DebugSystem screens.
 */
public class BaseDrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned in onCreate, the same call that registers the item listener, so it is set whenever
     * onNavigationItemSelected runs.
     */
    protected DrawerLayout _drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_drawer_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        _drawerLayout = findViewById(R.id.drawerLayout);
        // The toggle keeps the toolbar's drawer icon in step with the drawer; app_name serves as
        // both its open and its close description.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, _drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        _drawerLayout.addDrawerListener(toggle);
        // syncState sets the icon to match whether the drawer is open or closed right now.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Replaces the content with the fragment, tagged with its simple class name.
     */
    public void openFragment(Fragment fragment, boolean addBackStack) {
        // The simple class name is both the fragment tag and the back-stack name, for example
        // "Log", so two instances of one class share a tag.
        String name = fragment.getClass().getSimpleName();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content, fragment, name);
        if (addBackStack) {
            // With the back stack, Back undoes this replace and brings back the previous fragment.
            ft.addToBackStack(name);
        }
        // commit only schedules the transaction, so the fragment is not attached yet when
        // openFragment returns.
        ft.commit();
    }

    /**
     * Closes the drawer and opens the library's own screens; subclasses handle their items after
     * calling this.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes for every item, including the ones subclasses handle after calling
        // this.
        _drawerLayout.closeDrawer(GravityCompat.START);

        Fragment fragment = null;
        int titleResId = 0;
        if (item.getItemId() == R.id.drawer_log) {
            fragment = new Log();
            titleResId = R.string.drawer_log;
        } else if (item.getItemId() == R.id.drawer_debug_system) {
            fragment = new DebugSystem();
            titleResId = R.string.drawer_debug_system;
        }

        if (fragment != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(BaseFragment.ARG_TITLE_RES_ID, titleResId);
            fragment.setArguments(bundle);
            openFragment(fragment, true);
        }
        // Returns false for every item, so NavigationView never marks the tapped item as selected.
        return false;
    }
}
