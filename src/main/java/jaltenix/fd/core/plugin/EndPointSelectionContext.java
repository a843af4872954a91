/*
 * Holder of the settings for how a plugin's endpoints are selected, carried by PluginContext.
 */
package jaltenix.fd.core.plugin;

import jaltenix.ff.common.core.pojos.BasePOJO;

public class EndPointSelectionContext extends BasePOJO
{
  private static final long serialVersionUID = 1L;
}
