/*
 * Stand-in for the cards library's card view, under the name that the account screen's layouts use:
 * it shows the card that it is given, its header and then its rows.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout
{
	private a_2 card;

	public CardViewNative(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public a_2 getCard()
	{
		return card;
	}

	public void setCard(a_2 card)
	{
		this.card = card;
		removeAllViews();
		card.fill(this);
	}

	/**
	 * Replaces the card shown.
	 */
	public void a(a_2 card)
	{
		setCard(card);
	}
}
