/*
 * Dialog fragment that tells the reader they have read for 20 minutes straight and offers a
 * confirm button. onCreateView inflates dialog_remind_relax on a transparent window and wires the
 * button, and onStart sizes the window. The button records the current time before dismissing,
 * which in turn calls the IdissListener set through addDissListener.
 */
package com.ixverix.read.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixverix.read.R;
import com.quavatra.base.manager.SharedPreferencesUtil;

public class RemindRelaxDialog extends DialogFragment {
    public static String TAG = "RemindRelaxDialog";
    private View rootView;
    private IdissListener dissener;

    public void addDissListener(IdissListener dissener) {
        this.dissener = dissener;
    }

    @Override
    public void dismiss() {
        // The base dismissal runs before the callback, so the listener is told only after the
        // dialog has started closing.
        super.dismiss();
        // The callback runs only when a listener was registered through addDissListener.
        if (dissener != null)
            dissener.setdismiss();
    }

    /**
     * 接口
     */
    public interface IdissListener {
        void setdismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window background leaves only the layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView = inflater.inflate(R.layout.dialog_remind_relax, container, false);
        TextView tvTime = (TextView) rootView.findViewById(R.id.tvTime);
        tvTime.setText("您已经连续阅读20分钟了！");
        // This must follow the inflate, since setListener looks up the button inside rootView.
        setListener();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width is 70 percent of the screen, so a 1080-pixel-wide display gives a 756-pixel
            // dialog. Height wraps the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setListener() {
        rootView.findViewById(R.id.btConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the confirm time in milliseconds under dialog_notice before closing.
                SharedPreferencesUtil.getInstance().putLong("dialog_notice", System.currentTimeMillis());
                RemindRelaxDialog.this.dismiss();
            }
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
