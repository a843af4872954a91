/*
 * Loads a plugin class by name and runs it against a workflow execution context. The constructor
 * resolves the class. execute applies REST timeouts from context properties, creates a fresh
 * provider, passes it the context, calls validate and then execute, and always calls cleanup. In a
 * build workflow it then copies the fdtests and fdreplacements folders of every checked-out source
 * into the artifacts directory. Every failure reaches the caller as a FlexCheckedException.
 */
package jaltenix.fd.core.plugin;

import jaltenix.fd.core.workflow.WorkflowExecutionContext;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.rest.FlexRESTSettings;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.FileUtils;

public abstract class PluginProxy
{
  private static final String CLZ_NAM = PluginProxy.class.getName();
  private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
  
  /**
   * Raw Class of the plugin. execute requires it to have a no-argument constructor and to
   * implement PluginProvider.
   */
  private Class mTarget;
  /**
   * Must be set before execute. The one-argument constructor leaves it null, and execute then
   * fails with a wrapped NullPointerException.
   */
  private WorkflowExecutionContext mExecutionContext;

  /**
   * Replaced by the new instance on each execute and kept afterwards for getPluginProvider.
   */
  private PluginProvider mPluginProvider = null;
  
  /**
   * Resolves the plugin that has been specified. 
   */
  public PluginProxy(String pPluginClass)
      throws FlexCheckedException
  {
    try
    {
      // The class is only loaded here, not instantiated, so errors from its constructor surface in
      // execute.
      Class<?> clazz = Class.forName(pPluginClass);
      setTarget(clazz);
    }
    catch (ClassNotFoundException e)
    {
      throw new FlexCheckedException("Failure loading plugin " + pPluginClass, e);
    }
  }
 
  public PluginProxy(String pPluginClass, WorkflowExecutionContext pContext)
      throws FlexCheckedException
  {
    this(pPluginClass);
    setWorkflowExecutionContext(pContext);
  }
  
  /**
   * Invokes the plugin provider passed in the constructor. 
   */
  public PluginResult execute()
      throws FlexCheckedException
  {
    PluginResult result = null;
    try
    {
      try
      {
        // If the REST settings class is missing, only these two calls are skipped and the plugin
        // still runs.
        FlexRESTSettings.singleton().setConnectTimeoutConfig((String)mExecutionContext.getPropertyValue("FD_REST_CONNECT_TIMEOUT_CONFIG"));
        FlexRESTSettings.singleton().setReadTimeoutConfig((String)mExecutionContext.getPropertyValue("FD_REST_READ_TIMEOUT_CONFIG"));
      } catch (NoClassDefFoundError e)
      {
        // Ignored when the REST settings class is not available.
      }
      Class target = getTarget();
      // A class without a no-argument constructor throws NoSuchMethodException, and one that does
      // not implement PluginProvider fails the cast; both are wrapped below.
      Constructor<?> constructor = target.getDeclaredConstructor();
      mPluginProvider = (PluginProvider) constructor.newInstance();
      // The context is set before validate, so both validate and execute see it.
      mPluginProvider.setWorkflowExecutionContext(getWorkflowExecutionContext());
      
      // Validate plugin properties
      mPluginProvider.validate();
      
      // execute plugin
      result = mPluginProvider.execute();
     
      // Save replacements and tests in the build artifacts (at the end of the build)
      if(getWorkflowExecutionContext().isBuildWorkflow())
      {
        // Runs only after a successful execute, because any exception jumps to the catch blocks.
        // An IOException from copying is wrapped as a failure.
        saveTestArtifacts();
        saveReplacementsArtifacts();
      }
    }
    catch (InvocationTargetException te)
    {
      // for exceptions originating in the plugin that was executed, predictably bubble all that up.
      Throwable throwable = te.getTargetException();
      // Errors thrown inside the plugin's constructor arrive wrapped in InvocationTargetException.
      // A FlexCheckedException is unwrapped and rethrown as is, and anything else is wrapped.
      if (throwable instanceof FlexCheckedException)
      {
        throw (FlexCheckedException) throwable;
      }
      throw new FlexCheckedException(throwable);
    }
    catch (FlexCheckedException e)
    {
      // Rethrown untouched so the catch-all below does not wrap it a second time.
      throw e;
    }
    catch (Throwable t)
    {
      throw new FlexCheckedException(t);
    }
    finally
    {
      try
      {
        if(mPluginProvider != null)
        {
          // Cleanup runs whether execute succeeded or failed. Its own errors are only logged as
          // warnings, so they never replace the result or the original exception.
          mPluginProvider.cleanup();
        }
      }
      catch (Throwable t)
      {
        LOG.logWarning("execute", "Exception during plugin cleanup operation", t);
      }
    }
    return result;
  }

