/*
 * Base of plugins: keeps the workflow execution context that the proxy sets. validate, execute and
 * cleanup stay the plugin's own.
 */
package jaltenix.fd.core.plugin;

import jaltenix.fd.core.workflow.WorkflowExecutionContext;

public abstract class AbstractPluginProvider implements PluginProvider
{
  private WorkflowExecutionContext mWorkflowExecutionContext;

  @Override
  public void setWorkflowExecutionContext(WorkflowExecutionContext pContext)
  {
    mWorkflowExecutionContext = pContext;
  }

  public WorkflowExecutionContext getWorkflowExecutionContext()
  {
    return mWorkflowExecutionContext;
  }
}
