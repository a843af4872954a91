/*
 * One process-wide abort flag, held by an eagerly created singleton.
 */
package jaltenix.fd.core.plugin;

public class SignalCache
{
  private final static SignalCache sSignalCache = new SignalCache();
  
  /**
   * volatile, so a value set on one thread is seen by other threads that call isAbortSignal.
   */
  private volatile boolean mAbortSignal;
  
  private SignalCache()
  {
  }
  
  public static SignalCache singleton()
  {
    return sSignalCache;
  }
  
  public void setAbortSignal(boolean pAbortSignal)
  {
    mAbortSignal = pAbortSignal;
  }
  
  public boolean isAbortSignal()
  {
    return mAbortSignal;
  }
}