  /**
   * Sets the target class that needs to be invoked. 
   */
  protected void setTarget(Class pTarget)
  {
    mTarget = pTarget;
  }
  
  /**
   * Returns the target plugin provider class. 
   */
  public Class getTarget()
  {
    return mTarget;
  }
  
  /**
   * Sets the workflow execution context. 
   */
  public void setWorkflowExecutionContext(WorkflowExecutionContext pExecutionContext)
  {
    mExecutionContext = pExecutionContext;
  }
  
  /**
   * Returns the workflow execution context. 
   */
  public WorkflowExecutionContext getWorkflowExecutionContext()
  {
    return mExecutionContext;
  }

  /**
   * Returns the plugin provider.
   */
  public PluginProvider getPluginProvider()
  {
    return mPluginProvider;
  }

  /**
   * Used after a build to copy tests in build artifacts
   * @throws IOException 
   */
  public void saveTestArtifacts() throws IOException
  {
    String methodName = "saveTestArtifacts";

    File artifactsDir = new File(getWorkflowExecutionContext().getArtifactsDirectory());
    File artifactsTestsDir = new File(artifactsDir, "fdtests");
    File tempDir = new File(getWorkflowExecutionContext().getTempDirectory());
    // Iterates on sources to check if fdtests folder exists
    boolean haltLoop = false;
    // Sources are numbered from 1: FDBLD_SCM_SOURCE1_EFFECTIVE_CHECKOUT_FOLDER, then 2, and so on,
    // stopping at the first number with no property. With sources 1 and 3 set but not 2, source 3
    // is never visited.
    for (int i = 1; haltLoop == false; i++)
    {
      String key = "FDBLD_SCM_SOURCE" + i + "_EFFECTIVE_CHECKOUT_FOLDER";
      String checkoutDirPath = (String) getWorkflowExecutionContext().getPropertyValue(key);

      if (checkoutDirPath != null)
      {
        // The checkout folder is resolved relative to the temp directory.
        File checkoutDir = new File(tempDir, checkoutDirPath);
        File sourceTestFolder = new File(checkoutDir, "fdtests");

        // Copy source dir to target dir - If exists
        if (sourceTestFolder.isDirectory())
        {
          LOG.logInfo(methodName, "Copying tests from source {0} checkout folder to {1}",
              new Object[] { String.valueOf(i), sourceTestFolder.getAbsolutePath() });
          // Every source copies into the same artifacts fdtests folder, so contents are merged and
          // a same-named file from a later source replaces the earlier one.
          FileUtils.copyDirectory(sourceTestFolder, artifactsTestsDir);
        }
      } else
      {
        haltLoop = true;
      }
    }
  }

  /**
   * Used after a build to copy replacements in build artifacts
   * @throws IOException 
   */
  public void saveReplacementsArtifacts() throws IOException
  {
    String methodName = "saveReplacementsArtifacts";

    File artifactsDir = new File(getWorkflowExecutionContext().getArtifactsDirectory());
    File artifactsReplacementsDir = new File(artifactsDir, "fdreplacements");
    File tempDir = new File(getWorkflowExecutionContext().getTempDirectory());
    // Iterates on sources to check if fdreplacements folder exists
    boolean haltLoop = false;
    // Same numbered-source scan as saveTestArtifacts, applied to fdreplacements folders.
    for (int i = 1; haltLoop == false; i++)
    {
      String key = "FDBLD_SCM_SOURCE" + i + "_EFFECTIVE_CHECKOUT_FOLDER";
      String checkoutDirPath = (String) getWorkflowExecutionContext().getPropertyValue(key);

      if (checkoutDirPath != null)
      {
        File checkoutDir = new File(tempDir, checkoutDirPath);
        File sourceReplacementsFolder = new File(checkoutDir, "fdreplacements");

        // Copy source dir to target dir - If exists
        if (sourceReplacementsFolder.isDirectory())
        {
          LOG.logInfo(methodName, "Copying replacements from source {0} checkout folder to {1}",
              new Object[] { String.valueOf(i), sourceReplacementsFolder.getAbsolutePath() });
          // Merged into the single fdreplacements folder. Sources without that folder are skipped
          // without stopping the scan.
          FileUtils.copyDirectory(sourceReplacementsFolder, artifactsReplacementsDir);
        }
      } else
      {
        haltLoop = true;
      }
    }
  }
}
