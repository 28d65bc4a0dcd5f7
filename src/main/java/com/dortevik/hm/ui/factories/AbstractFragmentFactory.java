/*
 * Declares one contract: given a FragmentManager and a string tag, a subclass returns the matching
 * Fragment.
 */
package com.dortevik.hm.ui.factories;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public abstract class AbstractFragmentFactory
{
    public abstract Fragment createFragment(final FragmentManager fragmentManager, final String tag);
}
