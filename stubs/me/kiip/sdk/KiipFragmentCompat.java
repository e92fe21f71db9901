// Stand-in for the Kiip SDK's support-library fragment (see Kiip): it shows a poptart as a plain
// full-screen dialog with Redeem and Close, and tells its dismiss listener when the dialog goes.
package me.kiip.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

public class KiipFragmentCompat extends Fragment {
    private DialogInterface.OnDismissListener dismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public void showPoptart(final Poptart poptart) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(poptart.notification)
                .setMessage(poptart.quantity + " x " + poptart.content)
                .setPositiveButton("Redeem", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        poptart.kiip.redeem(poptart);
                    }
                })
                .setNegativeButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        if (dismissListener != null) {
                            dismissListener.onDismiss(dialog);
                        }
                    }
                })
                .show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
