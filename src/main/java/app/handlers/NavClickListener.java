/*
 * Handles three kinds of click, and the types of target and extra depend on kind. Kind 0 takes an
 * EditorFragment and an AsyncTaskBase, kind 1 a NavController and an AppBarConfiguration, and any
 * other value a MessageBar and a click listener. Other types fail with a ClassCastException when
 * clicked.
 */
package app.handlers;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import app.tasks.AsyncTaskBase;
import app.ui.MessageBar;

public final class NavClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object extra;

    public NavClickListener(int fn, Object target, Object obj2) {
        this.kind = fn;
        this.target = target;
        this.extra = obj2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                EditorFragment fragment = (EditorFragment) this.target;
                ((AsyncTaskBase) this.extra).cancelled = true;
                fragment.dialogHelper.dismiss();
                return;
            case 1:
                NavController controller = (NavController) this.target;
                AppBarConfiguration configuration = (AppBarConfiguration) this.extra;
                NavigationUI.c((NavController) controller, (AppBarConfiguration) configuration, (View) v);
                return;
            default:
                MessageBar wrapper = (MessageBar) this.target;
                ((View.OnClickListener) this.extra).onClick(v);
                wrapper.dispatchDismiss(1);
                return;
        }
    }
}
