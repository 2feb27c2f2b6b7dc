/*
 * Replaces the fragment container's content with a new LoginFragment, playing a named enter
 * animation and no exit animation. The change is added to the back stack, so back returns to the
 * previous fragment.
 */
package com.soldavex.ui.Fragments;

import android.app.FragmentTransaction;
import android.view.View;

import com.soldavex.util.SdkUtils;

class OpenFragmentClickListener implements View.OnClickListener {
	final RegisterFragment owner;
	OpenFragmentClickListener(RegisterFragment owner)
	{
		super();
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v)
    {
    	LoginFragment loginFragment = new LoginFragment();
    	FragmentTransaction transaction = owner.getFragmentManager().beginTransaction();
    	transaction.setCustomAnimations(SdkUtils.getResourceId(owner.getActivity(), "animator_ingame_ani_up"), 0);
    	transaction.replace(SdkUtils.getResourceId(owner.getActivity(), "id_fragment_container"), loginFragment);
    	transaction.addToBackStack(null);
    	transaction.commit();
    }
}
