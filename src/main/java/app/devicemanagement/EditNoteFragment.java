/*
 * Note editor screen. onCreate builds a UserNoteManager for the activity and registers this
 * fragment as its callback. onCreateView inflates the layout, loads the saved note into the edit
 * field and raises the soft keyboard. Choosing the save item in the options menu stores the edited
 * text through the manager. It then closes the screen by removing this fragment and popping the
 * back stack. onSuccess and onFailure are empty, so save results do not change the screen.
 */
package app.devicemanagement;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentTransaction;

import app.util.UserNoteManager;

import com.syneren.android.mdm.R;

public class EditNoteFragment extends PolicyFragment implements UserNoteManager.Callback {

    /**
     * Created in onCreate, which runs before onCreateView, so populateEditor can already use it.
     */
    private UserNoteManager userNoteManager;

    private EditText noteEditText;

    private void populateEditor() {
        noteEditText = (EditText) rootView.findViewById(R.id.edittext_user_note);
        noteEditText.setText(userNoteManager.loadNoteContent());

        // showKeyboard reads noteEditText, so it must run after the field has been found.
        showKeyboard();
    }

    private void closeFragment() {
        FragmentTransaction transaction;
        // このフラグメントを取り除く
        transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.remove(this);
        // コミット実行
        transaction.commit();

        getParentFragmentManager().popBackStack();
    }

    private void showKeyboard() {
        // Making the field focusable in touch mode lets requestFocus succeed, so the implicit
        // keyboard toggle targets this field.
        noteEditText.setFocusableInTouchMode(true);
        noteEditText.requestFocus();
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // If no input method service is returned, the keyboard step is skipped without error.
        if (inputMethodManager != null){
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        userNoteManager = new UserNoteManager(getActivity());
        userNoteManager.setListener(this);
    }

    /**
     * トグルメニュー表示
     * @param { @inheritDoc }
     */
    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.user_note_menu, menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Without this call onCreateOptionsMenu is not invoked, and the save menu would not
        // appear.
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_user_note, container, false);
        populateEditor();
        return rootView;
    }

    /**
     * メニュー実行
     * @param @inheritDoc
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuitem_user_info) {
            // The text is read and saved before closeFragment, while the edit field still belongs
            // to a live view.
            userNoteManager.saveNote(noteEditText.getText().toString());
            closeFragment();
        }

        // This runs for every menu item, not only save, so any selection hides the keyboard.
        userNoteManager.hideKeyboard(rootView);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure() {

    }

}
