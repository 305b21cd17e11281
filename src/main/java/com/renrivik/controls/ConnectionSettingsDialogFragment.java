/*
 * Shows a dialog for choosing between the built-in default chat host and a custom host, and saves
 * the choice into the application's preferences. onAttach caches the application object, and
 * onCreateDialog then reads its preferences to preset the radio buttons, the host field and the
 * certificate checkbox. Once the dialog is shown, the positive button's click handler is replaced,
 * so an invalid custom host keeps the dialog open with a toast instead of closing it. Picking the
 * default host stores only the host; a custom host also stores the certificate-validation flag.
 */
package com.renrivik.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import android.support.v4.app.DialogFragment;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;

public class ConnectionSettingsDialogFragment extends DialogFragment {
    private RadioGroup connectionServerType;
    private RadioButton connectionServerTypeRenrivik;
    private RadioButton connectionServerTypeCustom;
    private EditText customServer;
    private CheckBox requireCertValidation;
    private RenriVikApplication app;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onCreateDialog reads app.prefs, so it depends on this cast having run first in onAttach.
        app = (RenriVikApplication) activity.getApplicationContext();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.connection_settings_dialog, null);

        connectionServerType = (RadioGroup) view.findViewById(R.id.connectionServerType);
        connectionServerTypeRenrivik = (RadioButton) view.findViewById(R.id.connectionServerTypeRenrivik);
        connectionServerTypeCustom = (RadioButton) view.findViewById(R.id.connectionServerTypeCustom);
        customServer = (EditText) view.findViewById(R.id.customServer);
        requireCertValidation = (CheckBox) view.findViewById(R.id.requireCertValidation);


        // The stored host is compared with a hard-coded default host string, and any other value,
        // including an empty one, counts as a custom server; the same literal is written back when
        // saving, so both copies must stay identical.
        boolean usingDefaultConnectHost = "chat-main.renrivik.com".equals(app.prefs.connectHost().get());

        connectionServerTypeRenrivik.setChecked(usingDefaultConnectHost);
        connectionServerTypeCustom.setChecked(!usingDefaultConnectHost);

        // With the default host the field starts empty rather than showing the default host; with
        // a custom host it shows the stored value for editing.
        customServer.setText(usingDefaultConnectHost ? "" : app.prefs.connectHost().get());
        customServer.setEnabled(!usingDefaultConnectHost);


        // With the default host the checkbox is shown checked whatever the stored flag is, and it
        // is disabled, so it can't be cleared while the default is selected.
        requireCertValidation.setChecked(usingDefaultConnectHost || app.prefs
                .requireCertValidation().get());
        requireCertValidation.setEnabled(!usingDefaultConnectHost);


        // Only the custom button has a listener; because both buttons share the RadioGroup,
        // checking the default button unchecks this one and fires this with false, which disables
        // both inputs.
        connectionServerTypeCustom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                customServer.setEnabled(isChecked);
                requireCertValidation.setEnabled(isChecked);
            }
        });

        builder.setView(view)
                .setTitle(R.string.connect_using)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Override this after dialog is created to override auto-dismiss behavior
                    }
                });

        final AlertDialog dialog = builder.create();

        // getButton returns the positive button only after the dialog is shown, so the handler is
        // installed in onShow. Setting a View.OnClickListener replaces the dialog's own handler,
        // which removes the automatic dismiss, so each branch below decides whether to close.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        if (connectionServerType.getCheckedRadioButtonId() ==
                                R.id.connectionServerTypeRenrivik) {

                            // The certificate flag is left as stored here; the dialog displays it
                            // as checked for the default host regardless.
                            app.prefs.connectHost().set("chat-main.renrivik.com");
                            dialog.dismiss();
                        } else if (Patterns.DOMAIN_NAME.matcher(customServer.getText()).matches()) {
                            app.prefs.connectHost().set(customServer.getText().toString());
                            app.prefs.requireCertValidation().set(requireCertValidation.isChecked
                                    ());
                            dialog.dismiss();
                        } else {
                            // The dialog is not dismissed, so the user can correct the value in
                            // place.
                            Toast.makeText(getActivity(), "Invalid server format", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        return dialog;
    }
}
