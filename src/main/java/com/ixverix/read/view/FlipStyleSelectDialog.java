/*
 * Dialog for picking one of three page-flip styles. It preselects the style stored under
 * "flipStyle" in shared preferences. On confirm, it reads the checked radio button's tag as an
 * integer, saves that value modulo 3, passes the raw value to an optional listener and closes.
 */
package com.ixverix.read.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;

import com.ixverix.read.R;
import com.ixverix.read.utils.LogUtils;
import com.quavatra.base.manager.SharedPreferencesUtil;

public class FlipStyleSelectDialog extends DialogFragment {
    public static String TAG = FlipStyleSelectDialog.class.getSimpleName();
    private View rootView;
    private RadioGroup selectFlipStyle;
    private DismissListener dismissListener;
    /**
     * The stored style is the index: 0, 1 and 2 select the first, second and third button.
     */
    private int[] radioButtonList = new int[]{R.id.rbPageFlipOne, R.id.rbPageFlipTwo, R.id.rbPageFlipThree};

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.dialog_select_flipstyle, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        selectFlipStyle = (RadioGroup) rootView.findViewById(R.id.rgSelectFlipStyle);
        setListener();
        LogUtils.d(SharedPreferencesUtil.getInstance().getInt("flipStyle", 0) % 3);
        // Mod 3 maps the stored value onto the three buttons, so a stored 4 checks the second
        // button.
        selectFlipStyle.check(radioButtonList[SharedPreferencesUtil.getInstance().getInt("flipStyle", 0) % 3]);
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
        if (dialog == null)
            return;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // 70% of screen width, with the height wrapping the content.
        int width = (int) (metrics.widthPixels * 0.7);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setListener() {
        rootView.findViewById(R.id.btConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each radio button's tag must hold an integer string; the checked button's tag is
                // the chosen style.
                int selected = Integer.valueOf(rootView.findViewById(selectFlipStyle.getCheckedRadioButtonId()).getTag().toString());
                // Only selected % 3 is saved, but the listener gets the raw tag: a tag of 5 saves
                // 2 and reports 5.
                SharedPreferencesUtil.getInstance().putInt("flipStyle", selected % 3);
                if (dismissListener != null)
                    dismissListener.dismiss(selected);
                LogUtils.d(selected);
                FlipStyleSelectDialog.this.dismiss();
            }
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    /**
     * Receives the raw tag value of the confirmed button.
     */
    public interface DismissListener {
        void dismiss(int selectedFlipStyleNum);
    }
}
