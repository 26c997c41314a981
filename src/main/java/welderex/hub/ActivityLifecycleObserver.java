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
  
  ActivityLifecycleObserver(@NonNull Context paramContext, @NonNull ConnectivityMonitor.ConnectivityListener paramLifecycleCallback)
  {
    this.appContext = paramContext.getApplicationContext();
    this.listener = paramLifecycleCallback;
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
