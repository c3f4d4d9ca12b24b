/*
 * Read-only note screen. onCreate creates a UserNoteManager, and onCreateView picks one of two
 * layouts depending on whether a note exists. Content and timestamp are filled only in the layout
 * that has them. The menu's edit item swaps an EditNoteFragment into R.id.container and records
 * the swap on the back stack. getNoteCount and popNote read and pop the back stack of the parent
 * fragment manager.
 */
package app.devicemanagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.util.UserNoteManager;

import com.syneren.android.mdm.R;

public class NoteDisplayFragment extends PolicyFragment {

    private UserNoteManager userNoteManager;


    /**
     * Called only for the display layout; the no-note layout lacks these two views, so
     * findViewById would return null and setText would throw.
     */
    private void populateNote() {
        final TextView contentView =
                (TextView) rootView.findViewById(R.id.textview_user_note_content);
        final TextView timeStampView =
                (TextView) rootView.findViewById(R.id.textview_user_note_timestamp);

        contentView.setText(userNoteManager.getNoteIfAny());
        timeStampView.setText(userNoteManager.getFormattedTimestamp());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userNoteManager = new UserNoteManager(getActivity());
    }

    /**
     * トグルメニュー表示
     *
     * @param {@inheritDoc}
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.user_note_menu_display, menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // hasNote chooses the layout; the options menu is enabled for both layouts.
        if (userNoteManager.hasNote()) {
            rootView = inflater.inflate(R.layout.fragment_user_note_display, container, false);
            populateNote();
        } else {
            rootView = inflater.inflate(R.layout.fragment_user_note_no_display, container, false);
        }

        return rootView;
    }

    /**
     * メニュー実行
     *
     * @param @inheritDoc
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuitem_user_note_display) {
            // A new editor instance is created on each selection, so every edit starts from the
            // stored note.
            replaceInformationFragment(new EditNoteFragment());
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Number of note screens (the editor) opened over this one.
     */
    public int getNoteCount() {
        // Counts every entry on the parent manager's back stack, including entries this class did
        // not add.
        return getParentFragmentManager().getBackStackEntryCount();
    }

    /**
     * Closes the note screen opened last.
     */
    public void popNote() {
        getParentFragmentManager().popBackStack();
    }

    @Override
    public void replaceInformationFragment(Fragment fragment) {
        FragmentTransaction transaction;
        // 重ねるフラグメントの表示
        transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        // コミット実行
        transaction.commit();
    }
}
