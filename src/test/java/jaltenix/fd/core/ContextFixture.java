/*
 * Test helpers that fill a WorkflowExecutionContext the way a host does, and read and write UTF-8
 * files. newContext fixes project demo, environment DEV and instance APP, so tests put instance
 * properties under the code APP and find every derived directory under the given working
 * directory.
 */
package jaltenix.fd.core;

import jaltenix.fd.core.partial.pojo.PackageObject;
import jaltenix.fd.core.partial.pojo.ProjectObject;
import jaltenix.fd.core.plugin.PluginContext;
import jaltenix.fd.core.workflow.WorkflowExecutionContext;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Fills a workflow context as a host does: project "demo", environment DEV, current instance APP.
 */
public class ContextFixture
{
  public static WorkflowExecutionContext newContext(String pWorkflowType, File pWorkingDirectory, String... pObjectPaths)
  {
    WorkflowExecutionContext context = new WorkflowExecutionContext();
    context.setWorkflowType(pWorkflowType);
    context.setProject(new Project("demo"));
    context.setEnvironment(new Environment("DEV", "Development"));
    context.setInstance(new Instance("APP", "Application"));
    context.setWorkingDirectory(pWorkingDirectory.getPath());
    // The base working directory is the parent, unlike ExampleHost, which uses one folder for
    // both.
    context.setBaseWorkingDirectory(pWorkingDirectory.getParent());
    context.setPluginContext(new PluginContext());
    for (String objectPath : pObjectPaths)
    {
      context.getPackageObjects().add(new PackageObject(new ProjectObject(objectPath)));
    }
    return context;
  }

  public static PropertyValue value(Object pValue)
  {
    return new PropertyValue(pValue, false);
  }

  public static File write(File pFile, String pContent) throws IOException
  {
    // Creates missing parent folders first, so tests can write nested paths such as
    // temp/s1/fdtests/one.xml in one call.
    pFile.getParentFile().mkdirs();
    Files.writeString(pFile.toPath(), pContent, StandardCharsets.UTF_8);
    return pFile;
  }

  public static String read(File pFile) throws IOException
  {
    return Files.readString(pFile.toPath(), StandardCharsets.UTF_8);
  }
}
