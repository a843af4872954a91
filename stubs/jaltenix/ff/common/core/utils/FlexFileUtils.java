/*
 * Stand-in for the maker's common library, which no registry serves: writes lines, unpacks zips and
 * lists files by extension.
 */
package jaltenix.ff.common.core.utils;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FlexFileUtils
{
  /**
   * Writes the lines in UTF-8, each followed by the platform's line separator, creating missing
   * parent folders.
   */
  public static void write(File pFile, List<String> pLines)
    throws FlexCheckedException
  {
    try
    {
      File parent = pFile.getAbsoluteFile().getParentFile();
      parent.mkdirs();
      Files.write(pFile.toPath(), pLines);
    }
    catch (IOException e)
    {
      throw new FlexCheckedException("Failed to write " + pFile, e);
    }
  }

  /**
   * Extracts every entry of the zip below the folder, creating folders as needed.
   */
  public static void unZip(File pZipFile, File pFolder)
    throws FlexCheckedException
  {
    try (ZipFile zip = new ZipFile(pZipFile))
    {
      Enumeration<? extends ZipEntry> entries = zip.entries();
      while (entries.hasMoreElements())
      {
        ZipEntry entry = entries.nextElement();
        File target = new File(pFolder, entry.getName());
        if (entry.isDirectory())
        {
          target.mkdirs();
          continue;
        }
        target.getParentFile().mkdirs();
        try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target))
        {
          in.transferTo(out);
        }
      }
    }
    catch (IOException e)
    {
      throw new FlexCheckedException("Failed to unzip " + pZipFile + " into " + pFolder, e);
    }
  }

  /**
   * Returns the files directly in the folder whose names end in "." + the extension, or null when
   * the folder does not exist.
   */
  public static File[] getListOfFilesMatchingExt(File pFolder, String pExtension)
  {
    return pFolder.listFiles(f -> f.isFile() && f.getName().endsWith("." + pExtension));
  }
}
