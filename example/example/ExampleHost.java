/*
 * Plays the host's part: builds, then deploys, the files of a source folder with ExamplePlugin.
 * Arguments: source folder, work folder, then NAME=VALUE pairs that become the current instance's
 * properties in the deploy.
 */
package example;

import jaltenix.fd.core.Environment;
import jaltenix.fd.core.Instance;
import jaltenix.fd.core.Project;
import jaltenix.fd.core.PropertyValue;
import jaltenix.fd.core.partial.pojo.PackageObject;
import jaltenix.fd.core.partial.pojo.ProjectObject;
import jaltenix.fd.core.plugin.FlexPluginProxy;
import jaltenix.fd.core.plugin.PluginContext;
import jaltenix.fd.core.workflow.WorkflowExecutionContext;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Needs at least two arguments; with fewer, reading the source or work folder throws
 * ArrayIndexOutOfBoundsException before anything runs.
 */
public class ExampleHost
{
  public static void main(String[] args)
    throws Exception
  {
    File source = new File(args[0]).getAbsoluteFile();
    File work = new File(args[1]).getAbsoluteFile();
    try
    {
      // Both contexts get the same work folder, so the build's artifacts directory and the
      // deploy's are the same path, work/artifacts.
      WorkflowExecutionContext build = newContext(WorkflowExecutionContext.BUILD, source, work);
      // Resolved against the temp directory, so objects are looked up as work/temp/source1/<object
      // path>. As a project property it is found through the fallback in getPropertyValue, since
      // instance APP has no properties in the build.
      build.getProperties().getPropertyMap().put("FDBLD_SCM_SOURCE1_EFFECTIVE_CHECKOUT_FOLDER", new PropertyValue("source1", false));
      build.getPluginContext().setProducesArtifacts(true);
      // What a checkout step does.
      FileUtils.copyDirectory(source, new File(build.getTempDirectory(), "source1"));
      System.out.println("Build: " + new FlexPluginProxy(ExamplePlugin.class.getName(), build).execute());

      WorkflowExecutionContext deploy = newContext(WorkflowExecutionContext.DEPLOY, source, work);
      deploy.getPluginContext().setConsumesArtifacts(true);
      Map<String, PropertyValue> instanceProperties = new LinkedHashMap<>();
      for (int i = 2; i < args.length; i++)
      {
        // The limit of 2 makes only the first '=' a separator: URL=a=b gives key URL and value
        // a=b. An argument without '=' has no pair[1] and throws ArrayIndexOutOfBoundsException.
        String[] pair = args[i].split("=", 2);
        instanceProperties.put(pair[0], new PropertyValue(pair[1], false));
      }
      // Stored under instance code APP, so getPropertyValue(name) returns these before any project
      // property of the same name.
      deploy.getProperties().getInstancePropertyMap().put(deploy.getInstance().getCode(), instanceProperties);
      System.out.println("Deploy: " + new FlexPluginProxy(ExamplePlugin.class.getName(), deploy).execute());
      // Only prints the path under work/objectresults; it does not check that the file exists.
      System.out.println("Results: " + new File(deploy.getObjectResultsDirectory(), "results.xml"));
    }
    catch (FlexCheckedException e)
    {
      System.out.println("Failed: " + e.getMessage());
      System.out.println("Cause: " + (e.getCause() == null ? null : e.getCause().getMessage()));
      // Exit status 1 for a failure of either step; the deploy never runs when the build fails.
      // Other exceptions leave main through its throws clause.
      System.exit(1);
    }
  }

  private static WorkflowExecutionContext newContext(String pWorkflowType, File pSource, File pWork)
  {
    WorkflowExecutionContext context = new WorkflowExecutionContext();
    context.setWorkflowType(pWorkflowType);
    // The project name is the source folder's name, which also names the build's <project
    // name>.zip.
    context.setProject(new Project(pSource.getName()));
    context.setEnvironment(new Environment("DEV", "Development"));
    context.setInstance(new Instance("APP", "Application"));
    context.setWorkingDirectory(pWork.getPath());
    context.setBaseWorkingDirectory(pWork.getPath());
    context.setPluginContext(new PluginContext());
    for (File file : FileUtils.listFiles(pSource, null, true))
    {
      // Object path relative to the source root, with the platform's separator: source /s and file
      // /s/conf/app.xml give conf/app.xml.
      String objectPath = pSource.toPath().relativize(file.toPath()).toString();
      context.getPackageObjects().add(new PackageObject(new ProjectObject(objectPath)));
    }
    return context;
  }
}
