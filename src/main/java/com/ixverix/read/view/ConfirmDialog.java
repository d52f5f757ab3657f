package com.ixverix.read.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixverix.read.R;

/**
 * Confirm/cancel dialog. The message comes from the argument "info"; the listener hears the
 * choice before the dialog closes.
 */
public class ConfirmDialog extends DialogFragment implements View.OnClickListener {

    private ConfirmListener confirmListener;

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_confirm, container, false);
        if (getArguments() != null) {
            ((TextView) rootView.findViewById(R.id.tvConfirmInfo)).setText(getArguments().getString("info"));
        }
        rootView.findViewById(R.id.btConfirmOk).setOnClickListener(this);
        rootView.findViewById(R.id.btConfirmCancel).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (confirmListener != null) {
            if (v.getId() == R.id.btConfirmOk) {
                confirmListener.confirm();
            } else {
                confirmListener.cancel();
            }
        }
        dismiss();
    }

    public interface ConfirmListener {
        void confirm();

        void cancel();
    }
}
