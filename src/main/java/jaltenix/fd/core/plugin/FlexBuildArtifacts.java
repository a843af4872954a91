/*
 * Finds the files of a partial build in the source checkout folders and packs them into the
 * artifact zip. Checkout folders are named by the properties FDBLD_SCM_SOURCE1_EFFECTIVE_CHECKOUT_FOLDER,
 * 2, 3 and so on, relative to the temp directory, the scan stopping at the first missing number.
 */
package jaltenix.fd.core.plugin;

import jaltenix.fd.core.partial.pojo.PackageObject;
import jaltenix.fd.core.workflow.WorkflowExecutionContext;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FlexBuildArtifacts
{
  private final WorkflowExecutionContext mContext;

  public FlexBuildArtifacts(WorkflowExecutionContext pContext)
  {
    mContext = pContext;
  }

  /**
   * Returns the object's file in the first checkout folder that holds it. When none does, returns
   * null, or throws when pFailIfMissing is true.
   */
  public File checkFileInSource(String pObjectPath, boolean pFailIfMissing)
    throws FlexCheckedException
  {
    File tempDir = new File(mContext.getTempDirectory());
    String checkoutDirPath;
    for (int i = 1; (checkoutDirPath = (String) mContext.getPropertyValue("FDBLD_SCM_SOURCE" + i + "_EFFECTIVE_CHECKOUT_FOLDER")) != null; i++)
    {
      File file = new File(new File(tempDir, checkoutDirPath), pObjectPath);
      if (file.isFile())
      {
        return file;
      }
    }
    if (pFailIfMissing)
    {
      throw new FlexCheckedException(pObjectPath + " is not found in any source checkout folder.");
    }
    return null;
  }

  /**
   * Writes <artifacts directory>/<project name>.zip with one entry per package object, named by its
   * object path, holding its file from a checkout folder or else from the temp directory.
   */
  public void generateZIPArtifact(List<PackageObject> pPackageObjects)
    throws FlexCheckedException
  {
    File zipFile = new File(mContext.getArtifactsDirectory(), mContext.getProject().getName() + ".zip");
    zipFile.getParentFile().mkdirs();
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile)))
    {
      for (PackageObject po : pPackageObjects)
      {
        String objectPath = po.getProjectObject().getObjectPath();
        File file = checkFileInSource(objectPath, false);
        if (file == null)
        {
          file = new File(mContext.getTempDirectory(), objectPath);
        }
        if (file.isFile() == false)
        {
          throw new FlexCheckedException(objectPath + " is not found in source or in " + mContext.getTempDirectory());
        }
        zip.putNextEntry(new ZipEntry(objectPath));
        Files.copy(file.toPath(), zip);
        zip.closeEntry();
      }
    }
    catch (IOException e)
    {
      throw new FlexCheckedException("Failed to write artifact " + zipFile, e);
    }
  }
}
