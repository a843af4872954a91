/*
 * A concrete proxy that adds nothing to PluginProxy: its constructor loads the named plugin class
 * and stores the workflow context so that execute can run it.
 */
package jaltenix.fd.core.plugin;

import jaltenix.fd.core.workflow.WorkflowExecutionContext;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

public class FlexPluginProxy extends PluginProxy
{
  
  /**
   * Invokes the PluginProxy constructor based on pluginClass and context passed.
   */
  public FlexPluginProxy(String pluginClass, WorkflowExecutionContext pContext)
      throws FlexCheckedException
  {
    super(pluginClass, pContext);
  }
}
