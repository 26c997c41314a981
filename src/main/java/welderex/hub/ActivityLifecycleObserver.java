/*
 * Ties a connectivity listener to lifecycle callbacks: onStart adds it to the ListenerRegistry
 * obtained for the application context, and onDestroy removes it. onStop does nothing, so the
 * listener stays registered from stop until destroy.
 */
package welderex.hub;

import com.bumptech.glide.manager.ConnectivityMonitor;
import com.bumptech.glide.manager.ListenerRegistry;

import android.content.Context;

import androidx.annotation.NonNull;

final class ActivityLifecycleObserver
  implements ConnectivityMonitor
{
  private final Context appContext;
  final ConnectivityMonitor.ConnectivityListener listener;
  
  ActivityLifecycleObserver(@NonNull Context context, @NonNull ConnectivityMonitor.ConnectivityListener listener)
  {
    // Keeps the application context rather than the caller's, so this object holds no reference to
    // an Activity that was passed in.
    this.appContext = context.getApplicationContext();
    this.listener = listener;
  }
  
  private void register()
  {
    ListenerRegistry.get(this.appContext).register(this.listener);
  }
  
  private void unregister()
  {
    ListenerRegistry.get(this.appContext).unregister(this.listener);
  }
  
  @Override
  public void onDestroy()
  {
    unregister();
  }
  
  @Override
  public void onStart()
  {
    register();
  }
  
  @Override
  public void onStop() {}
}
