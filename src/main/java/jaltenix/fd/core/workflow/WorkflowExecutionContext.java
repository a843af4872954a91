/*
 * Everything a plugin sees of the workflow that runs it. A host fills it before running a plugin:
 * the workflow type, project, environment, current instance, working directories, properties,
 * inputs, package objects and plugin settings. The plugin reads those and puts its outputs into
 * the output map. The other directories are fixed sub-folders of the working directory.
 */
package jaltenix.fd.core.workflow;

import jaltenix.fd.core.Environment;
import jaltenix.fd.core.Instance;
import jaltenix.fd.core.Project;
import jaltenix.fd.core.PropertyValue;
import jaltenix.fd.core.partial.pojo.PackageObject;
import jaltenix.fd.core.plugin.PluginContext;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WorkflowExecutionContext
{
  public static final String BUILD = "BUILD";
  public static final String DEPLOY = "DEPLOY";

  private String mWorkflowType;
  private Project mProject;
  private Environment mEnvironment;
  private Instance mInstance;
  private String mBaseWorkingDirectory;
  private String mWorkingDirectory;
  private PluginContext mPluginContext;

  private final WorkflowProperties mProperties = new WorkflowProperties();
  private final Map<String, PropertyValue> mInputMap = new LinkedHashMap<>();
  private final Map<String, PropertyValue> mOutputMap = new LinkedHashMap<>();
  private final List<PackageObject> mPackageObjects = new ArrayList<>();

  public String getWorkflowType()
  {
    return mWorkflowType;
  }

  public void setWorkflowType(String pWorkflowType)
  {
    mWorkflowType = pWorkflowType;
  }

  public boolean isBuildWorkflow()
  {
    return BUILD.equals(mWorkflowType);
  }

  public boolean isDeployWorkflow()
  {
    return DEPLOY.equals(mWorkflowType);
  }

  public Project getProject()
  {
    return mProject;
  }

  public void setProject(Project pProject)
  {
    mProject = pProject;
  }

  public Environment getEnvironment()
  {
    return mEnvironment;
  }

  public void setEnvironment(Environment pEnvironment)
  {
    mEnvironment = pEnvironment;
  }

  /**
   * Returns the current instance.
   */
  public Instance getInstance()
  {
    return mInstance;
  }

  public void setInstance(Instance pInstance)
  {
    mInstance = pInstance;
  }

  public WorkflowProperties getProperties()
  {
    return mProperties;
  }

  public Map<String, PropertyValue> getInputMap()
  {
    return mInputMap;
  }

  /**
   * Empty at first; the plugin puts its outputs here.
   */
  public Map<String, PropertyValue> getOutputMap()
  {
    return mOutputMap;
  }

  /**
   * Returns the value of the instance's property, or null when the instance has no such property.
   */
  public Object getPropertyValue(String pInstanceCode, String pName)
  {
    Map<String, PropertyValue> instanceProperties = mProperties.getInstancePropertyMap().get(pInstanceCode);
    return instanceProperties == null ? null : valueOf(instanceProperties.get(pName));
  }

  /**
   * Returns the current instance's property, else the project property, else null.
   */
  public Object getPropertyValue(String pName)
  {
    Object value = mInstance == null ? null : getPropertyValue(mInstance.getCode(), pName);
    return value != null ? value : valueOf(mProperties.getPropertyMap().get(pName));
  }

  private static Object valueOf(PropertyValue pPropertyValue)
  {
    return pPropertyValue == null ? null : pPropertyValue.getValue();
  }

  /**
   * The objects of a partial build or deploy, in order.
   */
  public List<PackageObject> getPackageObjects()
  {
    return mPackageObjects;
  }

  public PluginContext getPluginContext()
  {
    return mPluginContext;
  }

  public void setPluginContext(PluginContext pPluginContext)
  {
    mPluginContext = pPluginContext;
  }

  /**
   * False when there is no plugin context or its flag is null.
   */
  public boolean isProducesArtifacts()
  {
    return mPluginContext != null && Boolean.TRUE.equals(mPluginContext.getProducesArtifacts());
  }

  /**
   * False when there is no plugin context or its flag is null.
   */
  public boolean isConsumesArtifacts()
  {
    return mPluginContext != null && Boolean.TRUE.equals(mPluginContext.getConsumesArtifacts());
  }

  public String getBaseWorkingDirectory()
  {
    return mBaseWorkingDirectory;
  }

  public void setBaseWorkingDirectory(String pBaseWorkingDirectory)
  {
    mBaseWorkingDirectory = pBaseWorkingDirectory;
  }

  public String getWorkingDirectory()
  {
    return mWorkingDirectory;
  }

  public void setWorkingDirectory(String pWorkingDirectory)
  {
    mWorkingDirectory = pWorkingDirectory;
  }

  public String getArtifactsDirectory()
  {
    return subDirectory("artifacts");
  }

  public String getTempDirectory()
  {
    return subDirectory("temp");
  }

  public String getReportsDirectory()
  {
    return subDirectory("reports");
  }

  public String getTestResultsDirectory()
  {
    return subDirectory("testresults");
  }

  public String getScanResultsDirectory()
  {
    return subDirectory("scanresults");
  }

  public String getObjectResultsDirectory()
  {
    return subDirectory("objectresults");
  }

  public String getTransferDirectory()
  {
    return subDirectory("transfer");
  }

  public String getBackupsDirectory()
  {
    return subDirectory("backups");
  }

  private String subDirectory(String pName)
  {
    return new File(mWorkingDirectory, pName).getPath();
  }
}
