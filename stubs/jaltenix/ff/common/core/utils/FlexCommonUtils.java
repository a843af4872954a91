/*
 * Stand-in for the maker's common library, which no registry serves: quiet close.
 */
package jaltenix.ff.common.core.utils;

import java.io.Closeable;

public class FlexCommonUtils
{
  /**
   * Closes the resource, passing over null and any error from closing.
   */
  public static void close(Closeable pCloseable)
  {
    if (pCloseable == null)
    {
      return;
    }
    try
    {
      pCloseable.close();
    }
    catch (Exception e)
    {
      // Nothing to do: the resource is given up either way.
    }
  }
}
