/*
 * Packs many unrelated one-shot jobs into one Runnable so each can be posted or scheduled as a
 * single object. The constructor fixes the job number and its single argument, and run casts that
 * argument to the type the job needs, so a kind paired with the wrong target fails with a
 * ClassCastException when run. Jobs 1 through 9 and the default only forward the target to a
 * library call. The others show a dialog, start a delayed animation, continue settling a side
 * sheet, or sync the autocomplete popup state.
 */
package app.handlers;

import androidx.appcompat.app.AlertDialog;
import androidx.customview.widget.ViewDragHelper;
import androidx.fragment.app.DefaultSpecialEffectsController;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.room.InvalidationTracker;
import androidx.work.CoroutineWorker;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.R;

import java.util.ArrayList;

import app.animation.Animator;
import app.animation.DelayedShow;
import app.sidesheet.SideSheetSettler;
import app.text.AutoCompleteHost;
import app.text.AutoCompleteView;
import app.workspec.WorkSpecHolder;

/**
 * Runnable for a set of small deferred tasks taking one argument;
 * {@code kind} selects the task.
 */
public final class DeferredAction implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                AlertDialog create = new AlertDialog.Builder(activity).setCancelable(false).setMessage(R.string.msg_engine_starting).create();
                // The dialog is stored on the activity before it is shown; setCancelable(false)
                // means back presses and taps outside it do not close it.
                activity.activeDialog = create;
                create.show();
                return;
            }
            case 1:
                ((CarouselLayoutManager) target).a();
                return;
            case 2:
                DefaultSpecialEffectsController.g((ArrayList) target);
                return;
            case 3:
                Fragment.a((Fragment) target);
                return;
            case 4:
                ProcessLifecycleOwner.a((ProcessLifecycleOwner) target);
                return;
            case 5:
                ((InvalidationTracker) target).onAutoCloseCallback$room_runtime_release();
                return;
            case 6:
                CoroutineWorker.a((CoroutineWorker) target);
                return;
            case 7:
                ((com.google.android.material.timepicker.e) target).a();
                return;
            case 8:
                ConstraintTrackingWorker.b((ConstraintTrackingWorker) target);
                return;
            case 9:
                ConstraintTrackingWorker.a((WorkSpecHolder) target);
                return;
            case 10: {
                DelayedShow delayedShow = (DelayedShow) target;
                Animator animator = delayedShow.animator;
                // The animation runs only if the holder still has an animator; a null animator
                // makes this job a no-op.
                if (animator != null) {
                    animator.animate(delayedShow.from, delayedShow.to, true);
                    return;
                }
                return;
            }
            case 11: {
                SideSheetSettler settler = (SideSheetSettler) target;
                // The flag is cleared first, marking the settler as no longer pending before it
                // decides whether to run again.
                settler.scheduled = false;
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) settler.behavior;
                ViewDragHelper viewDragHelper = sideSheetBehavior.m;
                // While the drag helper still reports movement, settle is called again with the
                // same target state; once movement stops, the state is handed to f only when field
                // l equals 2, and otherwise nothing more happens.
                if (viewDragHelper != null && viewDragHelper.continueSettling(true)) {
                    settler.settle(settler.targetState);
                    return;
                } else if (sideSheetBehavior.l == 2) {
                    sideSheetBehavior.f(settler.targetState);
                    return;
                } else {
                    return;
                }
            }
            case 12:
                ((AutoCompleteHost) target).update(true);
                return;
            case 13: {
                AutoCompleteView autoCompleteView = (AutoCompleteView) target;
                boolean isPopupShowing = autoCompleteView.textView.isPopupShowing();
                // The popup's showing state is read once, then both passed to the view and cached
                // in popupShowing.
                autoCompleteView.setPopupState(isPopupShowing);
                autoCompleteView.popupShowing = isPopupShowing;
                return;
            }
            default:
                ((TextInputLayout) target).h.requestLayout();
                return;
        }
    }
}
