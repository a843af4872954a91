/*
 * Example plugin, run by ExampleHost. A build has nothing to do beyond what the base class does. A
 * deploy rewrites the ${{NAME}} tokens of each unpacked file and copies it to
 * <working directory>/deployed/<object path>.
 */
package example;

import jaltenix.fd.core.partial.pojo.DeployStatusEnum;
import jaltenix.fd.core.partial.pojo.PackageObject;
import jaltenix.fd.core.plugin.AbstractPartialDeployPluginProvider;
import jaltenix.fd.core.utils.FilePropertyReplacement;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class ExamplePlugin extends AbstractPartialDeployPluginProvider
{
  @Override
  public void validate()
  {
  }

  @Override
  public void cleanup()
  {
  }

  @Override
  protected DeployStatusEnum executeFile(PackageObject pPackageObject, File pFile)
    throws FlexCheckedException
  {
    if (isDeploy())
    {
      new FilePropertyReplacement(getWorkflowExecutionContext(), pFile.getPath()).replaceAll();
      File target = new File(getWorkflowExecutionContext().getWorkingDirectory(), "deployed/" + pPackageObject.getProjectObject().getObjectPath());
      try
      {
        FileUtils.copyFile(pFile, target);
      }
      catch (IOException e)
      {
        throw new FlexCheckedException("Failed to copy " + pFile + " to " + target, e);
      }
    }
    return DeployStatusEnum.SUCCESS;
  }
}
