/*
 * Each click calls togglePasswordVisibility on the owning RegisterFragment; nothing is submitted
 * here.
 */
package com.soldavex.ui.Fragments;

import android.view.View;

class SubmitClickListener implements View.OnClickListener
{
	final RegisterFragment owner;

	SubmitClickListener(RegisterFragment owner)
	{
		super();
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v)
	{
		owner.togglePasswordVisibility();
	}
}
