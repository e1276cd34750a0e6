package net.soltebex.android.app;

import net.soltebex.android.view.ActionBar;

/**
 * Permet de rafraichir la liste des actions sur une activité
 */
public interface IActionBarSupportActivity {

    /**
     * Called when the available actions change, so the action bar is rebuilt.
     */
    void reloadActions();

    ActionBar getSupportActionBar();

    boolean isActionBarVisible();

}
