package mobi.ixlarel.library.map.control.sheet;

import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * Bottom sheet over a map: the layout is inflated into the map's CoordinatorLayout and starts
 * hidden; subclasses follow the sheet through OnSlide and OnStateChanged.
 */
public class BaseMapSheet {

    protected View _sheet;
    protected BottomSheetBehavior<View> _behavior;
    protected GoogleMap _map;
    /**
     * The map's top padding, kept while the sheet changes the bottom one.
     */
    protected int _padding;

    /**
     * @param container the map's CoordinatorLayout
     */
    public BaseMapSheet(Fragment fragment, LayoutInflater inflater, View container, final int layout) {
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) container;
        _sheet = inflater.inflate(layout, coordinatorLayout, false);

        _behavior = new BottomSheetBehavior<>();
        _behavior.setHideable(true);
        _behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        _behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View sheet, int newState) {
                OnStateChanged(sheet, newState);
            }

            @Override
            public void onSlide(View sheet, float slideOffset) {
                OnSlide(sheet, slideOffset);
            }
        });
        ((CoordinatorLayout.LayoutParams) _sheet.getLayoutParams()).setBehavior(_behavior);
        coordinatorLayout.addView(_sheet);

        // The first layout gives the sheet's full height.
        _sheet.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (_sheet.getHeight() > 0) {
                    _sheet.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    onLayoutReady(layout, _sheet.getHeight());
                }
            }
        });
    }

    /**
     * @param peekHeight the height that shows while the sheet is collapsed
     * @param expand     true to open the sheet at its full height
     */
    public void show(GoogleMap map, int peekHeight, boolean expand) {
        _map = map;
        _behavior.setPeekHeight(peekHeight);
        _behavior.setState(expand ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
    }

    public void hide() {
        _behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public void expand() {
        _behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public void collapse() {
        _behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    public boolean isExpanded() {
        return _behavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    /**
     * Centers the position in the part of the map that the padding leaves.
     */
    public void moveToCenter(LatLng latLng) {
        _map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    //region Class events

    protected void onLayoutReady(int layoutRes, int height) {
    }

    protected void OnSlide(View sheet, float slideOffset) {
    }

    protected void OnStateChanged(View sheet, int newState) {
    }

    /**
     * Return true to consume Back.
     */
    public boolean onBackKeyPressed() {
        return false;
    }

    //endregion
}
