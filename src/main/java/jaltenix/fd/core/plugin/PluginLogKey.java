/*
 * Composite key of an endpoint id and a plugin execution id, stored in StringsKeyPOJO as a pair of
 * strings.
 */
package jaltenix.fd.core.plugin;

import jaltenix.ff.common.core.pojos.StringsKeyPOJO;

public class PluginLogKey extends StringsKeyPOJO
{
  private static final long serialVersionUID = 6837238017688590021L;
  
  private final Long mEndPointId;
  private final Long mPluginExecutionId;
  
  public PluginLogKey(Long pEndPointId, Long pPluginExecutionId)
  {
    // Both ids are converted with toString, so a null id throws NullPointerException here.
    super(new String[] { pEndPointId.toString(), pPluginExecutionId.toString() });
    mEndPointId = pEndPointId;
    mPluginExecutionId = pPluginExecutionId;
  }

  public Long getEndPointId()
  {
    return mEndPointId;
  }

  public Long getPluginExecutionid()
  {
    return mPluginExecutionId;
  }
  
  public String intern()
  {
    String str = "";
    if (getPluginExecutionid() != null && getEndPointId() != null)
    {
      // The execution id comes first, so endpoint 7 and execution 42 give 42.7. Interning returns
      // one shared String instance for equal keys.
      str = getPluginExecutionid() + "." + getEndPointId();
      str = str.intern();
    }
    return str;
  }

}
