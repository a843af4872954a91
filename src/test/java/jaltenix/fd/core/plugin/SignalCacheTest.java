/*
 * Checks that an abort signal set on another thread is seen by the test thread, then clears the
 * shared singleton so that no later test starts aborted.
 */
package jaltenix.fd.core.plugin;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CompletableFuture;

import org.junit.Test;

public class SignalCacheTest
{
  @Test
  public void abortSignalIsSeenAcrossThreads()
  {
    CompletableFuture.runAsync(() -> SignalCache.singleton().setAbortSignal(true)).join();
    try
    {
      assertTrue(SignalCache.singleton().isAbortSignal());
    }
    finally
    {
      SignalCache.singleton().setAbortSignal(false);
    }
  }
}
