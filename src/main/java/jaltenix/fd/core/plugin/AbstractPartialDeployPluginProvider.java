/*
 * Runs a plugin one object at a time over the package objects of a build or deploy workflow, and
 * hands each file to the subclass through executeFile. execute picks the build or deploy path from
 * the workflow context. Each path calls a before hook, then one step per object, then an after
 * hook. Failures are recorded by object path in the shared list and map: they are rethrown at once
 * when getStopOnError is true, or combined into one error at the end. A build then writes the
 * artifact zip and results.xml, while a deploy first unzips the artifact and always writes
 * per-object results through PluginObjectResults.
 */
package jaltenix.fd.core.plugin;

import jaltenix.fd.core.partial.pojo.DeployStatusEnum;
import jaltenix.fd.core.partial.pojo.PackageObject;
import jaltenix.fd.core.partial.util.BuildManifestXMLUtil;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.logging.FlexMessageOnlyLogger;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractPartialDeployPluginProvider extends AbstractPluginProvider
{
    
  private static final String CLZ_NAM = AbstractPartialDeployPluginProvider.class.getName();
  private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

  /**
   * Object paths that failed, in the order they failed; if the same path is processed twice and
   * fails twice, it appears twice. getFailedErrorMessage reads this together with mFailedMessages.
   */
  protected final List<String> mFailedArtifacts = new ArrayList<>();
  /**
   * Failure message keyed by object path; a repeated path keeps only the last message stored.
   */
  protected final Map<String, String> mFailedMessages = new HashMap<>();
  /**
   * Created by the first processSingleFileBuild call and reused for every later object in the same
   * build.
   */
  private FlexBuildArtifacts mBuildArtifacts = null;
  
  //Cute way to mark artifact execution.
  public static final String MARKER = "-------------------------------------------------------";

  /**
   * Returns true if running in build context.
   */
  protected boolean isBuild()
  {
    return getWorkflowExecutionContext().isBuildWorkflow();
  }
  
  /**
   * Returns true if running in deploy context.
   */
  protected boolean isDeploy()
  {
    return getWorkflowExecutionContext().isDeployWorkflow();
  }
  

  @Override
  public PluginResult execute() throws FlexCheckedException
  {
    String methodName = "execute";
    LOG.logInfoEntering(methodName);
    
    // Build is checked first, so a context that reports both build and deploy runs only the build
    // path.
    if (isBuild())
    {
      executeBuild();
    }
    else if (isDeploy())
    {
      executeDeploy();
    }
    else
    {
      throw new FlexCheckedException("Partial Deploy operations are only supported for build or deploy workflow, but found [" + getWorkflowExecutionContext().getWorkflowType() + "]");
    }
    
    if (getStopOnError() == false && mFailedArtifacts.isEmpty() == false)
    {
      //Throw error if we did not stop on error and had a few failures.
      throw new FlexCheckedException(getFailedErrorMessage());
    }
    // The result carries the context's output map along with the endpoint's disk space figures.
    PluginResult result = PluginResult.createPluginResult(getWorkflowExecutionContext());
    LOG.logInfoExiting(methodName, result);
    return result;
  }

  /**
   * Executes the build operation for this plugin.
   */
  private void executeBuild()
      throws FlexCheckedException
  {
    String methodName = "executeBuild";
    
    // Hooks run in a fixed order: _beforeBuild, every object, then _afterBuild. An exception
    // rethrown under stop on error skips _afterBuild and all artifact output.
    _beforeBuild();
    
    //Loop through all files.
    for (PackageObject po : getWorkflowExecutionContext().getPackageObjects())
    {
      // Each object is attempted even after an earlier one failed, as long as getStopOnError is
      // false.
      processSingleFileBuild(po);
    }
    
    _afterBuild();
    
    //If we did not stop on error and there are any artifacts that failed, throw an error.
    if (getStopOnError() == false && mFailedArtifacts.isEmpty() == false)
    {
      throw new FlexCheckedException(getFailedErrorMessage());
    }
    
    //Generate XML and zip file needed for other operations.
    if (getWorkflowExecutionContext().isProducesArtifacts())
    {
      generateArtifactZipFile(getWorkflowExecutionContext().getPackageObjects());
      String xmlString = BuildManifestXMLUtil.singleton().marshal(getWorkflowExecutionContext().getPackageObjects());
      List<String> fileLines = new ArrayList<String>();
      fileLines.add(xmlString);
      // The marshalled manifest is written as a single line into results.xml under the object
      // results directory.
      FlexFileUtils.write(new File(new File(getWorkflowExecutionContext().getObjectResultsDirectory()), "results.xml"), fileLines);
    }
    else
    {
      LOG.logInfo(methodName, "Not producing artifacts, skipping creation of artifact zip file.");
    }
  }
  
  
  
  /**
   * Method called after processing the build of individual files.<br><br>
   * Can be overridden by implementers to perform any custom operation AFTER processing of all files
   * for the build.
   */
  protected void _afterBuild()
    throws FlexCheckedException
  {
    //Do Nothing by default. Subclasses can override to perform any specific functionality post-build.
  }
  
  /**
   * Method called before processing the build of individual files.<br><br>
   * Can be overridden by implementers to perform any custom operation BEFORE processing of all files
   * for the build.
   */
  protected void _beforeBuild()
    throws FlexCheckedException
  {
    //Do Nothing by default. Subclasses can override to perform any specific functionality pre-build.
  }
  
 
  
  /**
   * Executes the deploy operation for this plugin.
   */
  private void executeDeploy()
      throws FlexCheckedException
  {
    // Created before extraction so it exists for the finally block. Extraction sits outside the
    // try, so a failed unzip throws before any results XML is written.
    PluginObjectResults pluginObjectResults = new PluginObjectResults(getWorkflowExecutionContext());
    
    if (getWorkflowExecutionContext().isConsumesArtifacts())
    {
      // Unpacks into the temp directory, where processSingleFileDeploy looks up each object's
      // file.
      extractArtifactZip();
    }
    
    try
    {
      _beforeDeploy(pluginObjectResults);
          
      //Loop through all files.
      for (PackageObject po : getWorkflowExecutionContext().getPackageObjects())
      {
        // Objects skipped here get no start time, no status and no log markers.
        if (shouldAttemptDeploy(po))
        {
          processSingleFileDeploy(po, pluginObjectResults);
        }
      }
      
      // Not reached when a failure is rethrown under stop on error, but the finally still writes
      // the results of the objects processed so far.
      _afterDeploy(pluginObjectResults);
    }
    finally
    {
      //Writing out the xml should always be the last logical Exit operation
      pluginObjectResults.writeXml();
    }
  }
  
  /**
   * Method called after processing the deploy of individual files.<br><br>
   * Can be overridden by implementers to perform any custom operation AFTER processing of all files
   * for the deploy.
   */
  protected void _afterDeploy(PluginObjectResults pPluginObjectResults)
    throws FlexCheckedException
  {
    //Do Nothing by default. Subclasses can override to perform any specific functionality post-deploy.
  }
  
  /**
   * Method called before processing the deploy of individual files.<br><br>
   * Can be overridden by implementers to perform any custom operation BEFORE processing of all files
   * for the deploy.
   */
  protected void _beforeDeploy(PluginObjectResults pPluginObjectResults)
    throws FlexCheckedException
  {
    //Do Nothing by default. Subclasses can override to perform any specific functionality pre-deploy.
  }
  
  /**
   * Returns true if deploy should be attempted for the object, false otherwise.
   * <br><br>
   * By default returns true. May be overriden by subclasses to return false if a particular object should not
   * be deployed in this phase. 
   */
  protected boolean shouldAttemptDeploy(PackageObject pPo)
  {
    //Default implementation has no skip logic.
    return true;
  }

  /**
   * Delegates the processing of single deploy file to plugin provider.
   */
  private void processSingleFileDeploy(PackageObject po, PluginObjectResults pluginObjectResults)
    throws FlexCheckedException
  {
    String methodName = "processSingleFileDeploy";
    try
    {
      // The start marker is printed before anything can fail, and markEnd runs in finally, so
      // every object's log output is framed even on error.
      markStart(po.getProjectObject().getObjectPath());
      pluginObjectResults.setStartTimeForPackageObject(po);
            
      DeployStatusEnum deployStatus;
      // The object path is resolved against the temp directory, where extractArtifactZip unpacked
      // the artifact.
      File artifactFile = new File(getTempDirectory(), po.getProjectObject().getObjectPath());
      
      //If the file is missing, look for it with ":" encoded as "%3a".
      if (artifactFile.exists() == false)
      {          
        // For example, path a:b.sql is also tried as a%3ab.sql. If neither exists, the original
        // missing file is still passed to executeFile.
        File workaround = new File(getTempDirectory(), po.getProjectObject().getObjectPath().replace(":", "%3a"));
        if (workaround.exists())
        {
          LOG.logInfo(methodName, "Using {0} from artifact.", new Object[] { workaround });
          artifactFile = workaround;
        }
      }
      
      // The subclass decides the status; an exception thrown here marks the object FAILED below.
      deployStatus = executeFile(po, artifactFile);
      
      //A null status is treated as success.
      if (deployStatus == null)
      {
        pluginObjectResults.updateStatusForPackageObject(po, DeployStatusEnum.SUCCESS);
      }
      else
      {
        pluginObjectResults.updateStatusForPackageObject(po, deployStatus);
      }
    }
    catch (FlexCheckedException fe)
    {
      // Both failure records are keyed by object path, and the status becomes FAILED before the
      // code decides whether to stop.
      mFailedArtifacts.add(po.getProjectObject().getObjectPath());
      mFailedMessages.put(po.getProjectObject().getObjectPath(), fe.getMessage());
      pluginObjectResults.updateStatusForPackageObject(po, DeployStatusEnum.FAILED);
      if (getStopOnError())
      {
        // Rethrown unchanged so the subclass's own message reaches the caller, and the remaining
        // objects are not processed.
        throw fe;
      }
      LOG.logInfo(methodName, "Error occurred while executing file {0}. Continuing execution since stop on error is false. Error: {1}", new Object[] { po.getProjectObject().getObjectPath(), fe });
    }
    catch (Exception e)
    {
      mFailedArtifacts.add(po.getProjectObject().getObjectPath());
      mFailedMessages.put(po.getProjectObject().getObjectPath(), e.getMessage());
      pluginObjectResults.updateStatusForPackageObject(po, DeployStatusEnum.FAILED);
      if (getStopOnError())
      {
        // Other exceptions are wrapped with the path; for example, a/b.sql failing with message
        // boom gives "a/b.sql execution failed with boom".
        throw new FlexCheckedException(po.getProjectObject().getObjectPath() + " execution failed with " + e.getMessage());
      }
      LOG.logInfo(methodName, "Error occurred while executing file {0}. Continuing execution since stop on error is false. Error: {1}", new Object[] { po.getProjectObject().getObjectPath(), e });
    }
    finally
    {
      markEnd();
    }
    
    
    
  }
  
  
  
  
  /**
   * Delegates the processing of single build file to plugin provider.
   */
  private void processSingleFileBuild(PackageObject po)
    throws FlexCheckedException
  {
    String methodName = "processSingleFileBuild";
        
    try
    {
      markStart(po.getProjectObject().getObjectPath());     
        
      //build functionality
      if (mBuildArtifacts == null)
      {
        // Built once per provider instance, so every object is looked up through the same
        // FlexBuildArtifacts.
        mBuildArtifacts = new FlexBuildArtifacts(getWorkflowExecutionContext());
      }
      String objectPath = po.getProjectObject().getObjectPath();
      // A null result means the file was not found in source, and the path is then resolved under
      // the temp directory instead.
      File packageFile = mBuildArtifacts.checkFileInSource(objectPath, false);
      if (packageFile == null)
      {
        packageFile = new File(getTempDirectory(), objectPath);
      }

      // A build ignores the returned status; only an exception counts as a failure.
      executeFile(po, packageFile);
     
    }
    catch (FlexCheckedException fe)
    {
      // Same failure bookkeeping as the deploy path, except that no per-object status is recorded
      // in a build.
      mFailedArtifacts.add(po.getProjectObject().getObjectPath());
      mFailedMessages.put(po.getProjectObject().getObjectPath(), fe.getMessage());
      if (getStopOnError())
      {
        throw fe;
      }
      LOG.logInfo(methodName, "Error occurred while executing file {0}. Continuing execution since stop on error is false. Error: {1}", new Object[] { po.getProjectObject().getObjectPath(), fe });
    }
    catch (Exception e)
    {
      mFailedArtifacts.add(po.getProjectObject().getObjectPath());
      mFailedMessages.put(po.getProjectObject().getObjectPath(), e.getMessage());
      if (getStopOnError())
      {
        throw new FlexCheckedException(po.getProjectObject().getObjectPath() + " execution failed with " + e.getMessage());
      }
      LOG.logInfo(methodName, "Error occurred while executing file {0}. Continuing execution since stop on error is false. Error: {1}", new Object[] { po.getProjectObject().getObjectPath(), e });
    }
    finally
    {
      markEnd();
    }
    
    
    
  }

  protected void extractArtifactZip()
    throws FlexCheckedException
  {
    String methodName = "extractArtifactZip";
    File zipFile = deriveArtifactZipFile();
    LOG.logInfo(methodName, "Extract artifact zip file {0}", new Object[] { zipFile });
    // Extracts into the temp directory, the same base that processSingleFileDeploy uses to find
    // each object's file.
    FlexFileUtils.unZip(zipFile, new File(getTempDirectory()));
  }

  

  private String getTempDirectory()
  {
    return getWorkflowExecutionContext().getTempDirectory();
  }

  private File deriveArtifactZipFile()
  {
    //First assume zip=project.getName()
    File zipFile = new File(getArtifactDirectory(), getWorkflowExecutionContext().getProject().getName() + ".zip");
    // For example, project Foo looks for Foo.zip. If that is missing and the artifacts directory
    // holds exactly one zip, that zip is used; with none or several, the missing Foo.zip path is
    // returned unchanged.
    if (zipFile.exists() == false)
    {
      //Zip file does not exist, check if only one zip exists, and use that.
      File[] zipFiles = FlexFileUtils.getListOfFilesMatchingExt(new File(getArtifactDirectory()), "zip");
      if (zipFiles != null && zipFiles.length == 1)
      {
        zipFile = zipFiles[0];
      }
    }
    
    return zipFile;
  }

  private String getArtifactDirectory()
  {
    return getWorkflowExecutionContext().getArtifactsDirectory();
  }

  /**
   * Output that a particular object is being processed.
   */
  protected void markStart(String pObjectPath)
  {
    // Prints a blank line, the path framed by MARKER on both sides, and another blank line;
    // markEnd prints the matching closing rule.
    FlexMessageOnlyLogger.singleton().log("");
    FlexMessageOnlyLogger.singleton().log(MARKER + " " + pObjectPath + " " + MARKER);
    FlexMessageOnlyLogger.singleton().log("");
  }

  /**
   * Outputs that the processing of the object has ended.
   */
  protected void markEnd()
  {
    FlexMessageOnlyLogger.singleton().log("");
    FlexMessageOnlyLogger.singleton().log("---------------------------------------------------------------------------------------------------------------------------------------------------------------------");
    FlexMessageOnlyLogger.singleton().log("");
  }

  
  
  /**
   * Returns the error message if there were failed object during processing.
   */
  private String getFailedErrorMessage()
  {
    // Builds one entry per failed path, e.g. the header line followed by "     a.sql - [boom]". A
    // path with no stored message shows as [null], because the null msg is appended as text.
    StringBuilder sb = new StringBuilder("Error(s) while processing file(s): ");
    sb.append("\n");
    for (String failed : mFailedArtifacts)
    {
      sb.append("     ");
      sb.append(failed);
      sb.append(" - [");
      // Trimmed so that leading and trailing whitespace in exception text does not appear inside
      // the brackets.
      String msg = mFailedMessages.get(failed);
      if (msg != null)
      {
        msg = msg.trim();
      }
      
      sb.append(msg);
      sb.append("]");
      sb.append("\n");
    }
    
    return sb.toString();
  }
  
  /**
   * Delegates to implementation classes for executing the file.
   */
  protected abstract DeployStatusEnum executeFile(PackageObject pPackageObject, File pFile)
    throws FlexCheckedException;
  
  /**
   * Method to generate artifacts.
   */
  protected void generateArtifactZipFile(List<PackageObject> pPackageObjects)
    throws FlexCheckedException
  {
    // Uses its own FlexBuildArtifacts, independent of mBuildArtifacts, so it does not depend on
    // any object having been processed.
    FlexBuildArtifacts buildArtifacts = new FlexBuildArtifacts(getWorkflowExecutionContext());
    buildArtifacts.generateZIPArtifact(pPackageObjects);
  }
  
  /**
   * Returns true if the operation should be halted if an error occurs during processing of a 
   * package object.<br><br>
   * By default we stop on error whether it's a build or deploy, though implementations can modify.
   */
  protected boolean getStopOnError()
  {
    // Returning true makes the first failed object end the build or deploy. A subclass that
    // returns false gets every object attempted and one combined error from getFailedErrorMessage.
    return true;
  }

}
