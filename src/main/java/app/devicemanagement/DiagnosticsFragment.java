/*
 * Lets the user turn diagnostic reporting on or off with a single checkbox. onCreateView inflates
 * the layout and binds the box: its starting state is read from the "diagnostics_enabled"
 * preference (off by default), and each change is passed to a newly created DiagnosticsReporter.
 */
package app.devicemanagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.util.PrefsHelper;

import com.syneren.android.mdm.R;

import diagnostics.DiagnosticsReporter;

/**
 * 診断レポート設定
 */
public class DiagnosticsFragment extends PolicyFragment {

    private void bindDiagnosticsCheckBox() {
        // setChecked runs before the listener is attached, so restoring the saved state does not
        // call onDiagnosticsChanged or touch the reporter.
        CheckBox checkBox = rootView.findViewById(R.id.checkbox_diagnostics_enable);
        checkBox.setChecked(PrefsHelper.getBoolean(getActivity(), "diagnostics_enabled", false));
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onDiagnosticsChanged(buttonView, isChecked));
    }

    private void onDiagnosticsChanged(CompoundButton buttonView, boolean isChecked) {
        // A new reporter is created for each toggle, and the new state is handed to it.
        DiagnosticsReporter diagnosticsReporter = new DiagnosticsReporter(getActivity());
        diagnosticsReporter.setDiagnosticsEnabled(isChecked);
    }

    // この画面の動作開始
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_diagnostics_setting, container,
                false);
        bindDiagnosticsCheckBox();
        return rootView;
    }
}
