/*
 * Stand-in for support-v13's android.support.v13.app.FragmentStatePagerAdapter, which no registry
 * serves. A support-v4 r7 PagerAdapter whose pages are android.app fragments: a page's fragment is
 * added when the pager asks for it and removed when the pager lets it go, its saved state kept to
 * rebuild it from.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter that keeps only the fragments of the pages near the current one, and the saved
 * state of the others.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {

	private static final String STATEKEY_STATES = "states"; //$NON-NLS-1$
	private static final String STATEKEY_FRAGMENT = "f"; //$NON-NLS-1$

	private final FragmentManager coManager;
	private final ArrayList<Fragment> coFragments = new ArrayList<Fragment>();
	private final ArrayList<Fragment.SavedState> coStates = new ArrayList<Fragment.SavedState>();
	private FragmentTransaction coTransaction;
	private Fragment coPrimary;

	/**
	 * @param poManager the manager the page fragments are added to
	 */
	public FragmentStatePagerAdapter(final FragmentManager poManager) {
		coManager = poManager;
	}

	/**
	 * @param piPosition a page position
	 * @return a new fragment for that page
	 */
	public abstract Fragment getItem(int piPosition);

	/**
	 * Returns the page's fragment, making it with {@link #getItem(int)} and its saved state if it has
	 * none; a new fragment is added to the pager in the pending transaction. A null fragment gives an
	 * empty page.
	 */
	@Override
	public Object instantiateItem(final ViewGroup poContainer, final int piPosition) {
		if (piPosition < coFragments.size() && coFragments.get(piPosition) != null) {
			return coFragments.get(piPosition);
		}
		final Fragment loFragment = getItem(piPosition);
		if (loFragment != null) {
			if (piPosition < coStates.size() && coStates.get(piPosition) != null) {
				loFragment.setInitialSavedState(coStates.get(piPosition));
			}
			loFragment.setMenuVisibility(false);
			setAt(coFragments, piPosition, loFragment);
			if (coTransaction == null) {
				coTransaction = coManager.beginTransaction();
			}
			coTransaction.add(poContainer.getId(), loFragment);
		}
		return loFragment;
	}

	/**
	 * Saves the state of the page's fragment and removes it in the pending transaction.
	 */
	@Override
	public void destroyItem(final ViewGroup poContainer, final int piPosition, final Object poObject) {
		final Fragment loFragment = (Fragment)poObject;
		if (loFragment == null) {
			return;
		}
		setAt(coStates, piPosition, loFragment.isAdded() ? coManager.saveFragmentInstanceState(loFragment) : null);
		setAt(coFragments, piPosition, null);
		if (coTransaction == null) {
			coTransaction = coManager.beginTransaction();
		}
		coTransaction.remove(loFragment);
	}

	/**
	 * Shows the menu items of the current page's fragment only.
	 */
	@Override
	public void setPrimaryItem(final ViewGroup poContainer, final int piPosition, final Object poObject) {
		final Fragment loFragment = (Fragment)poObject;
		if (loFragment != coPrimary) {
			if (coPrimary != null) {
				coPrimary.setMenuVisibility(false);
			}
			if (loFragment != null) {
				loFragment.setMenuVisibility(true);
			}
			coPrimary = loFragment;
		}
	}

	/**
	 * Commits the pending transaction and runs it at once, so the pages' views exist.
	 */
	@Override
	public void finishUpdate(final ViewGroup poContainer) {
		if (coTransaction != null) {
			coTransaction.commitAllowingStateLoss();
			coTransaction = null;
			coManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(final View poView, final Object poObject) {
		return poObject != null && ((Fragment)poObject).getView() == poView;
	}

	/**
	 * @return the saved states of the removed pages and references to the fragments of the others
	 */
	@Override
	public Parcelable saveState() {
		final Bundle loState = new Bundle();
		loState.putParcelableArray(STATEKEY_STATES, coStates.toArray(new Fragment.SavedState[coStates.size()]));
		for (int liIndex = 0; liIndex < coFragments.size(); liIndex++) {
			final Fragment loFragment = coFragments.get(liIndex);
			if (loFragment != null && loFragment.isAdded()) {
				coManager.putFragment(loState, STATEKEY_FRAGMENT + liIndex, loFragment);
			}
		}
		return loState;
	}

	/**
	 * Reads what {@link #saveState()} wrote: the saved states, and the fragments the manager has
	 * restored.
	 */
	@Override
	public void restoreState(final Parcelable poState, final ClassLoader poLoader) {
		if (poState == null) {
			return;
		}
		final Bundle loState = (Bundle)poState;
		loState.setClassLoader(poLoader);
		coFragments.clear();
		coStates.clear();
		final Parcelable[] laoStates = loState.getParcelableArray(STATEKEY_STATES);
		if (laoStates != null) {
			for (final Parcelable loSaved : laoStates) {
				coStates.add((Fragment.SavedState)loSaved);
			}
		}
		for (final String lSKey : loState.keySet()) {
			if (lSKey.startsWith(STATEKEY_FRAGMENT)) {
				final Fragment loFragment = coManager.getFragment(loState, lSKey);
				if (loFragment != null) {
					loFragment.setMenuVisibility(false);
					setAt(coFragments, Integer.parseInt(lSKey.substring(STATEKEY_FRAGMENT.length())), loFragment);
				}
			}
		}
	}

	/**
	 * Sets a list's element, growing the list with nulls up to the index.
	 */
	private static <T> void setAt(final ArrayList<T> poList, final int piIndex, final T poValue) {
		while (poList.size() <= piIndex) {
			poList.add(null);
		}
		poList.set(piIndex, poValue);
	}
}
