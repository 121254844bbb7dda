/*
 * Listens for fragment back stack changes and, for kind 0, returns MainActivity to its main-page
 * state once no entries are left. In that case it turns the home indicator back on, unlocks both
 * drawers, refreshes the main fragment's subtitle, adds the menu provider again and applies any
 * pending text.
 */
package app.handlers;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.nortetra.talkit.MainActivity;

/**
 * Kind 0 restores MainActivity's main page when the back stack empties.
 */
public final class BackStackListener implements FragmentManager.OnBackStackChangedListener {

    /**
     * Selects the branch in onBackStackChanged; only 0 has a branch, so any other value makes the
     * callback do nothing.
     */
    public final int kind;
    /**
     * For kind 0 this must be a MainActivity, or the cast throws ClassCastException.
     */
    public final Object target;

    public BackStackListener(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onBackStackChanged() {
        final var target = this.target;
        switch (this.kind) {
            case 0: {

                // When there are no entries, we are back to the main page
                final var main = (MainActivity) target;
                if (main.getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                    main.updateHomeIndicator(true);
                    // Both edges are unlocked, so the start and end drawers can be opened again.
                    main.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
                    main.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
                    final var fragment = main.mainFragment;
                    if (fragment != null) {
                        fragment.updateSubtitle();
                        // The provider is created on first need and stored on the activity, so
                        // later returns add the same MenuCallback instance.
                        if (main.menuProvider == null) {
                            main.menuProvider = new MenuCallback(1, main);
                        }
                        main.addMenuProvider(main.menuProvider); // Add the menu
                        main.mainFragment.applyPendingText();
                    }
                }
                return;
            }

        }
    }
}
