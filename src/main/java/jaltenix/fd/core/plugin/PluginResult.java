/*
 * Output of a plugin run: its output property map, plus the total and usable disk space of the
 * endpoint's working directory, built through the factory createPluginResult.
 */
package jaltenix.fd.core.plugin;

import jaltenix.fd.core.PropertyValue;
import jaltenix.fd.core.workflow.WorkflowExecutionContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.pojos.BasePOJO;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This encapsulates the output of the plugin execution.
 */
public class PluginResult extends BasePOJO
{
  private final static FlexLogger LOG = FlexLogger.getLogger(PluginResult.class.getName());
  
  private static final long serialVersionUID = -700882806004026803L;
  
  /**
   * Starts as an empty concurrent map, but setOutputs replaces it with whatever map is given.
   */
  private Map<String, PropertyValue> mOutputs = new ConcurrentHashMap<String, PropertyValue>();
  
  //Left non-public deliberately.
  protected PluginResult()
  {
  }
  
  /**
   * Returns the output property map from the plugin execution. 
   */
  public Map<String, PropertyValue> getOutputs()
  {
    return mOutputs;
  }
  
  /**
   * Sets the output property map from the plugin execution.
   * Generally set in the method that generates the result.
   */
  public void setOutputs(Map<String, PropertyValue> pOutputs)
  {
    mOutputs = pOutputs;
  }
  
  /**
   * Factory method to create a PluginResult.
   */
  public static PluginResult createPluginResult(WorkflowExecutionContext pContext)
  {
    // The constructor is protected, so code outside the package and its subclasses creates results
    // only through this factory.
    PluginResult result = new PluginResult();
    // The context's own output map object is stored; no copy is made here.
    result.setOutputs(pContext.getOutputMap());
    try
    {
      //Record the space available on the endpoint's working directory.
      File f = new File(".");
      // Sizes are in bytes for the filesystem holding the process's current directory. On any
      // error both stay null and the result is still returned.
      result.setEndpointUsableSpace(f.getUsableSpace());
      result.setEndpointTotalSpace(f.getTotalSpace());
    }
    catch (Throwable t)
    {
      LOG.logWarning("createPluginResult", "Unable to determine usable endpoint space {0}", t);
    }
    return result;
  }

  @Override
  public String toString()
  {
    // Only the outputs are printed, e.g. PluginResult[{}]; the space figures are left out.
    StringBuilder sb = new StringBuilder(this.getClass().getSimpleName());
    sb.append("[");
    sb.append(mOutputs);
    sb.append("]");
    return sb.toString();
  }

  private Long mEndpointUsableSpace;
  private Long mEndpointTotalSpace;

  /**
   * Returns the endpoint usable space, in bytes.
   */
  public Long getEndpointUsableSpace()
  {
    return mEndpointUsableSpace;
  }

  public void setEndpointUsableSpace(Long pEndpointUsableSpace)
  {
    mEndpointUsableSpace = pEndpointUsableSpace;
  }

  public Long getEndpointTotalSpace()
  {
    return mEndpointTotalSpace;
  }

  public void setEndpointTotalSpace(Long pEndpointTotalSpace)
  {
    mEndpointTotalSpace = pEndpointTotalSpace;
  }
  
}
