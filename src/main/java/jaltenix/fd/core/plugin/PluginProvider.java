package jaltenix.fd.core.plugin;

import jaltenix.fd.core.workflow.WorkflowExecutionContext;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

/**
 * Interface that plugin should implement.
 */
public interface PluginProvider
{
  
  /**
   * Sets the workflow execution context for this provider. May not be set for all providers, if the provider is executing from 
   * its own environment.
   */
  void setWorkflowExecutionContext(WorkflowExecutionContext pContext);
  
  /**
   * Execute the plugin's functionality, and return the output properties if any.
   * 
   * @throws FlexCheckedException - thrown when an error occurs during processing of the plugin.
   */
  public PluginResult execute()
    throws FlexCheckedException;

  
  /**
   * Validate the input properties. 
   * Create any output properties.
   * 
   * @throws FlexCheckedException - thrown when any required input property is not found.
   */
  public void validate()
    throws FlexCheckedException;
  
  /**
   * Method called when the execution object is not needed.<br><b>
   * Though can be left blank, implementers should perform any resource related cleanup operation
   */
  public void cleanup();
}
