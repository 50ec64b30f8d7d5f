/*
 * Shows a dialog wrapping a TimeView picker with cancel and accept buttons; callers set the date
 * type in the constructor, then optionally the title, date range and start time, and receive the
 * chosen Date through the listener only when accept is tapped.
 */
package com.gallarix.hxkh.View;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gallarix.hxkh.R;

import java.util.Date;

public class PickTimeDialog extends Dialog {

    private Context mContext;
    private TextView title;
    private TextView cancel;
    private TextView accept;
    private TimeView timeView;
    private OnPickTimeDialogClickListener listener;

    public PickTimeDialog(Context context, int dateType) {
        super(context, R.style.VersionAlert);
        this.setContentView(R.layout.pick_time_layout);
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        // Must follow setContentView, because findViewById searches the layout set there.
        initViews();
        // Only valid after initViews, since timeView is null until then.
        timeView.setDateType(dateType);
    }

    private void initViews() {
        timeView = findViewById(R.id.timeview);
        title = findViewById(R.id.title);
        accept = findViewById(R.id.accept);
        cancel = findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs; the listener receives index 1 and
                // the picker's current time, while cancel closes without notifying the listener.
                dismiss();
                if (listener != null)
                    listener.onButtonClick(1, timeView.getTime());
            }
        });
    }

    /**
     * This String overload writes into the layout's own title view, so calls with a String resolve
     * here rather than to Dialog's CharSequence version.
     */
    public void setTitle(String titleStr) {
        title.setText(titleStr);
    }

    public void setMaxMinDate(String startDate, String endDate) {
        timeView.setMaxMinDate(startDate, endDate);
    }

    public void setTime(Date date) {
        timeView.setTime(date);
    }

    public void setOnTimeDialogClickListener(OnPickTimeDialogClickListener listener) {
        this.listener = listener;
    }

    public interface OnPickTimeDialogClickListener {
        public void onButtonClick(int buttonIndex, Date pickDate);
    }
}
