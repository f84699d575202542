/*
 * Creates the fragment for a page index: 0 gives the main page, 1 the war page and 2 the level
 * list. FRAGMENT_TAGS lists the tags in the same order.
 */
package tic.tac.toe.utils;

import tic.tac.toe.fragment.BaseFragment;
import tic.tac.toe.fragment.MainFragment;
import tic.tac.toe.fragment.WarFragment;
import tic.tac.toe.fragment.WarListlFragment;

public class FragmentFactory {
    public static final String[] FRAGMENT_TAGS = new String[]{"main", "all_war", "war_list"};

    public static BaseFragment createFragment(int pos) {
        BaseFragment fragment = null;
        // Any other index returns null.
        switch (pos) {
            case 0:
                fragment = new MainFragment();
                break;
            case 1:
                fragment = new WarFragment();
                break;
            case 2:
                fragment = new WarListlFragment();
                break;
        }
        return fragment;
    }
}
