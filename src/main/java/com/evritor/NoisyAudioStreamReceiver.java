/*
 * Records the headset state from plug broadcasts and ignores every other action. A broadcast
 * without a state extra leaves the stored value unchanged, because that value is passed as the
 * default.
 */
package com.evritor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the state of the last headset plug broadcast: 0 unplugged, 1 plugged.
 */
public class NoisyAudioStreamReceiver extends BroadcastReceiver
{
	int m_nCurrentState = 0 ;

	@Override
	public void onReceive( Context context, Intent intent )
	{
		if ( Intent.ACTION_HEADSET_PLUG.equals( intent.getAction() ) )
			m_nCurrentState = intent.getIntExtra( "state", m_nCurrentState ) ;
	}
}
