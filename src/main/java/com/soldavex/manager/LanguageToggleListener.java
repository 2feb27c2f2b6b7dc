package com.soldavex.manager;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;

import com.soldavex.account.Preferences;
import com.soldavex.util.SdkConstants;
import com.soldavex.util.SdkUtils;

import java.util.Locale;

class LanguageToggleListener implements View.OnClickListener {
	final SoldaVex sdk;
	final ImageView imageView;

	LanguageToggleListener(SoldaVex soldaVex, ImageView languageSelector) {
		sdk = soldaVex;
		imageView = languageSelector;
	}

	@Override
	public void onClick(View v) {
		Locale newLocale = null;
		Fragment mCurFragment = sdk.getActivity().getFragmentManager()
				.findFragmentById(
						SdkUtils.getResourceId(sdk.getActivity(),
								"id_fragment_container"));

		// The icon shown is the opposite of the new language: with Vietnamese stored it shows the
		// vie drawable and switches to English.
		String currLang = sdk.sessionManager.getLanguage();

		// With no stored language getLanguage answers Vietnamese, so the first tap switches to
		// English. A null language makes the locale Vietnamese, but nothing is written to
		// Preferences on this branch.
		if (currLang == null) {
			imageView.setImageDrawable(sdk.getActivity().getResources()
					.getDrawable(SdkUtils.getResourceId(sdk.getActivity(), "drawable_ingame_language_eng")));
			newLocale = new Locale(SdkConstants.LANG_VI);

		} else if (currLang.equals(SdkConstants.LANG_VI)) {
			imageView.setImageDrawable(sdk.getActivity().getResources()
					.getDrawable(SdkUtils.getResourceId(sdk.getActivity(), "drawable_ingame_language_vie")));
			Preferences.getInstance().setLanguage(SdkConstants.LANG_EN);
			newLocale = new Locale(SdkConstants.LANG_EN);

		} else {
			imageView.setImageDrawable(sdk.getActivity().getResources()
					.getDrawable(SdkUtils.getResourceId(sdk.getActivity(), "drawable_ingame_language_eng")));
			Preferences.getInstance().setLanguage(SdkConstants.LANG_VI);
			newLocale = new Locale(SdkConstants.LANG_VI);
		}

		// Both the default locale and the resources configuration change, so strings resolved
		// later use the new language.
		Locale.setDefault(newLocale);
		Configuration config = sdk.getActivity().getResources()
				.getConfiguration();
		config.locale = newLocale;
		sdk.getActivity().getResources()
				.updateConfiguration(
						config,
						sdk.getActivity().getResources()
								.getDisplayMetrics());

		// Detaching and reattaching the current fragment rebuilds its view, so its text is
		// reloaded under the new locale. The detach runs on its own first: a detach and attach
		// executed together leave the view as it is.
		FragmentTransaction ft = sdk.getActivity().getFragmentManager()
				.beginTransaction();
		ft.detach(mCurFragment);
		ft.commit();
		sdk.getActivity().getFragmentManager().executePendingTransactions();
		ft = sdk.getActivity().getFragmentManager().beginTransaction();
		ft.attach(mCurFragment);
		ft.commit();

	}
}
