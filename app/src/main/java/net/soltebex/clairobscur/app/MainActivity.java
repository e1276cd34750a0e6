package net.soltebex.clairobscur.app;

import net.soltebex.android.app.RemoteRecordActivity;

/**
 * Activité avec bandeau, menu et utilisation du record à distance.
 * 
 * @see RemoteRecordActivity
 */
public class MainActivity extends RemoteRecordActivity {

}
