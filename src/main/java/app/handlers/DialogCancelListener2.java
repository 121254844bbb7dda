package app.handlers;

import android.content.DialogInterface;

import com.nortetra.talkit.MainActivity;

/** Cancel listener that takes no further action. */
public final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        String[] modes = MainActivity.engineModes;
    }
}
