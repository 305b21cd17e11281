/*
 * Long-press menu for a chat message, shown as an AlertDialog list built by MenuOptionsAdapter.
 * onCreateDialog picks the edit option array only when isEditable holds, otherwise the plain
 * selected-message array; the icon array is the same either way. onClick maps the tapped position
 * to an action. Positions 0 to 2 go to the registered EditMessageDialogListener, and position 3
 * opens EditMessageDialogFragment. setMsg, setShareableMessage and setEditMessageDialogListener
 * must be called before the dialog is shown, since the clicks pass these fields along as they
 * stand.
 */
package com.renrivik.controls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.adapters.MenuOptionsAdapter;
import com.renrivik.fragment.EditMessageDialogFragment;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.services.AccountFeatureManager;
import com.renrivik.services.AccountFeatureManager_;
import com.renrivik.util.JIDUtils;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class EditMessageDialog extends DialogFragment implements DialogInterface.OnClickListener, TraceFieldInterface{

    private String shareableMessage;
    private RenriVikMessage renriVikMessage;

    public void setShareableMessage(String shareableMessage){

        this.shareableMessage = shareableMessage;
    }
    /**
     * Receiver for the three message actions. Each call gets both the shareable text and the
     * message object.
     */
    public interface EditMessageDialogListener {

        void copyMessage(String shareableMessage, RenriVikMessage renriVikMessage);

        void quoteMessage(String shareableMessage, RenriVikMessage renriVikMessage);

        void shareMessage(String shareableMessage, RenriVikMessage renriVikMessage);
    }

    public EditMessageDialog() {
    }

    public void setMsg(RenriVikMessage _renriVikMessage) {
        renriVikMessage = _renriVikMessage;
    }
    public void setEditMessageDialogListener(EditMessageDialogListener editMessageDialogListener){
        _editMessageDialogListener = editMessageDialogListener;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Chosen when the dialog is created, so isEditable is evaluated once per dialog creation.
        int optionsId = isEditable() ? R.array.edit_message_options : R.array.selected_message_options ;
        MenuOptionsAdapter adapter = new MenuOptionsAdapter(getActivity(), optionsId, R.array.selected_message_icons );
        return new AlertDialog.Builder(getActivity())
                .setAdapter(adapter, this)
                .create();
    }

    private boolean isEditable() {
        RenriVikApplication app = ((RenriVikApplication) getActivity().getApplicationContext());
        // Editable only when the account has the EDIT feature, a message was set, and its sender
        // JID matches the current user's JID as JIDUtils compares them using the user repository.
        return AccountFeatureManager_.getInstance_(getActivity()).hasFeature(AccountFeatureManager.AccountFeature.EDIT)
                && renriVikMessage != null
                && JIDUtils.equals(renriVikMessage.getFromJid(), app.getCurrentUserJid(), app.userRepository);
    }
    private EditMessageDialogListener _editMessageDialogListener;

    /**
     * which is the tapped row's position. Which positions exist depends on the array chosen in
     * onCreateDialog. Rows 0 to 2 do nothing when no listener is set.
     */
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                if (_editMessageDialogListener != null){
                    _editMessageDialogListener.copyMessage(shareableMessage, renriVikMessage);
                }
                break;
            case 1:
                if (_editMessageDialogListener != null){
                    _editMessageDialogListener.quoteMessage(shareableMessage, renriVikMessage);
                }
                break;
            case 2:
                if (_editMessageDialogListener != null){
                    _editMessageDialogListener.shareMessage(shareableMessage, renriVikMessage);
                }
                break;
            case 3:
                // Unlike rows 0 to 2, this row needs no listener; it shows the edit fragment
                // directly with the message.
                EditMessageDialogFragment.show(getFragmentManager(), renriVikMessage);
                break;

        }
    }

    @Override
    public void onDestroyView() {
        // For a retained fragment, clearing the dismiss message stops the dialog from being
        // dismissed when its view is torn down on a configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dialog start and stop are reported to the monitoring agent's ApplicationStateMonitor the
        // same way an activity would report them.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
