package welderex.hub;

import android.content.Context;

import androidx.annotation.NonNull;

final class ActivityLifecycleObserver
  implements LifecycleHook
{
  private final Context appContext;
  final LifecycleHook.LifecycleCallback listener;
  
  ActivityLifecycleObserver(@NonNull Context paramContext, @NonNull LifecycleHook.LifecycleCallback paramLifecycleCallback)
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
