/*
 * Explains a SIM card change. The carrier and phone number lines are filled from values read
 * through SimCardChangePolicy2. The main message is chosen from the SIM states that
 * SimCardChangePolicy.getSimCardInfo derives from those strings. A detail line shows its value
 * only when its state is INSERTING. Otherwise it is hidden with INVISIBLE, which keeps its space
 * in the layout.
 */
package com.syneren.android.mdm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import policy.SimCardChangePolicy2;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.syneren.command.profile.managed.connection.SimCardChangePolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.connection.SimCardChangePolicy.SimState;

public class SimCardChangeActivity extends BaseDescriptionActivity {
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView carrierText = findViewById(R.id.carrier_text);
        if (carrierText != null) {
            String carrierLabel = getString(R.string.sim_card_change_carrier_text);
            // An empty string is the default passed for a missing carrier, and getSimCardInfo maps
            // whatever string is returned to a state.
            String carrierValue = SimCardChangePolicy2.getSimAssignedCarrier(this, "");
            SimState simState = SimCardChangePolicy.getSimCardInfo(carrierValue);
            if (simState == SimState.INSERTING) {
                carrierText.setText(String.format(carrierLabel, carrierValue));
            } else {
                carrierText.setVisibility(View.INVISIBLE);
            }
        }

        TextView phoneNumberText = findViewById(R.id.phone_number_text);
        if (phoneNumberText != null) {
            String phoneNumberLabel = getString(R.string.sim_card_change_phone_number_text);
            // The phone number state is judged on its own, so one line can show while the other is
            // hidden.
            String phoneNumberValue = SimCardChangePolicy2.getSimAssignedPhoneNumber(this, "");
            SimState simState = SimCardChangePolicy.getSimCardInfo(phoneNumberValue);
            if (simState == SimState.INSERTING) {
                phoneNumberText.setText(String.format(phoneNumberLabel, phoneNumberValue));
            } else {
                phoneNumberText.setVisibility(View.INVISIBLE);
            }
        }

        getHeaderButton1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected String getMessageText() {
        // Messages are chosen in order. An ABSENT assigned carrier gives the absent message.
        // Otherwise the current carrier is checked, and DENIED gives the denied message. Any other
        // state gives the insert message.
        SimState simState = SimCardChangePolicy.getSimCardInfo(SimCardChangePolicy2.getSimAssignedCarrier(this, ""));
        if (simState == SimState.ABSENT) {
            return getString(R.string.sim_card_change_absent_message);
        } else {
            simState = SimCardChangePolicy.getSimCardInfo(SimCardChangePolicy2.getSimCurrentCarrier(this, ""));
            if (simState == SimState.DENIED) {
                return getString(R.string.sim_card_change_denied_message);
            } else {
                return getString(R.string.sim_card_change_insert_message);
            }
        }
    }
    
    @Override
    protected String getConfirmLabel() {
        return getString(R.string.ok_button);
    }
    
    @Override
    protected String getTitleLabel() {
        return getString(R.string.sim_card_change_title);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_sim_card_change;
    }

}
