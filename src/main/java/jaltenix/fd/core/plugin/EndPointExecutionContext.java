/*
 * Holder of the settings for how a plugin runs on its endpoints, carried by PluginContext.
 */
package jaltenix.fd.core.plugin;

import jaltenix.ff.common.core.pojos.BasePOJO;

public class EndPointExecutionContext extends BasePOJO
{
  private static final long serialVersionUID = 1L;
}
