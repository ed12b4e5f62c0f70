/*
 * Shows a forum module's account screen as two card lists, one with account actions (sign in, sign
 * up, messages, conversations, profile, sign out) and one with forum entries (people, statistics).
 * onActivityCreated reads the module id, looks up the shared ForumData, hides both card views and
 * starts CardsLoadTask, which loads config and account off the UI thread and then builds fresh
 * card lists whose items depend on sign-in state and config flags. A menu refresh, a result with
 * request code 111 and a confirmed sign-out each lead to a new load; sign-out goes through
 * AccountLoadTask first. A search view in the options menu sends submitted queries to a search
 * activity.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.data.model.ForumData;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.forum.BaseFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.task.BaseAsyncTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gc.store.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the SearchView listeners so that the search view set up in onCreateOptionsMenu
 * reports query submits and closes to this fragment.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener
{
	//region Members
	protected ApplicationContext appContext;
	/**
	 * Set from the ARG_MODULE_ID argument in onActivityCreated. It keys the ForumData lookup and
	 * every forumStore load, and it is passed as ARG_MODULE_ID to each activity this screen
	 * starts.
	 */
	protected long moduleId;
	/**
	 * Stays null until onCreateOptionsMenu runs. onQueryTextSubmit collapses it, and that listener
	 * is only registered once the menu has been built.
	 */
	protected MenuItem searchItem = null;
	
	/**
	 * Fetched once in onActivityCreated. Every card builder reads its config and account fields
	 * when it runs, so the cards show whatever these fields hold at the moment a load finishes.
	 */
	private ForumData forumData;
	/**
	 * Both card views stay GONE until the first CardsLoadTask finishes and gives them a card list.
	 */
	private CardViewNative accountCard;
	private CardViewNative forumCard;	
	/**
	 * Holds the most recent CardsLoadTask. A menu refresh checks its status so it does not start a
	 * second load while one is running, but request code 111 and sign-out replace it without
	 * checking.
	 */
	private CardsLoadTask loadTask;
	//endregion
	
	/* **************************************************************************
	 * Navigation
	 * **************************************************************************/
	//region Navigation
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this call the fragment's onCreateOptionsMenu is never invoked and the search and
		// refresh items never appear.
		this.setHasOptionsMenu(true);
		
		// The cast requires the application object to be ApplicationContext. It gives access to
		// configManager, forumStore and forumCredentials, and it is also used as the Context for
		// every Intent built here.
		appContext = (ApplicationContext)getActivity().getApplicationContext();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{		
		// Only the exact string "DARK" selects the dark layout; any other theme value gets the
		// light one. The same check picks row layouts, avatars and title colours further down.
		return inflater.inflate(appContext.configManager.config.PrimaryBgColor.equals("DARK") ? R.layout.forum_account_dark : R.layout.forum_account_light, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Load module id
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		// Must run before the load task starts, because refreshAccount and every card builder
		// dereference forumData without a null check.
		forumData = appContext.forumStore.getForumData(moduleId);
		
		// Set cards
		accountCard = getActivity().findViewById(R.id.card_account);
		// Hidden so that empty cards are not shown during the first load; onPostExecute makes them
		// visible again.
		accountCard.setVisibility(View.GONE);
		forumCard = getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);		
		
		// Reload
		loadTask = new CardsLoadTask();
        // This first load runs on every activity creation, so a recreated fragment always rebuilds
        // both lists.
        loadTask.execute();
	}	
	//endregion

	/* **************************************************************************
	 * Menu
	 * **************************************************************************/
	//region Menu
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// Inflated before findItem so that both items exist. If the search setup below throws, the
		// menu still keeps these items.
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		
		// Any failure, such as a missing menu item or an unparsable colour string, is logged and
		// stops only the rest of the icon and search setup.
		try
		{
			MenuItem refresh = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);
	
			boolean showSearch = false;
			// Search is shown when guests may search or the user is signed in, and even then only
			// when the host is MainActivity.
			if (forumData.isGuestSearchAllowed() || forumData.isSignedIn())
			{
				if(getActivity() instanceof MainActivity)
				{
					showSearch = true;
				}
			}
			
			if (!showSearch) {
				searchItem.setVisible(false);
			} else {
				searchItem.setVisible(true);

				SearchView searchView = (SearchView) searchItem.getActionView();
				try {

					// With iconified-by-default the view starts as an icon and expands when
					// tapped.
					searchView.setIconifiedByDefault(true);//false will make it always expand
					searchView.setQueryHint(getString(R.string.search_hint));
					// The SearchableInfo is attached only when the system search service is
					// available; the query listener is registered either way.
					SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
					if (searchManager != null) {
						SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(info);
					}
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
				
				// Color.parseColor throws on a malformed string; the outer catch then logs it and
				// both icons keep their menu defaults.
				int color = Color.parseColor(appContext.configManager.config.ActionBarBgColor);
				// When white is the contrasting colour for the action bar background, white icons
				// are used; otherwise black ones.
				if (ColorUtils.getContrastColor(color) == Color.WHITE) {
					refresh.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refresh.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			}
		}
		catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			case R.id.menu_refresh:
				// Starts a new load only when there has been none yet or the last one reports
				// FINISHED, so repeated taps during a load are ignored.
				if(loadTask==null || loadTask.status == BaseAsyncTask.TaskStatus.FINISHED) {
					loadTask = new CardsLoadTask();
			        loadTask.execute();
				}
				break;
		}	
		
		// Every item, refresh included, is still passed to the superclass, and its return value is
		// what this method returns.
		return super.onOptionsItemSelected(item);
	}
	//endregion
	
	/* **************************************************************************
	 * Activity Events
	 * **************************************************************************/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Force Reload
		if(requestCode == 111) {			
			// Only request code 111 triggers a reload here, and it replaces loadTask even if one
			// is still running; all other codes are ignored.
			loadTask = new CardsLoadTask();
			loadTask.execute();
		}
	}
	
	/* **************************************************************************
	 * Search
	 * **************************************************************************/	
	@Override
	public boolean onClose() 
	{
		// Returning false leaves the SearchView's default close behaviour in place.
		return false;
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		
		// Starts the search activity with the module id and the raw query text. The action view is
		// then collapsed so that the menu returns to its icon state.
		Intent searchIntent = new Intent(appContext, ForumSearchActivity.class);
    	searchIntent.putExtra("ARG_MODULE_ID", moduleId);
    	searchIntent.putExtra("ARG_SEARCH_QUERY", query);
 	    getActivity().startActivity(searchIntent);
 	    searchItem.collapseActionView();
 	    
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves text changes to the SearchView's default handling; nothing here
		// reacts to typing.
		return false;
	}

	//region Account
	public final class AccountCardList extends it.gmariotti.cardslib.library.prototypes.a_2 {

		
		/**
		 * Replaced with a new list on every call to the item builder below, so stale items never
		 * carry over between loads.
		 */
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> cards;
		
        public AccountCardList(Context context) {
            super(context);
        }


        @Override
        protected it.gmariotti.cardslib.library.a.i a() {

            AccountHeaderCard mainHeader = new AccountHeaderCard(this.v);

            // The header shows the user name only when the user is signed in and the name is
            // non-empty; otherwise it shows the generic account title. A signed-in account with an
            // empty name also gets the generic title.
            if(forumData.isSignedIn() && !TextUtils.isEmpty(forumData.account.userName))
            {
                //Add a AvatarHeaderCard
            	mainHeader.A = forumData.account.userName;
            	// The URL may be null or empty; AccountHeaderCard then falls back to a
            	// theme-matched default avatar.
            	mainHeader.avatarUrl = forumData.account.avatarUrl;

            }
            else
            {
	            //Add a header at a card
	            mainHeader.A = getString(R.string.account);
            }
            return mainHeader;
        }

        @Override
        protected void b() {
            a(false);
        }

        @Override
        protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
            // Items are added in a fixed order. For example, a signed-out user on a forum whose
            // signUpAllowed is "1" gets Sign in and Sign up. A signed-in user on a forum that
            // supports both gets Messages, Conversations, Profile and Sign out.
            cards = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();
            

            if (!forumData.isSignedIn())
            {
	            AccountItemCard signInCard = new AccountItemCard(this);
	            signInCard.title = getString(R.string.sign_in);
	            signInCard.action = "SIGNIN";
	            signInCard.iconResId = R.drawable.ic_person_grey600_18dp;
	            
	            cards.add(signInCard);
            }
            
            // Sign up is offered only when the forum config allows it
            if (!forumData.isSignedIn() && forumData.config != null && forumData.config.signUpAllowed != null && forumData.config.signUpAllowed.equals("1"))
            {
	            AccountItemCard signUpCard = new AccountItemCard(this);
	            signUpCard.title = getString(R.string.sign_up);
	            signUpCard.action = "SIGNUP";
	            signUpCard.iconResId = R.drawable.ic_person_grey600_18dp;
	            
	            cards.add(signUpCard);
            }
            
            // Messages and conversations each need both a signed-in user and the matching forum
            // capability.
            if (forumData.isSignedIn() && forumData.supportsMessages())
            {
	            AccountItemCard messagesItem = new AccountItemCard(this);
	            messagesItem.title = getString(R.string.messages);
	            messagesItem.action = "MESSAGE";
	            messagesItem.iconResId = R.drawable.ic_message_grey600_18dp;
	            
	            cards.add(messagesItem);
            }
            
            if (forumData.isSignedIn() && forumData.supportsConversations())
            {
	            AccountItemCard conversationsItem = new AccountItemCard(this);
	            conversationsItem.title = getString(R.string.conversations);
	            conversationsItem.action = "CONVERSATION";
	            conversationsItem.iconResId = R.drawable.ic_message_grey600_18dp;
	            
	            cards.add(conversationsItem);
            }
            
            if (forumData.isSignedIn())
            {
	            AccountItemCard profileItem = new AccountItemCard(this);
	            profileItem.title = getString(R.string.profile);
	            profileItem.action = "PROFILE";
	            profileItem.iconResId = R.drawable.ic_account_circle_grey600_48dp;
	            
	            cards.add(profileItem);
            }
            
            if (forumData.isSignedIn())
            {
	            AccountItemCard signOutItem = new AccountItemCard(this);
	            signOutItem.title = getString(R.string.sign_out);
	            signOutItem.action = "SIGNOUT";
	            signOutItem.iconResId = R.drawable.ic_person_grey600_18dp;
	            
	            cards.add(signOutItem);
            }

            return cards;
        }


        @Override
        public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card, View convertView) {

            // The results are used without null checks, so the row layout must contain row_label,
            // row_value and icon.
            TextView label = convertView.findViewById(R.id.row_label);
            TextView value = convertView.findViewById(R.id.row_value);
            ImageView icon = convertView.findViewById(R.id.icon);
            
            AccountItemCard item = (AccountItemCard) card;

            label.setText(item.title);
            // The builders never assign value, so setText receives null, which a TextView shows as
            // empty text.
            value.setText(item.value);
            icon.setImageResource(item.iconResId);
            // Every icon gets the same semi-transparent blue tint (alpha 200, RGB 60, 178, 239),
            // whatever the theme.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;

        }

        public int d() {
        	// Uses the same "DARK" check as onCreateView to choose between the dark and light row
        	// layouts.
        	return appContext.configManager.config.PrimaryBgColor.equals("DARK") ? R.layout.forum_account_cardwithlist_item_dark : R.layout.forum_account_cardwithlist_item_light;
        }
        
        /**
         * Fills the shared header layout: the avatar view gets an image controller and the title
         * view gets text and a theme colour.
         */
        public final class AccountHeaderCard extends it.gmariotti.cardslib.library.a.i {

            public String avatarUrl;
        	
        	public AccountHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(View view) {

                // Every lookup is null-checked, so the header still binds if a view or an element
                // is missing from the layout.
                if (view!=null){

                    //Retrieve elements
                    SimpleDraweeView avatar = view.findViewById(R.id.card_header_ico);
                    if (avatar!=null)
                    {
                    	try
                    	{
                    		// An empty or null URL loads the bundled default avatar that matches
                    		// the theme; otherwise the URL is parsed and loaded remotely.
                    		if (TextUtils.isEmpty(avatarUrl))
                    		{
                    			//load default avatar
                    			if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
                    			{
                    				avatar.setController(com.facebook.drawee.a.a.a_2.a.b()
                    						.a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark).a())
                    						.a(false)// If true animation
                    						.a(avatar.getController())
                    						.c());
                    			}
                    			else
                    			{
                    				avatar.setController(com.facebook.drawee.a.a.a_2.a.b()
                    						.a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light).a())
                    						.a(false)// If true animation
                    						.a(avatar.getController())
                    						.c());
                    			}
                    		}
                    		else 
                    		{
	                    		//load image
	                    		avatar.setController(com.facebook.drawee.a.a.a_2.a.b()
	                    				.a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(avatarUrl)).a())
	                    				.a(false)// If true animation
	                    				.a(avatar.getController())
	                    				.c());
                    		}
                    	}
                    	catch (Exception ex)
                    	{
                    		// Failures while building or setting the controller, such as a bad
                    		// URL, are logged and leave the avatar view as it was.
                    		ErrorLogger.log(ex);
                    	}
                    }
                    

                    TextView title    = view.findViewById(R.id.card_header_title);
                    if (title!=null) {
                        title.setText(A);

                        // The title colour follows the theme with the same "DARK" check used
                        // everywhere else on this screen.
                        if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
                        	title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        else
                        	title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }

                }

            }
        }
      
        /**
         * One account row. Its click listener dispatches on the action string set by the builder,
         * and an action that matches no branch does nothing.
         */
        public final class AccountItemCard extends  it.gmariotti.cardslib.library.prototypes.a_2.a_3
        {
        	public String title;
    		public String value;
    		public int iconResId;
    		public String action;
        	
        	public AccountItemCard(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);

                a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
                    @Override
                    public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card) {

                    	// The cast assumes that the clicked card is an AccountItemCard, which
                    	// holds because only this class registers this listener.
                    	AccountItemCard item = (AccountItemCard)card;
                        
                    	if (item.action.equals("MESSAGE"))
                    	{
		                	Intent intent = new Intent(appContext, ForumMessageActivity.class);
		                	intent.putExtra("ARG_MODULE_ID", moduleId);
		                	getActivity().startActivity(intent);
                    	}
                    	else if (item.action.equals("CONVERSATION"))
                    	{
		                	Intent intent = new Intent(appContext, ForumConversationActivity.class);
		                	intent.putExtra("ARG_MODULE_ID", moduleId);
		                	getActivity().startActivity(intent);
                    	}
                    	else if (item.action.equals("SETTINGS"))
                    	{
                    		Intent intent = new Intent(appContext, ForumSettingsActivity.class);
		                	intent.putExtra("ARG_MODULE_ID", moduleId);
		                	getActivity().startActivity(intent);
                    	}
                    	else if (item.action.equals("PEOPLE"))
                    	{
		                	Intent intent = new Intent(appContext, ForumPeopleActivity.class);
		                	intent.putExtra("ARG_MODULE_ID", moduleId);
		                	getActivity().startActivity(intent);
                    	}
                    	else if (item.action.equals("PROFILE"))
                    	{
                    		// Sign-in is checked again at click time, because the state can change
                    		// between building the card and tapping it.
                    		if(forumData.isSignedIn())
                    		{
				                Intent profileIntent = new Intent(appContext, ForumProfileActivity.class);
				                profileIntent.putExtra("ARG_MODULE_ID", moduleId);
				                profileIntent.putExtra("ARG_USER_NAME", forumData.account.userName);
				                profileIntent.putExtra("ARG_USER_ID", forumData.account.userId);
				                getActivity().startActivity(profileIntent);
                    		}
                    	}
                    	else if (item.action.equals("SIGNIN"))
                    	{
		                	Intent intent = new Intent(appContext, ForumSignInActivity.class);
		                	intent.putExtra("ARG_MODULE_ID", moduleId);
		                	// Sign-in starts for a result with request code 3 and sign-up with
		                	// code 7; neither matches the 111 that onActivityResult reloads on.
		                	getActivity().startActivityForResult(intent, 3);
                    	}
                    	else if (item.action.equals("SIGNUP"))
                    	{
		                	Intent intent = new Intent(appContext, ForumSignUpActivity.class);
		                	intent.putExtra("ARG_MODULE_ID", moduleId);
		                	getActivity().startActivityForResult(intent, 7);
                    	}
                    	else if (item.action.equals("SIGNOUT"))
                    	{
                    		// Sign-out asks for confirmation first; the No button has no listener,
                    		// so it only dismisses the dialog.
                    		new AlertDialog.Builder(getActivity())
                    	    .setIcon(android.R.drawable.ic_dialog_alert)
                    	    .setMessage(getString(R.string.sign_out_prompt))
                    	    .setPositiveButton(getString(R.string.yes),
                    	        new DialogInterface.OnClickListener() {
                    	            @Override
                    	            public void onClick(DialogInterface dialog, int which) {
                    	            	// Clears the account held in memory and the stored
                    	            	// username and password for this forum before the reload,
                    	            	// so that the reload cannot pick the old credentials back
                    	            	// up.
                    	            	forumData.account = null;
                    	        		appContext.forumCredentials.setUsername(forumData, null);
                    	        		appContext.forumCredentials.setPassword(forumData, null);
                    	        		
                    	            	// Reload
                    	            	AccountLoadTask accountTask = new AccountLoadTask();
                    	            	// AccountLoadTask reloads the account in the background
                    	            	// and then starts a new CardsLoadTask, so the cards
                    	            	// rebuild only after it finishes.
                    	            	accountTask.execute();
                    	        		
                    	        		((MainActivity)getActivity()).refreshMenu();
                    	            }
                    	        }).setNegativeButton(getString(R.string.no),null).show();                    		
                    	}
                    }
                });
            }
        }
        
        
    }
	
	public final class ForumCardList extends it.gmariotti.cardslib.library.prototypes.a_2 {

		
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> cards;
		
        public ForumCardList(Context context) {
            super(context);
        }


        @Override
        protected it.gmariotti.cardslib.library.a.i a() {

            // The forum header always shows the fixed forum title and never sets an avatar URL.
            ForumHeaderCard mainHeader = new ForumHeaderCard(this.v);

            //Add a header at a card
            mainHeader.A = getString(R.string.forum);

            return mainHeader;
        }

        @Override
        protected void b() {
            a(false);
        }

        @Override
        protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
            // For example, a loaded config with people not hidden and guestPeopleAllowed set to
            // "1" gives People and Statistics even when signed out. A null config gives Statistics
            // only.
            cards = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

            // People are listed when the config is loaded, they are not hidden, and guests may see them or the user is signed in
            if (forumData.config != null && !forumData.isPeopleHidden()
            		&& ((forumData.config.guestPeopleAllowed != null && forumData.config.guestPeopleAllowed.equals("1")) || forumData.isSignedIn()))
            {
	            ForumItemCard peopleCard = new ForumItemCard(this);
	            peopleCard.title = getString(R.string.people);
	            peopleCard.action = "PEOPLE";
	            peopleCard.iconResId = R.drawable.ic_group_grey600_48dp;
	            
	            cards.add(peopleCard);
            }
            
            {
	            // Statistics is added in every case, so this list is never empty.
	            ForumItemCard statisticsCard = new ForumItemCard(this);
	            statisticsCard.title = getString(R.string.statistics);
	            statisticsCard.action = "STATISTICS";            
	            statisticsCard.iconResId = R.drawable.ic_view_list_grey600_18dp;
	            
	            cards.add(statisticsCard);
            }

            return cards;
        }


        @Override
        public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card, View convertView) {

            TextView label = convertView.findViewById(R.id.row_label);
            TextView value = convertView.findViewById(R.id.row_value);
            ImageView icon = convertView.findViewById(R.id.icon);
            
            ForumItemCard item = (ForumItemCard) card;

            label.setText(item.title);
            value.setText(item.value);
            icon.setImageResource(item.iconResId);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;

        }

        public int d() {
        	// Uses the same theme-based row layout choice as AccountCardList.
        	return appContext.configManager.config.PrimaryBgColor.equals("DARK") ? R.layout.forum_account_cardwithlist_item_dark : R.layout.forum_account_cardwithlist_item_light;
        }
        
        public final class ForumHeaderCard extends it.gmariotti.cardslib.library.a.i {

            public String avatarUrl;

        	public ForumHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(View view) {

                if (view!=null){

                    //Retrieve elements
                    SimpleDraweeView avatar = view.findViewById(R.id.card_header_ico);
                    if (avatar!=null)
                    {
                    	// With a null or empty URL the icon view is hidden rather than given a
                    	// default. This list's header sets no URL, so this is the branch it takes.
                    	if (TextUtils.isEmpty(avatarUrl))
                    	{
                    		//View Gone
                    		avatar.setVisibility(View.GONE);
                    	}
                    	else
                    	{
                    		try
                    		{
	                    		//load image
	                    		avatar.setController(com.facebook.drawee.a.a.a_2.a.b()
	                    				.a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(avatarUrl)).a())
	                    				.a(false)// If true animation
	                    				.a(avatar.getController())
	                    				.c());
                    		}
                    		catch (Exception ex)
                    		{
                    			ErrorLogger.log(ex);
                    		}
                    	}
                    }

                    TextView title    = view.findViewById(R.id.card_header_title);
                    if (title!=null) {
                        // The title text and its theme colour are bound the same way as in
                        // AccountHeaderCard.
                        title.setText(A);
                        if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
                        	title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        else
                        	title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }

                }

            }
        }
      
        public final class ForumItemCard extends  it.gmariotti.cardslib.library.prototypes.a_2.a_3
        {
        	public String title;
    		public String value;
    		public int iconResId;
    		public String action;
        	
        	public ForumItemCard(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);

                a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
                    @Override
                    public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card) {

                    	// Only STATISTICS and PEOPLE are handled here; each starts its activity
                    	// with the module id.
                    	ForumItemCard item = (ForumItemCard)card;
                        
                    	if (item.action.equals("STATISTICS"))
                    	{
		                	Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
		                	intent.putExtra("ARG_MODULE_ID", moduleId);
		                	getActivity().startActivity(intent);
                    	}
                    	else if (item.action.equals("PEOPLE"))
                    	{
                    		Intent intent = new Intent(appContext, ForumPeopleActivity.class);
		                	intent.putExtra("ARG_MODULE_ID", moduleId);
		                	getActivity().startActivity(intent);
                    	}
                    }
                });
            }
        }
        
        
    }
	//endregion

    //region Classes
	
    private final class CardsLoadTask extends BaseAsyncTask
    {

		/**
		 * Runs refreshAccount off the UI thread; its Boolean result is ignored by onPostExecute.
		 */
		@Override
		protected Object doInBackground() {
			
			return refreshAccount();
		}

		@Override
		protected void onPostExecute(Object result) {
			
			// The fragment may have been detached while the background work ran; getString and the
			// card views would then fail, so nothing is built.
			if (!isAdded())
				return;
			
			//Now we have data. Create a new card with this data.
            AccountCardList card = new AccountCardList(appContext);

            //Set card in the cardView
            card.w();            
            
            // setCard is used only when the view has no card yet; on later loads the new list is
            // passed to the view's a method instead.
            if (accountCard.getCard() == null)
            	accountCard.setCard(card);
            else
            	accountCard.a(card);
            
            // The cards are made visible whether refreshAccount succeeded or not, and they show
            // whatever state forumData is in.
            accountCard.setVisibility(View.VISIBLE);
			
            ForumCardList forumList = new ForumCardList(appContext);

            //Set card in the cardView
            forumList.w();
            
            if (forumCard.getCard() == null)
            	forumCard.setCard(forumList);
            else
            	forumCard.a(forumList);
            
            forumCard.setVisibility(View.VISIBLE);

            //Hide Progress Bar
            try
            {
	            // The progress bar fades out, and ProgressHideListener sets it GONE when the
	            // animation ends, so it does not keep its layout space.
	            if(getView() != null)
	            {
		            ProgressBar bar = getView().findViewById(R.id.progress);
		            Animation fade_out_fast = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
		            fade_out_fast.setAnimationListener(new ProgressHideListener(bar));
		            bar.startAnimation(fade_out_fast);     
	            }
            }
            catch (Exception ex)
            {
            	ErrorLogger.log(ex);
            }
		}
    
		@Override
		protected void onPreExecute() {
            
            //Show Progress Bar
            try
            {
            	// This assumes the view exists. If getView returns null the exception is caught
            	// and logged, and the load still runs.
            	ProgressBar bar = getView().findViewById(R.id.progress);
            	bar.setVisibility(View.VISIBLE);
            }
            catch (Exception ex)
            {
            	ErrorLogger.log(ex);
            }
		}
		
		@Override
		protected void onCancelled() {
			
		}
		
		//region Private
		private Boolean refreshAccount()
		{
			// Loads only what is missing. On a first open both config and account load; after
			// sign-out only the account loads. If the store holds no credentials, the saved
			// username and password for this forum are copied into it first. Any exception is
			// logged and gives false.
			try {
				if (forumData.config == null)
					appContext.forumStore.loadConfig(moduleId);
				
	            // Loads User Account
				if (forumData.account == null)
				{
					if (!appContext.forumStore.hasCredentials())
					{
			            String username = appContext.forumCredentials.getUsername(forumData);
			            String password = appContext.forumCredentials.getPassword(forumData);
			
			            appContext.forumStore.setCredentials(username, password);
					}
					
					appContext.forumStore.loadAccount(moduleId);
				}
			} catch (Exception ex)
			{
				ErrorLogger.log(ex);
				return false;
			}
			
			return true;
		}
		//endregion
    }
    
    
    final class ProgressHideListener implements Animation.AnimationListener
	{
		/**
		 * The bar that this listener hides once the fade-out animation ends.
		 */
		private ProgressBar progressBar;
		
		public ProgressHideListener(ProgressBar bar)
		{
			progressBar = bar;
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// Only the end of the animation is handled; the start and repeat callbacks do nothing.
			progressBar.setVisibility(View.GONE);
			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
			
		}

	}
    
    /**
     * Runs after sign-out to reload the account in the background, then drops the session cookies
     * and token and rebuilds the cards.
     */
    private final class AccountLoadTask extends BaseAsyncTask
    {
		/**
		 * Set on the background thread from the result of reloadAccount.
		 */
		boolean loaded = false;
    	
		@Override
		protected Object doInBackground() {
			// Refresh Account
			loaded = appContext.forumStore.reloadAccount(moduleId);
			
			// Clear
			appContext.forumStore.sessionCookies = null;
			// Cleared after reloadAccount returns, on the background thread, before onPostExecute
			// starts the card rebuild.
			appContext.forumStore.sessionToken = null;
			
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				// Skips the rebuild when the fragment is no longer attached, because the card
				// views and getString would not be usable.
				if (!isAdded())
					return;
				
				// Rebuild the cards for the signed-out user
				loadTask = new CardsLoadTask();
				// If forumData.account is still null when this load runs, its refreshAccount calls
				// loadAccount again, using the credentials that were cleared at sign-out.
				loadTask.execute();
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
		
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected void onCancelled() {
			
		}
    }
    //endregion
}
