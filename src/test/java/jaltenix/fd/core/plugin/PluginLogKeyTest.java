/*
 * Checks that intern() on PluginLogKey(7, 42) gives "42.7", with the second argument first, and
 * returns the same String instance for an equal key.
 */
package jaltenix.fd.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PluginLogKeyTest
{
  @Test
  public void internPutsExecutionIdFirstAndSharesOneString()
  {
    String key = new PluginLogKey(7L, 42L).intern();

    assertEquals("42.7", key);
    assertSame(key, new PluginLogKey(Long.valueOf(7), Long.valueOf(42)).intern());
  }
}
