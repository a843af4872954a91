/*
 * Serializable holder of a plugin's settings: whether it consumes and produces artifacts, plus its
 * endpoint selection and execution contexts, with a toString that lists all four.
 */
package jaltenix.fd.core.plugin;

import jaltenix.ff.common.core.pojos.BasePOJO;

public class PluginContext extends BasePOJO
{
  private static final long serialVersionUID = 7712074662276433433L;
  
  /**
   * These are Boolean wrappers, so they can be null, and callers that unbox them into boolean must
   * handle null.
   */
  private Boolean mConsumesArtifacts;
  private Boolean mProducesArtifacts;
  
  private EndPointSelectionContext mEndPointSelectionContext;
  private EndPointExecutionContext mEndPointExecutionContext;
 
  public void setConsumesArtifacts(Boolean pConsumesArtifacts)
  {
    mConsumesArtifacts = pConsumesArtifacts;
  }

  public Boolean getConsumesArtifacts()
  {
    return mConsumesArtifacts;
  }

  public void setProducesArtifacts(Boolean pProducesArtifacts)
  {
    mProducesArtifacts = pProducesArtifacts;
  }

  public Boolean getProducesArtifacts()
  {
    return mProducesArtifacts;
  }

  public void setEndPointSelectionContext(EndPointSelectionContext pEndPointSelectionContext)
  {
    mEndPointSelectionContext = pEndPointSelectionContext;
  }

  public EndPointSelectionContext getEndPointSelectionContext()
  {
    return mEndPointSelectionContext;
  }

  public void setEndPointExecutionContext(EndPointExecutionContext pEndPointExecutionContext)
  {
    mEndPointExecutionContext = pEndPointExecutionContext;
  }

  public EndPointExecutionContext getEndPointExecutionContext()
  {
    return mEndPointExecutionContext;
  }


  @Override
  public String toString()
  {
    // Prints the class name and then each field as name: value, e.g. "(mConsumesArtifacts: true,
    // mProducesArtifacts: null, ...)".
    StringBuilder sb = new StringBuilder();
    sb.append(this.getClass().getName());
    sb.append("(");
    sb.append("mConsumesArtifacts: ");
    sb.append(mConsumesArtifacts);
    sb.append(", mProducesArtifacts: ");
    sb.append(mProducesArtifacts);
    sb.append(", mEndPointSelectionContext: ");
    sb.append(mEndPointSelectionContext);
    sb.append(", mEndPointExecutionContext: ");
    sb.append(mEndPointExecutionContext);
    sb.append(")");

    return sb.toString();
  }
}
