/*
 * Hosts the forum account fragment as the whole content view, colours the action bar from the
 * settings, and hands activity results on to that fragment. The fragment must sit in
 * android.R.id.content, because both the result forwarding and the tests look it up there.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.config.ConfigManager;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The launcher: shows the account screen of the settings' forum module under an action bar of the
 * settings' colour.
 */
public class MainActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ConfigManager.Config config = ((ApplicationContext)getApplicationContext()).configManager.config;
		// Color.parseColor throws IllegalArgumentException for a colour string it cannot read, so
		// a bad ActionBarBgColor stops the activity from starting.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(config.ActionBarBgColor)));

		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null)
		{
			Bundle args = new Bundle();
			// Every screen the fragment opens is expected to carry this same module id.
			args.putLong("ARG_MODULE_ID", config.ForumModuleId);
			ForumAccountFragment fragment = new ForumAccountFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	/**
	 * Has the options menu built again.
	 */
	public void refreshMenu()
	{
		// The tests call this after changing the config, to see the search item rebuilt.
		supportInvalidateOptionsMenu();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The account screen starts its screens for result through this activity: hand the results on.
		Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment != null)
			fragment.onActivityResult(requestCode, resultCode, data);
	}
}
