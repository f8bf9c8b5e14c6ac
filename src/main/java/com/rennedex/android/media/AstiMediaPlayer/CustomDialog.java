/*
 * Dialog whose look comes from the Theme_CustomDialog style.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import android.app.Dialog;
import android.content.Context;

public class CustomDialog extends Dialog
{
	public CustomDialog( Context context )
	{
		super( context, R.style.Theme_CustomDialog );
	}
}
