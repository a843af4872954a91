/*
 * The properties a host gives a workflow: project properties by name, and each instance's
 * properties by instance code and name. Both maps keep the order in which the host fills them.
 */
package jaltenix.fd.core.workflow;

import jaltenix.fd.core.PropertyValue;

import java.util.LinkedHashMap;
import java.util.Map;

public class WorkflowProperties
{
  private final Map<String, PropertyValue> mPropertyMap = new LinkedHashMap<>();
  private final Map<String, Map<String, PropertyValue>> mInstancePropertyMap = new LinkedHashMap<>();

  public Map<String, PropertyValue> getPropertyMap()
  {
    return mPropertyMap;
  }

  public Map<String, Map<String, PropertyValue>> getInstancePropertyMap()
  {
    return mInstancePropertyMap;
  }
}
