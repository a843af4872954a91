/*
 * Writes the manifest of a partial build or deploy as XML: one element per package object, by its
 * object path, with the deploy status, start and end time where they are recorded.
 */
package jaltenix.fd.core.partial.util;

import jaltenix.fd.core.partial.pojo.PackageObject;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

import java.io.StringWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BuildManifestXMLUtil
{
  /**
   * One shared instance; marshal keeps no state between calls and builds a new document each time.
   */
  private static final BuildManifestXMLUtil sBuildManifestXMLUtil = new BuildManifestXMLUtil();

  private BuildManifestXMLUtil()
  {
  }

  public static BuildManifestXMLUtil singleton()
  {
    return sBuildManifestXMLUtil;
  }

  /**
   * An empty list gives only an empty packageObjects root. A package object without a project
   * object throws NullPointerException inside the try, so it too reaches the caller as
   * FlexCheckedException.
   */
  public String marshal(List<PackageObject> pPackageObjects)
    throws FlexCheckedException
  {
    try
    {
      Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element root = document.createElement("packageObjects");
      document.appendChild(root);
      for (PackageObject po : pPackageObjects)
      {
        Element element = document.createElement("packageObject");
        element.setAttribute("path", po.getProjectObject().getObjectPath());
        // Each attribute is written only when recorded: objects never given a status or times
        // carry only path, while a deployed one adds status, such as SUCCESS, and ISO-8601
        // instants from Instant.toString.
        if (po.getDeployStatus() != null)
        {
          element.setAttribute("status", po.getDeployStatus().name());
        }
        if (po.getStartTime() != null)
        {
          element.setAttribute("startTime", po.getStartTime().toString());
        }
        if (po.getEndTime() != null)
        {
          element.setAttribute("endTime", po.getEndTime().toString());
        }
        root.appendChild(element);
      }
      StringWriter writer = new StringWriter();
      // Default transformer settings, so the output is not indented and starts with an XML
      // declaration.
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
      return writer.toString();
    }
    catch (Exception e)
    {
      // Any failure of parser setup, DOM building or transform is wrapped with its cause.
      throw new FlexCheckedException("Failed to write the package manifest", e);
    }
  }
}
