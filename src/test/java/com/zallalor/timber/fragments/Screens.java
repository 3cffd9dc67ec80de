/*
 * Helpers for the screen tests that host fragments in a bare BaseActivity and act as a user would
 * on lists, menus and dialogs. Nearly every helper idles the paused main looper before it reads
 * views, so pending transactions, layouts and posted work are done first. Most helpers idle again
 * after acting, so the results land before the caller asserts. Rows are found through
 * findViewHolderForAdapterPosition, so a row must be laid out before it is touched.
 */
package com.zallalor.timber.fragments;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import com.zallalor.timber.R;
import com.zallalor.timber.activities.BaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the screen tests: a plain BaseActivity as host, as MainActivity is one, and the
 * taps a user makes on list rows.
 */
final class Screens {

    static BaseActivity host() {
        // setup() carries the activity through create, start and resume, so it is ready to host
        // fragments.
        return Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    static <T extends Fragment> T show(BaseActivity activity, T fragment) {
        // commitNow attaches the fragment at once, so its view exists when this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * The screen opened last.
     */
    static Fragment top(BaseActivity activity) {
        // Idling first completes any navigation transaction still queued; the last fragment in the
        // manager's list is then taken as the top one.
        shadowOf(getMainLooper()).idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    static RecyclerView list(Fragment fragment, int id) {
        shadowOf(getMainLooper()).idle();
        // The view is read only after idling, so the list is laid out and its rows can be reached.
        return (RecyclerView) fragment.getView().findViewById(id);
    }

    static void tap(RecyclerView list, int row, int viewId) {
        shadowOf(getMainLooper()).idle();
        // A viewId of 0 clicks the whole row; any other id clicks that child of the row.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        (viewId == 0 ? holder.itemView : holder.itemView.findViewById(viewId)).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Opens the row's song menu and picks the item.
     */
    static void menu(RecyclerView list, int row, int item) {
        tap(list, row, R.id.popup_menu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the chosen item, as a tap on that entry would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Drags a row by its handle R.id.reorder and drops it on another row.
     */
    static void drag(RecyclerView list, int from, int to) {
        shadowOf(getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(from).itemView;
        View handle = row.findViewById(R.id.reorder);
        // The touch lands at the handle's centre in list coordinates; for example, with a handle
        // at left 0, width 40 and top 10, height 20, in a row at top 0, that point is (20, 20).
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // The drop point is shifted by the gap between the two rows' tops; with 100 px rows,
        // dragging from 0 to 2 gives dropY = y + 200.
        float dropY = y + list.findViewHolderForAdapterPosition(to).itemView.getTop() - row.getTop();
        // Down, move and up events at times 0, 10 and 20 ms make one drag gesture from the handle
        // to the target row.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, dropY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, dropY, 0));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Picks an item of the screen's toolbar menu, which must be shown.
     */
    static void pick(Fragment fragment, int item) {
        shadowOf(getMainLooper()).idle();
        Menu menu = ((Toolbar) fragment.getView().findViewById(R.id.toolbar)).getMenu();
        // The assertion makes a test fail when the item is hidden, instead of silently doing
        // nothing.
        assertTrue(menu.findItem(item).isVisible());
        menu.performIdentifierAction(item, 0);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Clicks btn1 in the dialog tagged delete_dialog; that dialog must already be shown by the
     * given manager.
     */
    static void confirmDelete(FragmentManager fragmentManager) {
        ((DialogFragment) fragmentManager.findFragmentByTag("delete_dialog")).getDialog().findViewById(R.id.btn1).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
