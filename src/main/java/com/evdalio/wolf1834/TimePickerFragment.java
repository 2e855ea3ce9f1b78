/*
 * Dialog fragment that opens a 12-hour time picker preset to the current hour and minute, and
 * writes the chosen time as text into the imode_edit_text view of its host activity.
 */
package com.evdalio.wolf1834;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        new TimePickerDialog(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert,this,hour,minute, false);

        new TimePickerDialog(getActivity(), android.R.style.Theme_DeviceDefault_Dialog_Alert,this,hour,minute, false);
        new TimePickerDialog(getActivity(), android.R.style.Theme_Material_Dialog_Alert,this,hour,minute, false);
        // Only this instance is returned and shown; its theme, this fragment as listener, and
        // false for 24-hour view decide what the user sees and who receives the result.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert,this,hour,minute, false);
        new TimePickerDialog(getActivity(), android.R.style.Theme_Material_Dialog_Alert,this,hour,minute, false);

        return timePickerDialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        int hour = hourOfDay;
        String timeSet = "";

        // Maps 0-23 to 12-hour form: 0 becomes 12 AM, 1-11 stay AM, 12 stays 12 PM, and 13-23 drop
        // 12 and are PM; e.g. 15 gives 3 PM.
        if (hour > 12 ) {
            hour -= 12;
            timeSet = "PM";
        }
        else if (hour == 0) {
            hour += 12;
            timeSet = "AM";
        }
        else if (hour == 12) {
            timeSet = "PM";
        }
        else {
            timeSet = "AM";
        }

        // The minute is concatenated as a plain int, so 9 hours 5 minutes gives "9:5 AM".
        String texts = ""+hour+":"+minute+" "+timeSet;
        // The host activity must contain a view with id imode_edit_text, otherwise the lookup
        // returns null and setText throws.
        TextView editText = (TextView)getActivity().findViewById(R.id.imode_edit_text);
        editText.setText(texts);
    }
}
