/*
 * Handles clicks on the main activity's buttons, where action picks the effect. 0 and any unlisted
 * value only dismiss the progress dialog, 1 opens MainActivity.pendingUri as audio/mpeg, 2 shares
 * that same URI through a chooser, and 3 asks for the notification permission. Cases 1 and 2
 * dismiss the dialog before starting the new activity and show any thrown exception's message as a
 * toast.
 */
package app.handlers;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.app.ShareCompat;

import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.R;

public final class MainActionListener implements View.OnClickListener {

    public final int action;
    public final MainActivity activity;

    public MainActionListener(final MainActivity owner, final int type) {
        this.action = type;
        this.activity = owner;
    }

    @Override
    public final void onClick(final View someView) {
        final var main = this.activity;
        switch (this.action) {
            case 0: {
                main.dismissProgressDialog();
                return;
            }

            case 1: {
                main.dismissProgressDialog();
                try {
                    final var intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // pendingUri is static, so these buttons act on whatever URI was stored last
                    // rather than on one bound to this listener.
                    intent.setDataAndType(MainActivity.pendingUri, "audio/mpeg");
                    // The read grant lets the receiving app open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    main.startActivity(intent);
                } catch (Exception e) {
                    main.showToast(e.getMessage());
                }
                return;
            }

            case 2: {
                main.dismissProgressDialog();
                final Uri uri = MainActivity.pendingUri;
                try {
                    final var shareIntent = new ShareCompat.IntentBuilder(main)
                            .setType("audio/mpeg")
                            .setStream(uri)
                            .getIntent();
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // createChooser wraps the share intent, so the user picks the target app,
                    // under the R.string.msg_share title.
                    main.startActivity(Intent.createChooser(shareIntent, main.getString(R.string.msg_share)));
                } catch (Exception e) {
                    main.showToast(e.getMessage());
                }
                return;
            }

            case 3: {
                // Unlike the other cases this one leaves the progress dialog open; the answer
                // arrives through the activity's permission launcher.
                main.permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                return;
            }

            default:
                main.dismissProgressDialog();
        }
    }
}
