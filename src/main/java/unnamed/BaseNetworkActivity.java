/*
 * Abstract fragment base joining click, screen-event and connection callbacks, all left to
 * subclasses.
 */
package unnamed;

import android.view.View;

import com.jb.networkspeed.PlaceholderFragment;

public abstract class BaseNetworkActivity extends PlaceholderFragment implements View.OnClickListener, ScreenEvents.Listener, NetworkContracts.ConnectionListener { }
